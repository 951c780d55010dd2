package com.priverel.youxianwang.model;

import java.io.Serializable;

public class CommodityModel implements Serializable {

    /**
     * origin_price : 92
     * cate_title : 水果
     * single_price : 92
     * special_offer : 0
     * cate_id : 8
     * goods_title : 阿克苏苹果
     * spec_desc : 9斤
     * price_desc : /斤
     * count : 10
     * miao : 1
     * miao_limit : 234
     * price : 23
     * miao_end_time : 2018-07-19 18:24:56
     * price_ex : 5.00元/斤，9斤
     * goods_id : 13
     */

    public float origin_price;
    public String cate_title;
    public float single_price;
    public int special_offer;
    public int cate_id;
    public String goods_title;
    public String spec_desc;
    public String price_desc;
    public int count;
    public int miao;
    public String goods_logo;
    public int miao_limit;
    public float price;
    public String miao_end_time;
    public String price_ex;
    public int goods_id;
    //自定义实体类
    public boolean isSelected = true;
    public String price_unit;
}
