// Stand-in for the HMS in-app purchases client (no registry serves it): answers unpaid unless StubControl says pay.
package com.huawei.hms.iap;

import android.content.Intent;
import android.util.Base64;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseIntentWithPriceReq;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.StubControl;

/**
 * The purchase page is an Intent carrying the request as extras; handing it back to
 * parsePurchaseResultInfoFromIntent is the page's answer. Paid purchases stay owned (per process)
 * until consumed; their JSON is signed HmacSHA256 with a key made once per process.
 */
public class IapClient {
    public static final String ACTION_PURCHASE = "com.huawei.hms.iap.action.PURCHASE";
    public static final String ACTION_AGREEMENT = "com.huawei.hms.iap.action.AGREEMENT";
    private static final int PAGE_SIZE = 2;
    /**
     * Signatures here are HmacSHA256 under a key made fresh in each process. Unlike HMS's RSA
     * signatures, they can't be checked with the app's IAP public key, and none stay valid after a
     * restart.
     */
    private static final byte[] SIGN_KEY = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);

    /** Owned, unconsumed purchases in purchase order: purchase token -> {JSON, signature, productId}. */
    private static final Map<String, String[]> owned = new LinkedHashMap<>();

    IapClient() {
    }

    /** The purchase JSON of every owned, unconsumed purchase, for tests. */
    public static synchronized List<String> getOwnedPurchases() {
        List<String> list = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            list.add(purchase[0]);
        }
        return list;
    }

    public static synchronized void reset() {
        owned.clear();
    }

    public Task<IsEnvReadyResult> isEnvReady() {
        Integer failure = StubControl.failure("isEnvReady");
        if (failure != null) {
            return fail(failure, "isEnvReady failed");
        }
        if (StubControl.getAccount() == null) {
            return fail(60050, "no account signed in");
        }
        return Tasks.fromResult(new IsEnvReadyResult());
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        Integer failure = StubControl.failure("createPurchaseIntent");
        if (failure != null) {
            return fail(failure, "createPurchaseIntent failed");
        }
        if (!StubControl.hasProduct(req.getProductId())) {
            return fail(60003, "product not found: " + req.getProductId());
        }
        return purchasePage(req, new Intent(ACTION_PURCHASE));
    }

    public Task<PurchaseIntentResult> createPurchaseIntentWithPrice(PurchaseIntentWithPriceReq req) {
        Integer failure = StubControl.failure("createPurchaseIntentWithPrice");
        if (failure != null) {
            return fail(failure, "createPurchaseIntentWithPrice failed");
        }
        return purchasePage(req, new Intent(ACTION_PURCHASE).putExtra("amount", req.getAmount())
                .putExtra("currency", req.getCurrency()).putExtra("productName", req.getProductName()));
    }

    /** Reads the purchase page's answer: unpaid (60000) unless StubControl says pay. */
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent intent) {
        Integer failure = StubControl.failure("purchaseResult");
        if (failure != null) {
            return new PurchaseResultInfo(failure, "purchase failed", null, null);
        }
        if (intent == null || !StubControl.isPay()) {
            return new PurchaseResultInfo(60000, "purchase cancelled", null, null);
        }
        String productId = intent.getStringExtra("productId");
        String token = UUID.randomUUID().toString();
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("productId", productId);
        json.put("developerPayload", intent.getStringExtra("developerPayload"));
        json.put("purchaseToken", token);
        json.put("orderId", UUID.randomUUID().toString().replace("-", ""));
        json.put("purchaseTime", System.currentTimeMillis());
        json.put("purchaseState", 0);
        json.put("consumptionState", 0);
        json.put("priceType", intent.getIntExtra("priceType", 0));
        if (intent.hasExtra("amount")) {
            json.put("productName", intent.getStringExtra("productName"));
            json.put("currency", intent.getStringExtra("currency"));
            json.put("price", intent.getStringExtra("amount"));
        }
        String data = new JSONObject(json).toString();
        String signature = sign(data);
        synchronized (IapClient.class) {
            owned.put(token, new String[] {data, signature, productId});
        }
        return new PurchaseResultInfo(0, "success", data, signature);
    }

    /** Pages the owned purchases; the continuation token is the next page's first index. An empty page has no lists. */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        Integer failure = StubControl.failure("obtainOwnedPurchases");
        if (failure != null) {
            return fail(failure, "obtainOwnedPurchases failed");
        }
        List<String[]> all;
        synchronized (IapClient.class) {
            all = new ArrayList<>(owned.values());
        }
        // The continuation token here is a decimal list index. req.getPriceType() is ignored, so
        // every owned purchase is paged whatever its type, while HMS returns only purchases of the
        // requested price type.
        int end = req.getContinuationToken() == null ? 0 : Integer.parseInt(req.getContinuationToken());
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        for (int limit = end + PAGE_SIZE; end < all.size() && end < limit; end++) {
            data.add(all.get(end)[0]);
            signatures.add(all.get(end)[1]);
        }
        String next = end < all.size() ? String.valueOf(end) : null;
        return Tasks.fromResult(data.isEmpty() ? new OwnedPurchasesResult(null, null, next)
                : new OwnedPurchasesResult(data, signatures, next));
    }

    public Task<Void> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        Integer failure = StubControl.failure("consumeOwnedPurchase");
        if (failure != null) {
            return fail(failure, "consumeOwnedPurchase failed");
        }
        synchronized (IapClient.class) {
            if (req.getPurchaseToken() == null || owned.remove(req.getPurchaseToken()) == null) {
                return fail(-1, "no owned purchase with that token");
            }
        }
        return Tasks.fromResult(null);
    }

    /** The purchase page for the request, or 60051 while the product is owned and unconsumed. */
    private static Task<PurchaseIntentResult> purchasePage(PurchaseIntentReq req, Intent intent) {
        synchronized (IapClient.class) {
            for (String[] purchase : owned.values()) {
                if (purchase[2].equals(req.getProductId())) {
                    return fail(60051, "product already owned: " + req.getProductId());
                }
            }
        }
        intent.putExtra("productId", req.getProductId()).putExtra("priceType", req.getPriceType())
                .putExtra("developerPayload", req.getDeveloperPayload());
        return Tasks.fromResult(new PurchaseIntentResult(new Status(0, "success", intent)));
    }

    /** A failed call; "not signed in" and "agreement not accepted" carry the page that resolves them. */
    private static <T> Task<T> fail(int code, String message) {
        Intent resolution = code == 60050 ? new Intent(HuaweiIdAuthService.ACTION_SIGN_IN)
                : code == 60055 ? new Intent(ACTION_AGREEMENT) : null;
        return Tasks.fromException(new IapApiException(new Status(code, message, resolution)));
    }

    private static String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGN_KEY, "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
