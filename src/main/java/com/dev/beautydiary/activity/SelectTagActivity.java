/*
 * Runs a two-level tag picker: a category list (level 0, TagListFragment), then a suggestion list
 * for the chosen category (level 1, TagSuggestFragment). It returns the built TagEntity as the
 * activity result under "key_entity". The shared tagEntity carries the level and the chosen
 * parents; category clicks arrive through fragmentClickListener and suggestion clicks through
 * itemClickListener. switchFragment reuses or creates the target fragment and calls switchContent.
 * switchContent tracks the shown page in curFragment, pushes when going down, pops and resets the
 * entity when going back, then updateDir redraws the breadcrumb.
 */
package com.dev.beautydiary.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dev.beautydiary.R;
import com.dev.beautydiary.adapter.FragmentClickListener;
import com.dev.beautydiary.adapter.RecyclerItemClickListener;
import com.dev.beautydiary.entity.SingleItemCardEntity;
import com.dev.beautydiary.entity.TagEntity;
import com.dev.beautydiary.entity.TagParentEntity;
import com.dev.beautydiary.fragment.BaseFragment;
import com.dev.beautydiary.fragment.TagListFragment;
import com.dev.beautydiary.fragment.TagSuggestFragment;
import com.dev.beautydiary.utils.LogUtil;
import com.dev.beautydiary.view.TitleBar;

