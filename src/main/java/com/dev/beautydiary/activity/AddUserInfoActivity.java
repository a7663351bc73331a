/*
 * Lets the user edit their nickname, gender and portrait and sends the changes to the server.
 * onCreate reads a UserEntity from the intent, keeps a separate copy of its uid, name, gender and
 * portrait in src_entity, fills the views, and then wires listeners that write edits back into
 * entity. Tapping the title bar's right button compares entity with that copy. If they differ,
 * updateUserInfo checks the name and either sends the profile update directly, or first uploads
 * the chosen picture and adds the returned pid. dealResult parses the reply, saves the updated
 * session, broadcasts, and closes the page.
 */
package com.dev.beautydiary.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dev.beautydiary.R;
import com.dev.beautydiary.constants.UrlConst;
import com.dev.beautydiary.entity.AddUserInfoEntity;
import com.dev.beautydiary.entity.JsonResult;
import com.dev.beautydiary.entity.UserEntity;
import com.dev.beautydiary.image.control.ImgConfig;
import com.dev.beautydiary.parser.AddUserInfoParser;
import com.dev.beautydiary.parser.SimpleInfoParser;
import com.dev.beautydiary.request.OkHttpClientManager;
import com.dev.beautydiary.utils.DialogUtils;
import com.dev.beautydiary.utils.HttpUtil;
import com.dev.beautydiary.utils.LogUtil;
import com.dev.beautydiary.utils.SharedPrefUtil;
import com.dev.beautydiary.utils.StorageUtil;
import com.dev.beautydiary.utils.TextUtil;
import com.dev.beautydiary.view.RoundedImageView;
import com.dev.beautydiary.view.TitleBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 类描述：用户信息修改页
 */
public class AddUserInfoActivity extends BaseActivity {
	private final static String TAG = "AddUserInfoActivity";
	/**
	 * Request code for the image picker; onActivityResult acts only on results carrying it.
	 */
	private static final int REQ_IMG = 100;
	private Context context;

	private TitleBar titleBar;

	private ImageView cameraIv;
	private RoundedImageView portraitIv;
	private EditText nameEdit;
	private RadioGroup sexRG;
	private RadioButton femaleRB, maleRB;
	/**
	 * entity is edited in place by the listeners; src_entity is a snapshot filled in initIntent,
	 * and isNotChange compares against it to decide whether any request is needed.
	 */
	private UserEntity entity,src_entity=new UserEntity();
	private String malePid = "";
	private String femalePid = "";
	/**
	 * Path returned by the image picker, empty until a picture is chosen; updateUserInfo uploads
	 * only when this is set and the file exists.
	 */
	private String localPath = "";

