/*
 * A plain Serializable value with public fields, which lets it travel as an intent extra and in
 * saved state, as FastSMSActivity does; that screen splits tid on commas into separate ids.
 */
package com.free.hot.os.android.net.recharge.sms;

import java.io.Serializable;

/**
 * A charge point of an SMS recharge as the server hands it out: the trade id, the carrier's
 * pay type and codes, and the SMS to send.
 */
public class ChargeInfo implements Serializable {
    /**
     * A fixed serial version keeps saved copies readable for as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /** trade id(s) of the order, comma separated when there are several */
    public String tid;
    /** user id the order belongs to */
    public String uid;
    /** carrier pay type of the charge point (cmcid / cucid / wiipayid) */
    public int payType;
    /** first part of the "pmcd" codes: the consume code */
    public String consumeCode;
    /** second part of the "pmcd" codes */
    public String extraCode;
    /** third part of the "pmcd" codes: the product id */
    public String productId;
    /** number the charge SMS goes to */
    public String smsNumber;
    /** text of the charge SMS */
    public String smsContent;
    /** order number of an RDO (operator page) payment */
    public String orderNo;
}
