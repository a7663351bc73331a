/*
 * Runs the phone-binding step of sign-in for a user passed in as a serialized UserEntity, and
 * finishes at once if none is passed. Typing an 11-character number enables the code button, which
 * checks the number, requests an SMS code and starts a 60-second countdown on that button. An
 * observer on the SMS content provider watches for new messages and copies a 4-digit code into the
 * code field. A 4-character code enables the complete button, which sends the number, code,
 * profile and social keys to the login endpoint. On success it broadcasts a login action and
 * closes; otherwise it marks the code field as wrong.
 */
package com.dev.beautydiary.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dev.beautydiary.R;
import com.dev.beautydiary.SnsUtil;
import com.dev.beautydiary.constants.UrlConst;
import com.dev.beautydiary.entity.JsonResult;
import com.dev.beautydiary.entity.ShareEntity;
import com.dev.beautydiary.entity.UserEntity;
import com.dev.beautydiary.parser.LoginParser;
import com.dev.beautydiary.parser.SimpleInfoParser;
import com.dev.beautydiary.request.OkHttpClientManager;
import com.dev.beautydiary.utils.DialogUtils;
import com.dev.beautydiary.utils.HttpUtil;
import com.dev.beautydiary.utils.LogUtil;
import com.dev.beautydiary.utils.TextUtil;
import com.dev.beautydiary.utils.Util;
import com.dev.beautydiary.view.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 绑定手机界面
 */
