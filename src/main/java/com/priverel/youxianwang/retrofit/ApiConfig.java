/*
 * Keeps the server base address, each endpoint path and the named status codes as constants for
 * the Retrofit annotations in ApiInterface, which accept only compile-time constants. Most paths
 * are V1 plus a slash and a name, and they resolve against BASE_URL, so changing V1 moves all of
 * them at once. The terms, about, privacy, user agreement, VIP rule and goods page entries are
 * full absolute addresses instead, so they ignore both BASE_URL and V1. ResponseCode groups the
 * numeric codes, with SUCCESS set to 1.
 */
package com.priverel.youxianwang.retrofit;

/**
 * Every member is static, so callers read values as ApiConfig.LOGIN and so on without creating an
 * instance.
 */
public class ApiConfig {


    /**
     * The trailing slash matters. Retrofit resolves a relative path such as v1/login against this
     * address by URL rules, so the request goes to the base followed by v1/login. Without the
     * slash, the api.php segment would be replaced by v1.
     */
    public static final String BASE_URL = "http://api.shop.example/api.php/";

    /**
     * 公共参数部分
     */
    public static String DEBUG_HOST = "";
    /**
     * DEBUG_HOST and DEBUG_PORT are the only fields here that are not final, so they can be
     * reassigned at runtime. For the same reason they cannot appear in annotations the way the
     * path constants do.
     */
    public static int DEBUG_PORT = 0;


    /**
     * 接口部分
     */

    // 版本接口
    public static final String V1 = "v1";


    //接口
    // 首页广告
    public static final String ADS = V1 + "/getAds";

    // 注册
    public static final String CHECKREG = V1 + "/checkReg";
    // 获取验证码
    public static final String GETCODE = V1 + "/getCode";

    // 登录
    public static final String LOGIN = V1 + "/login";

    // 首页分类
    public static final String INDEXCATE = V1 + "/indexCate";

    // 根据服务分类获取产品
    public static final String PROBYINDEXCATE = V1 + "/getProByIndexCate";

    // 获取全部分类
    public static final String ALLCATES = V1 + "/allCates";

    // 获取特价产品
    public static final String SPECIALPRICE = V1 + "/getTejia";

    // 获取多条产品
    public static final String DESHESPRODUCTS = V1 + "/getProducts";

    // 获取单件产品详情
    public static final String GOODSDETAIL = V1 + "/goodsDetail";

    // 加入购物车
    public static final String ADDCART = V1 + "/addCart";

    // 从购物车中删除
    public static final String REMOVECART = V1 + "/removeCart";

    // 收藏已选产品
    public static final String COLLECTGOODS = V1 + "/collectGoods";

    //  我的收藏
    public static final String MYCOLLECTGOODS = V1 + "/myCollectGoods";

    // 购物车产品
    public static final String GOODSINCART = V1 + "/goodsInCart";

    // 获取全部地址
    public static final String MYADDRESS = V1 + "/myAddress";

    // 新增地址
    public static final String ADDADDRESS = V1 + "/addAddress";

    // 修改地址
    public static final String EDITADDRESS = V1 + "/editAddress";

    // 删除地址
    public static final String DELETEADDRESS = V1 + "/deleteAddress";

    // 时间字符串
    public static final String TIMESTR = V1 + "/timeStr";

    // 提交订单
    public static final String SUBMITORDER = V1 + "/submitOrder";

    // 确认收货
    public static final String CONFIRMRECEIPT = V1 + "/confirmOrder";

    // 获取秒杀产品
    public static final String SPIKECOMMODITY = V1 + "/getMiaosha";

    // 获取秒杀倒计时
    public static final String SPIKETIME = V1 + "/getMiaoshaTime";

    // 左侧消息数量
    public static final String MSGCOUNT = V1 + "/getMsgCount";

    // 获取消息中心三个消息数量
    public static final String ALLMSGCOUNT = V1 + "/getAllMsg";

    // 获取消息列表
    public static final String MSGLIST = V1 + "/getMsgList";

