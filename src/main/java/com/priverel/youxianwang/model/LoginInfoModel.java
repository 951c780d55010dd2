/*
 * Reply of both login and register. It holds the member's id and profile fields plus the three
 * freight values that freightInfo also serves. sex is a String here but an int in ProfileModel.
 */
package com.priverel.youxianwang.model;

public class LoginInfoModel {

    /**
     * member_id : 3
     * sex : m
     * vip : 0
     * freight_price : 5
     * free_freight_price : 30
     * vip_free_freight_price : 15
     */

    public int member_id;
    public String phone;
    public String nickname;
    public String sex;
    public String headimg;
    public int vip;
    public String service_phone;
    public float freight_price;
    public float free_freight_price;
    public float vip_free_freight_price;


}
