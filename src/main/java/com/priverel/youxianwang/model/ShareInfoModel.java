/*
 * Reply of shareInfo: title, logo, link and text used for sharing.
 */
package com.priverel.youxianwang.model;

public class ShareInfoModel {

    /**
     * share_title : 特邀5元红包
     * share_content : 赶快来领取吧！
     */

    public String share_title;
    public String share_logo;
    public String share_url;
    public String share_content;
}
