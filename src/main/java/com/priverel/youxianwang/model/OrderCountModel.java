/*
 * Reply of orderCount: three order counters for one member, all ints.
 */
package com.priverel.youxianwang.model;

public class OrderCountModel {

    /**
     * waiting_pay : 10
     * waiting_comfirm : 2
     * waiting_express : 2
     */

    public int waiting_pay;
    public int waiting_comfirm;
    public int waiting_express;
}
