/*
 * Holds one bank's display name and its code as a pair that is set once in the constructor and
 * only read after that.
 */
package com.zenrorix.usavolt_driver.common;

/**
 * One row of the bank spinners: a name from R.array.bank_name_array and the code at the same index
 * of R.array.bank_code_array.
 */
public class Bank {
    private String bankName;
    private String bankCode;

    public Bank(String bankName, String bankCode) {
        this.bankName = bankName;
        this.bankCode = bankCode;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankCode() {
        return bankCode;
    }
}
