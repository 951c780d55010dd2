package com.priverel.youxianwang.model;

import java.io.Serializable;

public class CouponModel implements Serializable {

    /**
     * cupon_rule : 每单限用一张(所有商品都可使用)
     * text : 无限制
     * cupon_id : 26
     * start_time : 2018-07-09 17:34:28
     * cupon_limit : 0
     * end_time : 2018-07-13 17:34:28
     * cupon_value : 10
     * member : 0
     * cupon_title : 水果鲜花独享
     * used : 0
     * use_able : 3
     * cate_title : 水果鲜花独享
     */

    public String cupon_rule;
    public String text;
    public int cupon_id;
    public String start_time;
    public float cupon_limit;
    public String end_time;
    public float cupon_value;
    public int member;
    public String cupon_title;
    public int used;
    public int use_able;
    public String cate_title;
}
