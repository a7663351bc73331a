package com.dev.beautydiary.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dev.beautydiary.R;
import com.dev.beautydiary.constants.UrlConst;
import com.dev.beautydiary.db.BeautyDiaryDB;
import com.dev.beautydiary.entity.BaseCardEntity;
import com.dev.beautydiary.entity.DBEntity;
import com.dev.beautydiary.entity.JsonDataList;
import com.dev.beautydiary.entity.UserEntity;
import com.dev.beautydiary.fragment.BaseFragment;
import com.dev.beautydiary.fragment.HomeFragment;
import com.dev.beautydiary.fragment.MeFragment;
import com.dev.beautydiary.fragment.MsgFragment;
import com.dev.beautydiary.fragment.SearchFragment;
import com.dev.beautydiary.parser.UserInfoParser;
import com.dev.beautydiary.request.OkHttpClientManager;
import com.dev.beautydiary.utils.DialogUtils;
import com.dev.beautydiary.utils.HttpUtil;
import com.dev.beautydiary.utils.LogUtil;
import com.dev.beautydiary.utils.SharedPrefUtil;
import com.dev.beautydiary.utils.TextUtil;
import com.dev.beautydiary.utils.Util;
import com.dev.beautydiary.view.HomeNavView;
import com.dev.beautydiary.view.TitleBar;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = "HomeActivity";
    private Context context;
    private HomeNavView navView;
    private TitleBar titleBar;
    private LinearLayout releaseLayout;
    private LinearLayout shareLayout;
    
    private LinearLayout identifyLayout;
    private HomeFragment homeFragment;
    private SearchFragment searchFragment;
    private MsgFragment msgFragment;
    private MeFragment meFragment;
    private View coverView;
    
    private FrameLayout container;
    private ValueAnimator showAnimator = null;
    private ValueAnimator hideAnimator = null;
    private int duration = 200;
    private boolean isShow = false;
    private int distance = 0;
    private boolean isFromNotification = false;
    private BaseFragment curFragment;
    private long curTime = 0;
    private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UmengUpdateAgent.update(this);
        setContentView(R.layout.activity_home);
        context = this;
        setOnGestureBackEnable(false);
        // initView must run before initIntent, because initData and switchFragment use navView and
        // titleBar.
        initView();
        initIntent();
        initListener();
        Util.initAppData(context);
        // Basic user info is requested only if the user is already logged in at startup. Logging
        // in later goes through loginSucc.
        if (SharedPrefUtil.getInstance().isLogin())
        {
            reqUserBaseInfo();
        }
    }
    
    private void initIntent() {
        LogUtil.d(TAG, "in initIntent");
        //检测是否需要其数据页显示
        if (getIntent().getData() != null)
        {
            String type = getIntent().getData().getQueryParameter("key_type");
            if (TextUtil.isNotNull(type))
            {
                // "2" opens the message tab; "1" and any other value open home.
                if (type.equals("2"))
                {
                    initData(1);
                }
                else
                {
                    initData(0);
                }
            }
            else
            {
                initData(0);
            }
        }
        else
        {
            initData(0);
        }
    }
    
    @Override
    protected void handleTitleBarEvent(int eventId) {
    }
    
    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.tb_title);
        releaseLayout = (LinearLayout) findViewById(R.id.ll_release);
        shareLayout = (LinearLayout) findViewById(R.id.ll_share);
        identifyLayout = (LinearLayout) findViewById(R.id.ll_identify);
        
        navView = (HomeNavView) findViewById(R.id.view_nav);
        container = (FrameLayout) findViewById(R.id.container);
        coverView = findViewById(R.id.view_cover);
    }
    
    private void initListener() {
        registerReceiver();
        titleBar.setBarClickListener(new TitleBar.BarClickListener()
        {
            @Override
            public boolean onClickRight2() {
                return false;
            }
            
            @Override
            public boolean onClickRight1() {
                // The right button opens the camera on home, and only after the login check
                // passes. It opens settings on the me tab. It returns true on every tab.
                if (curFragment == homeFragment)
                {
                    MobclickAgent.onEvent(context, "h_camera");
                    if (Util.checkLogin(context))
                    {
                        Intent intent = new Intent(context, AddImgActivity.class);
                        intent.putExtra("key_type", AddImgActivity.TYPE_FROM_SHARE);
                        startActivity(intent);
                    }
                }
                else if (curFragment == meFragment)
                {
                    Intent intent = new Intent();
                    intent.setClass(context, SettingActivity.class);
                    startActivity(intent);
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
        navView.setOnBarTabClickListener(new HomeNavView.OnTabClickListener()
        {
            @Override
            public boolean onTabClick(int pos) {
                boolean flag = true;
                // Tabs 2 and 3 open only after the login check passes. The listener returns false
                // when it fails; tabs 0 and 1 always return true.
                if (pos > 1)
                {
                    if (Util.checkLogin(context))
                    {
                        switchFragment(pos);
                    }
                    else
                    {
                        flag = false;
                    }
                }
                else
                {
                    // Tapping the search tab while it is already shown does nothing, so search is
                    // never refreshed this way. A repeated tap on home goes through switchContent
                    // and refreshes it.
                    if (!(curFragment == searchFragment && pos == 1))
                    {
                        switchFragment(pos);
                    }
                }
                return flag;
            }
        });
    }
    
    private void initData(int from) {
        // Read as a pixel size, so the value depends on screen density.
        distance = getResources().getDimensionPixelSize(R.dimen.common_100);
        if (from == 1)
        {
            // The flag is set before switchFragment(2), so an existing msgFragment is refreshed.
            // It is never cleared here, so every later switch to tab 2 also refreshes it.
            isFromNotification = true;
            switchFragment(2);
            navView.setSelected(2);
            navView.setMsgNum(0);
        }
        else
        {
            navView.setSelected(0);
            switchFragment(0);
            titleBar.setMiddleImageView();
        }
    }
    
    /**
     * Tab 1 hides the title bar and every other tab shows it. The right button is removed first
     * and added back only for tab 0 (code 5) and tab 3 (code 8), so tabs 1 and 2 end up with none.
     */
    public void switchFragment(int to) {
        LogUtil.i(TAG, "switchFragment to:" + to);
        if (to == 1)
        {
            titleBar.setVisibility(View.GONE);
        }
        else
        {
            titleBar.setVisibility(View.VISIBLE);
        }
        titleBar.removeTitleRight1();
        switch (to)
        {
        case 0:
            if (homeFragment == null)
            {
                homeFragment = new HomeFragment();
            }
            titleBar.setMiddleImageView();
            titleBar.setTitleRight1(5);
            switchContent(homeFragment);
            break;
        case 1:
            if (searchFragment == null)
            {
                searchFragment = new SearchFragment();
            }
            LogUtil.d(TAG, "searchFragment" + searchFragment.toString());
            titleBar.setMiddleTextView(getResources().getString(R.string.home_nav_search));
            switchContent(searchFragment);
            break;
        case 2:
            if (msgFragment == null)
            {
                msgFragment = new MsgFragment();
            }
            else
            {
                if (isFromNotification)
                {
                    msgFragment.onRefresh(true);
                }
            }
            // Opening messages clears the badge and deletes the rows that receiveMsg counts as
            // unread, using the same where clause. The badge count therefore starts from zero
            // again.
            navView.setMsgNum(0);
            String strWhere = "type=4 and read='1'";
            BeautyDiaryDB.getInstance(context).deleteByArgs(strWhere);
            titleBar.setMiddleTextView(getResources().getString(R.string.home_nav_msg));
            titleBar.removeTitleRight1();
            switchContent(msgFragment);
            break;
        case 3:
            if (meFragment == null)
            {
                meFragment = new MeFragment();
            }
            titleBar.setMiddleTextView(getResources().getString(R.string.home_nav_me));
            titleBar.setTitleRight1(8);
            switchContent(meFragment);
            break;
        default:
            break;
        }
    }
    
    /**
     * Fragments are hidden and shown, never replaced, so each keeps its state between tabs. A
     * fragment is added to the container only the first time it is shown. Asking for the tab
     * already on screen calls onRefresh(false) instead.
     */
    public void switchContent(BaseFragment to) {
        if (curFragment != to)
        {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (!to.isAdded())
            {// 先判断是否被add过
                if (curFragment == null)
                {
                    transaction.add(R.id.container, to).commit();
                }
                else
                {
                    transaction.hide(curFragment).add(R.id.container, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
                }
            }
            else
            {
                transaction.hide(curFragment).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
            curFragment = to;
        }
        else if (curFragment != null)
        {
            curFragment.onRefresh(false);
        }
    }
    
    @Override
    public void onClick(View v) {
    }
    
    @Override
    public void receiveMsg() {
        super.receiveMsg();
        //detect the number of msg
        String strWhere = "type=4 and read='1'";
        List<? extends DBEntity> unReadList = BeautyDiaryDB.getInstance(context).getDBList(strWhere);
        // The badge is set only when the count is above zero. An empty result leaves the number
        // already shown.
        if (unReadList != null && unReadList.size() > 0)
        {
            navView.setMsgNum(unReadList.size());
        }
    }
    
    private void doAnim(int state) {
        if (isRunning())
        {
            return;
        }
        if (state == 0)
        {//hide
            hideAnimator = ValueAnimator.ofFloat(1.0f, 0);
            hideAnimator.setDuration(duration);
            hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float k = (Float) animation.getAnimatedValue();
                    params.height = (int) (distance * k);
                    releaseLayout.setLayoutParams(params);
                }
            });
            hideAnimator.start();
            coverView.setVisibility(View.GONE);
            isShow = false;
            titleBar.setTitleRight1(5);
        }
        else
        {//show
            showAnimator = ValueAnimator.ofFloat(0, 1.0f);
            showAnimator.setDuration(duration);
            showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                public void onAnimationUpdate(ValueAnimator animation) {
                    float k = (Float) animation.getAnimatedValue();
                    params.height = (int) (distance * k);
                    releaseLayout.setLayoutParams(params);
                }
            });
            showAnimator.start();
            coverView.setVisibility(View.VISIBLE);
            isShow = true;
            titleBar.setTitleRight1(6);
        }
    }
    
    private boolean isRunning() {
        boolean flag = false;
        if (hideAnimator != null && hideAnimator.isRunning())
        {
            flag = true;
        }
        if (showAnimator != null && showAnimator.isRunning())
        {
            flag = true;
        }
        return flag;
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.d(TAG, "in onNewIntent");
        if (intent != null && intent.getData() != null)
        {
            String type = intent.getData().getQueryParameter("key_type");
            if (TextUtil.isNotNull(type))
            {
                if (type.equals("2"))
                {
                    initData(1);
                }
            }
        }
        else if (intent != null && intent.hasExtra("key_type"))
        {}
        else
        {
            // An intent with no data and no key_type extra resets to home. The old fragments are
            // removed and dropping their references makes switchFragment create new instances.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (BaseFragment old : new BaseFragment[] { homeFragment, searchFragment, msgFragment, meFragment })
            {
                if (old != null)
                {
                    transaction.remove(old);
                }
            }
            transaction.commit();
            curFragment = null;
            navView.updateState(0);
            homeFragment = null;
            searchFragment = null;
            msgFragment = null;
            meFragment = null;
            switchFragment(0);
            Util.checkLogin(context);
        }
    }
    
    /**
     * Only fragments that have been created are refreshed. Tabs never opened are built fresh when
     * first shown.
     */
    @Override
    public void loginSucc() {
        if (homeFragment != null)
        {
            homeFragment.onRefresh(true);
        }
        if (msgFragment != null)
        {
            msgFragment.onRefresh(true);
        }
        if (meFragment != null)
        {
            meFragment.onRefresh(true);
        }
    }
    
    public void reqUserBaseInfo() {
        String url = HttpUtil.addBaseGetParams("https://www.service.example/beauty/v1.2/interface/account/show?");
        url += "&" + "page" + "=" + 1;
        url += "&" + "uid" + "=" + SharedPrefUtil.getInstance().getUid();
        url += "&" + "count" + "=" + 1;
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>()
        {
            @Override
            public void onError(Request request, Exception e) {
                LogUtil.d(TAG, "error e=" + e.getMessage());
            }
            
            @Override
            public void onResponse(String response) {
                LogUtil.d(TAG, "response=" + response);
                UserInfoParser parser = new UserInfoParser();
                JsonDataList<? extends BaseCardEntity> result = (JsonDataList<? extends BaseCardEntity>) parser
                        .parse(response);
                // Only error code 100000 counts as success. Only portrait, gender and name are
                // copied from the first entry into the stored session; the other session fields
                // are kept. An answer that comes after a logout has no session to go into.
                if (result.getErrorCode() == UrlConst.SUCCESS_CODE)
                {
                    ArrayList<? extends BaseCardEntity> list = result.getList();
                    if (list != null && list.size() > 0 && SharedPrefUtil.getInstance().isLogin())
                    {
                        UserEntity entityTmp = (UserEntity) list.get(0);
                        UserEntity entity = SharedPrefUtil.getInstance().getSession();
                        entity.setPortrait(entityTmp.getPortrait());
                        entity.setGender(entityTmp.getGender());
                        entity.setName(entityTmp.getName());
                        SharedPrefUtil.getInstance().setUserSession(entity.buildJsonObject().toString());
                    }
                }
            }
        });
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back is handled in two presses. curTime starts at 0, so the first press always shows
            // the toast and is consumed. A second press within 2000 ms goes to super: press at
            // 10000 ms, again at 11500 ms, the gap is 1500, so super runs. Any press after a gap
            // over 2000 ms starts the cycle again.
            if (System.currentTimeMillis() - curTime > 2000)
            {
                curTime = System.currentTimeMillis();
                DialogUtils.showToast(context, getString(R.string.text_toast_finish));
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
}
