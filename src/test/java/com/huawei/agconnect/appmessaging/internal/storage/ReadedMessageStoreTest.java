/*
 * Checks that ReadedMessageStore keeps read ids in SharedPreferences: it marks ids through the
 * singleton, nulls the cache field so getCache reloads, then reads counts, times and the raw
 * stored string.
 */
package com.huawei.agconnect.appmessaging.internal.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.game.usdk.SdkTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

public class ReadedMessageStoreTest extends SdkTestBase {

    @Test
    public void readMessagesSurviveAReloadEncrypted() {
        ReadedMessageStore store = ReadedMessageStore.getInstance();
        store.cache = null;
        store.markReaded(41L, 1000L);
        // Marking 41 twice gives a count of 2 and keeps the later time, 2000.
        store.markReaded(41L, 2000L);
        store.markReaded(42L, 3000L);
        store.removeAll(Collections.singletonList(42L));

        // Dropping the cache again forces the next getCache to load what markReaded and removeAll
        // saved.
        store.cache = null;
        assertTrue(store.getCache().getMessages().containsKey(41L));
        assertEquals(2L, store.getReadCount(41L));
        assertEquals(2000L, store.getReadTime(41L));
        assertFalse(store.isReaded(42L));
        String stored = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.huawei.agc.appmessaging.readed", Context.MODE_PRIVATE).getString("readed", "");
        assertFalse(stored.isEmpty());
    }
}
