/*
 * Reply of allMsgCount, holding one counter object for each of its two keys.
 */
package com.priverel.youxianwang.model;

public class MessageCenterModel {

    /**
     * sys_msg : {"count":0,"time":"","type":0}
     * order_msg : {"count":1,"time":"2018-07-17 16:31:52","type":0}
     */

    public SysMsgBean sys_msg;
    public OrderMsgBean order_msg;

    /**
     * SysMsgBean and OrderMsgBean have identical fields but are separate static classes, one per
     * key, so a change to one leaves the other as it is.
     */
    public static class SysMsgBean {
        /**
         * count : 0
         * time :
         * type : 0
         */

        public int count;
        public String time;
        public int type;
    }

    public static class OrderMsgBean {
        /**
         * count : 1
         * time : 2018-07-17 16:31:52
         * type : 0
         */

        public int count;
        public String time;
        public int type;
    }
}
