/*
 * Holds constant endpoint URLs and parameter key names for the framework. Each URL joins a
 * protocol prefix, a host and a path, so every value is a compile-time constant that Java inlines
 * into the code using it. A change here therefore reaches other classes only when they are
 * recompiled. The nested classes are final inner classes used purely as namespaces, reached as
 * Params.URLPay.ORDER_SUBMIT and so on.
 */
package com.kf.framework;

public final class Params {

    public static final String VERSION = "4.0";

    /**
     * Protocol prefixes; only PROTOCOL_HTTP is used by the URLs in this class.
     */
    public static final String PROTOCOL_HTTP = "http://";
    public static final String PROTOCOL_HTTPS = "https://";
    public static final String PROTOCOL_SOCKET = "socket://";
    public static final String PROTOCOL_RESOURCE = "res://";

    /**
     * Base for every URLStatistic endpoint below.
     */
    public static final String DOMAIN = PROTOCOL_HTTP + "d.gameservice.example";

    public static final String DOMAIN_STATISTIC = PROTOCOL_HTTP + "d.gameservice.example";
    /**
     * Same host as the domain constant that each order, pay, user and SDK-kit class declares for
     * itself, but none of them builds on this field.
     */
    public static final String DOMAIN_SDK_KIT = PROTOCOL_HTTP + "z.gameservice.example";

    public final class URLStatistic {

        /**
         * Holds the same text as DOMAIN, yet the endpoints below are built from DOMAIN, so editing
         * only this value does not move them.
         */
        public static final String STATISTIC_DOMAIN = PROTOCOL_HTTP + "d.gameservice.example";

        /**
         * ABNORMAL is DOMAIN followed by /sys/abnormal/; most paths here end in a slash, but
         * SEND_ORDER_ does not.
         */
        public static final String ABNORMAL = DOMAIN + "/sys/abnormal/";   //异常上报
        public static final String SYS_NET = DOMAIN + "/sys/net/";   //网络接口调用数据统计上报

        public static final String USER_LOGIN = DOMAIN + "/user/login/"; // 登陆
        public static final String CREATE_ROLE = DOMAIN + "/user/createrole/";   //角色创建接口
        /**
         * Same path as URLOrder.SEND_ANYSDK but on the statistic host.
         */
        public static final String SEND_ORDER_ = DOMAIN + "/order/submit";   //请求订单信息

        public static final String GAME_DEACTIVATE = DOMAIN + "/sys/gamedeactivate/";   //游戏停止/暂停
        public static final String GAME_START = DOMAIN + "/sys/gamestart/";   //游戏启动

        public static final String LEVEL_PASS = DOMAIN + "/level/pass/";   // 闯关通信接口接口
        public static final String ITEM_GET = DOMAIN + "/item/get/";   //获得道具接口接口
        public static final String ITEM_ITEM_CONSUME = DOMAIN + "/item/consume/";   //消耗道具接口接口
        public static final String ITEM_ITEM_BUY = DOMAIN + "/item/buy/";   //购买道具接口接口

        public static final String USER_UPGRADE = DOMAIN + "/user/upgrade/";   //用户升级接口接口

        public static final String GAME_BTN_CLICK = DOMAIN + "/sys/gamebtnclick/";   //按钮点击
    }


    public final class URLOrder {

        public static final String ORDER_DOMAIN = PROTOCOL_HTTP + "z.gameservice.example";

        /**
         * Ends in a slash, unlike URLPay.ORDER_RESULT, although both use the same host.
         */
        public static final String ORDER_RESULT = ORDER_DOMAIN + "/order/result/"; //订单结果

        public static final String SEND_HULI = ORDER_DOMAIN + "/order/huliorder/"; //互利支付

        public static final String SEND_ANYSDK = ORDER_DOMAIN + "/order/submit"; //anysdk付款

        public static final String SEND_VIVO_NEW = ORDER_DOMAIN + "/order/vivoordernew";  //vivo付款

        public static final String SEND_AMIGO = ORDER_DOMAIN + "/order/amigoorder/";  //amigo付款

        public static final String SEND_MEIZU = ORDER_DOMAIN + "/order/meizuorder/";  //meizu付款

        public static final String SEND_XMW = ORDER_DOMAIN + "/order/youxiqunorder/";  //youxiqun付款

        public static final String SEND_MAOPAO = ORDER_DOMAIN + "/order/maopaoorder/";  //maopao付款

        public static final String SEND_WANGYI = ORDER_DOMAIN + "/order/ntesorder/";  //wangyi付款

        public static final String SEND_WYKFZS = ORDER_DOMAIN + "/order/wykfzsorder/";

        public static final String SEND_HIPPO = ORDER_DOMAIN + "/order/hippoorder/";
        public static final String SEND_YIXIN = ORDER_DOMAIN + "/order/yixinorder/";

        public static final String GET_360_ACCESSTOKEN = ORDER_DOMAIN + "/oauth2/accesstoken"; //360 获取access
        // token

        public static final String GET_360_USER_BY_ACCESSTOKEN = ORDER_DOMAIN + "/oauth2/userinfo"; // 360 根据
        // accesstoken 获取用户信息
    }

    public final class URLPay {
        public static final String PAY_DOMAIN = PROTOCOL_HTTP + "z.gameservice.example";

