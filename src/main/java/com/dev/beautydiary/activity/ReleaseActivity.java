/*
 * Builds a diary post from a list of tagged photos, an optional hospital and doctor, a star
 * rating, a description, a proof image and two share toggles. When the user publishes, it packs
 * these into a FailureCardEntity, hands that to a background service by intent, and returns to
 * HomeActivity without waiting for the result. Photos and hospital data can arrive through the
 * launching intent, through intents delivered to the running instance, and through the results of
 * the hospital, tag and proof pickers. updateScoreUI is the only place that turns hospitalEntity
 * into the areaId, hospitalId and doctorId fields that execute sends, so every change to
 * hospitalEntity must be followed by it. A share toggle becomes selected only after its Umeng
 * OAuth call reports a uid.
 */
package com.dev.beautydiary.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dev.beautydiary.ApplicationConfig;
import com.dev.beautydiary.R;
import com.dev.beautydiary.entity.FailureCardEntity;
import com.dev.beautydiary.entity.HospitalEntity;
import com.dev.beautydiary.entity.ImageEntity;
import com.dev.beautydiary.service.ReleaseJob;
import com.dev.beautydiary.utils.DialogUtils;
import com.dev.beautydiary.utils.LogUtil;
import com.dev.beautydiary.utils.SharedPrefUtil;
import com.dev.beautydiary.utils.TextUtil;
import com.dev.beautydiary.utils.Util;
import com.dev.beautydiary.view.AblumsRectView;
import com.dev.beautydiary.view.TitleBar;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class ReleaseActivity extends BaseActivity implements
		View.OnClickListener, View.OnLayoutChangeListener {
	private static final String TAG = "ReleaseActivity";
	private Context context = null;
	private TitleBar titleBar;
	/**
	 * Positions here match positions in albumsView; the tag editor and the delete dialog both
	 * address an image by this index.
	 */
	private List<ImageEntity> imgList = new ArrayList<ImageEntity>();
	private AblumsRectView albumsView;
	private RatingBar ratingBar;// 评分
	private EditText descEdit;// 描述
	private LinearLayout descLayout;
	private LinearLayout proofLayout;
	private ScrollView scrollView;
	private LinearLayout doctorLayout;
	private LinearLayout hospitalLayout;
	private TextView uploadProofTv;// 上传证明材料
	private ImageView weiboIv;
	private ImageView weixinIv;
	/**
	 * Starts as an empty entity whose id is treated as no hospital. Removing the hospital or
	 * receiving a null extra in initIntent can make it null, and updateScoreUI handles both cases.
	 */
	private HospitalEntity hospitalEntity = new HospitalEntity();
	/**
	 * An empty value means no proof has been attached. It is cleared together with the hospital.
	 */
	private String proofImgPath = "";
	/**
	 * Rating times two, so 3.5 stars becomes 7. It is sent as the string "7".
	 */
	private int score = 0;
	private TextView hospitalTv;
	private TextView doctorTv;

	private ImageView delHospitalIv;
	private AlertDialog delHospitalDialog;
	/**
	 * These three ids are derived only by updateScoreUI and stay empty when no hospital, or no
	 * doctor, is selected.
	 */
	private String areaId = "";
	private String hospitalId = "";
	private String doctorId = "";
	/**
	 * Bit sum of the chosen share targets: 1 for Weibo, 2 for WeChat moments, 3 for both.
	 */
	private int shareType = 0;
	private int screenHeight = 0;
	/**
	 * One third of the screen height, so 640 on a 1920-pixel screen. A layout shrinking by more
	 * than this counts as the keyboard opening.
	 */
	private int keyHeight = 0;
	private TextView hospitalDoctorTv;
	private static final int REQ_HOSPITAL = 100;
	private static final int REQ_IMG = 101;
	private static final int REQ_PROOF = 102;
	private LinearLayout rootLayout;
	
	/**
	 * Shows the success toast for any message it receives, whatever its what value.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DialogUtils.showToast(context, "发布成功");
		};
		
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_release);
		context = this;
		screenHeight=this.getWindowManager().getDefaultDisplay().getHeight();//获取屏幕高度
		keyHeight=screenHeight/3;//弹起高度为屏幕高度的1/3
		// initView must run first because updateUI and updateScoreUI touch its views. initIntent
		// runs before initData so the launching photo and hospital appear on the first draw.
		initView();
		initIntent();
		initData();
		initListener();
	}


	@Override
	protected void handleTitleBarEvent(int eventId) {
		// Every title bar event routed here closes the screen.
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			if (intent.hasExtra("key_image_path")) {
				ImageEntity entity = new ImageEntity();
				entity.setImgPath(intent.getStringExtra("key_image_path"));
				if (intent.hasExtra("key_entity_list"))
					entity.setTagList((List) intent
							.getSerializableExtra("key_entity_list"));

				imgList.add(entity);
				updateUI();
			}
			if (intent.hasExtra("key_entity")) {
				HospitalEntity hospitalEntityTmp = (HospitalEntity) intent
						.getSerializableExtra("key_entity");
				// Unlike initIntent, a null hospital extra here keeps the current selection, but
				// the rows are still refreshed.
				if (hospitalEntityTmp != null) {
					hospitalEntity = hospitalEntityTmp;
				}

				updateScoreUI();
			}
		}
	}

	private void initView() {
		titleBar = (TitleBar) findViewById(R.id.tb_title);
		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		proofLayout = (LinearLayout) findViewById(R.id.ll_proof);
		hospitalLayout = (LinearLayout) findViewById(R.id.ll_hospital);
		doctorLayout = (LinearLayout) findViewById(R.id.ll_doctor);
		albumsView = (AblumsRectView) findViewById(R.id.album_view);
		weiboIv = (ImageView) findViewById(R.id.iv_weibo);
		weixinIv = (ImageView) findViewById(R.id.iv_weixin);
		descEdit = (EditText) findViewById(R.id.edit_desc);
		descLayout = (LinearLayout) findViewById(R.id.ll_desc);
		uploadProofTv = (TextView) findViewById(R.id.tv_proof);
		ratingBar = (RatingBar) findViewById(R.id.rb_rating);
		hospitalTv = (TextView) findViewById(R.id.tv_hospital);
		doctorTv = (TextView) findViewById(R.id.tv_doctor);
		hospitalDoctorTv = (TextView) findViewById(R.id.tv_hospital_doctor);
		delHospitalIv = (ImageView) findViewById(R.id.iv_del_hospital);
		rootLayout = (LinearLayout) findViewById(R.id.ll_root);
	}

	private void initIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			if (intent.hasExtra("key_image_path")) {
				ImageEntity entity = new ImageEntity();
				entity.setImgPath(intent.getStringExtra("key_image_path"));
				if (intent.hasExtra("key_entity_list"))
					entity.setTagList((List) intent
							.getSerializableExtra("key_entity_list"));
				imgList.add(entity);
			}
			if (intent.hasExtra("key_entity")) {
				// Assigned even when the extra is null. updateScoreUI then shows the
				// select-hospital prompt.
				hospitalEntity = (HospitalEntity) intent
						.getSerializableExtra("key_entity");
			}
		}
	}

	private void initData() {
		updateUI();
		updateScoreUI();
		titleBar.setMiddleText("");
	}

	private void initListener() {
		rootLayout.addOnLayoutChangeListener(this);
		hospitalLayout.setOnClickListener(this);
		doctorLayout.setOnClickListener(this);
		uploadProofTv.setOnClickListener(this);

		hospitalLayout.setOnClickListener(this);
		weiboIv.setOnClickListener(this);
		weixinIv.setOnClickListener(this);
		delHospitalIv.setOnClickListener(this);
		descEdit.setOnClickListener(this);

		titleBar.setBarClickListener(new TitleBar.BarClickListener() {

			@Override
			public boolean onClickRight2() {
				return false;
			}

			// Publishing requires at least one photo. The keyboard is hidden before execute leaves
			// this screen.
			@Override
			public boolean onClickRight1() {
				if (imgList != null && imgList.size() > 0) {
					Util.hideSoftInput((Activity) context, descEdit);
					execute();
				} else {
					DialogUtils.showToast(context,
							getResources().getString(R.string.release_no_img));
				}

				return true;
			}

			@Override
			public boolean onClickMiddle() {
				return false;
			}

			// Back from the title bar asks for confirmation instead of closing directly.
			@Override
			public boolean onClickLeft() {

				showDeleteDialog(1, 0);

				return true;
			}
		});

		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				LogUtil.d(TAG, "rating=" + rating);
				// Setting the rating in code also reaches this listener, so the setRating(0) call
				// in the hospital delete path resets score to 0.
				score = (int) (rating * 2);
			}
		});
		albumsView.setOnItemClickListener(new AblumsRectView.OnItemClickListener() {

			@Override
			public void deleteItemClicked(int pos) {
				showDeleteDialog(2, pos);
			}

			// Opens the tag editor on one photo. Its REQ_IMG result carries type_position back so
			// that the same slot is replaced.
			@Override
			public void albumItemClicked(int pos) {
				Intent intent = new Intent();
				intent.setClass(context, AddTagActivity.class);
				intent.putExtra("key_type", AddTagActivity.type);
				intent.putExtra("key_from", 1);
				intent.putExtra("type_position", pos);
				intent.putExtra("key_entity", imgList.get(pos));
				startActivityForResult(intent, REQ_IMG);
			}

			@Override
			public void addItemClicked() {
				Intent intent = new Intent();
				intent.setClass(context, AddImgActivity.class);
				intent.putExtra("key_type", AddTagActivity.type);
				startActivity(intent);
			}
		});
	}

	/**
	 * Shared by both dialog builders. The button listeners inside init dismiss through this field,
	 * which is assigned when showCustomDialog returns, before any button can be pressed.
	 */
	private AlertDialog dialog = null;

	/**
	 * Type 1 asks whether to leave the screen; type 2 asks whether to delete the photo at index.
	 * Any other type shows the layout with its texts and buttons left unset.
	 */
	private void showDeleteDialog(final int type, final int index) {
		String title = null;
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_dialog_two, null);
		dialog = DialogUtils.showCustomDialog(context, title, 0, view,
				new DialogUtils.CustomListener() {

					@Override
					public void onClicked(DialogInterface dialog, View view,
							int which) {

					}

					@Override
					public void init(View view) {

						if (type == 1) {
							((TextView) view.findViewById(R.id.tv_desc))
									.setText(R.string.dialog_tip_release_cancel);
							((Button) view.findViewById(R.id.btn_ok))
									.setText("退出");
							((Button) view.findViewById(R.id.btn_cancel))
									.setText("取消");
							((Button) view.findViewById(R.id.btn_ok))
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											LogUtil.d(TAG, "ok");
											Intent intent = new Intent(
													context,
													HomeActivity.class);
											// Leaving this way passes key_type 11, whereas a
											// successful publish passes 1.
											intent.putExtra("key_type", 11);
											startActivity(intent);
											finish();
										}
									});

							((Button) view.findViewById(R.id.btn_cancel))
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											LogUtil.d(TAG, "cancel");
											dialog.dismiss();
										}
									});
						} else if (type == 2) {
							((TextView) view.findViewById(R.id.tv_desc))
									.setText(R.string.dialog_tip_delete_img);
							((Button) view.findViewById(R.id.btn_ok))
									.setText("删除");
							((Button) view.findViewById(R.id.btn_cancel))
									.setText("取消");
							((Button) view.findViewById(R.id.btn_ok))
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											LogUtil.d(TAG, "ok");
											dialog.dismiss();
											// index was captured when the dialog opened and is
											// removed from the list that albumsView shows.
											imgList.remove(index);
											albumsView.updateUI(imgList);
										}
									});

							((Button) view.findViewById(R.id.btn_cancel))
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											LogUtil.d(TAG, "cancel");
											dialog.dismiss();
										}
									});
						}

					}
				}, new int[] { R.id.btn_ok, R.id.btn_cancel });
	}

	@Override
	public void onClick(View v) {
		// Both rows open the same picker, seeded with the current selection, which may be null
		// after a delete.
		if (v == hospitalLayout || v == doctorLayout) {
			Intent intent = new Intent();
			intent.setClass(context, SelectHospitalActivity.class);
			intent.putExtra("key_entity", hospitalEntity);
			startActivityForResult(intent, REQ_HOSPITAL);
		} else if (v == uploadProofTv) {
			Intent intent = new Intent();
			intent.setClass(context, AddImgActivity.class);
			intent.putExtra("key_type", AddImgActivity.TYPE_FROM_PROOF);
			startActivityForResult(intent, REQ_PROOF);
			MobclickAgent.onEvent(context, "r_proof");// 统计事件
		} else if (v == weiboIv) {
			// Tapping a selected icon only deselects it. Tapping an unselected one starts OAuth,
			// and the icon stays unselected unless OAuth completes with a uid.
			if (weiboIv.isSelected()) {
				weiboIv.setSelected(false);
			} else {
				OauthVerify(SHARE_MEDIA.SINA);
			}
		} else if (v == weixinIv) {
			if (weixinIv.isSelected()) {
				weixinIv.setSelected(false);
			} else {
				OauthVerify(SHARE_MEDIA.WEIXIN_CIRCLE);
			}
		} else if (v == delHospitalIv) {
			String title = null;
			View view = LayoutInflater.from(context).inflate(
					R.layout.view_dialog_two, null);
			dialog = DialogUtils.showCustomDialog(context, title, 0, view,
					new DialogUtils.CustomListener() {

						@Override
						public void onClicked(DialogInterface dialog,
								View view, int which) {

						}

						@Override
						public void init(View view) {

							((TextView) view.findViewById(R.id.tv_desc))
									.setText(R.string.dialog_tip_delete_hospital);
							((Button) view.findViewById(R.id.btn_ok))
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											LogUtil.d(TAG, "ok");
											// The hospital, the proof image and the rating are
											// dropped together. updateScoreUI then clears the ids
											// and hides the proof and doctor rows.
											dialog.dismiss();
											hospitalEntity = null;
											proofImgPath = "";
											ratingBar.setRating(0);
											updateScoreUI();
										}
									});

							((Button) view.findViewById(R.id.btn_cancel))
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											LogUtil.d(TAG, "cancel");

											dialog.dismiss();
										}
									});

						}
					}, new int[] { R.id.btn_ok, R.id.btn_cancel });

		}
	}

	private void execute() {
		// Recomputed from the icons on every publish, so toggles changed since the last call are
		// honored.
		shareType = 0;
		if (weiboIv.isSelected()) {
			shareType += 1;
		}
		if (weixinIv.isSelected()) {
			shareType += 2;
		}
		FailureCardEntity entity = new FailureCardEntity();
		entity.setAreaId(areaId);
		entity.setHospitalId(hospitalId);
		entity.setDoctorId(doctorId);
		// Names are copied only while hospitalId is non-empty. The doctor name is copied whenever
		// a doctor entity exists, even if its id was empty and doctorId stayed empty.
		if (hospitalEntity != null && TextUtil.isNotNull(hospitalId)) {
			entity.setHospitalName(hospitalEntity.getName());

			if (hospitalEntity.getDoctorEntity() != null) {
				entity.setDoctorName(hospitalEntity.getDoctorEntity().getName());
			}
		}
		// The entity leaves in the waiting state and reaches the service through an action
		// restricted to this app's package.
		entity.setState(ReleaseJob.STATE_WAITING);
		entity.setStatus(descEdit.getText().toString());
		entity.setList(imgList);
		entity.setCertificate(proofImgPath);
		entity.setScore(score + "");
		entity.setTime(TextUtil.getCurDate());
		entity.setShareType(shareType);
		entity.setUid(SharedPrefUtil.getInstance().getUid());

		Intent intent = new Intent();
		intent.setAction("beautydiary_action_startservice_start_job");
		intent.putExtra("key_entity", entity);
		intent.setPackage(ApplicationConfig.getInstance().getPackageName());
		// 启动发布服务
		startService(intent);
		// Control returns home immediately after the service is started; the result of the upload
		// is not awaited here.
		Intent homeIntent = new Intent();
		homeIntent.setClass(context, HomeActivity.class);
		homeIntent.setPackage(ApplicationConfig.getInstance().getPackageName());
		homeIntent.putExtra("key_type", 1);
		startActivity(homeIntent);
		finish();
	}

	private void updateUI() {
		albumsView.updateUI(imgList);
	}

	/**
	 * The ids are cleared first so that values from an earlier selection cannot survive into
	 * execute when the new one is empty.
	 */
	private void updateScoreUI() {
		areaId = "";
		hospitalId = "";
		doctorId = "";
		// A null entity or one with an empty id counts as no hospital. In that case the proof and
		// doctor rows are hidden and the hospital row shows its prompt again.
		if (hospitalEntity != null
				&& !TextUtils.isEmpty(hospitalEntity.getId())) {
			// A hospital with a doctor that has an id shows both rows and the combined hospital
			// and doctor label.
			if (hospitalEntity.getDoctorEntity() != null
					&& !TextUtils.isEmpty(hospitalEntity.getDoctorEntity()
							.getId())) {
				proofLayout.setVisibility(View.VISIBLE);
				if (TextUtil.isNotNull(proofImgPath)) {
					uploadProofTv.setText(getResources().getString(
							R.string.release_upload_proof_ed));
				} else {
					uploadProofTv.setText(getResources().getString(
							R.string.release_upload_proof));
				}
				hospitalLayout.setVisibility(View.VISIBLE);
				doctorLayout.setVisibility(View.VISIBLE);
				hospitalTv.setText(hospitalEntity.getName());
				doctorTv.setText(hospitalEntity.getDoctorEntity().getName());
				areaId = hospitalEntity.getCityId();
				hospitalId = hospitalEntity.getId();
				doctorId = hospitalEntity.getDoctorEntity().getId();
				hospitalDoctorTv.setText(hospitalEntity.getName() + " "
						+ hospitalEntity.getDoctorEntity().getName());
			} else {
				// A hospital without a usable doctor hides the doctor row, and doctorId stays
				// empty.
				proofLayout.setVisibility(View.VISIBLE);
				if (TextUtil.isNotNull(proofImgPath)) {
					uploadProofTv.setText(getResources().getString(
							R.string.release_upload_proof_ed));
				} else {
					uploadProofTv.setText(getResources().getString(
							R.string.release_upload_proof));
				}
				hospitalLayout.setVisibility(View.VISIBLE);
				doctorLayout.setVisibility(View.GONE);
				hospitalTv.setText(hospitalEntity.getName());
				areaId = hospitalEntity.getCityId();
				hospitalId = hospitalEntity.getId();
				hospitalDoctorTv.setText(hospitalEntity.getName());
			}
		} else {
			proofLayout.setVisibility(View.GONE);
			doctorLayout.setVisibility(View.GONE);
			hospitalTv.setText(R.string.release_select_hospital);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.i(TAG, "requestCode=" + requestCode + ",resultCode= "
				+ resultCode);

		/**
		 * 使用SSO授权必须添加如下代码
		 */
		if (mController != null) {
			// The SSO callback is offered every result before resultCode is checked, so cancelled
			// authorizations also reach Umeng. It is skipped until OauthVerify has created
			// mController.
			UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
					requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
		// Only successful results are handled, and super is called only in that case. With
		// RESULT_OK, data is dereferenced without a null check.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQ_HOSPITAL) {
				if (data.hasExtra("key_entity")) {
					hospitalEntity = (HospitalEntity) data
							.getSerializableExtra("key_entity");
				}
				updateScoreUI();
			} else if (requestCode == REQ_PROOF) {
				proofImgPath = data.getStringExtra("key_image_path");
				uploadProofTv.setText(getResources().getString(
						R.string.release_upload_proof_ed));
			} else if (requestCode == REQ_IMG) {
				ImageEntity entity = new ImageEntity();
				entity.setImgPath(data.getStringExtra("key_image_path"));
				if (data.hasExtra("key_entity_list"))
					entity.setTagList((List) data
							.getSerializableExtra("key_entity_list"));
				// The slot defaults to 0 when no position comes back, and set replaces that image
				// rather than adding one.
				int pos = data.getIntExtra("type_position", 0);
				imgList.set(pos, entity);
				albumsView.updateUI(imgList);
				
				
				if (data.hasExtra("key_entity")) {
					HospitalEntity hospitalEntityTmp = (HospitalEntity) data
							.getSerializableExtra("key_entity");
					if (hospitalEntityTmp != null) {
						hospitalEntity = hospitalEntityTmp;
					}

					updateScoreUI();
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Null until the first share toggle is tapped. Each OauthVerify call replaces it.
	 */
	UMSocialService mController = null;

	/**
	 * 授权。授权成功后选中对应的分享平台
	 * 
	 */
	private void OauthVerify(final SHARE_MEDIA media) {
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		mController.doOauthVerify(context, media, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				LogUtil.d(TAG, "start");
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				LogUtil.d(TAG, "onError" + e.getMessage());
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// A non-empty uid counts as success and selects only the icon for the requested
				// media. Errors and cancels leave the icons as they were.
				String uid = value.getString("uid");
				LogUtil.d(TAG, "onComplete uid=" + uid);
				if (!TextUtils.isEmpty(uid)) {
					if (media == SHARE_MEDIA.SINA) {
						weiboIv.setSelected(true);
					} else if (media == SHARE_MEDIA.WEIXIN_CIRCLE) {
						weixinIv.setSelected(true);
					}
					LogUtil.d(TAG, "授权成功...");
				} else {
					LogUtil.d(TAG, "授权失败...");
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				LogUtil.d(TAG, "onCancel");
			}
		});
	}

	private boolean isRunning = false;
	/**
	 * Receives the keyboard-open message from onLayoutChange. Its handleMessage does nothing
	 * beyond the default.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

		};
	};

	/**
	 * Example: keyHeight is 640, and the root's bottom moves from 1800 to 1000, a drop of 800, so
	 * the keyboard counts as open. The zero checks skip layouts where either bottom is 0.
	 */
	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// 现在认为只要控件将Activity向上推的高度超过了1/3屏幕高，就认为软键盘弹起
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {

			LogUtil.d(TAG, "input chulaila ");
			handler.sendEmptyMessage(1);
		} else if (oldBottom != 0 && bottom != 0
				&& (bottom - oldBottom > keyHeight)) {
			LogUtil.d(TAG, "input meiyoula ");
		}
	}



	/**
	 * Left empty; a login success changes nothing on this screen.
	 */
	@Override
	public void loginSucc() {
		
	}
}
