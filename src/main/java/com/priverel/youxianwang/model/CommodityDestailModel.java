package com.priverel.youxianwang.model;

import java.util.List;

public class CommodityDestailModel {

    /**
     * ex_title : 4kg/盒
     * spec_desc : 4kg/盒
     * origin_price : 0.0
     * single_price : 350.0
     * special_offer : 0
     * goods_title : A富硒贡米
     * price_desc : /盒
     * goods_id : 8888
     * goods_desc : A富硒贡米
     * miao : 0
     * price_unit : /盒
     * cate_id : 500
     * price_ex : 350.0
     * miao_limit : 50
     * miao_end : 0
     * miao_end_time : {"hour":0,"min":49,"sec":59}
     */

    public String ex_title;
    public String spec_desc;
    public float origin_price;
    public float single_price;
    public int special_offer;
    public String goods_title;
    public String price_desc;
    public int goods_id;
    public String goods_desc;
    public int miao;
    public String price_unit;
    public int cate_id;
    public String price_ex;
    public int miao_limit;
    public int miao_end;
    public MiaoEndTimeBean miao_end_time;
    public List<String> goods_image;
    public float price;

    public static class MiaoEndTimeBean {
        /**
         * hour : 0
         * min : 49
         * sec : 59
         */

        public int hour;
        public int min;
        public int sec;
    }
}
