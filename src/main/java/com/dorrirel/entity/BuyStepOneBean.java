/*
 * Groups the first buy step: per-store StepOneStoreBean lists, one StepOneAddr address and three
 * further strings.
 */
package com.dorrirel.entity;

import java.util.ArrayList;

public class BuyStepOneBean {
    public ArrayList<StepOneStoreBean>list;
    public StepOneAddr address_info;
    public String vat_deny;
    public String ifshow_offpay;
    public String member_paypwd;
}
