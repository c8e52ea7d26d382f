/*
 * Connects the game SDK's Platform base class to HMS services. It starts analytics, push, in-app
 * messaging, the game service and the floating buoy, signs the player in, buys items through IAP,
 * and reports game-session and anti-addiction data. initPlatform must run first, because it
 * creates analyticsInstance and orderManager, which login, payment and most callbacks use. Sign-in
 * and checkout screens return through onActivityResult, routed by the REQUEST_CODE constants.
 * Player ids, listeners and pay data sit in static fields, and timed retries go through a handler
 * bound to the main looper.
 */
package com.game.usdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameURealNameListener;
import com.game.usdk.manager.AntiAddictionManager;
import com.game.usdk.manager.EventManager;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUParams;
import com.game.usdk.model.GameUPlatformUser;
import com.game.usdk.model.GameUser;
import com.game.usdk.weidget.GameUSDKCommonDialog;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.game.usdk.xutils.tools.utils.ToastUtil;
import com.huawei.agconnect.appmessaging.AGConnectAppMessaging;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingCallback;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingOnDismissListener;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingOnDisplayListener;
import com.huawei.agconnect.appmessaging.AGConnectAppMessagingOnErrorListener;
import com.huawei.agconnect.appmessaging.model.AppMessage;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.aaid.entity.AAIDResult;
import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsInstance;
import com.huawei.hms.analytics.HiAnalyticsTools;
import com.huawei.hms.analytics.type.ReportPolicy;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.framework.common.NetworkUtil;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseIntentWithPriceReq;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.jos.AntiAddictionCallback;
import com.huawei.hms.jos.AppParams;
import com.huawei.hms.jos.JosApps;
import com.huawei.hms.jos.JosAppsClient;
import com.huawei.hms.jos.games.AppPlayerInfo;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.PlayersClient;
import com.huawei.hms.jos.games.buoy.BuoyClient;
import com.huawei.hms.jos.games.player.GameTrialProcess;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayerExtraInfo;
import com.huawei.hms.pps.AdChannelInfoClient;
import com.huawei.hms.push.HmsMessaging;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.huawei.hms.utils.HMSPackageManager;
import com.huawei.hms.utils.PackageManagerHelper;
import com.huawei.hms.utils.ResourceLoaderUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Almost all state is static, so any second instance shares the signed-in player, the listeners,
 * the pay data and the buoy client with the first; only handler and appParams belong to each
 * instance.
 */
public class HwhmsPlatformSDK extends Platform {

    private static final String TAG = "PlatformSDK";
    /**
     * Request codes given to startActivityForResult and startResolutionForResult; onActivityResult
     * switches on them, so the four values must stay distinct. REQUEST_CODE_LOGIN is used both for
     * the account sign-in screen and for the IAP "not logged in" resolutions, so both results
     * reach the same sign-in parsing branch.
     */
    private static final int REQUEST_CODE_LOGIN = 3000;
    private static final int REQUEST_CODE_BUY = 3001;
    private static final int PAY_PROTOCOL_INTENT = 3002;
    private static final int REQUEST_CODE_BUY_WITH_PRICE = 3003;

    /**
     * Holds the last report that reportData accepted, that is, one whose data type passed its
     * 1002/1003/1004 filter.
     */
    private static GameUGameData mGameData;
    /**
     * Created once, by initPlatform or onCreate, whichever runs first, and then only shown or
     * hidden by the lifecycle hooks; later calls keep the first client.
     */
    private static BuoyClient floatWindow;

    /**
     * Set in initAnalytics; every onEvent call in this class goes through it, including calls on
     * the channel-info thread, so nothing that logs may run before initPlatform.
     */
    private static HiAnalyticsInstance analyticsInstance;
    /**
     * SDK user id taken from the verified login in sendLoginSuccessReq; empty until then and not
     * cleared by logout, so events after a logout still carry the previous uid.
     */
    private static String uid = "";
    /**
     * Copy of playerId made at login and sent as userId inside payExtData; logout does not clear
     * it.
     */
    private static String puid = "";
    /**
     * Set when the player is fetched and cleared by logout. An empty value is the "not signed in"
     * guard checked by gameBegin, gameEnd, startAntiAddiction and reportData.
     */
    private static String playerId = "";
    /**
     * Taken from the GAMEBEGIN response; passed to getPlayerExtraInfo and reused as the id of the
     * GAMEEND event; cleared by logout.
     */
    private static String transactionId = "";

    /**
     * Built in initPlatform; pay, loginSuccess and the purchase-result branches call it, so they
     * need initPlatform to have run.
     */
    private static OrderManager orderManager;
    /**
     * Sent as the "version" value in the login pdata, in payExtData and in the anti-addiction
     * data.
     */
    private static final String hmsSdkVersion = "6";

    /**
     * Delays in milliseconds: 10 s before retrying a failed GAMEBEGIN or anti-addiction query. The
     * 15-minute and 10-minute values are the upper and lower bounds for the next scheduled
     * anti-addiction check, worked through in startAntiAddiction.
     */
    private static final long TIME_GAME_BEGIN_RETRY = 10 * 1000L;
    private static final long TIME_ANTI_ADDICTION_RETRY = 10 * 1000L;
    private static final long TIME_ANTI_ADDICTION_INTERVAL = 15 * 60 * 1000L;
    private static final long TIME_ANTI_ADDICTION_INTERVAL_MIN = 10 * 60 * 1000L;

    /**
     * 华为channelInfo
     */
    private static volatile String channelInfo = "";
    /**
     * Both channel fields are volatile because the channel-info thread writes them while login and
     * payment code reads them on other threads. Until that thread finishes, or if it fails, they
     * keep "" and 0, and those values go into the login pdata and payExtData.
     */
    private static volatile long installTimestamp;
    /**
     * Non-null after the first getChannelInfo call, which then returns at once, so channel info is
     * read at most once per process even if initPlatform runs again.
     */
    private static Thread adChannelInfoThread;

    /**
     * Raw pay JSON saved by payPlatform and parsed again by realPay and by tryPayWithPrice; both
     * expect a "pay_data" object inside it.
     */
    private static String payData = "";
    /**
     * Listeners are kept static because the callbacks that use them come later on other paths.
     * payListener is read in onActivityResult, exitListener by the handler and the anti-addiction
     * exit callback, and logoutListener by the real-name dialog.
     */
    private static GameUInitListener initListener;
    private static GameULoginListener loginListener;
    private static GameUPayListener payListener;
    private static GameULogoutListener logoutListener;
    private static GameUExitListener exitListener;
    private static GameURealNameListener realNameListener;

    /**
     * Message ids for handler; they share one handler, so onDestroy drops all of them at once.
     */
    private static final int EVENT_GAME_BEGIN = 10001;
    private static final int EVENT_ANTI_ADDICTION_RETRY = 10002;
    /**
     * 显示未实名弹窗
     */
    private static final int EVENT_SHOW_NOT_REAL_NAME_TIP_DIALOG = 10003;
    /**
     * 确定退出游戏
     */
    private static final int EVENT_CONFIRM_EXIT_GAME = 10004;
    /**
     * Bound to the main looper, so dialogs and retries posted from HMS callbacks or background
     * threads always run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_GAME_BEGIN:
                    // Reads platformContext when the message is delivered, so a retry uses
                    // whatever activity is current at that moment.
                    gameBegin((Activity) platformContext);
                    break;
                case EVENT_ANTI_ADDICTION_RETRY:
                    startAntiAddiction();
                    break;
                case EVENT_SHOW_NOT_REAL_NAME_TIP_DIALOG:
                    showNotRealNameTipDialog();
                    break;
                case EVENT_CONFIRM_EXIT_GAME:
                    // If the game supplied an exit listener, the game decides how to close;
                    // otherwise the activity is finished and the process killed here.
                    if (exitListener != null) {
                        exitListener.exitSuccess();
                    } else {
                        ((Activity) platformContext).finish();
                        Process.killProcess(Process.myPid());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // 防沉迷要求退出游戏时的回调
    private final AppParams appParams = new AppParams(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME,
            new AntiAddictionCallback() {
                // Given to JosAppsClient.init in initGameService and run when the game service
                // asks the game to quit. Unlike the handler's exit path, finish is wrapped in a
                // try, so a platformContext that is not an Activity still reaches killProcess, and
                // System.exit follows.
                @Override
                public void onExit() {
                    if (exitListener != null) {
                        exitListener.exitSuccess();
                    } else {
                        try {
                            ((Activity) platformContext).finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Process.killProcess(Process.myPid());
                        System.exit(0);
                    }
                }
            });

    public HwhmsPlatformSDK(Context context) {
        super(context);
    }

    /**
     * Every message from this class goes through LoggerU at info level with the "[HWHMS] log: "
     * prefix.
     */
    private static void writeLog(String log) {
        LoggerU.i("[HWHMS] log: " + log);
    }

