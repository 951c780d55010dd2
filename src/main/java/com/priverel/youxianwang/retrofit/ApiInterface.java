/*
 * Declares each endpoint as its own nested interface with a single method, so Retrofit can build a
 * proxy for one call type at a time. Each method's annotation picks the HTTP verb and the
 * ApiConfig path. Its parameters become query or form fields under the annotated key names, not
 * the Java parameter names. The result is a Call wrapping Response of a model class. A Call sends
 * nothing until it is executed or enqueued, and each Call runs only once, so it must be cloned to
 * repeat a request.
 */
package com.priverel.youxianwang.retrofit;

import com.priverel.youxianwang.model.AdModel;
import com.priverel.youxianwang.model.AddressModel;
import com.priverel.youxianwang.model.CommodityCateModel;
import com.priverel.youxianwang.model.CommodityDestailModel;
import com.priverel.youxianwang.model.CommodityModel;
import com.priverel.youxianwang.model.CouponModel;
import com.priverel.youxianwang.model.CutFreightModel;
import com.priverel.youxianwang.model.FreightInfoModel;
import com.priverel.youxianwang.model.IndexCateModel;
import com.priverel.youxianwang.model.LoginInfoModel;
import com.priverel.youxianwang.model.MemberBenefitModel;
import com.priverel.youxianwang.model.MessageCenterModel;
import com.priverel.youxianwang.model.NoticeModel;
import com.priverel.youxianwang.model.OrderCountModel;
import com.priverel.youxianwang.model.OrderModel;
import com.priverel.youxianwang.model.PayParamModel;
import com.priverel.youxianwang.model.ProfileModel;
import com.priverel.youxianwang.model.ShareInfoModel;
import com.priverel.youxianwang.model.SpikeTimeModel;
import com.priverel.youxianwang.model.VipInfoModel;
import com.priverel.youxianwang.model.VipTextModel;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

/**
 * A pure container with no methods of its own. Interfaces nested in an interface are implicitly
 * public and static, so each one is referenced as ApiInterface.login and so on.
 */
public interface ApiInterface {


    /* ************************注册登录******************************   */


    interface checkReg {
        /**
         * phone is a String query value. If it is null, Retrofit leaves the key out of the URL
         * rather than sending any text.
         */
        @GET(ApiConfig.CHECKREG)
        Call<Response<Object>> get(
                @Query("phone") String phone
        );
    }

    /**
     * Sent as a POST even though its method is named get, because Retrofit takes the verb from the
     * annotation, not from the method name.
     */
    interface getCode {
        /**
         * FormUrlEncoded puts phone and type in the request body as form fields. Retrofit rejects
         * a form-encoded method that has no Field parameter at all.
         */
        @FormUrlEncoded
        @POST(ApiConfig.GETCODE)
        Call<Response<Object>> get(
                @Field("phone") String phone,
                @Field("type") String type
        );
    }

    /**
     * type is a primitive int, so it is always sent, as 0 when 0 is passed. Unlike a null String,
     * it can never be left out.
     */
    interface login {
        @FormUrlEncoded
        @POST(ApiConfig.LOGIN)
        Call<Response<LoginInfoModel>> post(
                @Field("phone") String phone,
                @Field("password") String password,
                @Field("type") int type
        );
    }

    /**
     * Posts to the same ApiConfig.LOGIN path as login with the same fields plus code. Only the
     * extra code field and the caller's type value tell the two requests apart.
     */
    interface register {
        @FormUrlEncoded
        @POST(ApiConfig.LOGIN)
        Call<Response<LoginInfoModel>> post(
                @Field("phone") String phone,
                @Field("password") String password,
                @Field("type") int type,
                @Field("code") String code
        );
    }
    /**************** 我的 ****************/

    // 获取会员信息
    interface myProfile{

        /**
         * The key here is member_id, while calls such as addCart use the key member.
         */
        @GET(ApiConfig.PROFILE)
        Call<Response<ProfileModel>> get(
                @Query("member_id") int member_id
        );

    }

