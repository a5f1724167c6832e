package com.zenrorix.qq_common.model;

import com.zenrorix.qq_common.common.BaseModel;

/**
 * Number of items of each size in an order: documents, small, medium, large and other.
 */
public class Items extends BaseModel {
    private int doc;
    private int s;
    private int m;
    private int l;
    private int etc;

    public int getDoc() {
        return doc;
    }

    public void setDoc(int doc) {
        this.doc = doc;
    }

    public int getS() {
        return s;
    }

    public void setS(int s) {
        this.s = s;
    }

    public int getM() {
        return m;
    }

    public void setM(int m) {
        this.m = m;
    }

    public int getL() {
        return l;
    }

    public void setL(int l) {
        this.l = l;
    }

    public int getEtc() {
        return etc;
    }

    public void setEtc(int etc) {
        this.etc = etc;
    }
}
