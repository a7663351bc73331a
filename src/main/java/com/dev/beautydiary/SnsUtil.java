/*
 * Builds share content from a ShareEntity and posts it through one shared social-sharing
 * controller, then shows a toast with the result. getInstance creates a single SnsUtil that holds
 * the application context and the controller. performShare and directShare both pass through
 * share, which calls buildContent and then postShare. The text and the app link depend on the
 * entity type. The image link is resolved from the entity's pid only when one is set.
 */
package com.dev.beautydiary;

import android.content.Context;

import com.dev.beautydiary.entity.ShareEntity;
import com.dev.beautydiary.utils.DialogUtils;
import com.dev.beautydiary.utils.StorageUtil;
import com.dev.beautydiary.utils.TextUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.ShareContent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

/**
 * 分享：由 ShareEntity 拼出分享内容（标题、文字、链接、图片），交给友盟社会化组件发出，
 * 再用 Toast 告诉用户结果。
 * ShareEntity 的 type：0 日记，1 用户，2 医院，3 手机登录后的分享，4 刚发布的日记。
 */
public class SnsUtil {

	/** 与 ReleaseActivity 用同一个社会化服务 */
	private static final String DESCRIPTOR = "com.umeng.share";

	/**
	 * Created on the first getInstance call; later calls ignore their context argument.
	 */
	private static SnsUtil instance;

	private Context context;
	private UMSocialService mController;

	private SnsUtil(Context context) {
		// The application context is kept instead of the caller's, so the singleton holds no
		// activity; buildContent reads the app name from it.
		this.context = context.getApplicationContext();
		mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);
	}

	public static synchronized SnsUtil getInstance(Context context) {
		if (instance == null) {
			instance = new SnsUtil(context);
		}
		return instance;
	}

	public UMSocialService getController() {
		return mController;
	}

	/** 分享到指定平台（微信、朋友圈、QQ、QQ空间） */
	public void performShare(SHARE_MEDIA platform, ShareEntity entity) {
		// Here both the post and the toasts use the application context, while directShare uses
		// the caller's context for both.
		share(context, platform, entity);
	}

	/** 直接分享到新浪微博 */
	public void directShare(Context ctx, ShareEntity entity) {
		share(ctx, SHARE_MEDIA.SINA, entity);
	}

	private void share(final Context ctx, SHARE_MEDIA platform, ShareEntity entity) {
		// Only the outcome is reported to the user; onStart does nothing.
		mController.postShare(ctx, platform, buildContent(entity), new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				DialogUtils.showToast(ctx, "分享失败");
			}

			@Override
			public void onComplete(SHARE_MEDIA platform) {
				DialogUtils.showToast(ctx, "分享成功");
			}
		});
	}

	/** 链接用应用自己的地址（清单里各页面的 beautydiary:// 入口），图片用 pid 对应的地址 */
	private ShareContent buildContent(ShareEntity entity) {
		String appName = context.getString(R.string.app_name);
		// A null description becomes empty so the concatenations below never show "null".
		String desc = entity.getDesc() == null ? "" : entity.getDesc();
		String text;
		String url;
		switch (entity.getType()) {
		case 0:
			// Example: user name "A" and desc "B" give "A的美丽日记：B"; with no user name the text is
			// just the description.
			text = TextUtil.isNotNull(entity.getUserName()) ? entity.getUserName() + "的美丽日记：" + desc : desc;
			url = "beautydiary://feed?status_id=" + entity.getId();
			break;
		case 1:
			text = "来看看" + desc + "的美丽日记";
			url = "beautydiary://user?uid=" + entity.getId();
			break;
		case 2:
			text = "来看看在" + desc + "变美的日记";
			url = "beautydiary://hospital?hospital_id=" + entity.getId();
			break;
		case 4:
			text = "我刚发布了一篇美丽日记：" + desc;
			url = "beautydiary://feed?status_id=" + entity.getId();
			break;
		// Type 3 and any unknown type get the generic invitation and the home link; the entity id
		// is not used.
		default:
			text = "我在用" + appName + "记录变美的过程，一起来吧";
			url = "beautydiary://home";
			break;
		}
		// A missing or empty pid leaves the image null, so the content carries only text and link.
		String image = TextUtil.isNotNull(entity.getImg()) ? StorageUtil.getPid2Url(entity.getImg()) : null;
		return new ShareContent(text, url, image);
	}
}
