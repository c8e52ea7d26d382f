// Stand-in for the HMS purchase data reader (no registry serves it): reads the purchase JSON.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    /** Purchase states. */
    public interface PurchaseState {
        int PURCHASED = 0;
    }

    private final JSONObject json;

    public InAppPurchaseData(String purchaseData) throws JSONException {
        json = new JSONObject(purchaseData);
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", -1);
    }

    public String getDeveloperChallenge() {
        return json.optString("developerChallenge", null);
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken", null);
    }
}
