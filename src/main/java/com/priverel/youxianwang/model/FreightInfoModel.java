/*
 * Reply of freightInfo: three delivery fee values as floats, the same three fields LoginInfoModel
 * holds.
 */
package com.priverel.youxianwang.model;

public class FreightInfoModel {

    /**
     * free_freight_price : 30
     * freight_price : 5
     * vip_free_freight_price : 15
     */

    public float free_freight_price;
    public float freight_price;
    public float vip_free_freight_price;
}