public class SelectTagActivity extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = "SelectTagActivity";
	
	private TitleBar titleBar;
	private TextView tipTv;
	private LinearLayout selectedLayout;
	private TextView selectedTv;
	private ImageView clearIv;
	
	private LinearLayout dirLayout;
	private LinearLayout dir1Layout;
	private LinearLayout dir2Layout;
	private LinearLayout dir3Layout;
	
	private ImageView dir1Iv;
	private TextView dir2Tv;
	private TextView dir3Tv;
	private RelativeLayout selfLayout;
	private EditText selfEdit;
	// 当前得到的数据
	private TagEntity tagEntity = new TagEntity();
	private Context context;
	private FragmentManager fragmentManager;
	
	// Tab-1
	private TagListFragment tagListFragment;
	// Tab-3
	private TagSuggestFragment tagSuggestFragment;
	
	/**
	 * Identity of the page on screen; switchContent and onKeyDown compare it with the two fragment
	 * fields to know the level.
	 */
	private BaseFragment curFragment;
	// 是否是编辑界面
	private boolean isEdit = false;
	
	private RecyclerItemClickListener itemClickListener;
	/**
	 * Set only on the category list; it serves both levels because the entity's level decides what
	 * a click means.
	 */
	private FragmentClickListener fragmentClickListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		
		setContentView(R.layout.activity_select_tag);
		
		fragmentManager = getSupportFragmentManager();
		
		initView();
		initIntent();
		initData();
		initListener();
	}
	
	private void initView() {
		titleBar = (TitleBar) findViewById(R.id.tb_title);
		tipTv = (TextView) findViewById(R.id.tv_tip);
		selectedLayout = (LinearLayout) findViewById(R.id.ll_selected_tag);
		selectedTv = (TextView) findViewById(R.id.tv_selected_hospital);
		clearIv = (ImageView) findViewById(R.id.iv_clear);
		dirLayout = (LinearLayout) findViewById(R.id.ll_selected_dir);
		dir1Layout = (LinearLayout) findViewById(R.id.ll_dir1);
		dir2Layout = (LinearLayout) findViewById(R.id.ll_dir2);
		dir3Layout = (LinearLayout) findViewById(R.id.ll_dir3);
		dir1Iv = (ImageView) findViewById(R.id.iv_dir1);
		dir2Tv = (TextView) findViewById(R.id.tv_dir2);
		dir3Tv = (TextView) findViewById(R.id.tv_dir3);
		selfLayout = (RelativeLayout) findViewById(R.id.rl_self);
		selfEdit = (EditText) findViewById(R.id.edit_self);
		
		titleBar.setTitleLeft(6);
	}
	
	private void initIntent() {
		if (getIntent().hasExtra("key_entity")) {
			// The incoming entity's level is later overwritten with 0 in initData, so editing
			// always restarts at the category list.
			tagEntity = (TagEntity) getIntent().getSerializableExtra("key_entity");
			isEdit = true;
		}
		
	}
	
	private void initData() {
		// 0->1
		fragmentClickListener = new FragmentClickListener() {
			@Override
			public void onInnerClick(View v, Object entity) {
				// 第一层返回
				switch (tagEntity.getLevel()) {
					case 0:
						tagEntity.setLevel(1);
						tagEntity.setParent1(((TagParentEntity) entity).getId());
						tagEntity.setParent1Desc(((TagParentEntity) entity).getDesc());
						switchFragment(1);
						break;
					case 1:
						tagEntity.setDesc(((TagParentEntity) entity).getDesc());
						tagEntity.setSelf(false);
						selfEdit.setText("");
						break;
				}
			}
		};
		
		// 1 -> 2
		itemClickListener = new RecyclerItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
			
			}
			
			@Override
			public void onItemClick(View view, Object item) {
				// A suggestion click completes the tag with parent2 and its description and
				// returns it at once.
				tagEntity.setParent2(((SingleItemCardEntity) item).getId());
				tagEntity.setDesc(((SingleItemCardEntity) item).getDesc());
				Intent i = new Intent();
				i.putExtra("key_entity", tagEntity);
				((Activity) context).setResult(Activity.RESULT_OK, i);
				((Activity) context).finish();
			}
		};
		
		// The picker always opens at the category list, so any incoming level is reset to match.
		tagEntity.setLevel(0);
		tagListFragment = new TagListFragment(TagListFragment.TYPE_REQ_CATEGORY_0, tagEntity);
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// Added without addToBackStack, so it stays as the bottom page that popping returns to.
		ft.add(R.id.ll_container, tagListFragment);
		curFragment = tagListFragment;
		ft.commit();
		
		tagListFragment.setFragmentClickListener(fragmentClickListener);
	}
	
	private void initListener() {
		dir1Iv.setOnClickListener(this);
		dir2Tv.setOnClickListener(this);
		clearIv.setOnClickListener(this);
		selfEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				s.length();
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		titleBar.setBarClickListener(
				new TitleBar.BarClickListener() {
					@Override
					public boolean onClickRight2() {
						return false;
					}
					
					@Override
					public boolean onClickRight1() {
						// Returns the entity as it stands, so a description set at level 1 without
						// picking a suggestion is still returned.
						Intent i = new Intent();
						i.putExtra("key_entity", tagEntity);
						((Activity) context).setResult(Activity.RESULT_OK, i);
						((Activity) context).finish();
						return true;
					}
					
					@Override
					public boolean onClickLeft() {
						SelectTagActivity.this.finish();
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
	
	public void switchFragment(int to) {
		LogUtil.i(TAG, "switchFragment to:" + to);
		
		BaseFragment to_fragment = null;
		boolean isNew = false;
		switch (to) {
			case 0:
				if (tagListFragment == null) {
					isNew = true;
					tagListFragment = new TagListFragment(TagListFragment.TYPE_REQ_CATEGORY_0, tagEntity);
					tagListFragment.setFragmentClickListener(fragmentClickListener);
				} else {
					tagListFragment.setEntity(tagEntity);
				}
				to_fragment = tagListFragment;
				// This runs before the suggestion text is cleared. Leaving the suggestion list
				// resets tagEntity, and the old text must not stay in tagSuggestFragment.
				switchContent(to_fragment, isNew);
				//清空当前文本
				if (tagSuggestFragment != null) {
					tagSuggestFragment.cleanEditText();
				}
				break;
			case 1:
				// Created once and reused; later calls pass the current tagEntity through
				// setEntity, since going back to level 0 replaces that object.
				if (tagSuggestFragment == null) {
					isNew = true;
					tagSuggestFragment = new TagSuggestFragment(tagEntity);
					tagSuggestFragment.setFragmentClickListener(itemClickListener);
				} else {
					tagSuggestFragment.setEntity(tagEntity);
				}
				to_fragment = tagSuggestFragment;
				switchContent(to_fragment, isNew);
				break;
		}
	}
	
	public void switchContent(BaseFragment to_fragment, boolean isNew) {
		
		// Passing the page already shown changes neither the back stack nor the breadcrumb.
		if (curFragment == to_fragment) {
		} else {
			FragmentTransaction ft = fragmentManager.beginTransaction();
			
			// The target level comes from which fragment is passed: tagListFragment is 0 and
			// tagSuggestFragment is 1.
			int toLevel = 0;
			if (to_fragment == tagListFragment) {
				toLevel = 0;
			} else if (to_fragment == tagSuggestFragment) {
				toLevel = 1;
			}
			
			// Example: at level 1 going to tagListFragment gives diff 1, so one back-stack entry is
			// popped. When diff is not positive, or the target was just created, the target replaces
			// the container and is pushed.
			int diff = tagEntity.getLevel() - toLevel;
			
			// 返回上层
			if (diff > 0 && !isNew) {
				if (!isNew ) {
					for (int i = 0; i < diff; i++) {
						fragmentManager.popBackStack();
					}
				}
				
				// Returning to the category list discards every choice by creating a new
				// TagEntity. Returning to level 1 keeps parent1 and clears only the second-level
				// fields.
				if (toLevel == 0) {
					tagEntity = new TagEntity();
				} else if (toLevel == 1) {
					tagEntity.setDesc("");
					tagEntity.setLevel(1);
					tagEntity.setParent2("");
					tagEntity.setParent2Desc("");
				}
			}
			// 进入下层
			else {
				ft.replace(R.id.ll_container, to_fragment).addToBackStack(null).commit();
			}
			
			// Set after the transaction, so the same-page check and onKeyDown see the new page.
			curFragment = to_fragment;
			
			updateDir();
		}
	}
	
	/**
	 * Handles levels 0 and 1 only; for any other level, only dir1Layout's visibility and the
	 * padding change.
	 */
	private void updateDir() {
		dir1Layout.setVisibility(View.VISIBLE);
		
		// 每次都需要重新赋值，保证跳转后正确
		switch (tagEntity.getLevel()) {
			case 0:
				dir1Iv.setBackgroundResource(R.drawable.dir_tag_cur_bg);
				dir1Layout.setBackgroundColor(Color.TRANSPARENT);
				dir2Layout.setVisibility(View.INVISIBLE);
				dir3Layout.setVisibility(View.INVISIBLE);
				break;
			case 1:
				dir1Iv.setBackgroundResource(R.drawable.dir_tag_pre_bg);
				dir1Layout.setBackgroundResource(R.drawable.dir_tag_left_red);
				
				dir2Layout.setVisibility(View.VISIBLE);
				dir2Tv.setBackgroundResource(R.drawable.dir2_tag_cur_bg);
				dir2Layout.setBackgroundColor(Color.TRANSPARENT);
				dir2Tv.setText(tagEntity.getParent1Desc());
				
				dir3Layout.setVisibility(View.INVISIBLE);
				break;
		}
		
		//再调整一下padding
		int paddingLeft = getResources().getDimensionPixelSize(R.dimen.common_10);
		int paddingRight = getResources().getDimensionPixelSize(R.dimen.common_18);
		dir1Iv.setPadding(paddingLeft, 0, paddingRight, 0);
		dir2Tv.setPadding(paddingLeft, 0, paddingRight, 0);
		
	}
	
	@Override
	public void onClick(View v) {
		// Only the first breadcrumb has an action here; dir2Tv and clearIv get this listener, but
		// clicks on them do nothing.
		if (v == dir1Iv) {
			switchFragment(0);
		}
		
	}
	
	@Override
	public void loginSucc() {
	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back from the suggestion list returns to the category list through the breadcrumb path.
		// On the category list the default handling runs, and in any other state the key is
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (curFragment == tagSuggestFragment) {
				this.onClick(dir1Iv);
			} else if (curFragment == tagListFragment) {
				return super.onKeyDown(keyCode, event);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