public class BindTelActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "BindTelActivity";
	private Context context = null;
	private RoundedImageView portraitIv;// 头像
	private ImageView clearPhoneIv;
	private EditText phoneEdit,verifyCodeEdit;
	private Button getVerifyCodeBtn,completeBtn;
	private TextView mobileErrorTv,codeErrorTv;
	
	/**
	 * Profile carried in from the previous screen. It is required: without it the activity
	 * finishes before any data or listener setup.
	 */
	private UserEntity entity = null;
	/**
	 * Sent unchanged as the type parameter of the code request; 0 when the extra is absent.
	 */
	private int type = 0;//登录or修改手机号
	
	/**
	 * Current resend countdown. It is replaced on each code request and cancelled when the server
	 * reports the number as already registered.
	 */
	MyCount count = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_tel);
		context = this;
		
		initView();
		initIntent();
		// initIntent may call finish() when no entity arrived. Returning here keeps initData from
		// dereferencing a null entity, and keeps the SMS observer from being registered at all.
		if (isFinishing()) {
			return;
		}
		initData();
		initListener();
	}
	
	private void initView(){
		
		portraitIv = (RoundedImageView)findViewById(R.id.iv_avatar);
		clearPhoneIv = (ImageView)findViewById(R.id.iv_clear);
		phoneEdit = (EditText)findViewById(R.id.edit_phone);
		verifyCodeEdit = (EditText)findViewById(R.id.edit_verify_code);
		getVerifyCodeBtn = (Button)findViewById(R.id.btn_get_verify_code);
		completeBtn = (Button)findViewById(R.id.btn_complete);
		mobileErrorTv = (TextView)findViewById(R.id.tv_mobile_error);
		codeErrorTv = (TextView)findViewById(R.id.tv_code_error);
	}
	
	private void initIntent(){
		if(getIntent().hasExtra("key_entity")){
			entity = (UserEntity)getIntent().getSerializableExtra("key_entity");
		}
		if(getIntent().hasExtra("key_type")){
			type = getIntent().getIntExtra("key_type", 0);
		}
		if(null == entity){
			finish();
		}
	}
	
	private void initData(){
		// Uses the remote portrait when there is one. Otherwise gender 0 picks the female default
		// picture and any other value picks the male one.
		if(TextUtil.isNotNull(entity.getPortrait())){
			ImageLoader.getInstance().displayImage(entity.getPortrait(), portraitIv);
		}else{
			if(entity.getGender() == 0){
				portraitIv.setImageResource(R.drawable.porfile_default_female);
			}else{
				portraitIv.setImageResource(R.drawable.porfile_default_male);
			}
		}

		// Stays disabled until the phone watcher sees exactly 11 characters.
		getVerifyCodeBtn.setEnabled(false);
	}
	
	private void initListener(){
		clearPhoneIv.setOnClickListener(this);
		getVerifyCodeBtn.setOnClickListener(this);
		completeBtn.setOnClickListener(this);
		
		smsObserver = new SmsObserver(context, smsHandler);
		getContentResolver().registerContentObserver(SMS_INBOX, true, smsObserver);
		
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = String.valueOf(s);
				// Only the length is checked here, so "12345678901" enables the button; the real
				// format check is Util.isMobileNO in getVerifyCode.
				if(TextUtil.isNotNull(str) && str.length() == 11){
					getVerifyCodeBtn.setEnabled(true);
				}else{
					getVerifyCodeBtn.setEnabled(false);
				}
				// Any edit clears a previous phone error state.
				mobileUI(false);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		verifyCodeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = String.valueOf(s);
				// Codes are expected to be exactly 4 characters, the same length the SMS reader
				// extracts.
				if(TextUtil.isNotNull(str) && str.length() == 4){
					completeBtn.setEnabled(true);
				}else{
					completeBtn.setEnabled(false);
				}
				codeUI(false);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	@Override
	protected void handleTitleBarEvent(int eventId) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The observer stays null when onCreate returned early, so nothing is unregistered in that
		// case.
		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.iv_clear:
			// Clears the code as well, because a code belongs to the number it was sent to.
			phoneEdit.setText("");
			verifyCodeEdit.setText("");
			break;
		case R.id.btn_get_verify_code:
			getVerifyCode();
			break;
		case R.id.btn_complete:
			verifyCode();
			break;
		}
	}
	
	private void getVerifyCode(){
		String mobile = phoneEdit.getText().toString().trim();
		if("".equals(mobile)){
			mobileUI(true);
		}else if(!Util.isMobileNO(mobile)){
			mobileUI(true);
		}else {
			reqVerifyCode(mobile);
			// 60 000 ms total with a 1 000 ms tick. The countdown starts right after the request
			// is queued, without waiting for the server's reply.
			count = new MyCount(60 * 1000, 1000);
			count.start();
		}
	}
	
	/***************以下为自动读取短信验证码的方法**********************/
	private SmsObserver smsObserver;
	/**
	 * Root of the SMS provider, both for observing and querying.
	 */
	private Uri SMS_INBOX = Uri.parse("content://sms/");
	//得到短信验证码的handler
	public Handler smsHandler = new Handler(){
	};
	
	/**
	 * 实时更新验证码
	 */
	public void getSmsFromPhone(String phone) {
		// Reads the newest SMS whose sender address starts with phone and that arrived in the last
		// 10 minutes (600 000 ms). Only that single row is used.
		ContentResolver cr = getContentResolver();
		String[] projection = new String[] { "body", "address", "person" };
		String where = " address like ? AND date >  " + (System.currentTimeMillis() - 10 * 60 * 1000);
		// The prefix pattern phone + "%" makes senders such as phone plus a suffix match too. Rows
		// are sorted date desc, so moveToNext lands on the most recent one.
		Cursor cur = cr.query(SMS_INBOX, projection, where, new String[] { phone + "%" }, "date desc");
		if (null == cur)
			return;
		if (cur.moveToNext()) {
			@SuppressWarnings("unused")
			String number = cur.getString(cur.getColumnIndex("address"));// 手机号
			String body = cur.getString(cur.getColumnIndex("body"));// 短信内容
			
			 // 从短信内容中取出4位验证码
			Pattern pattern = Pattern.compile("([0-9]{4})"); 
			// find() takes the first run of four digits in the body. For example, in "code 4821,
			// valid 5 min" it takes 4821.
			Matcher matcher = pattern.matcher(body);
			if (matcher.find()) { 
			 // The pattern has one group, so groupCount() is 1 and the loop runs once with i = 0.
			 // group(0) is the whole four-digit match.
			 for (int i = 0; i < matcher.groupCount(); i++) { 
				 //这里就获取到验证码了
				 verifyCodeEdit.setText(matcher.group(i));
				 // Set explicitly, although setText also fires the code watcher, which enables the
				 // button for a 4-character text.
				 completeBtn.setEnabled(true);
			 }
			}
			LogUtil.d(TAG, "sms read");
        }
		cur.close();
	}
	
	class SmsObserver extends ContentObserver {
		
		public SmsObserver(Context context, Handler handler) {
			// onChange is delivered on the thread of the given handler, here the main thread, so
			// the view updates in getSmsFromPhone run on the UI thread.
			super(handler);
		}
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Every provider change rereads the inbox for the configured sender number, whichever
			// message caused it.
			getSmsFromPhone(UrlConst.SMS_TEL);
		}

	}
	/***************自动读取短信验证码的方法 结束**********************/
	
	/**
	 * 请求验证码
	 */
	private void reqVerifyCode(String mobile){
     	StringBuilder sb = new StringBuilder();
     	// addBaseGetParams supplies the common query parameters. The extra ones each start with
     	// "&" so they append after them.
     	sb.append(HttpUtil.addBaseGetParams("https://www.app-host.example/beauty/v1.2/interface/login/getcode?"));
     	sb.append("&mobile=").append(phoneEdit.getText().toString());
     	sb.append("&type=").append(type);
     	String url = sb.toString();
     	
     	OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
     		@Override
     		public void onError(Request request, Exception e) {
     			LogUtil.d(TAG, "error e=" + e.getMessage());
     		}

     		@Override
     		public void onResponse(String response) {
     			LogUtil.d(TAG, "response=" + response);
     			// The parser reads the "binded" field. The value "succ" means the number is
     			// already registered, and the other branches leave the countdown running.
     			SimpleInfoParser parser = new SimpleInfoParser("binded");
     			JsonResult<String> retObj = (JsonResult<String>)parser.parse(response);
     			if(retObj != null && TextUtil.isNotNull(retObj.getRetObj()) && retObj.getRetObj().equals("succ")){
     				DialogUtils.showToast(context, "此手机号已经注册，请直接登陆");
     				Util.hideSoftInput((Activity)context, phoneEdit);
     				phoneEdit.setBackgroundResource(R.drawable.edit_grey_err);
     				// Re-enables resending at once and cancels the running countdown, so its ticks
     				// no longer overwrite the button text.
     				getVerifyCodeBtn.setEnabled(true);
     				getVerifyCodeBtn.setText(getString(R.string.login_verify_get_again));
     				if(count != null){
     					count.cancel();
     				}
     			}
     		}
     	});
	}
	
	/**
	 * 验证短信验证码
	 */
	private void verifyCode(){
		// An empty code does no request and only shows the code error.
		if(TextUtil.isNotNull(verifyCodeEdit.getText().toString())){
			String code = verifyCodeEdit.getText().toString();
	     	StringBuilder sb = new StringBuilder();
	     	sb.append(HttpUtil.addBaseGetParams("https://www.app-host.example/beauty/v1.2/interface/login?"));
	     	sb.append("&code=").append(code);
	     	sb.append("&mobile=").append(phoneEdit.getText().toString());
	     	// Name and avatar URL are URI-encoded because they may hold spaces or reserved
	     	// characters. The numeric and key fields are appended as they are.
	     	sb.append("&name=").append(Uri.encode(entity.getName()));
	     	sb.append("&gender=").append(entity.getGender());
	     	sb.append("&avatar_url=").append(Uri.encode(entity.getPortrait()));
	     	
	     	sb.append("&weibo=").append(entity.getWeiboKey());
	     	sb.append("&wechat=").append(entity.getWeixinKey());
	     	sb.append("&qq=").append(entity.getQqKey());
	     	
	     	String url = sb.toString();
	     	
	     	OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
	     		@Override
	     		public void onError(Request request, Exception e) {
	     			LogUtil.d(TAG, "error e=" + e.getMessage());
	     			DialogUtils.showToast(context, "网络连接失败");
	     		}

	     		@Override
	     		public void onResponse(String response) {
	     			LogUtil.d(TAG, "response=" + response);
	     			LoginParser parser = new LoginParser();
	     			JsonResult<UserEntity> result = (JsonResult<UserEntity>)parser.parse(response);
	     			// Any error code other than SUCCESS_CODE, including a wrong code, is shown as
	     			// a code error.
	     			if(result.getErrorCode() == UrlConst.SUCCESS_CODE){
	     				DialogUtils.showToast(context, "登陆成功");
	     				Intent intent = new Intent();
	     	    		intent.setAction("action_broadcat_login_succ");
	     	    		sendBroadcast(intent);
	     	    		// Only users who carry a Weibo key get the direct share, which is built as
	     	    		// a ShareEntity of type 3.
	     	    		if(TextUtil.isNotNull(entity.getWeiboKey())){
	     	    			ShareEntity shareEntity = new ShareEntity();
	     	    			shareEntity.setType(3);
	     	    			SnsUtil.getInstance(context).directShare(context, shareEntity);
	     	    		}
	     	    		
	     	    		MobclickAgent.onEvent(context, "l_phonenumber");
	     				finish();
	     			}else{
	     				codeUI(true);
	     			}
	     		}
	     	});
	     }else{
	    	codeUI(true); 
	     }
	}

	private void mobileUI(boolean isError){
		if(isError){
			mobileErrorTv.setVisibility(View.VISIBLE);
			phoneEdit.setBackgroundResource(R.drawable.edit_grey_err);
		}else{
			// INVISIBLE rather than GONE keeps the error line's space, so the layout does not
			// jump.
			mobileErrorTv.setVisibility(View.INVISIBLE);
			phoneEdit.setBackgroundResource(R.drawable.selector_edit_common_grey);
		}
	}
	
	private void codeUI(boolean isError){
		if(isError){
			codeErrorTv.setVisibility(View.VISIBLE);
			verifyCodeEdit.setBackgroundResource(R.drawable.edit_grey_err);
		}else{
			codeErrorTv.setVisibility(View.INVISIBLE);
			verifyCodeEdit.setBackgroundResource(R.drawable.selector_edit_common_grey);
		}
	}
	
	/**
	 * Drives the resend button's label and enabled state. The button is disabled on every tick and
	 * re-enabled only in onFinish.
	 */
	class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);
        }  
        @Override
        public void onFinish() {
        		getVerifyCodeBtn.setEnabled(true);
        		getVerifyCodeBtn.setText(getString(R.string.login_verify_get_again));
        }  
        @Override
        public void onTick(long millisUntilFinished) {
        	getVerifyCodeBtn.setEnabled(false);
            // Whole seconds left, rounded down. For example, 59 999 ms becomes "59秒".
            getVerifyCodeBtn.setText(millisUntilFinished / 1000 + "秒");
        }
	}

	@Override
	public void loginSucc() {
	}
	
}