	/**
	 * Order matters: views must be bound before initData fills them, and initIntent must set
	 * entity before initData reads it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_add_user_info);
		initView();
		initIntent();
		initData();
		initListener();
	}

	private void initView() {
		titleBar = (TitleBar) findViewById(R.id.tb_title);
		cameraIv = (ImageView) findViewById(R.id.iv_camera);
		portraitIv = (RoundedImageView) findViewById(R.id.iv_portrait);
		nameEdit = (EditText) findViewById(R.id.edit_nick);
		sexRG = (RadioGroup) findViewById(R.id.rg_sex);
		femaleRB = (RadioButton) findViewById(R.id.rg_female);
		maleRB = (RadioButton) findViewById(R.id.rg_male);
	}

	private void initIntent() {
		if (getIntent().hasExtra("key_entity")) {
			entity = (UserEntity) getIntent().getSerializableExtra("key_entity");
			// Fields are copied one by one into the separate src_entity object, so later setters
			// on entity leave the snapshot unchanged.
			src_entity.setUid(entity.getUid());
			src_entity.setName(entity.getName());
			src_entity.setGender(entity.getGender());
			src_entity.setPortrait(entity.getPortrait());
			
		} else {
			entity = null;
		}

	}

	private void initData() {
		if (entity != null) {
			// Gender 1 selects male; any other value, including unset, falls through to female,
			// matching the 1/2 codes the radio listener writes.
			if (entity.getGender() == 1) {
				portraitIv.setImageResource(R.drawable.default_portrait_male_large);
				maleRB.setChecked(true);
			} else {
				portraitIv.setImageResource(R.drawable.default_portrait_fmale_large);
				femaleRB.setChecked(true);
			}
			// The default drawable set above stays visible unless a portrait id exists, in which
			// case the "large" image is loaded over it.
			if (TextUtil.isNotNull(entity.getPortrait()))
				ImageLoader.getInstance().displayImage(StorageUtil.getPid2Url(entity.getPortrait(), "large"), portraitIv, ImgConfig.getPortraitLargeOption());
			nameEdit.setText(entity.getName());
			// Puts the cursor after the existing name instead of at the start.
			if (TextUtil.isNotNull(entity.getName()))
				nameEdit.setSelection(entity.getName().length());
		}
	}

	private void initListener() {
		sexRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Female maps to 2 and any other checked id maps to 1, the same codes initData
				// reads.
				if (checkedId == R.id.rg_female)
					entity.setGender(2);
				else
					entity.setGender(1);
			}
		});
		// The camera icon and the portrait both open AddImgActivity in portrait mode; the chosen
		// path comes back through onActivityResult.
		cameraIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, AddImgActivity.class);
				intent.putExtra("key_type", AddImgActivity.TYPE_FROM_PORTRAIT);
				startActivityForResult(intent, REQ_IMG);
			}
		});
		portraitIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, AddImgActivity.class);
				intent.putExtra("key_type", AddImgActivity.TYPE_FROM_PORTRAIT);
				startActivityForResult(intent, REQ_IMG);
			}
		});
		titleBar.setBarClickListener(new TitleBar.BarClickListener() {

			@Override
			public boolean onClickRight2() {
				return false;
			}

			@Override
			public boolean onClickRight1() {
				// The name is trimmed before the comparison, so added surrounding spaces alone do
				// not count as a change.
				entity.setName(nameEdit.getText().toString().trim());
				if (!entity.isNotChange(src_entity))
				{
					updateUserInfo();
					LogUtil.d(TAG,"has chage");
				}
				else 
				{
					LogUtil.d(TAG,"no chage");
					DialogUtils.showToast(context, context.getResources().getString(R.string.tip_modify_success));
					finish();
				}
				return true;
			}

			@Override
			public boolean onClickMiddle() {
				return false;
			}

			@Override
			public boolean onClickLeft() {
				return false;
			}
		});
	}

	@Override
	protected void handleTitleBarEvent(int action) {
		 // Every title bar action, including LEFT_BUTTON sent by the back gesture, closes the
		 // page.
		 finish();
	}
	

	private void updateUserInfo() {
		// The name is URL-encoded; gender and the three social keys are appended as they are.
		String url = HttpUtil.addBaseGetParams("https://www.app.example/beauty/v1.2/interface/account/profile/update?");
		StringBuilder urlBu=new StringBuilder(url);
		urlBu.append("&name=").append(encodeParam(entity.getName()));
		urlBu.append("&gender=").append(entity.getGender());
		urlBu.append("&weibo=").append(entity.getWeiboKey());
		urlBu.append("&weixin=").append(entity.getWeixinKey());
		urlBu.append("&qq=").append(entity.getQqKey());
		url=urlBu.toString();
		if (TextUtils.isEmpty(entity.getName())){
			DialogUtils.showToast(context, context.getResources().getString(R.string.tips_nick_empty));
			return;
		}
		// Only a TextUtil.getByteCount result from 4 to 18 inclusive is accepted: a count of 3
		// shows the too-short toast, and 18 passes.
		int length=TextUtil.getByteCount(entity.getName());
		LogUtil.d(TAG, "Nickname Length="+length);
		if ( length < 4)
		{
			DialogUtils.showToast(context, context.getResources().getString(R.string.tips_nick_too_short));
			return;
		}
		if ( length > 18)
		{
			DialogUtils.showToast(context, context.getResources().getString(R.string.tips_nick_too_long));
			return;
		}
		File portraitFile=null; 
		// The upload path is taken only when a portrait value and localPath are both set and the
		// file exists; otherwise portraitFile stays null and only the profile fields are sent.
		if (TextUtil.isNotNull(entity.getPortrait())&&TextUtil.isNotNull(localPath)){
			portraitFile=new File(localPath);
			if (!portraitFile.exists())
				portraitFile=null;
		}
		
		if (portraitFile==null){
			OkHttpClientManager.getAsyn(url,new OkHttpClientManager.ResultCallback<String>() {
				@Override
				public void onError(Request request, Exception e)
				{
					LogUtil.d(TAG,"error e="+e.getMessage());
					DialogUtils.showToast(context, "网络连接失败");
				}

				@Override
				public void onResponse(String response)
				{
						LogUtil.d(TAG,"response="+response);
						// Type 2 tells dealResult to leave the session portrait as it was.
						dealResult(response,2);
				}
			});
		}else{
			uploadPortrait(portraitFile,url);
		}
	}
	
	/**
	 * Null passes through as null. UTF-8 is a charset every Java platform must support, so the
	 * fallback to the raw value is not expected to run.
	 */
	private static String encodeParam(String value) {
		if (value == null)
			return null;
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	//上传头像
	private void uploadPortrait(File portraitFile,String releaseUrl){
		// entity's portrait holds the local path set in onActivityResult, and that path is what is
		// sent as the picture parameter.
		String url = HttpUtil.addBaseGetParams("https://uppic.app.example/beauty/interface/picture/upload?") + "&picture=" + entity.getPortrait();
		try {
			// The file is posted under the form field "picture". An IOException here is only
			// printed, with no toast shown.
			OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
				@Override
				public void onError(Request request, Exception e)
				{
					LogUtil.d(TAG,"error e="+e.getMessage());
					DialogUtils.showToast(context, "网络连接失败");
				}

				@Override
				public void onResponse(String response)
				{
						LogUtil.d(TAG,"response="+response);
						// On success the "pid" value is appended as avatar_pid to the update URL,
						// and only then is the profile request sent, so the update always follows
						// a completed upload.
						SimpleInfoParser parser = new SimpleInfoParser("pid");
						JsonResult<String> retObj=(JsonResult<String>) parser.parse(response);
						if (retObj.getErrorCode()==UrlConst.SUCCESS_CODE){
							String release=releaseUrl+"&avatar_pid="+retObj.getRetObj();
							OkHttpClientManager.getAsyn(release,new OkHttpClientManager.ResultCallback<String>() {
								@Override
								public void onError(Request request, Exception e)
								{
									LogUtil.d(TAG,"error e="+e.getMessage());
									DialogUtils.showToast(context, "网络连接失败");
								}

								@Override
								public void onResponse(String response)
								{
										LogUtil.d(TAG,"response="+response);
										// Type 1 makes dealResult copy the server's portrait into
										// the session.
										dealResult(response,1);
								}
							});
						}else{
							DialogUtils.showToast(context, retObj.getErrorMsg());
						}
				}
				
				}, portraitFile,"picture");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * istype 1 copies the returned portrait into the session; any other value keeps the stored
	 * one.
	 */
	private void dealResult(String response,int istype){
		AddUserInfoParser parser = new AddUserInfoParser();
		JsonResult<AddUserInfoEntity> result=(JsonResult<AddUserInfoEntity>) parser.parse(response);
		if (result.getErrorCode()==UrlConst.SUCCESS_CODE){
			AddUserInfoEntity tmp=result.getRetObj();
			// A success reply with no body does nothing: no toast, and the page stays open.
			if (tmp!=null){
				// A duplicate name leaves the page open so the user can pick another one.
				if (tmp.isDuplicate())
				{
					DialogUtils.showToast(context, context.getResources().getString(R.string.tips_nick_exist));
				}
				else 
				{
				
					// The stored session is updated with name, gender and uid from entity and
					// saved back as a JSON string.
					UserEntity user=SharedPrefUtil.getInstance().getSession();
					if (istype==1){
						user.setPortrait(tmp.getPortrait());
					}
					user.setName(entity.getName());
					user.setGender(entity.getGender());
					user.setUid(entity.getUid());
					SharedPrefUtil.getInstance().setUserSession(user.buildJsonObject().toString());
					DialogUtils.showToast(context, context.getResources().getString(R.string.tip_modify_success));
					Intent intent = new Intent();
				      // BaseActivity's receiver maps this action to loginSucc in every activity
				      // that registered for it.
				      intent.setAction("action_broadcat_login_succ");   
				      sendBroadcast(intent);   
					setResult(RESULT_OK);
					finish();
				}
			}
		}else{
		     DialogUtils.showToast(context, result.getErrorMsg());
		}
	}
	
	@Override
	public void loginSucc() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// localPath goes into both the field and entity's portrait, so isNotChange sees a change
		// and updateUserInfo's upload check passes.
		if (resultCode == RESULT_OK && requestCode == REQ_IMG) {
			localPath = data.getStringExtra("key_image_path");
			entity.setPortrait(localPath);
			ImageLoader.getInstance().displayImage("file:///" + localPath, portraitIv);
		}
	}
}
