/*
 * Ad record, returned in a list by ApiInterface.ads and singly by splashAd.
 */
package com.priverel.youxianwang.model;

public class AdModel {

    /**
     * url :
     * type : 1
     * title : 全场蔬果三件九折
     * id : 5
     */

    public String url;
    public String pic;
    public int type;
    public String title;
    public int id;
    public int goods_id;
}
