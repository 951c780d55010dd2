/*
 * Home-page category entry from indexCate. goods_cate is a String, the type that proByIndexCate's
 * goods_cate query takes.
 */
package com.priverel.youxianwang.model;

public class IndexCateModel {

    /**
     * type : 0
     * goods_cate :
     * cate_title : 套餐海选
     * cate_pic :
     */

    public int type;
    public String goods_cate;
    public String cate_title;
    public String cate_pic;
}
