// Stand-in for the AGC services config: reads assets/agconnect-services.json once and looks values up by path.
package com.huawei.agconnect.config;

import android.content.Context;

import com.huawei.agconnect.common.api.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AGConnectServicesConfig {
    private static final String FILE = "agconnect-services.json";
    private static AGConnectServicesConfig instance;

    private final JSONObject json;

    private AGConnectServicesConfig(JSONObject json) {
        this.json = json;
    }

    public static synchronized AGConnectServicesConfig fromContext(Context context) {
        if (instance == null) {
            instance = new AGConnectServicesConfig(read(context));
        }
        return instance;
    }

    private static JSONObject read(Context context) {
        try (InputStream in = context.getAssets().open(FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            Logger.e("AGConnectServicesConfig", "read " + FILE + " failed: " + e);
            return new JSONObject();
        }
    }

    /** The value at a '/'-separated path such as "client/app_id", or null when absent. */
    public String getString(String path) {
        JSONObject node = json;
        String[] segments = path.split("/");
        for (int i = 0; i < segments.length - 1 && node != null; i++) {
            node = node.optJSONObject(segments[i]);
        }
        String last = segments[segments.length - 1];
        if (node == null || !node.has(last) || node.isNull(last)) {
            return null;
        }
        return node.opt(last).toString();
    }
}
