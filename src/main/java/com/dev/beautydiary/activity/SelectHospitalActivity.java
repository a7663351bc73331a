/*
 * Runs a three-level picker that walks from a city list (level 0) to a hospital list (level 1) to
 * a doctor list (level 2), then returns the picked HospitalEntity as the activity result under
 * "key_entity". The shared hospitalEntity holds the choices so far and the current level. Item
 * clicks from every list fragment go through one listener, which reads that level, fills the
 * entity, raises the level and then calls switchFragment. switchFragment reuses or creates the
 * target fragment and hands off to switchContent. switchContent pushes the back stack when going
 * down and pops it when going up, then updateDir redraws the breadcrumb from the entity's level.
 */
package com.dev.beautydiary.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dev.beautydiary.R;
import com.dev.beautydiary.adapter.RecyclerItemClickListener;
import com.dev.beautydiary.entity.DoctorEntity;
import com.dev.beautydiary.entity.HospitalEntity;
import com.dev.beautydiary.entity.SimpleEntity;
import com.dev.beautydiary.fragment.BaseFragment;
import com.dev.beautydiary.fragment.CityFragment;
import com.dev.beautydiary.fragment.DoctorListFragment;
import com.dev.beautydiary.fragment.HospitalListFragment;
import com.dev.beautydiary.utils.LogUtil;
import com.dev.beautydiary.view.TitleBar;

