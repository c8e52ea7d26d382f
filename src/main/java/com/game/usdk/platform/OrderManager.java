/*
 * Delivers consumable in-app purchases to the game server and consumes each one once the server
 * accepts it. queryPurchases asks the IAP client for owned consumables and follows continuation
 * tokens page by page. It hands each purchase's data and signature to requestDelivery, which posts
 * them to the delivery endpoint. Failed queries and failed deliveries are scheduled again through
 * mHandler with a doubling delay. retryCounts and retryTimes hold the attempt count and last
 * delay, keyed by continuation token for queries and by signature for deliveries, and a success
 * removes the key. A delivery can also be started directly from a purchase data and signature
 * pair.
 */
package com.game.usdk.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.game.usdk.GameUSDK;
import com.game.usdk.xutils.http.net.SDKNetworkApi;
import com.game.usdk.xutils.http.net.SDKNetworkCallback;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class OrderManager {
    /**
     * Retry helpers schedule nothing once a key's stored count has reached this value.
     */
    private static final int MAX_REQUEST_COUNT = 6;
    /**
     * Format string whose %s is filled with the SDK app id from GameUSDK in requestDelivery.
     */
    private static final String REQUEST_DELIVERY_URL = "https://pay-api.example/charge_android_sdk/pay_to_game/huawei/%s";

    /**
     * Multiplier applied to the previous delay on each retry.
     */
    private static final int POW = 2;

    /**
     * Message.what codes for mHandler: a query retry carries its continuation token (or null) in
     * obj, and a delivery retry carries its OrderInfo.
     */
    private final int EVENT_QUERY_PURCHASES = 9527;
    private final int EVENT_REQUEST_DELIVERY = 9528;

    /**
     * Delay in ms before the first retry; each later retry doubles it, e.g. 4000, 8000, 16000.
     */
    private final long BASE_RETRY_TIME = 1000 * 4;

    /**
     * Bound to the looper of the thread that constructs the manager, so delayed retries run on
     * that thread and re-enter the same methods the first attempt used.
     */
    private Handler mHandler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message message) {
            if (message.what == EVENT_QUERY_PURCHASES) {
                String continuationToken = null;
                if (message.obj != null) {
                    continuationToken = (String) message.obj;
                }
                // Goes back through queryPurchases, which resets any stored retry entry for this
                // token before sending the request.
                queryPurchases(continuationToken);
            } else if (message.what == EVENT_REQUEST_DELIVERY) {
                // Calls the OrderInfo overload directly, skipping tryResetRequestDelivery, so the
                // count and delay stored by retryRequestDelivery keep growing across attempts.
                requestDelivery((OrderInfo) message.obj);

            }
        }
    };

    private static void writeLog(String message) {
        LoggerU.i("[HWHMS] log: " + message);
    }

    private static Context getContext() {
        return GameUSDK.getInstance().getContext();
    }


    /**
     * Attempt count per retry key; keys are continuation tokens, including null for the first
     * page, which HashMap accepts, and purchase signatures.
     */
    private Map<String, Integer> retryCounts = new HashMap<>();
    /**
     * Last scheduled delay in ms per retry key, doubled on the next retry.
     */
    private Map<String, Long> retryTimes = new HashMap<>();
    /**
     * Sent as the version parameter with every delivery request.
     */
    private String hmsSdkVersion;

    public OrderManager(String hmsSdkVersion) {
        this.hmsSdkVersion = hmsSdkVersion;
    }

    /**
     * 首次启动请求 token = null
     * 后面是上次查询的token
     */
    void queryPurchases(final String continuationToken) {
        // If this token already has a retry entry, it goes back to count 1 and delay 4000 before
        // the request is sent.
        tryResetQueryPurchases(continuationToken);
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setContinuationToken(continuationToken);
        //priceType, 0: consumable; 1: non-consumable; 2: auto-renewable subscription
        ownedPurchasesReq.setPriceType(0);
        // The request is asynchronous; its outcome arrives in the success or failure listener
        // added below.
        Task<OwnedPurchasesResult> task = Iap.getIapClient(getContext()).obtainOwnedPurchases(ownedPurchasesReq);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            // Clears this token's retry state, so a later failure starts again at count 1 and 4000
            // ms. It then delivers every returned purchase and fetches the next page if a token
            // came back.
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                //Obtain the execution result.
                retryCounts.remove(continuationToken);
                retryTimes.remove(continuationToken);

                if (result == null) {
                    writeLog("obtainOwnedPurchases result is null");
                } else {
                    writeLog("obtainOwnedPurchases, success");
                    writeLog(String.valueOf(result.getInAppSignature()));

                    if (result.getInAppPurchaseDataList() != null) {
                        List<String> inAppPurchaseDataList = result.getInAppPurchaseDataList();
                        List<String> inAppSignatureList = result.getInAppSignature();

                        // The purchase data and signature lists are read by the same index, so
                        // entry i of one is paired with entry i of the other.
                        for (int i = 0; i < inAppPurchaseDataList.size(); i++) {
                            String inAppPurchaseData = inAppPurchaseDataList.get(i);
                            String inAppPurchaseDataSignature = inAppSignatureList.get(i);

                            OrderInfo orderInfo = new OrderInfo(inAppPurchaseData, inAppPurchaseDataSignature);
                            // Each purchase found by a query starts delivery with any stored retry
                            // state for its signature reset.
                            tryResetRequestDelivery(orderInfo);
                            requestDelivery(orderInfo);
                        }
                    }
                    // A non-empty continuation token means more pages exist; the next page is
                    // queried at once, while this page's deliveries may still be in flight.
                    if (!TextUtils.isEmpty(result.getContinuationToken())) {
                        queryPurchases(result.getContinuationToken());
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            // On failure the same page is requested again later through retryQueryPurchases, which
            // uses the token as its retry key.
            @Override
            public void onFailure(Exception e) {
                //Obtain the exception result.
                writeLog("obtainOwnedPurchases, type=0, " + e.getMessage());
                retryQueryPurchases(continuationToken);
            }
        });
    }

    /**
     * Touches only tokens that already have an entry; a token never seen before keeps no state, so
     * its first failure starts at count 1 and 4000 ms.
     */
    private void tryResetQueryPurchases(String continuationToken) {
        //reset request delivery
        Integer retryCount = retryCounts.get(continuationToken);
        if (retryCount != null) {
            retryCounts.put(continuationToken, 1);
            retryTimes.put(continuationToken, BASE_RETRY_TIME);
        }
    }

    /**
     * A missing entry gives count 1 and 4000 ms; otherwise the count goes up by one and the last
     * delay doubles, e.g. 4000 becomes 8000. At a stored count of 6 or more nothing is scheduled.
     */
    private void retryQueryPurchases(String continuationToken) {
        Integer retryCount = retryCounts.get(continuationToken);
        if (retryCount == null) {
            retryCount = 1;
        } else if (retryCount >= MAX_REQUEST_COUNT) {
            return;
        } else {
            retryCount = retryCount + 1;
        }

        Long timeout = retryTimes.get(continuationToken);
        if (timeout == null) {
            timeout = BASE_RETRY_TIME;
        } else {
            timeout = timeout * POW;
        }

        writeLog("queryPurchases retry count:" + retryCount + ", time:" + timeout);
        retryCounts.put(continuationToken, retryCount);
        retryTimes.put(continuationToken, timeout);

        // obtainMessage stores the token in obj, which handleMessage casts back to String.
        Message message = mHandler.obtainMessage(EVENT_QUERY_PURCHASES, continuationToken);
        mHandler.sendMessageDelayed(message, timeout);
    }

    /**
     * Same reset as for query tokens, keyed by the purchase signature.
     */
    private void tryResetRequestDelivery(OrderInfo orderInfo) {
        //reset request delivery
        Integer retryCount = retryCounts.get(orderInfo.signature);
        if (retryCount != null) {
            retryCounts.put(orderInfo.signature, 1);
            retryTimes.put(orderInfo.signature, BASE_RETRY_TIME);
        }
    }

    /**
     * @param purchaseData Purchase details of the paid commodity.
     * @param signature    The signature of inAppPurchaseData obtained after a successful commodity payment.
     *                     You can verify the signature of inAppPurchaseData to check whether it is valid.
     */
    void requestDelivery(String purchaseData, String signature) {
        // Wraps the pair and resets the signature's retry state, so this call starts a fresh
        // backoff sequence.
        OrderInfo orderInfo = new OrderInfo(purchaseData, signature);
        tryResetRequestDelivery(orderInfo);
        requestDelivery(orderInfo);
    }

    /**
     * Posts the version, the signature and the purchase data. It retries on network errors, on the
     * listed server error codes, and when the purchase JSON fails to parse after the server
     * reports success.
     */
    void requestDelivery(final OrderInfo orderInfo) {
        // The purchase JSON is sent Base64-encoded with NO_WRAP, so the value has no line breaks;
        // getBytes() uses the platform default charset.
        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("version", hmsSdkVersion);
        requestParams.put("notifycationSignature", orderInfo.signature);
        //华为下单成功后生成的订单数据，base64格式
        requestParams.put("statusUpdateNotification", Base64.encodeToString(orderInfo.purchaseData.getBytes(), Base64.NO_WRAP));
        SDKNetworkApi sdkNetworkApi = new SDKNetworkApi(getContext(), false);
        sdkNetworkApi.postRequest(String.format(REQUEST_DELIVERY_URL, GameUSDK.getInstance().getAppId())
                , requestParams, new SDKNetworkCallback() {
                    @Override
                    public void onSuccess(int code, String msg, String data) {
                        LoggerU.i(" handlePayresult onSuccess, msg：" + msg + ", data:" + data);
                        try {
                            // The server accepted the delivery, so the signature's retry state is
                            // dropped before the purchase is parsed.
                            retryCounts.remove(orderInfo.signature);
                            retryTimes.remove(orderInfo.signature);

                            // Parsing can throw JSONException; that case is logged and the
                            // delivery request is sent again with backoff.
                            InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(orderInfo.purchaseData);
                            // Only purchases in PURCHASED state are consumed; others are left as
                            // they are.
                            if (inAppPurchaseData.getPurchaseState() != InAppPurchaseData.PurchaseState.PURCHASED) {
                                //非已购状态不处理
                                return;
                            }
                            // Consumes the purchase by its purchase token and developer challenge;
                            // the returned Task gets no listeners here.
                            ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
                            req.setDeveloperChallenge(inAppPurchaseData.getDeveloperChallenge());
                            req.setPurchaseToken(inAppPurchaseData.getPurchaseToken());
                            Iap.getIapClient(getContext()).consumeOwnedPurchase(req);
                        } catch (JSONException e) {
                            writeLog("delivery fail");
                            e.printStackTrace();
                            retryRequestDelivery(orderInfo);
                        }
                    }

                    @Override
                    public void onError(int code, String msg, String data) {
                        LoggerU.e("handlePayresult onError, code:" + code + ",msg:" + msg);
                        // Only these four server codes lead to a retry; any other code is logged
                        // once and the delivery is not sent again.
                        if (code == -2 || code == -3 || code == -10 || code == -12) {
                            retryRequestDelivery(orderInfo);
                        } else {
                            writeLog("下单信息错误，请联系客服，错误码：" + code);
                        }
                    }

                    @Override
                    public void onNetError(String msg) {
                        LoggerU.e("handlePayresult onNetError, msg:" + msg);
                        // Network failures always lead to a retry, subject to the count limit in
                        // retryRequestDelivery.
                        retryRequestDelivery(orderInfo);
                    }
                });
    }

    /**
     * Same backoff as retryQueryPurchases, keyed by signature. Handler retries skip the reset, so
     * a delivery fails at most seven times in a row: the first attempt plus six retries after
     * 4000, 8000, 16000, 32000, 64000 and 128000 ms.
     */
    private void retryRequestDelivery(OrderInfo orderInfo) {
        Integer retryCount = retryCounts.get(orderInfo.signature);
        if (retryCount == null) {
            retryCount = 1;
        } else if (retryCount >= MAX_REQUEST_COUNT) {
            return;
        } else {
            retryCount = retryCount + 1;
        }

        Long timeout = retryTimes.get(orderInfo.signature);
        if (timeout == null) {
            timeout = BASE_RETRY_TIME;
        } else {
            timeout = timeout * POW;
        }

        writeLog("retryRequestDelivery retry count:" + retryCount + ", time:" + timeout);
        retryCounts.put(orderInfo.signature, retryCount);
        retryTimes.put(orderInfo.signature, timeout);

        // The same OrderInfo object is reused for every retry.
        Message message = mHandler.obtainMessage(EVENT_REQUEST_DELIVERY, orderInfo);
        mHandler.sendMessageDelayed(message, timeout);
    }

    /**
     * Pairs one purchase's JSON data with its signature; the signature also serves as the delivery
     * retry key.
     */
    private static class OrderInfo {
        private String purchaseData;
        private String signature;

        public OrderInfo(String purchaseData, String signature) {
            this.purchaseData = purchaseData;
            this.signature = signature;
        }
    }
}
