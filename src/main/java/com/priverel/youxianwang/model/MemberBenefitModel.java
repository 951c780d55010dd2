package com.priverel.youxianwang.model;

public class MemberBenefitModel {

    /**
     * id : 4
     * pic :
     * title : 专属服务
     */

    public int id;
    public String pic;
    public String title;
}
