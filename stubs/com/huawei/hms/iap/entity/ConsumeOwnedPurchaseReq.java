// Stand-in for the HMS consume-purchase request (no registry serves it).
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseReq {
    private String purchaseToken;

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    /** The stand-in's purchases carry no challenge, so there is nothing to check it against. */
    public void setDeveloperChallenge(String developerChallenge) {
    }
}
