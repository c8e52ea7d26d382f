/*
 * Runs one pass through the SDK the way a game does. onCreate sets the switch-account listener,
 * builds the params with the server address and calls init. Each success callback starts the next
 * step: init leads to login, and a verified login leads to the role report and then the purchase.
 * Every outcome is added as text to results for a runner to read later. quit() starts the exit
 * flow, and each lifecycle method and onActivityResult is passed to the SDK after the super call.
 */
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUParams;
import com.game.usdk.model.GameUser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The game's side: one activity that uses the SDK the way a game does. */
public class ExampleGameActivity extends Activity {
    /** The game's server setting: the SDK server (here the stand-in on this machine). */
    static final String SERVER_URL = "http://127.0.0.1:18931";

    /**
     * Copy-on-write, so listener callbacks on the main thread can append while another thread
     * walks the list without a ConcurrentModificationException.
     */
    final List<String> results = new CopyOnWriteArrayList<>();
    /**
     * Set by the verified login; stays null when init or login fails.
     */
    String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameUSDK sdk = GameUSDK.getInstance();
        sdk.setSwitchAccountListener(() -> results.add("switch account"));
        GameUParams params = new GameUParams("104857600", "example-app-key");
        params.setServerUrl(SERVER_URL);
        sdk.init(this, params, new GameUInitListener() {
            @Override
            public void initSuccess() {
                results.add("init: success");
                // Login starts only from initSuccess, so it never runs after a failed init.
                login();
            }

            @Override
            public void initFail(int code, String msg) {
                results.add("init: failed " + code + " " + msg);
            }
        });
        // Must come after init: before init the SDK has no platform and drops this call without
        // effect.
        sdk.onCreate(this, savedInstanceState);
    }

    private void login() {
        GameUSDK.getInstance().login(this, new GameULoginListener() {
            @Override
            public void loginSuccess(GameUser user) {
                uid = user.getUid();
                results.add("login: uid " + uid);
                reportRole();
                // The purchase starts only after a verified login, because the order request
                // carries that login's uid and otherwise sends an empty one.
                buy();
            }

            @Override
            public void loginFail(int code, String msg) {
                results.add("login: failed " + code + " " + msg);
            }
        });
    }

    private void reportRole() {
        GameUGameData data = new GameUGameData();
        data.setDataType(1002);
        data.setZoneId("1");
        data.setRoleName("Knight");
        data.setRoleLevel(1);
        GameUSDK.getInstance().reportData(data);
    }

    private void buy() {
        GameUOrder order = new GameUOrder();
        order.setCpOrderId("cp-0001");
        order.setProductId("coin_60");
        order.setProductName("60 coins");
        // Platform.pay sends 600 as the form value "600".
        order.setMoney(600);
        GameUSDK.getInstance().pay(this, order, new GameUPayListener() {
            @Override
            public void paySuccess() {
                results.add("pay: paid");
            }

            @Override
            public void payFail(int code, String msg) {
                results.add("pay: failed " + code + " " + msg);
            }
        });
    }

    /** The game's quit button: the SDK asks the player first. */
    void quit() {
        GameUSDK.getInstance().exit(this, new GameUExitListener() {
            @Override
            public void exitSuccess() {
                results.add("exit: confirmed");
                // finish() runs only when the player confirms; the exit event has already been
                // posted by then, without waiting for its answer.
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        GameUSDK.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameUSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameUSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GameUSDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GameUSDK.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GameUSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
