/*
 * Order as listed by myOrder, together with its goods lines. It is Serializable, and its
 * CommodityModel elements implement Serializable too.
 */
package com.priverel.youxianwang.model;

import java.io.Serializable;
import java.util.List;

public class OrderModel implements Serializable {

    /**
     * send_date : 2018年07月26日
     * create_at : 2018-07-20 17:27:20
     * goods_price : 114.4
     * status : 1
     * freight_price : 5.00
     * real_price : 114.4
     * cupon_id : 0
     * pay_at :
     * order_no : 201807201727_4949
     * use_cupon : 0
     * pay_no :
     * cupon_value : 0
     * is_pay : 0
     * send_time : 上午
     * id : 201807201727266346
     * member : 3
     * pay_type :
     * pay_price : 1929
     */

    public String send_date;
    public String create_at;
    public String address;
    /**
     * Money fields mix types: goods_price and real_price are double, while freight_price,
     * cupon_value and pay_price are float.
     */
    public double goods_price;
    public int status;
    public float freight_price;
    public double real_price;
    public int cupon_id;
    public String pay_at;
    public String order_no;
    public int use_cupon;
    public String pay_no;
    public String reciever;
    public String phone;
    public float cupon_value;
    public int is_pay;
    public String send_time;
    /**
     * This is a long because an 18-digit id like the sample's exceeds the int maximum of
     * 2147483647. confirmReceipt and cancelOrder also take the id as a long.
     */
    public long id;
    public int member;
    public String pay_type;
    public float pay_price;
    public List<CommodityModel> goods_list;

}
