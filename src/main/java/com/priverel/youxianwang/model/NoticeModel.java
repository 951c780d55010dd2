/*
 * One message from the paged msgList reply, with its id, time text and content.
 */
package com.priverel.youxianwang.model;

public class NoticeModel {

    /**
     * id : 1
     * time : 2018-07-03 15:15:36
     * content : 苹果苹果苹果苹果苹果苹果苹果苹果苹果苹果苹果苹果苹果苹果苹果苹果苹果苹果苹果苹果苹果苹果
     */

    public int id;
    public String time;
    public String content;
}
