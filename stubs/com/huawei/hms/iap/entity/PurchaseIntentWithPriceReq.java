// Stand-in for the HMS in-app purchases request with a price (no registry serves it).
package com.huawei.hms.iap.entity;

/** A purchase by price: the product, its payload and what the page charges for it. */
public class PurchaseIntentWithPriceReq extends PurchaseIntentReq {
    private String currency;
    private String amount;
    private String productName;

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /** Channel, service catalog and country only route the real payment; the stand-in's page needs none. */
    public void setSdkChannel(String sdkChannel) {
    }

    public void setServiceCatalog(String serviceCatalog) {
    }

    public void setCountry(String country) {
    }
}
