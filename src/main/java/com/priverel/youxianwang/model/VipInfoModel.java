/*
 * Reply of vipInfo: VIP texts and a price, plus buy_list options that each carry their own price
 * and name.
 */
package com.priverel.youxianwang.model;

import java.util.List;

public class VipInfoModel {


    /**
     * vip_ex_title : 享受优鲜面3折以上价格
     * vip_price : 0.01
     * buy_list : [{"vip_price":"10","vip_buy_name":"VIP月"},{"vip_price":"25","vip_buy_name":"VIP季"},{"vip_price":"30","vip_buy_name":"VIP半年"},{"vip_price":"60","vip_buy_name":"VIP年度"}]
     * vip_buy_name : VIP身份
     * vip_title : VIP身份
     * vip_ex_title2 : 解除所有满减身份
     */

    public String vip_ex_title;
    public String vip_price;
    public String vip_buy_name;
    public String vip_title;
    public String vip_ex_title2;
    public List<BuyBean> buy_list;

    /**
     * Not static, so a BuyBean can only be created through an enclosing VipInfoModel instance. Its
     * prices stay Strings, the same type as the vip_price that vipOrder posts.
     */
    public class BuyBean {
        /**
         * vip_price : 10
         * vip_buy_name : VIP月
         */

        public String vip_price;
        public String vip_buy_name;
    }
}
