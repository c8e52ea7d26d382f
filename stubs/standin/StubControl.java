// Stand-in switchboard: what a test may switch in the stand-ins for outside services (failures, billing, account, store, update, messages).
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static switches read by the stand-ins. {@link #reset()} puts every default back.
 */
public final class StubControl {
    /** The published in-app messages, relative to the working directory (the repo root). */
    public static final String MESSAGES_FILE = "stubs/messages.json";

    private static final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private static final Set<String> products = ConcurrentHashMap.newKeySet();
    private static volatile boolean pay;
    private static volatile String account;
    private static volatile boolean realName;
    private static volatile boolean adult;
    private static volatile boolean updatePublished;
    private static volatile String messagesJson;

    static {
        putDefaults();
    }

    private StubControl() {
    }

    /** Puts every switch back to its default and clears the stand-in server's records. */
    public static synchronized void reset() {
        putDefaults();
        StubServer server = StubServer.get();
        if (server != null) {
            server.reset();
        }
        com.huawei.hms.support.hwid.service.HuaweiIdAuthService.reset();
        com.huawei.hms.jos.games.PlayersClient.reset();
        com.huawei.hms.jos.JosAppsClient.reset();
        com.huawei.hms.jos.games.buoy.BuoyClient.reset();
        com.huawei.hms.jos.AppUpdateClient.reset();
        com.huawei.hms.iap.IapClient.reset();
        com.huawei.hms.analytics.HiAnalyticsInstance.reset();
    }

    private static void putDefaults() {
        failures.clear();
        products.clear();
        products.add("coin_60");
        products.add("coin_300");
        pay = false;
        account = "hw-account-1";
        realName = true;
        adult = true;
        updatePublished = false;
        messagesJson = null;
    }

    /** The named stand-in call fails with this status until reset. */
    public static void fail(String call, int status) {
        failures.put(call, status);
    }

    /** The status the named call fails with, or null when it does not fail. */
    public static Integer failure(String call) {
        return failures.get(call);
    }

    /** true: the purchase page answers paid; false (default): it answers 60000. */
    public static void setPay(boolean paid) {
        pay = paid;
    }

    public static boolean isPay() {
        return pay;
    }

    /** The account signed in on the device; null = none. */
    public static void setAccount(String accountId) {
        account = accountId;
    }

    public static String getAccount() {
        return account;
    }

    public static void setRealName(boolean value) {
        realName = value;
    }

    public static boolean isRealName() {
        return realName;
    }

    public static void setAdult(boolean value) {
        adult = value;
    }

    public static boolean isAdult() {
        return adult;
    }

    public static boolean hasProduct(String productId) {
        return products.contains(productId);
    }

    public static void publishUpdate(boolean published) {
        updatePublished = published;
    }

    public static boolean isUpdatePublished() {
        return updatePublished;
    }

    /** Replaces the server's published messages (a JSON array); null = back to the file. */
    public static void publishMessages(String json) {
        messagesJson = json;
    }

    /** The published messages: what publishMessages set, else the file's content. */
    public static String getMessagesJson() {
        String json = messagesJson;
        if (json != null) {
            return json;
        }
        try {
            return new String(Files.readAllBytes(Paths.get(MESSAGES_FILE)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + MESSAGES_FILE, e);
        }
    }
}
