/*
 * Delivery address, listed by myAddress, with the same keys that addAddress and editAddress send;
 * it is Serializable.
 */
package com.priverel.youxianwang.model;

import java.io.Serializable;

public class AddressModel implements Serializable {

    /**
     * is_default : 0
     * id : 1
     */

    public String reciever;
    public String phone;
    public int is_default;
    public String p_c_r;
    public String address;
    public int id;
}