public class SelectHospitalActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "SelectHospitalActivity";
	
	private TitleBar titleBar;
	private TextView tipTv;
	private TextView selectedHospitalTv;
	private TextView selectedDoctorTv;
	private ImageView clearIv;
	
	private LinearLayout dirLayout;
	private LinearLayout dir1Layout;
	private LinearLayout dir2Layout;
	private LinearLayout dir3Layout;
	
	private ImageView dir1Iv;
	private TextView dir2Tv;
	private TextView dir3Tv;
	private RelativeLayout selfLayout;
	private Button completeBtn;
	// 当前得到的数据
	private HospitalEntity hospitalEntity = new HospitalEntity();
	// 当前fragment层次
	private int curFragmentIndex = -1;
	private Context context;
	private FragmentManager fragmentManager;
	
	// Tab-1
	private CityFragment cityFragment;
	// Tab-2
	private HospitalListFragment hospitalFragment;
	// Tab-3
	private DoctorListFragment doctorFragment;
	
	// 选中标签总layout
	private LinearLayout selectedHospitalLayout;
	private LinearLayout selectedDoctorLayout;
	private LinearLayout selectedDoctorWholeLayout;
	// 提示标签
	private TextView titleTipsTv;
	// 是否是编辑界面
	private boolean isEdit = false;
	
	/**
	 * Shared by all three list fragments, so the handler tells the levels apart by
	 * hospitalEntity's level rather than by which fragment sent the click.
	 */
	private RecyclerItemClickListener itemClickListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		
		setContentView(R.layout.activity_select_hospital);
		
		fragmentManager = getSupportFragmentManager();
		
		initView();
		initIntent();
		initData();
		initListener();
	}
	
	private void initView() {
		titleBar = (TitleBar) findViewById(R.id.tb_title);
		tipTv = (TextView) findViewById(R.id.tv_tip);
		selectedHospitalTv = (TextView) findViewById(R.id.tv_selected_hospital);
		selectedDoctorTv = (TextView) findViewById(R.id.tv_selected_doctor);
		clearIv = (ImageView) findViewById(R.id.iv_clear);
		dirLayout = (LinearLayout) findViewById(R.id.ll_selected_dir);
		dir1Layout = (LinearLayout) findViewById(R.id.ll_dir1);
		dir2Layout = (LinearLayout) findViewById(R.id.ll_dir2);
		dir3Layout = (LinearLayout) findViewById(R.id.ll_dir3);
		dir1Iv = (ImageView) findViewById(R.id.iv_dir1);
		dir2Tv = (TextView) findViewById(R.id.tv_dir2);
		dir3Tv = (TextView) findViewById(R.id.tv_dir3);
		selfLayout = (RelativeLayout) findViewById(R.id.rl_self);
		completeBtn = (Button) findViewById(R.id.btn_complete);
		selectedHospitalLayout = (LinearLayout) findViewById(R.id.ll_hospital);
		selectedDoctorLayout = (LinearLayout) findViewById(R.id.ll_doctor);
		selectedDoctorWholeLayout = (LinearLayout) findViewById(R.id.ll_doctor_whole);
		titleTipsTv = (TextView) findViewById(R.id.tv_tips);
		
		titleBar.setTitleLeft(6);
	}
	
	private void initIntent() {
		// An incoming entity keeps its earlier city, hospital and doctor; only its level is reset.
		if (getIntent().getSerializableExtra("key_entity") != null) {
			hospitalEntity = (HospitalEntity) getIntent().getSerializableExtra("key_entity");
			// The picker always starts at the city list, so a new choice starts at level 0.
			hospitalEntity.setLevel(0);
			isEdit = true;
		}
		
	}
	
	private void initData() {
		itemClickListener = new RecyclerItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
			
			}
			
			@Override
			public void onItemClick(View view, Object item) {
				// The level is raised before switchFragment so that switchContent computes a
				// difference of 0 and pushes the next list. For example, at level 0 a city click
				// sets level 1, and 1 - 1 = 0 selects the push branch.
				switch (hospitalEntity.getLevel()) {
					case 0:
						hospitalEntity.setCityId(((SimpleEntity) item).getId());
						hospitalEntity.setCityName(((SimpleEntity) item).getDesc());
						hospitalEntity.setLevel(1);
						switchFragment(1);
						showSelectedTag(0);
						break;
					case 1:
						hospitalEntity.setLevel(2);
						hospitalEntity.setId(((HospitalEntity) item).getId());
						hospitalEntity.setName(((HospitalEntity) item).getName());
						hospitalEntity.setSelf(false);
						switchFragment(2);
						showSelectedTag(1);
						break;
					case 2:
						// Choosing a doctor ends the flow: the entity with city, hospital and
						// doctor is returned and the activity closes.
						hospitalEntity.setDoctorEntity((DoctorEntity) item);
						Intent i = new Intent();
						i.putExtra("key_entity", hospitalEntity);
						SelectHospitalActivity.this.setResult(RESULT_OK, i);
						finish();
						break;
				}
			}
		};
		
		// The city list is added without addToBackStack, so it stays as the bottom page that every
		// pop in switchContent returns to.
		cityFragment = new CityFragment(0);
		cityFragment.setFragmentClickListener(itemClickListener);
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.add(R.id.ll_container, cityFragment);
		ft.commit();
		
		curFragmentIndex = 0;
	}
	
	private void initListener() {
		dir1Iv.setOnClickListener(this);
		dir2Tv.setOnClickListener(this);
		dir3Tv.setOnClickListener(this);
		clearIv.setOnClickListener(this);
		completeBtn.setOnClickListener(this);
		
		titleBar.setBarClickListener(
				new TitleBar.BarClickListener() {
					@Override
					public boolean onClickRight2() {
						return false;
					}
					
					@Override
					public boolean onClickRight1() {
						// The right title button returns whatever has been chosen so far, at any
						// level, including a partly filled entity.
						Intent i = new Intent();
						i.putExtra("key_entity", hospitalEntity);
						SelectHospitalActivity.this.setResult(RESULT_OK, i);
						finish();
						return true;
					}
					
					@Override
					public boolean onClickLeft() {
						SelectHospitalActivity.this.finish();
						return true;
					}
					
					@Override
					public boolean onClickMiddle() {
						return false;
					}
				});
	}
	
	@Override
	protected void handleTitleBarEvent(int code) {
		finish();
	}
	
	/**
	 * Each list fragment is created once and then reused. On reuse, setEntity is given the current
	 * hospitalEntity, because switchContent replaces that field with a new object when going back
	 * to the city list.
	 */
	public void switchFragment(int to) {
		LogUtil.i(TAG,"switchFragment cur:" + curFragmentIndex + "to:" + to);
		
		BaseFragment to_fragment = null;
		boolean isNew = false;
		switch (to) {
			case 0:
				if (cityFragment == null) {
					isNew = true;
					cityFragment = new CityFragment(0);
					cityFragment.setFragmentClickListener(itemClickListener);
				}
				to_fragment = cityFragment;
				break;
			case 1:
				if (hospitalFragment == null) {
					isNew = true;
					hospitalFragment = new HospitalListFragment(hospitalEntity);
					hospitalFragment.setFragmentClickListener(itemClickListener);
				} else {
					hospitalFragment.setEntity(hospitalEntity);
				}
				to_fragment = hospitalFragment;
				break;
			case 2:
				if (doctorFragment == null) {
					isNew = true;
					doctorFragment = new DoctorListFragment(hospitalEntity);
					doctorFragment.setFragmentClickListener(itemClickListener);
				} else {
					doctorFragment.setEntity(hospitalEntity);
				}
				to_fragment = doctorFragment;
				break;
		}
		
		// Asking for the page already shown only refreshes it with the current entity, leaving the
		// back stack and breadcrumb as they are.
		if (to == curFragmentIndex && to_fragment != null) {
			to_fragment.refreshPage(hospitalEntity);
		} else {
			switchContent(to, to_fragment,isNew);
		}
		
	}
	
	public void switchContent(int to, BaseFragment to_fragment, boolean isNew) {
		if (curFragmentIndex == to) {
		} else {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			
			int toLevel = to;
			
			// Going from the doctor list (level 2) to the city list gives diff 2, so two entries
			// are popped. Going down, the caller has already raised the level, so diff is 0 and
			// the push branch runs.
			int diff = hospitalEntity.getLevel() - toLevel;
			
			// 返回上层
			if (diff > 0) {
				if (!isNew ) {
					for (int i = 0; i < diff; i++) {
						fragmentManager.popBackStack();
					}
				}
				
				// Choices below the target level are cleared, so a later push starts only from the
				// kept choices; going to the city list discards all of them.
				if (toLevel == 0) {
					hospitalEntity = new HospitalEntity();
				} else if (toLevel == 1) {
					hospitalEntity.setLevel(1);
					hospitalEntity.setName("");
					hospitalEntity.setAddress("");
					hospitalEntity.setId("");
					hospitalEntity.setDoctorEntity(null);
				} else if (toLevel == 2) {
					hospitalEntity.setLevel(2);
					hospitalEntity.setDoctorEntity(null);
				}
			}
			// 进入下层
			else {
				ft.replace(R.id.ll_container, to_fragment).addToBackStack(null).commit();
			}
			
			// Updated before updateDir; the breadcrumb itself reads the entity's level, not this
			// index.
			curFragmentIndex = to;
			
			updateDir();
		}
	}
	
	/**
	 * Hides every optional part first so nothing from the previous level stays visible, then shows
	 * the parts for the current level. The complete button appears only at level 2, once a
	 * hospital is fixed.
	 */
	private void updateDir() {
		dir1Layout.setVisibility(View.VISIBLE);
		dir2Layout.setVisibility(View.INVISIBLE);
		dir3Layout.setVisibility(View.INVISIBLE);
		selfLayout.setVisibility(View.GONE);
		completeBtn.setVisibility(View.GONE);
		
		// 每次都需要重新赋值，保证跳转后正确
		switch (hospitalEntity.getLevel()) {
			case 0:
				dir1Iv.setBackgroundResource(R.drawable.dir_tag_cur_bg);
				dir1Layout.setBackgroundColor(Color.TRANSPARENT);
				break;
			case 1:
				dir1Iv.setBackgroundResource(R.drawable.dir_tag_pre_bg);
				dir1Layout.setBackgroundResource(R.drawable.dir_tag_left_red);
				
				dir2Layout.setVisibility(View.VISIBLE);
				dir2Tv.setBackgroundResource(R.drawable.dir2_tag_cur_bg);
				dir2Layout.setBackgroundColor(Color.TRANSPARENT);
				dir2Tv.setText(hospitalEntity.getCityName());
				break;
			case 2:
				dir1Iv.setBackgroundResource(R.drawable.dir_tag_pre_bg);
				dir1Layout.setBackgroundResource(R.drawable.dir_tag_left_pink);
				
				dir2Layout.setVisibility(View.VISIBLE);
				dir2Tv.setBackgroundResource(R.drawable.dir2_tag_pre_bg);
				dir2Layout.setBackgroundResource(R.color.font_color_pink);
				dir2Tv.setText(hospitalEntity.getCityName());
				
				dir3Layout.setVisibility(View.VISIBLE);
				dir3Tv.setBackgroundResource(R.drawable.dir3_tag_cur_bg);
				dir3Tv.setText(hospitalEntity.getName());
				
				// 已经确定好医院，可点击完成
				completeBtn.setVisibility(View.VISIBLE);
				break;
		}
		
		// Setting a background resource can replace a view's padding with the drawable's padding,
		// so the padding is set again after the backgrounds change.
		int paddingLeft = getResources().getDimensionPixelSize(R.dimen.common_10);
		int paddingRight = getResources().getDimensionPixelSize(R.dimen.common_18);
		dir1Iv.setPadding(paddingLeft, 0, paddingRight, 0);
		dir2Tv.setPadding(paddingLeft, 0, paddingRight, 0);
		
	}
	
	@Override
	public void onClick(View v) {
		// Breadcrumb taps go back to that level; per updateDir, dir2Tv is visible from level 1 and
		// dir3Tv only at level 2.
		if (v == dir1Iv) {
			switchFragment(0);
			
			showSelectedTag(0);
			
		} else if (v == dir2Tv) {
			switchFragment(1);
			
			showSelectedTag(0);
		} else if (v == dir3Tv) {
			switchFragment(2);
			
			showSelectedTag(2);
		} else if (v == clearIv) {
			// 清空已选择的标签
			showSelectedTag(0);
		} else if (v == completeBtn) {
			Intent i = new Intent();
			// Completing here returns the city and hospital without a doctor, even if the incoming
			// entity carried one.
			hospitalEntity.setDoctorEntity(null);
			i.putExtra("key_entity", hospitalEntity);
			SelectHospitalActivity.this.setResult(RESULT_OK, i);
			finish();
		}
	}
	
	
	/**
	 * Hides the selected-hospital and selected-doctor tags, then sets the tip text. Mode 2 shows
	 * the doctor prompt, modes 0 and 1 show the hospital prompt, and any other value leaves the
	 * text unchanged.
	 */
	private void showSelectedTag(int mode) {
		
		selectedHospitalLayout.setVisibility(View.GONE);
		selectedDoctorWholeLayout.setVisibility(View.GONE);
		selectedDoctorLayout.setVisibility(View.GONE);
		
		// 0：清除所有选中标签 ； 1:只显示分享医院 ； 2:只显示分享医生
		switch (mode) {
			case 0:
				titleTipsTv.setText(getResources().getString(R.string.select_tag_share_hospital));
				break;
			case 1:
				titleTipsTv.setText(getResources().getString(R.string.select_tag_share_hospital));
				break;
			case 2:
				titleTipsTv.setText(getResources().getString(R.string.select_tag_share_doctor));
				break;
		}
	}
	
	
	@Override
	public void loginSucc() {
	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps up one level through the same path as a breadcrumb tap. At the city list it
		// falls through to the default handling, and before any page is set (index -1) the key is
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (curFragmentIndex == 2) {
				this.onClick(dir2Tv);
			} else if (curFragmentIndex == 1) {
				this.onClick(dir1Iv);
			} else if (curFragmentIndex == 0) {
				return super.onKeyDown(keyCode, event);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
