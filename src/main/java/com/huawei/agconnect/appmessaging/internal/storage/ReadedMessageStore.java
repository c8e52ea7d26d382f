/*
 * Keeps a single shared record of which app messages have been read: for each message id, the last
 * read time and a read count. The records live in a ReadedMessageCache field, marked as a
 * shared-preference entry with a file name, key and AgcCrypto crypto class. CacheRegistry loads
 * that field in getCache and saves it in setCache. Only getCache loads, so until it has run the
 * reader methods see a null cache and return false, 0 or an empty list. Every mutating method ends
 * in setCache, so each change is saved at once.
 */
package com.huawei.agconnect.appmessaging.internal.storage;

import com.huawei.agconnect.common.api.AgcCrypto;
import com.huawei.agconnect.datastore.annotation.SharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 存储已读消息
 */
public class ReadedMessageStore {
    /**
     * Eager singleton. setCache and getCache pass this instance to CacheRegistry, so it must be
     * the one whose field is loaded and saved.
     */
    private static final ReadedMessageStore instance = new ReadedMessageStore();

    @SharedPreference(fileName = "com.huawei.agc.appmessaging.readed",
            key = "readed",
            crypto = AgcCrypto.class)
    ReadedMessageCache cache;

    private ReadedMessageStore() {
    }

    /**
     * 获取实例
     * @return 单例
     */
    public static ReadedMessageStore getInstance() {
        return instance;
    }

    /**
     * Stores the new cache and saves it. A null cache first makes the registry clear its stored
     * data; the save still follows.
     */
    private synchronized void setCache(ReadedMessageCache newCache) {
        this.cache = newCache;
        if (this.cache == null) {
            CacheRegistry.getInstance().clear();
        }
        CacheRegistry.getInstance().save(instance);
    }

    /**
     * 标记消息已读
     * @param messageId 消息id
     * @param readTime 已读时间
     */
    public synchronized void markReaded(long messageId, long readTime) {
        // The first read creates the cache and its record. A repeat read updates the time and adds
        // one to the count; for example, a second read at a later time moves the read time to it
        // and raises the count by 1.
        if (cache == null) {
            cache = new ReadedMessageCache();
            cache.getMessages().put(messageId, new ReadedMessage(messageId, readTime));
        } else {
            ReadedMessage readed = cache.getMessages().get(messageId);
            if (readed != null) {
                readed.setReadTime(readTime);
                readed.setReadCount(readed.getReadCount() + 1);
            } else {
                cache.getMessages().put(messageId, new ReadedMessage(messageId, readTime));
            }
        }
        setCache(cache);
    }

    /**
     * 删除列表中的已读消息id
     * @param messageIds 消息id列表
     */
    public void removeAll(List<Long> messageIds) {
        // With no cache there is nothing to remove and nothing is saved.
        if (cache == null) {
            return;
        }

        Iterator<Long> it = messageIds.iterator();
        while (it.hasNext()) {
            Long id = it.next();
            // Ids with no record are skipped. The cache is saved even if nothing was removed.
            if (cache.getMessages().get(id) != null) {
                cache.getMessages().remove(id);
            }
        }
        setCache(cache);
    }

    /**
     * 返回消息id是否已读
     * @param messageId 消息id
     * @return true/false
     */
    public boolean isReaded(long messageId) {
        // Checks only the in-memory cache and does not load it.
        return cache != null && cache.getMessages().get(messageId) != null;
    }

    /**
     * 获取已读时间
     * @param messageId 消息id
     * @return 已读时间戳
     */
    public long getReadTime(long messageId) {
        // Returns 0 for an unloaded cache and for an unknown id alike, so 0 cannot tell "never
        // read" apart from "not loaded".
        if (cache == null) {
            return 0L;
        }
        ReadedMessage readedMessage = cache.getMessages().get(messageId);
        return readedMessage == null ? 0L : readedMessage.getReadTime();
    }

    /**
     * 返回缓存已读消息
     * @return 缓存
     */
    public synchronized ReadedMessageCache getCache() {
        // The only place that loads stored data. After the load, the return value may still be
        // null when nothing has been stored.
        if (cache == null) {
            CacheRegistry.getInstance().load(instance);
        }
        return cache;
    }

    /**
     * 获取已读次数
     * @param messageId 消息id
     * @return 已读次数
     */
    public long getReadCount(long messageId) {
        if (cache == null) {
            return 0L;
        }
        ReadedMessage readedMessage = cache.getMessages().get(messageId);
        return readedMessage == null ? 0L : readedMessage.getReadCount();
    }

    /**
     * 获取已读消息列表
     * @return 消息列表
     */
    public List<Map<String, Long>> getReadedMessages() {
        List<Map<String, Long>> list = new ArrayList<>();
        // Each record becomes a map with keys "id" and "time". The list order follows the
        // iteration order of the cache's message map.
        if (cache == null || cache.getMessages() == null) {
            return list;
        }
        for (Map.Entry<Long, ReadedMessage> entry : cache.getMessages().entrySet()) {
            Map<String, Long> map = new HashMap<>();
            map.put("id", entry.getKey());
            map.put("time", entry.getValue().getReadTime());
            list.add(map);
        }
        return list;
    }

    /**
     * 删除一条消息的记录
     * @param messageId 消息id
     */
    public void remove(long messageId) {
        if (cache == null) {
            return;
        }
        // Like removeAll for one id. The cache is saved even when the id had no record.
        if (cache.getMessages().get(messageId) != null) {
            cache.getMessages().remove(messageId);
        }
        setCache(cache);
    }
}