    // 修改昵称 密码 默认地址
    interface changeProfile{

        /**
         * The Java parameter is spelled filed, but the query key is field. Retrofit sends the
         * annotation's name, so renaming the parameter changes nothing in the request. Each call
         * carries a single field and value pair.
         */
        @GET(ApiConfig.CHANGEPROFILE)
        Call<Response<String>> get(
                @Query("member_id") int member_id,
                @Query("field") String filed,
                @Query("value") String value
        );

    }

    // 修改头像
    interface changeAvatar{

        /**
         * Multipart POST: every map entry becomes one part named by its key, and the RequestBody
         * supplies the content and media type. Retrofit throws for a null map, a null key or a
         * null value.
         */
        @Multipart
        @POST(ApiConfig.CHANGEAVATAR)
        Call<Response<String>> post(
                @PartMap Map<String, RequestBody> params
        );

    }

    // 修改密码
    interface changePwd{

        /**
         * Form POST despite the method name get. Only phone and password are sent, with no member
         * id.
         */
        @FormUrlEncoded
        @POST(ApiConfig.CHANGEPWD)
        Call<Response<Object>> get(
                @Field("phone") String phone,
                @Field("password") String password
        );

    }

    // 根据首页分类获取产品
    interface proByIndexCate{

        /**
         * p is an int, so it is always sent. word is a String, so passing null omits the word key
         * entirely.
         */
        @GET(ApiConfig.PROBYINDEXCATE)
        Call<Response<List<CommodityModel>>> get(
                @Query("goods_cate") String goods_cate,
                @Query("word") String word,
                @Query("p") int p

        );

    }

    // 获取全部商品分类
    interface allCates{

        /**
         * Takes no parameters and returns every top-level CommodityCateModel, each with its sons
         * list.
         */
        @GET(ApiConfig.ALLCATES)
        Call<Response<List<CommodityCateModel>>> get(

        );

    }

    // 获取多条商品详情
    interface dishesProducts{

        /**
         * allCates is sent as one query value holding a comma-separated id list, in the same form
         * as CommodityCateModel.allCates.
         */
        @GET(ApiConfig.DESHESPRODUCTS)
        Call<Response<List<CommodityModel>>> get(
                @Query("allCates") String allCates
        );

    }

    // 获取单条商品详情
    interface goodsDetail{

        /**
         * Returns a CommodityDestailModel, which has a goods_image list and carries miao_end_time
         * as an object, where CommodityModel has a String.
         */
        @GET(ApiConfig.GOODSDETAIL)
        Call<Response<CommodityDestailModel>> get(
                @Query("goods_id") int goods_id
        );

    }

    // 收藏商品
    interface collectGoods{

        /**
         * The Java name is member_id, but the key sent is member. Both ids are ints and are always
         * sent.
         */
        @GET(ApiConfig.COLLECTGOODS)
        Call<Response<Object>> get(
                @Query("member") int member_id,
                @Query("goods_id") int goods_id

        );

    }

    // 加入购物车
    interface addCart{

        /**
         * Takes no quantity; only member and goods_id are sent.
         */
        @GET(ApiConfig.ADDCART)
        Call<Response<Object>> get(
                @Query("member") int member_id,
                @Query("goods_id") int goods_id

        );

    }

    // 从购物车移除
    interface removeCart{

        /**
         * Same pair as addCart plus a type String, which is left out of the query when null.
         */
        @GET(ApiConfig.REMOVECART)
        Call<Response<Object>> get(
                @Query("member") int member_id,
                @Query("goods_id") int goods_id,
                @Query("type") String type

        );

    }

    // 我的收藏
    interface myCollectGoods{

        /**
         * The Java name is page, but the query key is p, as in the other paged calls.
         */
        @GET(ApiConfig.MYCOLLECTGOODS)
        Call<Response<List<CommodityModel>>> get(
                @Query("member") int member_id,
                @Query("p") int page
        );

    }

