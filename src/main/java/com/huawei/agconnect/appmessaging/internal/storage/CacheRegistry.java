/*
 * Persists and restores the fields of any object that carry the SharedPreference annotation, found
 * by reflection. save serializes each value, Base64-encodes it, encrypts it with a fresh instance
 * of the annotation's crypto class and writes it under the key in the named file; load reverses
 * those steps. Each file touched is remembered so clear can wipe them. All three public methods
 * lock the singleton, so calls from different threads run one at a time.
 */
package com.huawei.agconnect.appmessaging.internal.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.common.api.AgcCrypto;
import com.huawei.agconnect.common.api.Logger;
import com.huawei.agconnect.datastore.annotation.SharedPreference;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

/**
 * Stores the {@link SharedPreference} fields of a holder: Java-serialized, Base64 and encrypted with the
 * annotation's crypto, in the named SharedPreferences file under the key.
 */
public final class CacheRegistry {
    private static final String TAG = "CacheRegistry";

    private static final CacheRegistry INSTANCE = new CacheRegistry();

    /**
     * Holds only names seen in this process, so a file written in an earlier run is cleared only
     * after save or load touches it again.
     */
    private final Set<String> fileNames = new HashSet<>();

    private CacheRegistry() {
    }

    public static CacheRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Writes each annotated field; a null value removes its key.
     */
    public synchronized void save(Object holder) {
        // Only fields declared on the holder's own class are scanned; annotated fields of
        // superclasses are skipped.
        for (Field field : holder.getClass().getDeclaredFields()) {
            SharedPreference pref = field.getAnnotation(SharedPreference.class);
            if (pref == null) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(holder);
                SharedPreferences.Editor editor = preferences(pref.fileName()).edit();
                if (value == null) {
                    editor.remove(pref.key());
                } else {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                        // The value must be Serializable; otherwise writeObject throws and only
                        // this field is skipped.
                        out.writeObject(value);
                    }
                    // Serialize, then Base64 without line breaks, then encrypt; load undoes these
                    // steps in reverse order.
                    editor.putString(pref.key(),
                            crypto(pref).encrypt(Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)));
                }
                // apply writes to disk asynchronously, so the value may not be on disk when save
                // returns.
                editor.apply();
            } catch (Exception e) {
                // A failure is logged and the loop goes on, so one bad field does not stop the
                // others.
                Logger.e(TAG, "save " + pref.key() + " failed: " + e);
            }
        }
    }

    /**
     * Sets each annotated field from its stored value; a missing or unreadable value leaves it as it is.
     */
    public synchronized void load(Object holder) {
        for (Field field : holder.getClass().getDeclaredFields()) {
            SharedPreference pref = field.getAnnotation(SharedPreference.class);
            if (pref == null) {
                continue;
            }
            try {
                String stored = preferences(pref.fileName()).getString(pref.key(), null);
                if (stored == null) {
                    continue;
                }
                // Decrypt first, then Base64-decode, then deserialize, the reverse of save.
                byte[] bytes = Base64.decode(crypto(pref).decrypt(stored), Base64.NO_WRAP);
                try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
                    field.setAccessible(true);
                    // A stored object whose type does not fit the field makes set throw
                    // IllegalArgumentException, which is logged, and the field keeps its value.
                    field.set(holder, in.readObject());
                }
            } catch (Exception e) {
                Logger.e(TAG, "load " + pref.key() + " failed: " + e);
            }
        }
    }

    /**
     * Clears every preferences file this registry has saved to or loaded from.
     */
    public synchronized void clear() {
        for (String name : fileNames) {
            // Clears whole files, including keys this registry never wrote.
            preferences(name).edit().clear().apply();
        }
    }

    private SharedPreferences preferences(String fileName) {
        fileNames.add(fileName);
        return AGConnectInstance.getInstance().getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    private static AgcCrypto crypto(SharedPreference pref) throws ReflectiveOperationException {
        // The crypto class needs an accessible no-argument constructor; a new instance is made for
        // each field on every save and load.
        return pref.crypto().getDeclaredConstructor().newInstance();
    }
}
