/*
 * Holds the full endpoint URLs for init, login, role data reporting and order creation, each built
 * from one shared host.
 */
package com.mibelix.xiaomi;

public class HttpConstant {
    /**
     * Every public constant appends its path to this host, so changing it moves all endpoints.
     */
    private static final String API_HOST = "https://api.game.example";

    public static final String INIT = API_HOST + "/publisher/sdk/v1/channel/init"; //初始化

    public static final String LOGIN = API_HOST + "/publisher/sdk/v1/xm/user";//登录获取UID

    public static final String CHANNEL_ROLE_ACTION = API_HOST + "/publisher/sdk/v1/data/role";//用户数据上报

    public static final String CREATE_ORDER  = API_HOST + "/publisher/sdk/v1/order";//创建订单
}
