/*
 * Formats an amount with exactly two decimals, e.g. 3.5 becomes 3.50.
 */
package com.priverel.youxianwang.utils;

import java.text.DecimalFormat;

public class Utils {
    public static String getRMBFormat(double money){
        DecimalFormat df = new DecimalFormat("0.00");//格式化小数
        return df.format(money);
    }
}
