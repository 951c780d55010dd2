/*
 * Holds shared string constants: event action names, lookup keys for stored user and pricing
 * values, app id strings for the WeChat and Tencent platforms, HTML agreement text and the
 * currency sign. Keeping them in one place lets the code that writes and reads a key or action
 * share the same value.
 */
package com.priverel.youxianwang.constant;

public class Constants {


    /**
     * Action names; the sender and the receiver of an event must use the same string.
     */
    public static final String ACTION_ENTER_CART = "action_enter_cart";
    public static final String ACTION_MINE_PROFILE = "action_mine_profile";
    public static final String ACTION_CARTCOUNT_REFRESH = "action_cartcount_refresh";
    public static final String ACTION_ORDER_REFRESH = "action_order_refresh";
    public static final String ACTION_MAIN_LOGOUT = "action_main_logout";
    /**
     * Read by BaseActivity.getMember through the shared-preferences helper to get the logged-in
     * user's id.
     */
    public static final String USERIDKEY = "userid_key";
    public static final String NICKKEY = "nick_key";
    public static final String MOBILEKEY = "mobile_key";
    public static final String SEXKEY = "sex_key";
    public static final String AVATARKEY = "avatar_key";
    public static final String FREE = "free_key";
    public static final String VIPKEY = "vip_key";
    public static final String VIPFREE = "vipfree_key";
    public static final String CUSTOMERPHONE = "customerphone_key";
    public static final String FREIGHT = "freight_key";

    public static final String WECHATAPPID= "YOUR_WECHAT_APP_ID";
    public static final String TENCENTAPPID= "YOUR_TENCENT_APP_ID";

    /**
     * HTML markup for the agreement line, with grey connecting text and green underlined links to
     * the terms of service and privacy policy, so it must be rendered as HTML, not plain text.
     */
    public static final String AGREEMENT = "<font color='#AAAAAA'>继续即表示同意 </font><font color='#41B854'><u>服务条款</u></font><font color='#AAAAAA'> 和 </font><font color='#41B854'><u>隐私条款</u></font>";
    /**
     * Yuan sign used as the prefix for displayed prices.
     */
    public static final String RMB = "¥";

}
