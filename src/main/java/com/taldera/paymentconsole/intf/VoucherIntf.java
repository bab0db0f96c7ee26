/*
 * Builds Voucher records on request through one shared instance. Any voucher number other than the
 * empty string gets the same filled-in voucher: a deposit of 100000 for customer "TEST", active
 * from 2017-01-01 to 2017-03-01, valid and unused. Only the number is copied from the argument.
 */
package com.taldera.paymentconsole.intf;

import com.taldera.paymentconsole.data.Voucher;

import java.text.SimpleDateFormat;

public class VoucherIntf {
    private static VoucherIntf instance;

    /**
     * Lazily creates the single instance on the first call, then returns that same object on every
     * later call.
     */
    public static VoucherIntf getInstance() {
        if (instance == null) {
            instance = new VoucherIntf();
        }
        return instance;
    }

    public Voucher getVoucher(String voucherNo) throws Exception { 
        // Only an exact empty string returns null. A null number fails this check, so it goes on
        // and yields a voucher whose voucherNo is null.
        if ("".equals(voucherNo)) {
            return null;
        }

        Voucher voucher = new Voucher();

        voucher.voucherNo = voucherNo;
        voucher.voucherType = "DEPOSIT";
        voucher.nominal = 100000;
        voucher.customerName = "TEST";
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        voucher.activeDate = sdf.parse("2017-01-01");
        voucher.expireDate = sdf.parse("2017-03-01");

        voucher.customerId = "1";
        voucher.customerName = "TEST";
        voucher.subCustomerId = "";
        voucher.subCustomerName = "";

        voucher.transactionDate = null;
        voucher.transactionShift = 0;
        voucher.transactionUnitNo = "";
        voucher.transactionUnitName = "";

        voucher.isValid = 1;
        voucher.isUsed = 0;

        return voucher;
    }
}
