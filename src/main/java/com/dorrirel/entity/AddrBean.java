/*
 * Holds one address record entirely as strings and implements Serializable, so the whole record
 * can be written with Java object streams.
 */
package com.dorrirel.entity;

import java.io.Serializable;

public class AddrBean  implements Serializable {
    public String address_id;
    public String true_name;
    public String mob_phone;
    public String province;
    public String city;
    public String area;
    public String street;
    public String address;
    public String tel_phon;
    public String is_default;
}