    /**
     * Runs the start-up sequence. initListener.initSuccess is not called here; it comes later from
     * initGameService, once JosAppsClient.init succeeds. A missing GameUParams only logs and
     * returns without any callback, while a missing switch-account listener reports initFail(-1).
     * context must be an Activity, since it is cast for the buoy, players and apps clients.
     */
    @Override
    protected void initPlatform(Context context, final GameUInitListener initListener) {
        writeLog("[PlatformSDK] init");
        HwhmsPlatformSDK.initListener = initListener;
        GameUParams params = GameUSDK.getInstance().getParams();
        if (params == null) {
            Log.e("GameUSDK", "未配置appid/appkey，请检查");
            return;
        }
        switchAccountListener = GameUSDK.getInstance().getSwitchAccountListener();
        if (switchAccountListener == null) {
            Log.e("GameUSDK", "[init] failed,请在init接口前设置切换账号回调，参考： GameUSDK.getInstance().setSwitchAccountListener()");
            initListener.initFail(-1, "请在init接口前设置切换帐号回调，详见文档");
            return;
        }
        params.getInt("island");
        // orderManager and analyticsInstance are created before anything below that uses them; the
        // super_init_success event and the channel-info thread both log through analyticsInstance.
        orderManager = new OrderManager(hmsSdkVersion);
        initAnalytics(context);
        if (floatWindow == null) {
            floatWindow = Games.getBuoyClient((Activity) context);
        }
        PlayersClient client = Games.getPlayersClient((Activity) context);
        // Trial-play hooks. A timeout is only logged. A failed real-name check posts a message
        // instead of opening the dialog here, so the dialog is built on the main thread whatever
        // thread this callback runs on.
        client.setGameTrialProcess(new GameTrialProcess() {
            @Override
            public void onTrialTimeout() {
                writeLog("试玩时间结束");
            }

            @Override
            public void onCheckRealNameResult(boolean isRealName) {
                writeLog("是否已实名：" + isRealName);
                if (isRealName) {
                    return;
                }
                handler.sendEmptyMessage(EVENT_SHOW_NOT_REAL_NAME_TIP_DIALOG);
            }
        });
        writeLog("init success");
        // Starts the channel-info thread and does not wait for it; login can finish before
        // channelInfo and installTimestamp are filled.
        getChannelInfo();

        Bundle bundle = new Bundle();
        analyticsInstance.onEvent("super_init_success", bundle);

        // Push, in-app messaging and the game service start in this order. The game-service init
        // completes asynchronously, so initSuccess reaches the game after this method has returned
        // and after the update check has been started.
        initPush(context);
        initAppMessaging(context);
        initGameService(context);
        JosApps.getAppUpdateClient(context).checkAppUpdate(context, new UpdateCallBack((Activity) context));
        showFloatWindow();
    }

