/*
 * Runs the example game end to end under Robolectric against a local StubServer. It builds and
 * resumes the activity and answers the first activity started for result with RESULT_OK. It then
 * waits for server events and for an in-app message window. Next it calls quit(), clicks the
 * dialog's first button, waits for a second event, and pauses and stops the activity. Last, it
 * prints the results, the page's extras, how the payment ended and what the server recorded.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import com.game.usdk.R;
import com.huawei.agconnect.appmessaging.display.MessageWindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StubServer;

/**
 * The host's part: starts the stand-in server, runs the example game's activity under Robolectric,
 * hands back the pages' answers as Android would and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    /**
     * Polls up to 500 times. Each pass advances the paused main looper by 10 ms so posted
     * callbacks run, and sleeps 10 ms so background request threads can progress. A wait therefore
     * ends after about 5 s of looper time, and the final check is returned so that a timeout shows
     * as false.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Acquires and closes a client for each content provider the package declares, before the
        // activity is built.
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
        // setup() takes the activity through create, start and resume, so the init and login chain
        // begins inside this call.
        ActivityController<ExampleGameActivity> controller = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        ExampleGameActivity game = controller.get();

        ShadowActivity shadow = shadowOf((Activity) game);
        waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult page = shadow.getNextStartedActivityForResult();
        if (page != null) {
            // the purchase page answers; the billing stand-in answers unpaid
            shadow.receiveResult(page.intent, Activity.RESULT_OK, page.intent);
        }
        waitFor(() -> server.events().size() > 0);
        boolean messageShown = waitFor(() -> MessageWindowManager.getInstance().hasWindow(game));

        game.quit();
        ShadowDialog.getLatestDialog().findViewById(R.id.gameusdk_dialog_button1).performClick();
        // A second event is expected because the dialog's first button posts the exit event.
        waitFor(() -> server.events().size() > 1);
        controller.pause().stop();

        for (String result : game.results) {
            System.out.println("[example] " + result);
        }
        System.out.println("[example] purchase page: " + (page == null ? "not opened" : page.intent.getStringExtra("productId")
                + " for order " + page.intent.getStringExtra("developerPayload")));
        // the listener's answer, else the pay event the server recorded (6043 failed, 6044 cancelled)
        String pay = game.results.stream().filter(result -> result.startsWith("pay: ")).findFirst()
                .orElse(server.events().stream().filter(event -> event.get("event").matches("604[34]"))
                        .map(event -> "event " + event.get("event") + " " + event.get("data")).findFirst().orElse("no answer"));
        System.out.println("[example] pay ended in: " + pay);
        System.out.println("[example] server events: " + server.events());
        System.out.println("[example] server deliveries: " + server.deliveries());
        System.out.println("[example] in-app message shown: " + messageShown);
    }
}
