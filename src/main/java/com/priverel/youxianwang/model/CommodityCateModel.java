/*
 * Top-level product category returned by ApiInterface.allCates, with its child categories kept in
 * sons.
 */
package com.priverel.youxianwang.model;

import java.util.List;

public class CommodityCateModel {


    /**
     * allCates : 20,21,22,23,24,25,26,27
     * cate_title : 农产品
     * sons : [{"cate_title":"食用菌","pid":20,"cate_id":21},{"cate_title":"猪肉","pid":20,"cate_id":23},{"cate_title":"牛羊肉","pid":20,"cate_id":24},{"cate_title":"禽肉蛋品","pid":20,"cate_id":25},{"cate_title":"豆奶粮油","pid":20,"cate_id":26},{"cate_title":"其他","pid":20,"cate_id":27}]
     * cate_id : 20
     */


    public String allCates;
    public String cate_title;
    public int cate_id;
    public List<SonsBean> sons;

    /**
     * Static nested, so it needs no outer instance. Each son's pid holds its parent's cate_id, as
     * in the sample, where the sons under cate_id 20 carry pid 20.
     */
    public static class SonsBean {
        /**
         * cate_title : 食用菌
         * pid : 20
         * cate_id : 21
         */

        public String cate_title;
        public int pid;
        public int cate_id;
    }
}
