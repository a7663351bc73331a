/*
 * Holds the server endpoints and protocol values shared across the app. Each API URL is built at
 * class load from HOST plus "interface/" and a path, and most end in "?" so query parameters can
 * be appended directly, while uploads use a host of their own. TOKEN_FORMAT takes five %s values,
 * in order, for String.format. The private constructor keeps the class from being instantiated.
 */
package com.dev.beautydiary.constants;

public class UrlConst {
    private UrlConst() {
    }

    /**
     * Result code and message values that stand for a successful or failed call.
     */
    public static final int SUCCESS_CODE = 100000;
    public static final String SUCCESS_MSG = "succ";
    public static final String FAIL_MSG = "fail";


    /**
     * Changing this moves every HOST_API endpoint, since each of them is concatenated from
     * HOST_API, which is built from this value, at class initialization.
     */
    public static final String HOST = "https://www.app-server.example/beauty/v1.2/";
    //interface
    public static final String HOST_API = HOST + "interface/";

    //UPLOAD PIC
    public static final String UPLOAD_FILE = "https://uppic.app-server.example/beauty/interface/picture/upload?";

    //帐号登录，，and 验证码登录
    public static final String LOGIN_THIRDPART = HOST_API + "login/thirdpart?";
    /**
     * Code login and the code request share the login path, the request adding getcode.
     */
    public static final String VERIFY_CODE = HOST_API + "login?";
    public static final String GET_VERIFY_CODE = HOST_API + "login/getcode?";
    public static final String SMS_TEL = "1069";

    //token 格式化
    public static final String TOKEN_FORMAT = "u=%s&m=%s&t=%s&i=%s&s=%s";

    //个人信息
    public static final String GET_USER_INFO = HOST_API + "account/show?";
    /**
     * Follow and unfollow use the create and destroy actions on friendships.
     */
    public static final String GET_USER_FOLLOW = HOST_API + "friendships/create?";
    public static final String GET_USER_UNFOLLOW = HOST_API + "friendships/destroy?";
    public static final String UPDATE_USERINFO = HOST_API + "account/profile/update?";


    //appdesk data-type
    public static final String GET_MSG_LIST = HOST_API + "messages/list?";
    public static final String GET_FOLLOWS_LIST = HOST_API + "friendships/friends?";
    public static final String GET_FANS_LIST=HOST_API + "friendships/followers?";
    public static final String GET_LIKES_LIST = HOST_API + "likes/object/list?";

    //精选，发现
    public static final String GET_CATEGORY_LIST = HOST_API + "category/status?";
    public static final String GET_CATEGORY_CACHE = HOST_API + "category/all?";
    public static final String GET_CATEGORY = HOST_API + "category/recommend?";
    public static final String GET_AREA = HOST_API + "area/recommend?";
    /**
     * Resolves to the same endpoint as GET_AREA.
     */
    public static final String GET_CITY_CACHE = HOST_API + "area/recommend?";
    public static final String GET_HOSPITAL_BY_AREA = HOST_API + "area/hospital?";
    public static final String GET_DOCTOR_BY_HOSPITAL = HOST_API + "hospital/doctor?";

    //搜索
    public static final String GET_SEARCH_LIST = HOST_API + "statuses/search?";
    public static final String GET_SEARCH_HOT = HOST_API + "suggestions/hot/tags/searched?";
    public static final String GET_SEARCH_SUGGEST = HOST_API + "suggestions/top?";

    //发布日记
    public static final String RELEASE = HOST_API +"statuses/update?";
    public static final String GET_TAG_BY_CATEGORY = HOST_API + "category/tag?";

    //FRAGMENT_HOME
    public static final String GET_HOME_FEED = HOST_API + "statuses/timeline/home?";

    //日记详情
    public static final String GET_FEED_INFO = HOST_API + "pages/status?";
    public static final String GET_FEED_COMMENT_LIST = HOST_API + "comments/list?";
    /**
     * Like and unlike, and comment add and delete, pair an update action with a destroy action on
     * the same resource.
     */
    public static final String GET_FEED_LIKE = HOST_API + "likes/update?";
    public static final String GET_FEED_UNLIKE = HOST_API + "likes/destroy?";
    public static final String GET_FEED_COMMENT_ADD = HOST_API + "comments/update?";
    public static final String GET_FEED_COMMENT_DEL = HOST_API + "comments/destroy?";
    public static final String DELETE_FEED = HOST_API + "statuses/destroy?";

    //GET_HOSPITAL_INFO
    public static final String GET_HOSPITAL_INFO = HOST_API + "hospital/show?";

    //意见反馈
    public static final String SETTING_FEEDBACK = HOST_API + "feedbacks/update?";
}