    // 购物车产品
    interface goodsInCart{

        /**
         * Returns the member's cart lines as CommodityModel items, each with a count field.
         */
        @GET(ApiConfig.GOODSINCART)
        Call<Response<List<CommodityModel>>> get(
                @Query("member") int member_id
        );

    }

    // 获取全部地址
    interface myAddress{

        /**
         * is_default is an int, so it is sent on every call.
         */
        @GET(ApiConfig.MYADDRESS)
        Call<Response<List<AddressModel>>> get(
                @Query("member") int member_id,
                @Query("is_default") int is_default
        );

    }

    // 新增地址
    interface addAddress{

        /**
         * Sends every AddressModel field except id as query values on a GET. The Java name pcr
         * maps to the key p_c_r, and null Strings are dropped from the query.
         */
        @GET(ApiConfig.ADDADDRESS)
        Call<Response<Object>> get(
                @Query("member") int member_id,
                @Query("reciever") String reciever,
                @Query("phone") String phone,
                @Query("p_c_r") String pcr,
                @Query("address") String address,
                @Query("is_default") int is_default
        );

    }

    // 修改地址
    interface editAddress{

        /**
         * Same keys as addAddress plus the address id.
         */
        @GET(ApiConfig.EDITADDRESS)
        Call<Response<Object>> get(
                @Query("id") int id,
                @Query("member") int member_id,
                @Query("reciever") String reciever,
                @Query("phone") String phone,
                @Query("p_c_r") String pcr,
                @Query("address") String address,
                @Query("is_default") int is_default

        );

    }

    // 删除地址
    interface deleteAddress{

        /**
         * Only the address id is sent, with no member key.
         */
        @GET(ApiConfig.DELETEADDRESS)
        Call<Response<Object>> get(
                @Query("id") int id
        );

    }

    // 获取配送时间字符串
    interface timeStr{

        /**
         * Returns plain strings rather than model objects. submitOrder takes send_time as a
         * String.
         */
        @GET(ApiConfig.TIMESTR)
        Call<Response<List<String>>> get(

        );

    }

    // 提交订单
    interface submitOrder{

        /**
         * All eleven values go into the GET query string. Floats are converted with Float.toString
         * by the default string conversion, so 114.4f is sent as 114.4, but 0.0005f would be sent
         * as 5.0E-4.
         */
        @GET(ApiConfig.SUBMITORDER)
        Call<Response<String>> get(
                @Query("member") int member_id,
                @Query("freight_price") float freight_price,
                @Query("goods_price") float goods_price,
                @Query("goods_str") String goods_str,
                @Query("cupon_id") int cupon_id,
                @Query("reciever") String reciever,
                @Query("phone") String phone,
                @Query("address") String address,
                @Query("send_time") String send_time,
                @Query("pay_price") float pay_price,
                @Query("cut_freight") float cut_freight
        );

    }

    // 获取我的订单数量
    interface orderCount{

        /**
         * Returns an OrderCountModel holding three int counters.
         */
        @GET(ApiConfig.ORDERCOUNT)
        Call<Response<OrderCountModel>> get(
                @Query("member") int member
        );

    }

    // 获取优惠券数量
    interface cuponCount{

        /**
         * The count arrives boxed as an Integer, so a null must be checked before it is unboxed to
         * an int, or a NullPointerException follows.
         */
        @GET(ApiConfig.CUPONCOUNT)
        Call<Response<Integer>> get(
                @Query("member") int member
        );

    }

    // 获取全部优惠券
    interface myCoupon{

        /**
         * goods_price travels as a float alongside the page p. The CouponModel items carry
         * cupon_limit and cupon_value as floats.
         */
        @GET(ApiConfig.MYCOUPON)
        Call<Response<List<CouponModel>>> get(
                @Query("member") int member,
                @Query("p") int p,
                @Query("goods_price") float goods_price
        );

    }

