/*
 * Reply of myProfile. sex is an int here, while LoginInfoModel holds it as a String.
 */
package com.priverel.youxianwang.model;

public class ProfileModel {


    /**
     * nickname : 123456
     * address : Cafcg
     * sex : 0
     */

    public String nickname;
    public String address;
    public int sex;
    public String name;
    public String headimg;

}
