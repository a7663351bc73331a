/*
 * Wraps the Umeng PushAgent in a process-wide singleton. Calling initPushMangaer stores the
 * application and sets up the agent: it enables push, reports the app start and installs handlers
 * for custom messages, notification layout and notification clicks. Custom message payloads are
 * saved to BeautyDiaryDB and announced with a broadcast limited to this package. enable, disable,
 * onAppStart and setAlias do nothing until that setup has created the agent.
 */
package com.umeng.lib;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.dev.beautydiary.ApplicationConfig;
import com.dev.beautydiary.BeautyDiaryApplication;
import com.dev.beautydiary.R;
import com.dev.beautydiary.db.BeautyDiaryDB;
import com.dev.beautydiary.entity.DBEntity;
import com.dev.beautydiary.entity.MsgCardEntity;
import com.dev.beautydiary.utils.LogUtil;
import com.dev.beautydiary.utils.SharedPrefUtil;
import com.dev.beautydiary.utils.TextUtil;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.message.proguard.k;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {
    private final static String TAG = "PushManager";
    /**
     * Serves two roles. Its lock and unlock guard instance creation in getInstance, while its
     * object monitor is what initPushMangaer synchronizes on and notifies.
     */
    private static Lock sLock = new ReentrantLock();

    private BeautyDiaryApplication mApplication;
    private static PushManager instance = null;
    private PushAgent mPushAgent;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that first
     * calls getInstance.
     */
    public Handler handler = new Handler();

    /**
     * Passed to PushAgent.enable. On registration it moves the status log onto handler's thread;
     * updateStatus reads the registration id from the agent, not from the argument.
     */
    public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {

            @Override
            public void onRegistered(final String registrationId) {
                handler.post(new Runnable() {

                        @Override
                        public void run() {
                            updateStatus();
                        }
                    });
            }
        };
    /**
     * Counterpart passed to PushAgent.disable, which logs status the same way after unregistering.
     */
    public IUmengUnregisterCallback mUnregisterCallback = new IUmengUnregisterCallback() {

            @Override
            public void onUnregistered(final String registrationId) {
                handler.post(new Runnable() {

                        @Override
                        public void run() {
                            updateStatus();
                        }
                    });
            }
        };

    /**
     * mApplication must be set before init runs, because enable inside init reads the
     * application's package name. Any exception during setup is swallowed, so a failure here is
     * silent. notifyAll wakes threads waiting on sLock's monitor once setup has finished.
     */
    public void initPushMangaer(BeautyDiaryApplication application) {
        synchronized (sLock) {
            try {
                mApplication = application;
                init(application);
                sLock.notifyAll();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Creates the instance lazily. The second null check, made under the lock, keeps two racing
     * first calls from building two instances.
     */
    public static PushManager getInstance() {
        if (instance == null) {
            try {
                sLock.lock();
                if (instance == null) {
                    instance = new PushManager();
                }
            } finally {
                sLock.unlock();
            }
        }

        return instance;
    }

    /**
     * A null application skips all setup, and mPushAgent stays null. enable runs before
     * onAppStart, and both handlers are installed after that.
     */
    private void init(final BeautyDiaryApplication application) {
        if (application != null) {
            mPushAgent = PushAgent.getInstance(application
                    .getApplicationContext());
            mPushAgent.setDebugMode(false);
            enable();
            mPushAgent.onAppStart();

            UmengMessageHandler messageHandler = new UmengMessageHandler() {
                    @Override
                    public void dealWithCustomMessage(final Context context,
                            final UMessage msg) {
                        // The work is posted to the application's main looper, so tracking,
                        // logging and the database insert run on the main thread, whatever thread
                        // delivered the message.
                        new Handler(application.getMainLooper())
                                .post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The message is recorded as clicked through UTrack
                                            // before its payload is checked. Null or empty custom
                                            // text is only tracked and logged, never stored.
                                            UTrack.getInstance(
                                                    application.getApplicationContext())
                                                    .trackMsgClick(msg);
                                            LogUtil.i(TAG,
                                                    "UmengMessage :"
                                                            + msg.custom);
                                            if (!TextUtils.isEmpty(msg.custom)) {
                                                handlePushMsg(msg.custom);
                                            }

                                        }
                                    });
                    }
                    @Override
                    public Notification getNotification(Context context,
                            UMessage msg) {
                        LogUtil.d(TAG, "Umeng notification "+msg.builder_id+",msg.title"+msg.title+",msg.icon"+msg.icon+",msg.largeIcon"+msg.largeIcon);
                        Notification notification;
                        // Only builder_id 1 gets the custom notification_view layout. Every other
                        // id, for example 0, falls to Umeng's default notification.
                        switch (msg.builder_id) {
                            case 1:
                                NotificationCompat.Builder builder = new NotificationCompat.Builder(
                                        context);
                                RemoteViews myNotificationView = new RemoteViews(
                                        context.getPackageName(),
                                        R.layout.notification_view);
                                myNotificationView
                                        .setTextViewText(
                                                R.id.notification_title,
                                                msg.title);
                                myNotificationView.setTextViewText(
                                        R.id.notification_text, msg.text);
                                // Both icons are resolved from the message by the base handler's
                                // getLargeIcon and getSmallIconId.
                                myNotificationView
                                        .setImageViewBitmap(
                                                R.id.notification_large_icon,
                                                getLargeIcon(context,
                                                        msg));
                                myNotificationView
                                        .setImageViewResource(
                                                R.id.notification_small_icon,
                                                getSmallIconId(context,
                                                        msg));
                                builder.setContent(myNotificationView);
                                Notification mNotification = builder.build();
                               mNotification.contentView = myNotificationView;
                                notification = mNotification;
                                break;
                            default:
                                notification = super.getNotification(context,
                                        msg);
                                break;
                        }
                        return notification;
                    }
                };

            mPushAgent.setMessageHandler(messageHandler);

            UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
                    @Override
                    public void dealWithCustomAction(Context context,
                            UMessage msg) {
                        // Every custom action opens the same home deep link, and msg.custom is
                        // only logged. FLAG_ACTIVITY_NEW_TASK is needed because the activity is
                        // started from the application's context, not from an Activity.
                        LogUtil.d(TAG,"msg.custom="+msg.custom);
                        Uri uri = Uri.parse("beautydiary://home?key_type=2");
                        Intent intent = new Intent();
                        intent.setPackage(ApplicationConfig.getInstance().getPackageName());
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mApplication.getBaseContext().startActivity(intent);
                    }
                };

            mPushAgent.setNotificationClickHandler(notificationClickHandler);
        }
    }

    /**
     * Dereferences mApplication and mPushAgent, so it depends on init having run. That holds when
     * it is reached through the register and unregister callbacks, which the agent holds only
     * after setup.
     */
    private void updateStatus() {
        String pkgName = mApplication.getPackageName();
        String info = String.format("enabled:%s  isRegistered:%s  DeviceToken:%s",
                       mPushAgent.isEnabled(), mPushAgent.isRegistered(),
                       mPushAgent.getRegistrationId());
        LogUtil.i("应用包名："+pkgName+"\n"+info);
        LogUtil.i(TAG, "updateStatus:"+String.format("enabled:%s  isRegistered:%s",
                mPushAgent.isEnabled(), mPushAgent.isRegistered()));
        LogUtil.i(TAG, "=============================");
    }
    
    /*
     * 推送别名设置
     */
    public void setAlias(final String uid) {
        // Without an agent nothing happens. Otherwise the alias is added on a new background
        // thread, using the uid read from SharedPrefUtil at run time and the fixed alias type
        // android_beauty.
        if (null != mPushAgent)
            new Thread(){
                public void run() {
                    try {
                        LogUtil.i(TAG, String.format("add Alias-->[alias type]:[%1$s,%2$s]",uid,"android_beauty"));
                        String socialId = SharedPrefUtil.getInstance().getUid();
                        if(TextUtil.isNotNull(socialId)){
                        }
                        // The result is only logged. Exceptions of any type are printed and
                        // dropped, so the caller never learns the outcome.
                        boolean isSucces = mPushAgent.addAlias(socialId,"android_beauty");
                        LogUtil.i(TAG, "============="+isSucces+"=========");
                    } catch (k.e e){
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
    }
    
    /*
     * 移除别名
     */
    public boolean removeAlias(String uid) {
        // Runs on the caller's thread. A uid that TextUtil.isNotNull rejects is replaced with the
        // stored uid from SharedPrefUtil before removal. Any caught exception is printed and false
        // is returned.
        boolean isSucess = false;
        if(mPushAgent == null)
            isSucess = false;
        try {
            if(!TextUtil.isNotNull(uid)){
                uid = SharedPrefUtil.getInstance().getUid();
            }
            LogUtil.i(TAG, String.format("remove Alias-->[alias type]:[%1$s,%2$s]",uid,"android_beauty"));
            isSucess = mPushAgent.removeAlias(uid,"android_beauty");
        } catch (k.e e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSucess;
    }
    
    /**
     * send the Broadcast of receive push message
     */
    public void sendMsgRecBroadcast() {
        // Nothing is sent before initPushMangaer has stored the application. setPackage keeps the
        // broadcast inside this app.
        if (mApplication != null) {
            Intent intent = new Intent("action_broadcat_receive_message");
            intent.setPackage(ApplicationConfig.getInstance().getPackageName());
            mApplication.sendBroadcast(intent);
        }
    }

    public void disable(){
        // Logs the current state and then asks the agent to disable push; completion reaches
        // mUnregisterCallback.
        if(mPushAgent != null){
            String pkgName = mApplication.getPackageName();
            String info = String.format("enabled:%s  isRegistered:%s  DeviceToken:%s",
                           mPushAgent.isEnabled(), mPushAgent.isRegistered(),
                           mPushAgent.getRegistrationId());
            LogUtil.i("disable push---->应用包名："+pkgName+"\n"+info);
            mPushAgent.disable(mUnregisterCallback);
        }
    }
    
    public void enable(){
        // Also called from init, which is why mApplication must already be set. Completion reaches
        // mRegisterCallback.
        if(mPushAgent != null){
            String pkgName = mApplication.getPackageName();
            String info = String.format("enabled:%s  isRegistered:%s  DeviceToken:%s",
                           mPushAgent.isEnabled(), mPushAgent.isRegistered(),
                           mPushAgent.getRegistrationId());
            LogUtil.i("enable push---->应用包名："+pkgName+"\n"+info);
            mPushAgent.enable(mRegisterCallback);
        }
    }
    public void onAppStart(){
        // Reports another app start to the agent; does nothing before init.
        if(mPushAgent != null){
            String pkgName = mApplication.getPackageName();
            String info = String.format("enabled:%s  isRegistered:%s  DeviceToken:%s",
                           mPushAgent.isEnabled(), mPushAgent.isRegistered(),
                           mPushAgent.getRegistrationId());
            LogUtil.i("onAppStart push---->应用包名："+pkgName+"\n"+info);
            mPushAgent.onAppStart();
        }
    }
    
    /**
     * Stores the raw payload as a DB row with type 4 and read flag 1, taking its uid from a
     * MsgCardEntity built with 5 from the parsed JSON. Text that is not valid JSON, for example
     * "hello", makes the JSONObject constructor throw before the insert, so nothing is stored or
     * broadcast.
     */
    public void handlePushMsg(String umMsg) {
        if (mApplication != null) {
            DBEntity db = new DBEntity();
            db.setType(4);
            db.setJsonStr(umMsg);
            db.setRead(1);
            try {
                MsgCardEntity msgEntity = new MsgCardEntity(5,
                        new JSONObject(umMsg));
                if (msgEntity != null) {
                    db.setUid(msgEntity.getUid());
                } else {
                    db.setUid("-1");
                }
                BeautyDiaryDB.getInstance(mApplication.getBaseContext()).insertDBEntity(db);
                // The broadcast is sent only after insertDBEntity returns, and never when parsing
                // failed.
                sendMsgRecBroadcast();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