    /**
     * Initialises the game service with appParams; on success shows the buoy and reports
     * initSuccess. It is called again by the retry buttons of both dialogs and by loginPlatform
     * when silent sign-in fails with 7400 or 7401, so it may run several times, and each success
     * calls initListener.initSuccess again.
     */
    private void initGameService(Context context) {
        JosAppsClient appsClient = JosApps.getJosAppsClient((Activity) context);
        ResourceLoaderUtil.setmContext(context);
        appsClient.init(appParams).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void avoid) {
                showFloatWindow();
                initListener.initSuccess();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // Failure dispatch. Status 7401, marked as declining the joint-operation privacy
                // agreement, opens the privacy dialog. 907135003 checks the HMS Core package
                // state. -10 opens the upgrade dialog. Any other ApiException, or a non-API
                // exception, only shows a toast and offers no retry.
                if (exception instanceof ApiException) {
                    int statusCode = ((ApiException) exception).getStatusCode();
                    if (statusCode == 7401) {
                        //不同意联运隐私协议
                        writeLog("拒绝联运隐私协议");
                        showPrivacyWarnDialog(context);
                    } else if (statusCode == 907135003) {
                        // The state of the installed HMS Core package picks the dialog: ENABLED
                        // means upgrade, NOT_INSTALLED means install, and any other state shows a
                        // toast only.
                        PackageManagerHelper.PackageStates state
                                = HMSPackageManager.getInstance(context).getHMSPackageStates();
                        if (state == PackageManagerHelper.PackageStates.ENABLED) {
                            writeLog("需要升级HMS");
                            showInstallHMSTipsDialog(context, true);
                        } else if (state == PackageManagerHelper.PackageStates.NOT_INSTALLED) {
                            writeLog("需要安装HMS");
                            showInstallHMSTipsDialog(context, false);
                        } else {
                            ToastUtil.toast(context, "HMS Core未知状态:" + state.toString());
                        }
                    } else if (statusCode == -10) {
                        writeLog("需要升级HMS");
                        showInstallHMSTipsDialog(context, true);
                    } else {
                        ToastUtil.toast(context, "发生错误:" + exception.getMessage());
                    }
                } else {
                    ToastUtil.toast(context, "未知错误:" + exception.getMessage());
                }
            }
        });
    }

    /**
     * 显示安装HMS或升级HMS
     *
     * @param context   上下文
     * @param isUpgrade 是否是升级
     */
    private void showInstallHMSTipsDialog(Context context, boolean isUpgrade) {
        // The dialog is shown first and filled in afterwards. Button 1 ends the process: it
        // finishes the activity, with a cast failure caught, then kills the process and calls
        // System.exit. Button 2 only dismisses and runs initGameService again, which either
        // succeeds or comes back here through the failure path. Because the dialog is cancelable,
        // backing out leaves init with no result.
        GameUSDKCommonDialog dialog = new GameUSDKCommonDialog(context);
        dialog.show();
        dialog.setTitle("温馨提示");
        String msg = isUpgrade ? "需要先升级HMS Core，才能使用游戏服务。" : "需要先安装HMS Core，才能使用游戏服务。";
        dialog.setMessage(msg);
        dialog.setButton1("退出游戏", new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    ((Activity) context).finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Process.killProcess(Process.myPid());
                System.exit(0);
            }
        });
        String button = isUpgrade ? "去升级" : "去安装";
        dialog.setButton2(button, new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                initGameService(context);
            }
        });
        dialog.setCancelable(true);
    }

    /**
     * 隐私协议提示
     *
     * @param context 上下文对象
     */
    private void showPrivacyWarnDialog(Context context) {
        // Built like the HMS dialog: button 1 ends the process, and button 2 runs initGameService
        // again, so declining the agreement once more brings back this dialog through status 7401.
        GameUSDKCommonDialog dialog = new GameUSDKCommonDialog(context);
        dialog.show();
        dialog.setTitle("温馨提示");
        dialog.setMessage("若您选择不同意联运游戏隐私协议，我们将无法为您提供游戏服务。");
        dialog.setButton1("退出游戏", new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    ((Activity) context).finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Process.killProcess(Process.myPid());
                System.exit(0);
            }
        });
        dialog.setButton2("去同意", new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                initGameService(context);
            }
        });
        dialog.setCancelable(true);
    }

    private void initAnalytics(Context context) {
        // Turns on HiAnalytics debug logging and combines three report policies, so events are
        // uploaded at app launch, when the app moves to the background, and on a schedule whose
        // threshold is set to 60 before the set is applied. Advertising-id collection is also
        // enabled.
        HiAnalyticsTools.enableLog();
        analyticsInstance = HiAnalytics.getInstance(context);
        ReportPolicy backgroundPolicy = ReportPolicy.ON_MOVE_BACKGROUND_POLICY;
        ReportPolicy scheduledPolicy = ReportPolicy.ON_SCHEDULED_TIME_POLICY;
        scheduledPolicy.setThreshold(60);
        ReportPolicy launchPolicy = ReportPolicy.ON_APP_LAUNCH_POLICY;
        Set<ReportPolicy> policies = new HashSet<>();
        policies.add(scheduledPolicy);
        policies.add(backgroundPolicy);
        policies.add(launchPolicy);
        analyticsInstance.setReportPolicies(policies);
        analyticsInstance.setCollectAdsIdEnabled(true);
    }

    private void initPush(Context context) {
        // Auto-init lets the push SDK create its token by itself; the turnOnPush result is only
        // logged, and any exception the call throws is caught and printed, so push problems never
        // stop init.
        HmsMessaging.getInstance(context).setAutoInitEnabled(true);
        try {
            HmsMessaging.getInstance(context).turnOnPush()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            if (task.isSuccessful()) {
                                writeLog("turnOnPush Complete");
                            } else {
                                writeLog("turnOnPush failed: cause=" + task.getException().getMessage());
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getToken returns its token synchronously, so it runs on a new thread. The app id is read
        // from the AGConnect config key "client/app_id", and the token is only logged.
        new Thread() {
            @Override
            public void run() {
                try {
                    String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
                    String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                    writeLog("get token:" + token);
                } catch (ApiException e) {
                    writeLog("get token failed, " + e);
                }
            }
        }.start();
    }

    /**
     * Enables fetching and showing of in-app messages; the display, dismiss and error listeners
     * only write logs. The AAID request is started from here as well.
     */
    private void initAppMessaging(Context context) {
        AGConnectAppMessaging appMessaging = AGConnectAppMessaging.getInstance();
        appMessaging.setFetchMessageEnable(true);
        appMessaging.setDisplayEnable(true);
        appMessaging.addOnDisplayListener(new AGConnectAppMessagingOnDisplayListener() {
            @Override
            public void onMessageDisplay(AppMessage appMessage) {
                writeLog("显示应用内消息");
            }
        });
        appMessaging.addOnDismissListener(new AGConnectAppMessagingOnDismissListener() {
            @Override
            public void onMessageDismiss(AppMessage appMessage, AGConnectAppMessagingCallback.DismissType dismissType) {
                writeLog("应用内消息已销毁");
            }
        });
        appMessaging.addOnErrorListener(new AGConnectAppMessagingOnErrorListener() {
            @Override
            public void onMessageError(AppMessage appMessage) {
                writeLog("无法显示应用内消息");
            }
        });
        getAAID(context);
    }

    /**
     * Requests the AAID through the application context; both outcomes are only written to logcat,
     * under the tag "TAG".
     */
    private void getAAID(Context context) {
        HmsInstanceId instanceId = HmsInstanceId.getInstance(context.getApplicationContext());
        instanceId.getAAID().addOnSuccessListener(new OnSuccessListener<AAIDResult>() {
            @Override
            public void onSuccess(AAIDResult aaidResult) {
                Log.d("TAG", "getAAID successfully, aaid is " + aaidResult.getId());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.d("TAG", "getAAID failed, catch exceptio : " + e);
            }
        });
    }

    /**
     * Reached through the handler when the trial check reports no real name. The dialog cannot be
     * cancelled, so the player must pick a button. Exit logs an event, calls reportSDKExitEvent
     * and confirms the exit 500 ms later. Real name calls logout with the last stored
     * logoutListener, which signs out and calls switchAccountListener.logoutSuccess. If building
     * the dialog throws, the error is printed and nothing is shown.
     */
    private void showNotRealNameTipDialog() {
        try {
            final GameUSDKCommonDialog dialog = new GameUSDKCommonDialog(platformContext);
            dialog.show();
            dialog.setTitle("试玩时间结束");
            dialog.setMessage("试玩体验时长已达1小时上限。" + '\n' + "您可以选择完成实名认证后继续游戏，或者退出游戏。");
            dialog.setButton1("退出游戏", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", uid);
                    bundle.putString("player_id", playerId);
                    analyticsInstance.onEvent("super_real_name_tip_exit_game", bundle);

                    reportSDKExitEvent();
                    handler.sendEmptyMessageDelayed(EVENT_CONFIRM_EXIT_GAME, 500);
                }
            });
            dialog.setButton2("立即实名", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", uid);
                    bundle.putString("player_id", playerId);
                    analyticsInstance.onEvent("super_real_name_tip_real_name", bundle);
                    HwhmsPlatformSDK.this.logout(platformContext, logoutListener);
                }
            });
            dialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs once per process, guarded by adChannelInfoThread. The thread reads the ad channel info
     * for platformContext; on a non-null result it stores both values and logs them as an event.
     * Catching Throwable means any failure, including a missing class, only writes a log and
     * leaves the fields at "" and 0.
     */
    private void getChannelInfo() {
        if (adChannelInfoThread != null) {
            return;
        }
        adChannelInfoThread = new Thread() {
            @Override
            public void run() {
                try {
                    AdChannelInfoClient.Info info
                            = AdChannelInfoClient.getAdChannelInfo(platformContext, false);
                    writeLog("开始读取华为channelInfo:" + info);
                    if (info != null) {
                        channelInfo = info.getChannelInfo();
                        installTimestamp = info.getInstallTimestamp();
                        Bundle bundle = new Bundle();
                        bundle.putString("channelInfo", channelInfo);
                        bundle.putString("installTimestamp", installTimestamp + "");
                        analyticsInstance.onEvent("hauwei_channel_info", bundle);
                        writeLog("已读取到华为渠道信息channelInfo:" + channelInfo +
                                ", installTime:" + installTimestamp);
                    }
                } catch (Throwable e) {
                    writeLog("华为 getChannelInfo exception：\n" + e.getMessage());
                }
            }
        };
        adChannelInfoThread.start();
    }

    /**
     * Sets platformContext and loginListener first, because every async callback below reads them.
     * Silent sign-in is tried first, and on success the player is fetched. ApiException 7400 or
     * 7401 runs initGameService again instead of signing in, and loginListener gets no result on
     * that path. Any other ApiException opens the full-screen sign-in activity, whose result
     * arrives in onActivityResult. A non-API exception reports loginFail(-1).
     */
    @Override
    protected void loginPlatform(Context context, GameULoginListener listener) {
        writeLog("[PlatformSDK] login");
        platformContext = context;
        loginListener = listener;

        Bundle bundle = new Bundle();
        analyticsInstance.onEvent("huawei_login_start", bundle);

        HuaweiIdAuthService service = HuaweiIdAuthManager.
                getService(context, new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME).createParams());
        Task<AuthHuaweiId> task = service.silentSignIn();
        task.addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
            @Override
            public void onSuccess(AuthHuaweiId authHuaweiId) {
                authHuaweiIdSuccess(authHuaweiId);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    ApiException signInEx = (ApiException) e;
                    writeLog("sign failed status:" + signInEx.getStatusCode());
                    Bundle bundle = new Bundle();
                    bundle.putInt("code", signInEx.getStatusCode());
                    bundle.putString("execption", signInEx.getMessage());
                    analyticsInstance.onEvent("huawei_login_auth_start", bundle);
                    if (signInEx.getStatusCode() == 7400
                            || signInEx.getStatusCode() == 7401) {
                        initGameService(context);
                    } else {
                        // Interactive fallback: the result returns under REQUEST_CODE_LOGIN and is
                        // handled in onActivityResult, which calls authHuaweiIdSuccess on success.
                        Intent intent = service.getSignInIntent();
                        intent.putExtra("intent.extra.isfullscreen", true);
                        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_LOGIN);
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("execption", e.getMessage());
                    analyticsInstance.onEvent("huawei_login_failed", bundle);
                    loginListener.loginFail(-1, "登陆失败：" + e.getMessage());
                }
            }
        });
    }

    /**
     * 登录华为成功
     *
     * @param authHuaweiId 华为授权账号
     */
    private void authHuaweiIdSuccess(AuthHuaweiId authHuaweiId) {
        // Reached from both silent and interactive sign-in. The AuthHuaweiId argument is not read;
        // the player is fetched again with getGamePlayer(true). On failure the message combines
        // the code and the exception text: an ApiException with status N and message "x" gives
        // "code=N,exception=x", and other exceptions give "exception=x". Either way loginFail(-1,
        // msg) is reported.
        Bundle bundle = new Bundle();
        analyticsInstance.onEvent("huawei_login_success", bundle);
        PlayersClient client = Games.getPlayersClient((Activity) platformContext);
        Task<Player> task = client.getGamePlayer(true);
        task.addOnSuccessListener(new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {
                Bundle bundle = new Bundle();
                analyticsInstance.onEvent("huawei_login_getplayer_success", bundle);
                sendLoginSuccessReq(player);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                String msg = "";
                Bundle bundle = new Bundle();
                if (e instanceof ApiException) {
                    ApiException apiException = (ApiException) e;
                    writeLog("sign failed status:" + apiException.getStatusCode());
                    bundle.putInt("code", apiException.getStatusCode());
                    msg += "code=" + apiException.getStatusCode() + ",";
                }
                msg = msg + "exception=" + e.getMessage();
                bundle.putString("exception", e.getMessage());
                analyticsInstance.onEvent("huawei_login_getplayer_failed", bundle);
                loginListener.loginFail(-1, msg);
            }
        });
    }

    /**
     * Sets playerId, puid and the analytics user id before the listener check, so they are set
     * even when loginListener is null, in which case nothing else happens. The pdata JSON is built
     * on the UI thread. Each value is joined to "", so a null getter result becomes the text
     * "null", and an unread install time gives "0". The display name is URL-encoded first.
     */
    private void sendLoginSuccessReq(final Player player) {
        final String accessToken = player.getAccessToken();
        final String displayName = player.getDisplayName();
        final String openId = player.getOpenId();
        final String openIdSign = player.getOpenIdSign();
        playerId = player.getPlayerId();
        final String playerSign = player.getPlayerSign();
        final String signTs = player.getSignTs();
        final int level = player.getLevel();
        puid = playerId;
        analyticsInstance.setUserId(playerId);

        if (loginListener != null) {
            ((Activity) platformContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("ts", "" + signTs);
                        json.put("playerLevel", "" + level);
                        json.put("displayName", "" + CommonUtils.urlEncode(displayName));
                        json.put("huawei_channel", "" + channelInfo);
                        json.put("huawei_ext", "" + installTimestamp);
                        json.put("version", hmsSdkVersion);
                        json.put("openId", "" + openId);
                        json.put("openIdSign", "" + openIdSign);
                        json.put("playerId", "" + playerId);
                        json.put("playerSSign", "" + playerSign);
                        json.put("access_token", "" + accessToken);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Platform user passed to loginVerifyToken: access token as ptoken, playerId
                    // as puid, an empty name, and the JSON above as pdata. The wrapper listener
                    // below records the result before forwarding it to loginListener.
                    GameUPlatformUser user = new GameUPlatformUser(platformContext);
                    user.setPtoken(accessToken);
                    user.setPuid(playerId);
                    user.setPuname("");
                    user.setPdata(json.toString());

                    Bundle bundle = new Bundle();
                    bundle.putString("player_id", playerId);
                    analyticsInstance.onEvent("super_login_start", bundle);

                    loginVerifyToken(platformContext, user, new GameULoginListener() {
                        @Override
                        public void loginSuccess(GameUser user) {
                            // uid is saved from the verified user before the game is told, so
                            // every later analytics event can carry it.
                            uid = user.getUid();

                            Bundle bundle = new Bundle();
                            bundle.putString("player_id", playerId);
                            bundle.putString("uid", uid);
                            analyticsInstance.onEvent("super_login_success", bundle);

                            loginListener.loginSuccess(user);
                        }

                        @Override
                        public void loginFail(int code, String errorMessage) {
                            Bundle bundle = new Bundle();
                            bundle.putString("player_id", playerId);
                            bundle.putInt("code", code);
                            bundle.putString("errorMessage", errorMessage);
                            analyticsInstance.onEvent("super_login_failed", bundle);

                            loginListener.loginFail(code, errorMessage);
                        }
                    });
                }
            });
        }
    }

    /**
     * Runs after Platform's own loginSuccess handling. payExtData combines puid, the version and
     * the channel info: puid "p1" with channelInfo still "" gives
     * {"userId":"p1","version":"6","channelInfo":""}. Then the GAMEBEGIN session event is
     * submitted, and orderManager is asked to query purchases.
     */
    @Override
    protected void loginSuccess(String respData, GameULoginListener l) {
        super.loginSuccess(respData, l);
        try {
            writeLog("respData:" + respData);
            try {
                payExtData = new JSONObject()
                        .put("userId", puid)
                        .put("version", hmsSdkVersion)
                        .put("channelInfo", channelInfo + "").toString();
                writeLog("set payExtData:" + payExtData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        gameBegin((Activity) platformContext);

        orderManager.queryPurchases(null);
    }

    /**
     * Needs a signed-in playerId, and reads extra player info for the current transactionId, which
     * stays empty until a GAMEBEGIN has succeeded. On success it merges the info into
     * addictionExtdata, passes it to AntiAddictionManager, starts the auth-controller request with
     * verifyTokenExtdata, and schedules the next check.
     */
    @Deprecated
    public void startAntiAddiction() {
        if (TextUtils.isEmpty(playerId)) {
            return;
        }
        PlayersClient client = Games.getPlayersClient((Activity) platformContext);
        Task<PlayerExtraInfo> task = client.getPlayerExtraInfo(transactionId);
        task.addOnSuccessListener(new OnSuccessListener<PlayerExtraInfo>() {
            @Override
            public void onSuccess(PlayerExtraInfo extraInfo) {
                if (extraInfo != null) {
                    writeLog("IsRealName: " + extraInfo.getIsRealName()
                            + ", IsAdult: " + extraInfo.getIsAdult()
                            + ", PlayerId: " + extraInfo.getOpenId()
                            + ", PlayerDuration: " + extraInfo.getPlayerDuration());
                    try {
                        JSONObject jsonObject;
                        // Existing keys in addictionExtdata are kept. full_fcm_info becomes "1"
                        // only when it is missing or empty, while the other keys are overwritten
                        // every time, with booleans as "1" or "0". If the stored text is not valid
                        // JSON, the exception is printed and the old string is still pushed to the
                        // manager.
                        if (TextUtils.isEmpty(addictionExtdata)) {
                            jsonObject = new JSONObject();
                        } else {
                            jsonObject = new JSONObject(addictionExtdata);
                        }

                        if (jsonObject.optString("full_fcm_info").isEmpty()) {
                            jsonObject.put("full_fcm_info", "1");
                        }
                        jsonObject.put("IsRealName", extraInfo.getIsRealName() ? "1" : "0");
                        jsonObject.put("IsAdult", extraInfo.getIsAdult() ? "1" : "0");
                        jsonObject.put("PlayerId", "" + extraInfo.getPlayerId());
                        jsonObject.put("PlayerDuration", "" + extraInfo.getPlayerDuration());
                        jsonObject.put("version", hmsSdkVersion);
                        addictionExtdata = jsonObject.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AntiAddictionManager.getInstance().setPushPdata(addictionExtdata);
                    AntiAddictionManager.getInstance()
                            .fxAuthControllerRequest(platformContext, verifyTokenExtdata);

                    // Minutes left out of 90, turned into milliseconds, then clamped. Duration 30
                    // leaves 60 min (3,600,000 ms), capped to the 15-minute interval (900,000).
                    // Duration 85 leaves 5 min (300,000), raised to the 10-minute minimum
                    // (600,000). Duration 90 or more gives 0 or less, and no further check is
                    // scheduled.
                    long remainingTime = (90 - extraInfo.getPlayerDuration()) * 60 * 1000;
                    if (remainingTime <= 0) {
                        return;
                    } else if (remainingTime < TIME_ANTI_ADDICTION_INTERVAL_MIN) {
                        remainingTime = TIME_ANTI_ADDICTION_INTERVAL_MIN;
                    }
                    long delay = Math.min(remainingTime, TIME_ANTI_ADDICTION_INTERVAL);
                    retryAntiAddiction(delay);
                } else {
                    writeLog("Player extra info is empty.");
                }
            }
        });
        // Status 7023 schedules the next check 15 minutes later. (7002 while the network is up) or
        // 7006 stops checking and lets play continue; && binds before ||. Any other ApiException
        // retries in 10 s. A non-API exception is ignored and ends the check chain.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    int rtnCode = ((ApiException) e).getStatusCode();
                    writeLog("rtnCode:" + rtnCode);
                    if (rtnCode == 7023) {
                        writeLog("It is recommended to check every 15 minutes.");
                        retryAntiAddiction(TIME_ANTI_ADDICTION_INTERVAL);
                    } else if (rtnCode == 7002 && NetworkUtil.isNetworkAvailable(platformContext)
                            || rtnCode == 7006) {
                        writeLog("No additional user information was found and allow the player to enter the game");
                    } else {
                        retryAntiAddiction(TIME_ANTI_ADDICTION_RETRY);
                    }
                }
            }
        });
    }

    /**
     * A delay of zero or less is ignored. Removing any pending check first keeps at most one check
     * queued, so a new schedule replaces an older one.
     */
    private void retryAntiAddiction(long delay) {
        if (delay <= 0) {
            return;
        }
        handler.removeMessages(EVENT_ANTI_ADDICTION_RETRY);
        handler.sendEmptyMessageDelayed(EVENT_ANTI_ADDICTION_RETRY, delay);
    }

    /**
     * Stores the context that realPay, toasts and onActivityResult read later, and asks
     * orderManager to query purchases before handing the order to Platform's pay flow.
     */
    @Override
    public void pay(Context context, GameUOrder order, GameUPayListener listener) {
        super.platformContext = context;

        orderManager.queryPurchases(null);

        super.pay(context, order, listener);
    }

    /**
     * payListener is stored before the null check, so a null context keeps the new listener but
     * starts nothing and reports nothing. After the IAP environment check succeeds, realPay reads
     * the saved payData and platformContext, not these parameters.
     */
    @Override
    protected void payPlatform(Context context, GameUOrder order,
                               String currencyString, String payData, GameUPayListener payListener) {
        HwhmsPlatformSDK.payListener = payListener;

        if (context == null) {
            return;
        }
        writeLog("PlatformSDK 开始支付");

        HwhmsPlatformSDK.payData = payData;
        Task<IsEnvReadyResult> task = Iap.getIapClient((Activity) context).isEnvReady();

        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            @Override
            public void onSuccess(IsEnvReadyResult result) {
                realPay();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                exception.printStackTrace();
                if (exception instanceof IapApiException) {
                    Status status = ((IapApiException) exception).getStatus();
                    // 60050 starts the sign-in resolution under REQUEST_CODE_LOGIN, so its result
                    // goes to the sign-in branch of onActivityResult; the failed-pay event is
                    // posted only when a resolution exists. 60054 is marked by the code as an
                    // unsupported region.
                    if (status.getStatusCode() == 60050) {
                        if (status.hasResolution()) {
                            try {
                                postPayFailedEvent(status.getStatusCode(), "支付检查-未登录");
                                status.startResolutionForResult((Activity) platformContext, REQUEST_CODE_LOGIN);
                            } catch (IntentSender.SendIntentException exp) {
                                exp.printStackTrace();
                            }
                        }
                    } else if (status.getStatusCode() == 60054) {
                        // 当前国家/地区不支持结算业务
                        postPayFailedEvent(status.getStatusCode(), "支付检查-当前国家不支持结算业务");
                        ToastUtil.toast(platformContext, "当前国家不支持结算业务");
                    } else {
                        postPayFailedEvent(status.getStatusCode(), "支付检查-" + status.getErrorString());
                    }

                } else {
                    postPayFailedEvent(0, "支付检查-支付出错：" + exception.getMessage());
                    ToastUtil.toast(platformContext, "支付出错：" + exception.getMessage());
                }
            }
        });
    }

    /**
     * Posts event 6043 with the status code and a step label, both as strings; every failed pay
     * step uses it, while cancellations go through postPayCancelEvent.
     */
    private void postPayFailedEvent(int code, String message) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("code", "" + code);
        paramsMap.put("message", message);
        EventManager.postEvent(6043, paramsMap);
    }

    /**
     * Buys by product ID, using the productId, priceType (default 0) and developerPayload from
     * pay_data. When the result carries a resolution, the checkout opens under REQUEST_CODE_BUY
     * and finishes in onActivityResult. A null result or a missing resolution only posts a failed
     * event; payListener is not called.
     */
    private void realPay() {
        writeLog("realPay");
        try {
            JSONObject json = new JSONObject(payData);
            JSONObject payJson = json.optJSONObject("pay_data");
            PurchaseIntentReq req = new PurchaseIntentReq();
            // 商品ID
            req.setProductId(payJson.optString("productId", ""));
            // 商品类型
            // 消耗型商品：PriceType.IN_APP_CONSUMABLE
            // 非消耗型商品：PriceType.IN_APP_NONCONSUMABLE
            // 订阅型商品：PriceType.IN_APP_SUBSCRIPTION
            req.setPriceType(payJson.optInt("priceType", 0));
            req.setDeveloperPayload(payJson.optString("developerPayload", ""));
            Activity context = (Activity) platformContext;
            Task<PurchaseIntentResult> task = Iap.getIapClient(context)
                    .createPurchaseIntent(req);
            task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
                @Override
                public void onSuccess(PurchaseIntentResult result) {
                    if (result == null) {
                        postPayFailedEvent(0, "商品ID支付-支付result为空");
                        writeLog("dealSuccess, result is null");
                        return;
                    }
                    Status status = result.getStatus();
                    if (status.hasResolution()) {
                        try {
                            status.startResolutionForResult(context, REQUEST_CODE_BUY);
                        } catch (IntentSender.SendIntentException exp) {
                            postPayFailedEvent(0, "商品ID支付-拉起商品ID支付失败");
                            exp.printStackTrace();
                        }
                    } else {
                        postPayFailedEvent(0, "商品ID支付-未知");
                        writeLog("intent is null");
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    exception.printStackTrace();
                    if (exception instanceof IapApiException) {
                        Status status = ((IapApiException) exception).getStatus();
                        int returnCode = status.getStatusCode();
                        switch (returnCode) {
                            // 60000, labelled as user cancel, posts a cancel event instead of a
                            // failure.
                            case 60000:
                                // 用户取消
                                postPayCancelEvent(status.getStatusCode(), "商品ID支付-取消支付");
                                writeLog("Order has been canceled!");
                                break;
                            // An invalid product ID, 60003, falls back to tryPayWithPrice using
                            // the same saved payData.
                            case 60003:
                                //无效商品
                                writeLog("Order state product invalid!");
                                postPayFailedEvent(status.getStatusCode(), "商品ID支付-商品ID无效，尝试使用价格支付");
                                tryPayWithPrice();
                                break;
                            case 60050:
                                writeLog("Order hwid not login!");
                                if (status.hasResolution()) {
                                    postPayFailedEvent(status.getStatusCode(), "商品ID支付-未登录");
                                    try {
                                        status.startResolutionForResult((Activity) platformContext, REQUEST_CODE_LOGIN);
                                    } catch (IntentSender.SendIntentException exp) {
                                        exp.printStackTrace();
                                    }
                                }
                                break;
                            // Already owned: orderManager queries purchases and the player is
                            // asked to tap buy again; the purchase itself is not retried.
                            case 60051:
                                // 已拥有
                                writeLog("Order owned!");
                                postPayFailedEvent(status.getStatusCode(), "商品ID支付-商品已拥有");
                                orderManager.queryPurchases(null);
                                ToastUtil.toast(platformContext, "请重新点击购买");
                                break;
                            // Payment agreement not accepted: the agreement screen opens under
                            // PAY_PROTOCOL_INTENT. Its result only shows a toast, so the player
                            // has to start the payment again.
                            case 60055:
                                //用户未同意appGallery支付协议
                                writeLog("Order not accept agreement!");
                                ToastUtil.toast(platformContext, "请先同意支付协议");
                                if (status.hasResolution()) {
                                    postPayFailedEvent(status.getStatusCode(), "商品ID支付-未同意支付协议");
                                    try {
                                        status.startResolutionForResult((Activity) platformContext, PAY_PROTOCOL_INTENT);
                                    } catch (IntentSender.SendIntentException exp) {
                                        exp.printStackTrace();
                                    }
                                }
                                break;
                            default:
                                postPayFailedEvent(status.getStatusCode(), "商品ID支付-：" + status.getStatusMessage());
                                writeLog("Order unkown status:" + status.getStatusCode()
                                        + ", msg:" + status.getStatusMessage());
                                ToastUtil.toast(platformContext, "[" + status.getStatusCode() + "]支付出错");
                                break;
                        }
                    } else {
                        writeLog("unknown error:" + exception.getMessage());
                        postPayFailedEvent(0, "商品ID支付-支付出错：" + exception.getMessage());
                        ToastUtil.toast(platformContext, "支付出错：" + exception.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Buys by price, with defaults for fields missing from pay_data:
     * {"productId":"a","amount":"6"} gives currency CNY, priceType 0, sdkChannel "3", productName
     * "", amount "6", serviceCatalog "X6", country "CN". Its failure switch has no 60003 case, so
     * an invalid product falls to the default branch and the fallback cannot repeat. The broad
     * catch also covers a missing pay_data.
     */
    private void tryPayWithPrice() {
        writeLog("tryPayWithPrice");
        try {
            JSONObject json = new JSONObject(payData);
            JSONObject payJson = json.optJSONObject("pay_data");
            PurchaseIntentWithPriceReq req = new PurchaseIntentWithPriceReq();
            // 币种
            req.setCurrency(payJson.optString("currency", "CNY"));
            req.setDeveloperPayload(payJson.optString("developerPayload", ""));
            // 商品类型：
            //  消耗型商品：PriceType.IN_APP_CONSUMABLE
            //  非消耗型商品：PriceType.IN_APP_NONCONSUMABLE
            //  订阅型商品：PriceType.IN_APP_SUBSCRIPTION
            req.setPriceType(payJson.optInt("priceType", 0));
            req.setSdkChannel(payJson.optString("sdkChannel", "3"));
            // 商品名称
            req.setProductName(payJson.optString("productName", ""));
            req.setAmount(payJson.optString("amount", "1"));
            // 商品ID
            req.setProductId(payJson.optString("productId", ""));
            // 产品服务目录
            req.setServiceCatalog(payJson.optString("serviceCatalog", "X6"));
            // 国家/地区码
            req.setCountry(payJson.optString("country", "CN"));

            Activity context = (Activity) platformContext;
            Task<PurchaseIntentResult> task = Iap
                    .getIapClient(context)
                    .createPurchaseIntentWithPrice(req);
            task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
                @Override
                public void onSuccess(PurchaseIntentResult result) {
                    if (result == null) {
                        writeLog("dealSuccess, result is null");
                        postPayFailedEvent(0, "价格支付-支付result为空");
                        return;
                    }
                    Status status = result.getStatus();
                    // The price checkout opens under REQUEST_CODE_BUY_WITH_PRICE, so
                    // onActivityResult can tell it apart from a product-ID purchase.
                    if (status.hasResolution()) {
                        try {
                            status.startResolutionForResult(context, REQUEST_CODE_BUY_WITH_PRICE);
                        } catch (IntentSender.SendIntentException exp) {
                            postPayFailedEvent(status.getStatusCode(), "价格支付-拉起价格支付失败");
                            exp.printStackTrace();
                        }
                    } else {
                        writeLog("intent is null");
                        postPayFailedEvent(status.getStatusCode(), "价格支付-未知");
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    if (exception instanceof IapApiException) {
                        // The code from ApiException and the one in the IAP Status are read
                        // separately; the switch uses the first, and the posted events use the
                        // second.
                        int returnCode = ((ApiException) exception).getStatusCode();
                        Status status = ((IapApiException) exception).getStatus();
                        switch (returnCode) {
                            case 60050:
                                writeLog("Order hwid not login");
                                postPayFailedEvent(status.getStatusCode(), "价格支付-未登录");
                                if (status.hasResolution()) {
                                    try {
                                        status.startResolutionForResult((Activity) platformContext, REQUEST_CODE_LOGIN);
                                    } catch (IntentSender.SendIntentException exp) {
                                        exp.printStackTrace();
                                    }
                                }
                                break;
                            case 60051:
                                writeLog("Order product owned");
                                postPayFailedEvent(status.getStatusCode(), "价格支付-商品已拥有");
                                orderManager.queryPurchases(null);
                                ToastUtil.toast(platformContext, "请重新点击购买");
                                break;
                            case 60055:
                                writeLog("Order not accept agreement");
                                ToastUtil.toast(platformContext, "请先同意支付协议");
                                postPayFailedEvent(status.getStatusCode(), "价格支付-未同意支付协议");
                                if (status.hasResolution()) {
                                    try {
                                        status.startResolutionForResult((Activity) platformContext, PAY_PROTOCOL_INTENT);
                                    } catch (IntentSender.SendIntentException exp) {
                                        exp.printStackTrace();
                                    }
                                }
                                break;
                            default:
                                postPayFailedEvent(status.getStatusCode(), "价格支付-：" + status.getStatusMessage());
                                writeLog("Order unkown status:" + status.getStatusCode()
                                        + ", msg:" + status.getStatusMessage());
                                ToastUtil.toast(platformContext, "[" + status.getStatusCode() + "]支付出错");
                                break;
                        }
                    } else {
                        postPayFailedEvent(0, "价格支付-支持出错：" + exception.getMessage());
                        writeLog("unknown error:" + exception.getMessage());
                        ToastUtil.toast(platformContext, "支付出错：" + exception.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            writeLog("json.error");
        }
    }

    /**
     * Only writes a log; no real-name view is shown here.
     */
    @Override
    public void showFXRealNameView() {
        writeLog("showFXRealNameView");
    }

    /**
     * Saves the listener and runs the anti-addiction check at once; gameBegin calls this with null
     * after each successful GAMEBEGIN.
     */
    @Override
    public void queryAntiAddiction(Context context, GameURealNameListener realNameListener) {
        writeLog("queryAntiAddiction");
        HwhmsPlatformSDK.realNameListener = realNameListener;
        startAntiAddiction();
    }

    /**
     * Platform handles the report first. Without a signed-in playerId, or for any data type other
     * than 1002, 1003 or 1004, nothing more is sent. Zone becomes area, role level becomes rank as
     * text, role name becomes role, and party name becomes sociaty. A failed save only logs its
     * status code.
     */
    @Override
    public void reportData(GameUGameData gameUGameData) {
        super.reportData(gameUGameData);
        writeLog("start reportData" + gameUGameData.toString());
        if (TextUtils.isEmpty(playerId)) {
            writeLog("GetCurrentPlayer first.");
            return;
        }
        int dataType = gameUGameData.getDataType();
        if (dataType != 1003
                && dataType != 1002
                && dataType != 1004) {
            writeLog("data type :" + gameUGameData.getDataType() + ",ignore!");
            return;
        }
        mGameData = gameUGameData;
        PlayersClient client = Games.getPlayersClient((Activity) platformContext);
        AppPlayerInfo playerInfo = new AppPlayerInfo();
        playerInfo.area = mGameData.getZoneId();
        playerInfo.rank = "" + mGameData.getRoleLevel();
        playerInfo.role = mGameData.getRoleName();
        playerInfo.sociaty = mGameData.getPartyName();
        playerInfo.playerId = playerId;
        client.savePlayerInfo(playerInfo).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                writeLog("save player info successfully ");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                if (exception instanceof ApiException) {
                    int rtnCode = ((ApiException) exception).getStatusCode();
                    writeLog("reportData rtnCode:" + rtnCode);
                }
            }
        });
    }

    /**
     * Order matters. gameEnd needs playerId and transactionId, so it runs before they are cleared,
     * and the event bundle is built before clearing so it carries the outgoing ids. Sign-out is
     * not awaited. An exception skips every later step, including logoutSuccess. uid and puid are
     * kept.
     */
    @Override
    public void logout(Context context, GameULogoutListener logoutListener) {
        super.logout(context, logoutListener);
        HwhmsPlatformSDK.logoutListener = logoutListener;
        writeLog("logout");
        try {
            HuaweiIdAuthService service = HuaweiIdAuthManager.
                    getService(context, new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME).createParams());
            service.signOut();
            gameEnd((Activity) context);
            Bundle bundle = new Bundle();
            bundle.putString("player_id", playerId);
            bundle.putString("uid", uid);
            playerId = "";
            transactionId = "";
            hideFloatWindow();
            analyticsInstance.onEvent("super_logout", bundle);
            switchAccountListener.logoutSuccess();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after login, from onStart, and by the handler retry; before login the empty playerId
     * makes it return at once. Each call sends GAMEBEGIN with a new random trace id. On success
     * the returned transactionId is stored and the anti-addiction check starts.
     */
    @Deprecated
    private void gameBegin(Activity activity) {
        if (TextUtils.isEmpty(playerId)) {
            writeLog("GetCurrentPlayer first.");
            return;
        }
        String traceId = UUID.randomUUID().toString();
        PlayersClient client = Games.getPlayersClient(activity);
        Task<String> task = client.submitPlayerEvent(playerId, traceId, "GAMEBEGIN");
        task.addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String jsonRequest) {
                if (jsonRequest == null) {
                    writeLog("jsonRequest is null");
                    return;
                }
                try {
                    // getString throws when the key is missing; the catch then leaves
                    // transactionId unchanged, skips the anti-addiction query and returns before
                    // the trace log.
                    transactionId = new JSONObject(jsonRequest).getString("transactionId");
                    queryAntiAddiction(platformContext, null);
                } catch (JSONException exception) {
                    writeLog("parse jsonArray meet json exception");
                    return;
                }
                writeLog("submitPlayerEvent traceId: " + jsonRequest);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // 7022 is only logged. (7002 with network) or 7006 lets play continue with no
                // retry. Any other ApiException queues another GAMEBEGIN in 10 s; a non-API
                // exception is ignored.
                if (e instanceof ApiException) {
                    int rtnCode = ((ApiException) e).getStatusCode();
                    writeLog("gameBegin rtnCode:" + rtnCode);
                    if (rtnCode == 7022) {
                        writeLog("The player is an adult or has not been authenticated by real name");
                    } else if (rtnCode == 7002 && NetworkUtil.isNetworkAvailable(platformContext) ||
                            rtnCode == 7006) {
                        writeLog("Allow the player to enter the game without checking the remaining time");
                    } else {
                        retryGameBegin();
                    }
                }
            }
        });
    }

    /**
     * Queues EVENT_GAME_BEGIN 10 s later without removing an earlier one; the handler then calls
     * gameBegin with the activity current at that time.
     */
    private void retryGameBegin() {
        handler.sendEmptyMessageDelayed(EVENT_GAME_BEGIN, TIME_GAME_BEGIN_RETRY);
    }

    /**
     * Needs both playerId and transactionId and sends GAMEEND under the transactionId.
     * transactionId is kept afterwards; the next successful GAMEBEGIN replaces it, for example
     * after onStop followed by onStart.
     */
    @Deprecated
    private void gameEnd(Activity activity) {
        if (TextUtils.isEmpty(playerId)) {
            writeLog("GetCurrentPlayer first.");
            return;
        }

        if (TextUtils.isEmpty(transactionId)) {
            writeLog("transactionId is empty.");
            return;
        }

        PlayersClient client = Games.getPlayersClient(activity);
        Task<String> task = client.submitPlayerEvent(playerId, transactionId, "GAMEEND");
        task.addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String s) {
                writeLog("submitPlayerEvent traceId: " + s);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ApiException) {
                    int rtnCode = ((ApiException) e).getStatusCode();
                    writeLog("gameEnd rtnCode:" + rtnCode);
                }
            }
        });
    }

    /**
     * The listener is stored for the handler and anti-addiction exit paths. The exit dialog
     * receives a wrapper that logs super_exit_game_success before forwarding to the game's
     * listener.
     */
    @Override
    public void exit(Context context, final GameUExitListener exitListener) {
        super.exit(context, exitListener);
        HwhmsPlatformSDK.exitListener = exitListener;
        showExitDialog(context, new GameUExitListener() {
            @Override
            public void exitSuccess() {
                Bundle bundle = new Bundle();
                bundle.putString("player_id", playerId);
                bundle.putString("uid", uid);
                analyticsInstance.onEvent("super_exit_game_success", bundle);

                exitListener.exitSuccess();
            }
        });
    }

    /**
     * Makes this activity the platformContext that every later callback casts and uses, and
     * creates the buoy client if initPlatform has not done so already.
     */
    @Override
    public void onCreate(Activity context, Bundle savedInstanceState) {
        Log.i("Lifecycle listener-->>", "onCreate");
        super.onCreate(context, savedInstanceState);
        platformContext = context;
        if (floatWindow == null) {
            floatWindow = Games.getBuoyClient((Activity) platformContext);
        }
    }

    @Override
    public void onRestart() {
        Log.i("Lifecycle listener-->>", "onRestart");
        super.onRestart();
    }

    /**
     * Each start of the activity sends GAMEBEGIN and each stop sends GAMEEND, so sessions follow
     * foreground time once a player is signed in.
     */
    @Override
    public void onStart() {
        Log.i("Lifecycle listener-->>", "onStart");
        super.onStart();
        gameBegin((Activity) platformContext);
    }

    /**
     * The buoy is shown on resume and hidden on pause, so it is visible only while the activity is
     * in the foreground.
     */
    @Override
    public void onResume() {
        Log.i("Lifecycle listener-->>", "onResume");
        super.onResume();
        showFloatWindow();
    }

    @Override
    public void onPause() {
        Log.i("Lifecycle listener-->>", "onPause");
        super.onPause();
        hideFloatWindow();
    }

    private void showFloatWindow() {
        Log.i("Lifecycle listener-->>", "显示华为悬浮窗 showFloatWindow：" + platformContext);
        if (floatWindow != null) {
            floatWindow.showFloatWindow();
        }
    }

    private void hideFloatWindow() {
        Log.i("Lifecycle listener-->>", "隐藏华为悬浮窗 hideFloatWindow：" + platformContext);
        if (floatWindow != null) {
            floatWindow.hideFloatWindow();
        }
    }

    @Override
    public void onStop() {
        Log.i("Lifecycle listener-->>", "onStop");
        super.onStop();
        gameEnd((Activity) platformContext);
    }

    /**
     * Drops every pending handler message before Platform's own teardown, including queued
     * GAMEBEGIN retries, anti-addiction checks, the real-name dialog and a pending exit
     * confirmation.
     */
    @Override
    public void onDestroy() {
        Log.i("Lifecycle listener-->>", "onDestroy");
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Every result is first logged as an analytics event with the intent extras as text, or ""
     * when there are none; then the request code chooses the branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        writeLog("onActivityResult");
        super.onActivityResult(requestCode, resultCode, intent);

        Bundle bundle = new Bundle();
        bundle.putString("player_id", playerId);
        bundle.putString("uid", uid);
        bundle.putString("data", intent != null && intent.getExtras() != null ? intent.getExtras().toString() : "");
        analyticsInstance.onEvent("super_on_activity_result", bundle);

        switch (requestCode) {
            case REQUEST_CODE_LOGIN: {
                // 处理登录接口返回的结果
                Task<AuthHuaweiId> task = HuaweiIdAuthManager.parseAuthResultFromIntent(intent);
                if (task.isSuccessful()) {
                    authHuaweiIdSuccess(task.getResult());
                } else {
                    // 登录授权失败
                    int statusCode = ((ApiException) task.getException()).getStatusCode();
                    writeLog("sign in failed : " + statusCode);
                    // 2012, marked by the code as a cancel, posts event 6023 and opens the retry
                    // dialog. 2013 is only logged, since its message says a sign-in is already in
                    // progress. Any other status N posts event 6022 and opens the same dialog with
                    // "[N]登录出错。".
                    if (statusCode == 2012) {
                        Bundle loginBundle = new Bundle();
                        analyticsInstance.onEvent("huawei_login_cancelled", loginBundle);

                        // 取消登陆
                        HashMap<String, String> paramsMap = new HashMap<>();
                        paramsMap.put("code", "" + statusCode);
                        paramsMap.put("message", "取消登录");
                        EventManager.postEvent(6023, paramsMap);
                        showCancelLoginTipDialog("您取消了登录操作。");
                    } else if (statusCode == 2013) {
                        Bundle loginBundle = new Bundle();
                        analyticsInstance.onEvent("huawei_login_repeat", loginBundle);
                        writeLog("正在登录中，请不要再次登录。");
                    } else {
                        Bundle loginBundle = new Bundle();
                        loginBundle.putInt("code", statusCode);
                        loginBundle.putString("exception", task.getException().getMessage());
                        analyticsInstance.onEvent("huawei_login_error", loginBundle);
                        // 登陆失败
                        HashMap<String, String> paramsMap = new HashMap<>();
                        paramsMap.put("code", "" + statusCode);
                        paramsMap.put("exception", task.getException().getMessage());
                        EventManager.postEvent(6022, paramsMap);
                        showCancelLoginTipDialog("[" + statusCode + "]登录出错。");
                    }
                }
                break;
            }
            // Result of the product-ID checkout. A null parse posts a failed event with code -1
            // and stops there.
            case REQUEST_CODE_BUY: {
                PurchaseResultInfo purchaseResultInfo
                        = Iap.getIapClient(platformContext).parsePurchaseResultInfoFromIntent(intent);
                if (purchaseResultInfo == null) {
                    writeLog("iap failed");
                    postPayFailedEvent(-1, "商品ID支付：解析支付结果失败");
                    break;
                }
                switch (purchaseResultInfo.getReturnCode()) {
                    // The game hears paySuccess before orderManager receives the purchase data and
                    // its signature for delivery; payListener is the one saved by payPlatform.
                    case 0:
                        // 支付成功
                        writeLog("Order success!");
                        payListener.paySuccess();
                        orderManager.requestDelivery(
                                purchaseResultInfo.getInAppPurchaseData(),
                                purchaseResultInfo.getInAppDataSignature());
                        break;
                    case 60000:
                        // 支付取消
                        writeLog("Order has been canceled!");
                        postPayCancelEvent(purchaseResultInfo.getReturnCode(), "商品ID支付：取消支付");
                        break;
                    case -1:
                        // 支付失败
                        postPayFailedEvent(purchaseResultInfo.getReturnCode(), "商品ID支付：支付失败");
                        writeLog("Order failed!");
                        String errorMsg = "[" + purchaseResultInfo.getReturnCode() + "]支付失败";
                        ToastUtil.toast(platformContext, errorMsg);
                        break;
                    case 60051:
                        // 商品已经拥有
                        writeLog("Order owned!");
                        postPayFailedEvent(purchaseResultInfo.getReturnCode(), "商品ID支付：商品已拥有");
                        orderManager.queryPurchases(null);
                        ToastUtil.toast(platformContext, "请重新点击购买");
                        break;
                    // Only the product-ID branch falls back to a price purchase on 60003.
                    case 60003:
                        postPayFailedEvent(purchaseResultInfo.getReturnCode(), "商品ID无效，尝试价格支付");
                        writeLog("Order state product invalid!");
                        tryPayWithPrice();
                        break;
                    default:
                        postPayFailedEvent(purchaseResultInfo.getReturnCode(), "商品ID支付：支付出错=" + purchaseResultInfo.getErrMsg());
                        writeLog("Order unkown status:" + purchaseResultInfo.getReturnCode()
                                + ", msg:" + purchaseResultInfo.getErrMsg());
                        ToastUtil.toast(platformContext, "[" + purchaseResultInfo.getReturnCode() + "]支付出错。");
                        break;
                }
                break;
            }
            // Result of the price checkout; it handles the same codes as the product-ID branch
            // except 60003, and a -1 failure here posts the event without a toast.
            case REQUEST_CODE_BUY_WITH_PRICE: {
                PurchaseResultInfo purchaseResultInfo
                        = Iap.getIapClient(platformContext).parsePurchaseResultInfoFromIntent(intent);
                if (purchaseResultInfo == null) {
                    writeLog("iap failed");
                    postPayFailedEvent(-1, "价格支付：解析支付结果失败");
                    break;
                }
                writeLog("iapRtnCode：" + purchaseResultInfo.getReturnCode());
                switch (purchaseResultInfo.getReturnCode()) {
                    case 0:
                        // 支付成功
                        writeLog("Order success!");
                        payListener.paySuccess();
                        orderManager.requestDelivery(
                                purchaseResultInfo.getInAppPurchaseData(),
                                purchaseResultInfo.getInAppDataSignature());
                        break;
                    case 60000:
                        // 支付取消
                        writeLog("价格支付：取消支付");
                        postPayCancelEvent(purchaseResultInfo.getReturnCode(), "价格支付：取消支付");
                        break;
                    case -1:
                        // 支付失败
                        writeLog("价格支付：支付失败");
                        postPayFailedEvent(purchaseResultInfo.getReturnCode(), "价格支付：支付失败");
                        break;
                    case 60051:
                        // 商品已经拥有
                        writeLog("价格支付：Order owned!");
                        postPayFailedEvent(purchaseResultInfo.getReturnCode(), "价格支付：商品已拥有");
                        orderManager.queryPurchases(null);
                        ToastUtil.toast(platformContext, "请重新点击购买");
                        break;
                    default:
                        postPayFailedEvent(purchaseResultInfo.getReturnCode(), "价格支付：支付出错=" + purchaseResultInfo.getErrMsg());
                        writeLog("Order unkown status:" + purchaseResultInfo.getReturnCode()
                                + ", msg:" + purchaseResultInfo.getErrMsg());
                        ToastUtil.toast(platformContext, "[" + purchaseResultInfo.getReturnCode() + "]支付出错。");
                        break;
                }
                break;
            }
            // Result of the agreement screen: a response code of 0 only asks the player to pay
            // again, and any other code is ignored.
            case PAY_PROTOCOL_INTENT: {
                int respCode = IapClientHelper.parseRespCodeFromIntent(intent);
                if (respCode == 0) {// 0 success
                    writeLog("已经同意支付协议");
                    ToastUtil.toast(platformContext, "同意支付协议后请重新支付");
                }
                break;
            }
            default:
        }
    }

    /**
     * Posts event 6044 with the code and step label as strings, kept apart from the 6043 failure
     * events.
     */
    private void postPayCancelEvent(int code, String message) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("code", "" + code);
        paramsMap.put("message", message);
        EventManager.postEvent(6044, paramsMap);
    }

    /**
     * The dialog cannot be cancelled. Exit logs, calls reportSDKExitEvent and confirms the exit
     * 500 ms later. Retry opens the interactive sign-in activity directly, skipping silent
     * sign-in; its result comes back under REQUEST_CODE_LOGIN, so cancelling again brings back
     * this dialog.
     */
    private void showCancelLoginTipDialog(String tips) {
        try {
            final GameUSDKCommonDialog dialog = new GameUSDKCommonDialog(platformContext);
            dialog.show();
            dialog.setTitle("温馨提示");
            dialog.setMessage(tips);
            dialog.setButton1("退出游戏", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putString("player_id", playerId);
                    bundle.putString("uid", uid);
                    analyticsInstance.onEvent("super_cancel_login_exit_game", bundle);

                    reportSDKExitEvent();
                    handler.sendEmptyMessageDelayed(EVENT_CONFIRM_EXIT_GAME, 500);
                }
            });
            dialog.setButton2("重新登录", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putString("player_id", playerId);
                    bundle.putString("uid", uid);
                    analyticsInstance.onEvent("super_cancel_login_retry_login", bundle);

                    Activity context = (Activity) platformContext;
                    HuaweiIdAuthService service = HuaweiIdAuthManager.getService(context,
                            new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME).createParams());
                    context.startActivityForResult(service.getSignInIntent(), REQUEST_CODE_LOGIN);
                }
            });
            dialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These remaining hooks only log and pass the call on to Platform.
     */
    @Override
    public void onNewIntent(Intent intent) {
        writeLog("onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        writeLog("onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        writeLog("onRequestPermissionResult");
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
    }
}