        public static final String ORDER_SUBMIT = PAY_DOMAIN + "/order/submit/"; //提交订单

        public static final String ORDER_RESULT = PAY_DOMAIN + "/order/result"; //订单结果

        public static final String ORDER_SIMULATE = PAY_DOMAIN + "/order/simulate"; //模拟订单


    }

    public final class URLUser {

        public static final String USER_DOMAIN = PROTOCOL_HTTP + "z.gameservice.example";

        /**
         * USER_SIMULATE ends in a slash while USER_VERIFY and OAUTH_REQUEST do not, so each path
         * must be used exactly as written.
         */
        public static final String USER_SIMULATE = USER_DOMAIN + "/user/simulate/";  //模拟用户登陆
        public static final String USER_TMP_USER = USER_DOMAIN + "/user/tmpuser/";   //关联账号的绑定

        public static final String USER_VERIFY = USER_DOMAIN + "/user/verify";   //用户登陆

        public static final String OAUTH_REQUEST = USER_DOMAIN + "/oauth/request";  // 请求临时授权码


    }

    public final class URLSdkKit {
        public static final String SDK_KIT_DOMAIN = PROTOCOL_HTTP + "z.gameservice.example";

        /**
         * INIT_CONFIG builds on this value, giving the host followed by /foreign/init/config.php.
         */
        public static final String FOREIGN = SDK_KIT_DOMAIN + "/foreign";

        public static final String INIT_CONFIG = FOREIGN + "/init/config.php"; //获取初始化配置接口

        public static final String SYS_VERSION = SDK_KIT_DOMAIN + "/sys/version/"; //版本升级
    }

    public final class DeveloperInfo {
        public static final String KEY_CHANNEL = "channel";
        public static final String KEY_GAME_TYPE = "gameType";
        public static final String KEY_GAME_VERSION = "gameVersion";
        public static final String KEY_GAME_KEY = "HJR_GAMEKEY";
        public static final String KEY_CHANNEL_SDK_VERSION = "channelSdkVersion";
        public static final String KEY_MAIN_ACTIVITY = "mainActivity";
    }

    /**
     * Keys for statistic reports. KEY_ROLE_GRADE and KEY_UPGRADE share the value grade, so putting
     * both into one map keeps only the last one written. KEY_ROLE_USERID is sent under the name
     * username.
     */
    public final class Statistic {
        public static final String KEY_ROLE_USERMARK = "usermark"; //用户唯一标识
        public static final String KEY_ROLE_USERTYPE = "usertype"; //用户类型
        public static final String KEY_ROLE_SERVER_ID = "serverno"; //当前所在服务器号
        public static final String KEY_ROLE_ID = "role_id"; //角色ID
        public static final String KEY_ROLE_USERID = "username"; //用户ID
        public static final String KEY_ROLE_LEVEL = "role_level"; //角色等级
        public static final String KEY_ROLE_NAME = "role_name"; //角色名
        public static final String KEY_ROLE_SERVER_NAME = "role_server_name"; //当前所在服务器名称
        public static final String KEY_ROLE_GAMENAME = "gamename"; //游戏名称
        public static final String KEY_BUTTON_NAME = "name"; //按钮名称
        public static final String KEY_ROLE_USENICK = "usernick"; //用户昵称
        public static final String KEY_ROLE_GRADE = "grade"; //角色等级
        public static final String KEY_ROLE_MARK = "rolemark"; //角色角色唯一标识
        public static final String KEY_ROLE_AMOUNT = "amount"; //充值金额
        public static final String KEY_PAY_NAME = "payname"; //支付渠道
        public static final String KEY_ROLE_ORDERNUMBER = "ordernumber"; //订单号
        public static final String KEY_ROLE_PRODUCT_DESC = "productdesc"; //游戏道具描述
        public static final String KEY_UPGRADE = "grade"; //等级
        public static final String KEY_ROLE_PARTY_NAME = "role_party_name"; //角色帮派名称
        public static final String KEY_ROLE_VIP_LEVEL = "role_vip_level"; //vip
    }

    /**
     * Keys for payment parameters; role keys here are camel case (roleId) while Statistic uses
     * role_id, so the two sets are not interchangeable.
     */
    public final class Pay {

        public static final String KEY_AMOUNT = "amount";

        public static final String KEY_ORDER_NO = "order_no";

        public static final String KEY_SERVER_ID = "serverid";

        public static final String KEY_SERVER_NAME = "servername";

        public static final String KEY_PRODUCT_ID = "product_id";

        public static final String KEY_PRODUCT_NAME = "product_name";

        public static final String KEY_PRODUCT_NUM = "product_num";

        public static final String KEY_GAMEEXTEND = "gameextend";

        public static final String KEY_NOTIFY_URL = "notify_url";

        public static final String KEY_CONIN_NAME = "coinname";

        public static final String KEY_ROLE_ID = "roleId";

        public static final String KEY_ROLE_NAME = "roleName";

        public static final String KEY_ROLE_LEVEL = "roleLevel";

        public static final String KEY_RATE = "rate";

        /**
         * Same orderid key that PayCheckLooper puts into its query map and that PayKF reads from
         * pay callback parameters.
         */
        public static final String KEY_PAY_ORDER_ID = "orderid";
    }
}
