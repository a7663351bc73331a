package com.dev.beautydiary.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 接受微信分享结果回调
 */
public class WXEntryActivity extends WXCallbackActivity {

}
