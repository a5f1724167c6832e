package com.zenrorix.qq_common.model;

import com.zenrorix.qq_common.common.BaseModel;

/**
 * Virtual bank account for a deposit: bank name (nminput), account number (vaccount) and deposit
 * deadline (dtinput, "yyyy-MM-dd ...").
 */
public class VBankInfo extends BaseModel {
    private String nminput;
    private String vaccount;
    private String dtinput;

    public String getNminput() {
        return nminput;
    }

    public void setNminput(String nminput) {
        this.nminput = nminput;
    }

    public String getVaccount() {
        return vaccount;
    }

    public void setVaccount(String vaccount) {
        this.vaccount = vaccount;
    }

    public String getDtinput() {
        return dtinput;
    }

    public void setDtinput(String dtinput) {
        this.dtinput = dtinput;
    }
}
