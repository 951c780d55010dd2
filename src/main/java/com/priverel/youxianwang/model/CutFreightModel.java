/*
 * Freight-reduction record from cutFreightList. cut_freight is kept as text such as 5.00, not as a
 * number.
 */
package com.priverel.youxianwang.model;

public class CutFreightModel {

    /**
     * create_at : 2018-07-16 17:11:23
     * title : 满140减运费
     * cut_freight : 5.00
     * id : 16
     * order_no : 201807161711_997682
     */

    public String create_at;
    public String title;
    public String cut_freight;
    public int id;
    public String order_no;
}