    // 获取全部订单
    interface myOrder{

        /**
         * status is an int, like OrderModel.status, and p selects the page. Both are always sent.
         */
        @GET(ApiConfig.MYORDER)
        Call<Response<List<OrderModel>>> get(
                @Query("member") int member,
                @Query("status") int status,
                @Query("p") int p

        );

    }

    // 确认收货
    interface confirmReceipt{

        /**
         * id is a long because order ids such as OrderModel.id can exceed the int maximum of
         * 2147483647.
         */
        @GET(ApiConfig.CONFIRMRECEIPT)
        Call<Response<Object>> get(
                @Query("id") long id
        );

    }

    /**
     * position is an int and always sent. The same AdModel type also comes back singly from
     * splashAd.
     */
    interface ads {
        @GET(ApiConfig.ADS)
        Call<Response<List<AdModel>>> get(
                @Query("position") int position
        );
    }

    // 获取首页分类
    interface indexCate {
        /**
         * Takes no parameters and returns IndexCateModel items.
         */
        @GET(ApiConfig.INDEXCATE)
        Call<Response<List<IndexCateModel>>> get(

        );

    }
    // 获取秒杀商品
    interface spikeCommodity{
        /**
         * Returns a list whose items carry miao_end_time as a String. The countdown for one
         * goods_id comes separately from spikeTime.
         */
        @GET(ApiConfig.SPIKECOMMODITY)
        Call<Response<List<CommodityModel>>> get(

        );
    }

    // 获取特价商品
    interface specialCommodity{
        /**
         * Same reply type as spikeCommodity, a list of CommodityModel.
         */
        @GET(ApiConfig.SPECIALPRICE)
        Call<Response<List<CommodityModel>>> get(

        );
    }

    // 获取秒杀倒计时
    interface spikeTime{
        /**
         * Returns hour, min and sec for one goods_id. The sample's 0, 49 and 59 combine as
         * hour*3600+min*60+sec into 2999 seconds.
         */
        @GET(ApiConfig.SPIKETIME)
        Call<Response<SpikeTimeModel>> get(
                @Query("goods_id") int goods_id
        );
    }

    // 未读消息数量
    interface msgCount{
        /**
         * The count comes back as a String, not an Integer as in cartCount, so it must be parsed
         * before any arithmetic.
         */
        @GET(ApiConfig.MSGCOUNT)
        Call<Response<String>> get(
                @Query("member") int member
        );
    }

    // 消息中心各类消息数量
    interface allMsgCount{
        /**
         * A single request gives both the sys_msg and order_msg counters.
         */
        @GET(ApiConfig.ALLMSGCOUNT)
        Call<Response<MessageCenterModel>> get(
                @Query("member") int member
        );
    }

    // 消息列表
    interface msgList{
        /**
         * type and p are ints, so both are always sent along with member.
         */
        @GET(ApiConfig.MSGLIST)
        Call<Response<List<NoticeModel>>> get(
                @Query("member") int member,
                @Query("type") int type,
                @Query("p")int p
        );
    }

    // 获取VIP信息
    interface vipInfo{
        /**
         * Takes no parameters. Its buy_list entries hold vip_price as a String, the same type
         * vipOrder posts.
         */
        @GET(ApiConfig.VIPINFO)
        Call<Response<VipInfoModel>> get(
        );
    }

    // vip支付宝签名字符串
    interface payVip{
        /**
         * Form POST of order_no and pay_type that returns a PayParamModel, the same reply type as
         * payOrder.
         */
        @FormUrlEncoded
        @POST(ApiConfig.PAYVIP)
        Call<Response<PayParamModel>> post(
                @Field("order_no") String order_no,
                @Field("pay_type") String pay_type
        );
    }
    // 生成Vip订单
    interface vipOrder{
        /**
         * Form fields are member as an int and vip_price as a String. The reply is a plain String.
         */
        @FormUrlEncoded
        @POST(ApiConfig.VIPORDER)
        Call<Response<String>> post(
                @Field("member") int member_id,
                @Field("vip_price") String vip_price
        );
    }