    // 获取VIP信息
    public static final String VIPINFO = V1 + "/vipInfo";

    // vip支付宝签名字符串
    public static final String PAYVIP = V1 + "/payVip";

    // 获取Vip特权图标列表
    public static final String VIPRIGHTS = V1 + "/vipRights";

    // 是指Vip会员文字信息
    public static final String VIPTEXT = V1 + "/vipText";

    // 获取满减优惠明细列表
    public static final String CUTFREIGHTLIST = V1 + "/cutFreightList";

    // 获取配送费用信息
    public static final String FREIGHTINFO = V1 + "/getFreightInfo";

    // 获取分享信息字段
    public static final String SHAREINFO = V1 + "/getShareInfo";

    /**
     * Path for ApiInterface.vipOrder, which form-posts the member id and a vip_price string and
     * gets a plain String back. payVip takes an order_no and a pay_type under PAYVIP.
     */
    public static final String VIPORDER = V1 + "/vipOrder";
    // 获取全部优惠券列表
    public static final String MYCOUPON = V1 + "/myCupons";
    // 优惠券首页数量
    public static final String CUPONCOUNT = V1 + "/cuponCount";
    // 首页订单数量
    public static final String ORDERCOUNT = V1 + "/orderCount";
    // 我的订单
    public static final String MYORDER = V1 + "/myOrders";
    // 订单支付参数
    public static final String PAYORDER = V1 + "/payOrder";
    //  取消订单
    public static final String CANCELORDER = V1 + "/cancelOrder";

    /**
     * --------------------我的-------------------------------
     */
    // 校验手机号和密码
    public static final String CHECKAUTH = V1 + "/checkAuth";

    // 获取会员信息
    public static final String PROFILE = V1 + "/profile";

    // 修改昵称密码默认地址
    public static final String CHANGEPROFILE = V1 + "/changeProfile";

    // 修改头像
    public static final String CHANGEAVATAR = V1 + "/headimg";

    // 修改密码
    public static final String CHANGEPWD = V1 + "/changePassword";

    // 修改手机号
    public static final String CHANGEMOBILE = V1 + "/changePhone";

    // 购物车数量
    public static final String CARTCOUNT = V1 + "/cartCount";
    // 热门搜索关键字
    public static final String HOTWORDS = V1 + "/getHotWords";

    // 服务协议
    public static final String TERMSOFSERVICE = "http://api.shop.example/api.php/v1/regFWTK";

    // 关于我们
    public static final String ABOUTUS = "http://api.shop.example/api.php/v1/getGYWM";

    // 隐私条款
    public static final String PRIVACY = "http://api.shop.example/api.php/v1/regYSTK";

    // 用户协议
    public static final String USERAGREEMENT = "http://api.shop.example/api.php/v1/getYHXY";

    // 开屏广告
    public static final String SPLASHAD = V1 + "/getStartAd";

    /**
     * Absolute address that ends in an open goods_id= query, so the caller appends the id: for
     * goods_id 13 the result is this text followed by 13. Because it is a full address, changes to
     * BASE_URL or V1 do not affect it.
     */
    public static final String GOODSH5 = "http://api.shop.example/api.php/v1/goodsH5?goods_id=";

    // 弹窗优惠券
    public static final String POPCOUNPON = V1 + "/getPopCupons";

    // vip规则信息
    public static final String VIPRULE = "http://api.shop.example/api.php/v1/vipRule";


    /**
     * 接口响应状态码
     */
    public interface ResponseCode {

        //成功
        int SUCCESS = 1;

        //appkey错误
        int ERROR_APPKEY = 1054;

        //参数错误
        int ERROR_PARAMS = 2001;

        //增加
        int ERROR_ADD_FAIL = 2002;

        //修改
        int ERROR_UPDATE_FAIL = 2003;

        //删除
        int ERROR_DELETE_FAIL = 2004;

        //查询
        int ERROR_QUERY_FAIL = 2005;



    }


}
