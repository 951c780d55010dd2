/*
 * Builds the wheel-picker settings for choosing a province, city and district. The settings use
 * fixed Chinese labels and colours, a custom item layout and a preset default selection.
 */
package com.priverel.youxianwang.utils;

import com.priverel.youxianwang.R;
import com.lljjcoder.citywheel.CityConfig;

public class CityConfigManger {

    /**
     * Each call runs a new builder, so no configuration object is shared through this class.
     */
    public static CityConfig getCityConfig() {
        // The confirm text and the centre line share one green value, so change both together to
        // keep them matching. The default region names must match entries in the picker's region
        // data.
        CityConfig cityConfig = new CityConfig.Builder()
                .title("选择城市")//标题文字
                .titleTextSize(15)
                .titleTextColor("#343434")
                .titleBackgroundColor("#FFFFFF")
                .confirTextColor("#41B854")
                .confirmText("确定")
                .confirmTextSize(13)
                .cancelTextColor("#AAAAAA")
                .cancelText("取消")
                .cancelTextSize(13)
                .setCityWheelType(CityConfig.WheelType.PRO_CITY_DIS)//显示省市区三级
                .showBackground(true)//是否显示半透明背景
                .visibleItemsCount(5)//显示item的数量
                .province("安徽省")//默认显示的省份
                .city("合肥市")//默认显示的城市
                .district("蜀山区")//默认显示的区县
                .provinceCyclic(true)//省份滚轮是否可以循环滚动
                .cityCyclic(true)//城市滚轮是否可以循环滚动
                .districtCyclic(true)//区县滚轮是否循环滚动
                .setCustomItemLayout(R.layout.item_city)//自定义item的布局
                .setCustomItemTextViewId(R.id.item_city_name_tv)//自定义item布局里的textViewid
                .drawShadows(false)//滚轮不显示模糊效果
                .setLineColor("#41B854")//中间横线的颜色
                .setLineHeigh(5)//中间横线的高度
                .setShowGAT(true)//是否显示港澳台数据
                .build();
        return cityConfig;
    }

}
