package com.priverel.youxianwang.model;

public class VipTextModel {

    /**
     * vip_rule_tile : 摘星星VIP会员规则
     * buy_vip_tip : 已成功购买VIP会员
     * vip : 0
     * cut_freight_sum : 15.00
     * vip_id : 20180715101647772675
     * renew_vip_tip : 已成功购买VIP会员
     * vip_end_time : 永久
     */

    public String vip_rule_tile;
    public String buy_vip_tip;
    public int vip;
    public String cut_freight_sum;
    public String vip_id;
    public String renew_vip_tip;
    public String vip_end_time;
}