    // 获取订单支付参数
    interface payOrder{
        /**
         * Same fields and reply type as payVip, but sent to ApiConfig.PAYORDER.
         */
        @FormUrlEncoded
        @POST(ApiConfig.PAYORDER)
        Call<Response<PayParamModel>> post(
                @Field("order_no") String order_no,
                @Field("pay_type") String pay_type
        );
    }

    // 获取Vip特权列表
    interface vipRights{
        /**
         * Takes no parameters and returns a list of MemberBenefitModel items.
         */
        @GET(ApiConfig.VIPRIGHTS)
        Call<Response<List<MemberBenefitModel>>> get(

        );
    }

    // 获取VIP描述文字信息
    interface vipText{
        /**
         * Sends member and returns a single VipTextModel.
         */
        @GET(ApiConfig.VIPTEXT)
        Call<Response<VipTextModel>> get(
                @Query("member") int member_id
        );
    }

    // 获取满减运费优惠明细
    interface cutFreightList{
        /**
         * Paged by p. Each CutFreightModel carries cut_freight as a String.
         */
        @GET(ApiConfig.CUTFREIGHTLIST)
        Call<Response<List<CutFreightModel>>> get(
                @Query("member") int member,
                @Query("p") int p
        );
    }

    // 获取配送费用信息
    interface freightInfo{
        /**
         * Returns the same three freight fields that LoginInfoModel carries, requested without any
         * member key.
         */
        @GET(ApiConfig.FREIGHTINFO)
        Call<Response<FreightInfoModel>> get(

        );
    }

    // 活动分享信息
    interface shareInfo{
        /**
         * Takes no parameters and returns a single ShareInfoModel.
         */
        @GET(ApiConfig.SHAREINFO)
        Call<Response<ShareInfoModel>> get(

        );
    }

    // 获取弹窗优惠券
    interface popCoupon{
        /**
         * Returns the same CouponModel item type as myCoupon, but takes no page or price, only
         * member.
         */
        @GET(ApiConfig.POPCOUNPON)
        Call<Response<List<CouponModel>>> get(
                @Query("member") int member_id
        );
    }

    // 取消订单
    interface cancelOrder{
        /**
         * Takes a long id, as confirmReceipt does.
         */
        @GET(ApiConfig.CANCELORDER)
        Call<Response<Object>> get(
                @Query("id") long id
        );
    }

    // 购物车产品数量
    interface cartCount{
        /**
         * Returns a boxed Integer, so a null must be checked before it is unboxed.
         */
        @GET(ApiConfig.CARTCOUNT)
        Call<Response<Integer>> get(
                @Query("member") int member_id
        );
    }

    // 校验手机号和密码
    interface checkAuth{
        /**
         * Form POST, despite the method name get, that returns an Integer rather than a model.
         */
        @FormUrlEncoded
        @POST(ApiConfig.CHECKAUTH)
        Call<Response<Integer>> get(
                @Field("phone") String phone,
                @Field("password") String password
        );
    }

    // 修改手机号
    interface changeMobile{
        /**
         * Sent as a GET, so phone, yzm and member all appear in the URL query.
         */
        @GET(ApiConfig.CHANGEMOBILE)
        Call<Response<Object>> get(
                @Query("phone") String phone,
                @Query("yzm") String yzm,
                @Query("member") int member_id
        );
    }

    // 热门搜索关键字
    interface hotWords{
        /**
         * Takes no parameters and returns plain strings.
         */
        @GET(ApiConfig.HOTWORDS)
        Call<Response<List<String>>> get(

        );
    }

    // 开屏广告
    interface splashAd{
        /**
         * Returns a single AdModel, not a list as ads does.
         */
        @GET(ApiConfig.SPLASHAD)
        Call<Response<AdModel>> get(

        );
    }

}
