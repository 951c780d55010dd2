package com.priverel.youxianwang.model;

import com.google.gson.annotations.SerializedName;

public class PayParamModel {

    /**
     * str : app_id=2018000000000000&method=alipay.trade.app.pay&sign=...
     * partnerid : 1500000000
     * prepayid : wx20180715101647772675
     * package : Sign=WXPay
     * noncestr : 5d41402abc4b2a76
     * timestamp : 1531620000
     * sign : 9A0A8659F005D6984697E2CA0A9CF3B7
     */

    public String str;
    public String partnerid;
    public String prepayid;
    @SerializedName("package")
    public String packageX;
    public String noncestr;
    public String timestamp;
    public String sign;
}
