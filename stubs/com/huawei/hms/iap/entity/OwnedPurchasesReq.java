// Stand-in for the HMS owned-purchases query (no registry serves it).
package com.huawei.hms.iap.entity;

public class OwnedPurchasesReq {
    private String continuationToken;
    private int priceType;

    public String getContinuationToken() {
        return continuationToken;
    }

    public void setContinuationToken(String continuationToken) {
        this.continuationToken = continuationToken;
    }

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }
}
