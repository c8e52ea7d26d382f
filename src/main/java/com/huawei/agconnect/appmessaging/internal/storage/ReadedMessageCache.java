package com.huawei.agconnect.appmessaging.internal.storage;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The read messages by id; stored as one value.
 */
public class ReadedMessageCache implements Serializable {
    private static final long serialVersionUID = 1L;

    private final HashMap<Long, ReadedMessage> messages = new HashMap<>();

    /**
     * Returns the stored map itself, so changes made through it change this cache.
     */
    public Map<Long, ReadedMessage> getMessages() {
        return messages;
    }
}
