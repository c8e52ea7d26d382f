/*
 * Serializable record of one read message; the fixed serialVersionUID keeps stored copies readable
 * while the fields stay compatible.
 */
package com.huawei.agconnect.appmessaging.internal.storage;

import java.io.Serializable;

/**
 * When a message was last read and how often.
 */
public class ReadedMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long id;

    private long readTime;

    /**
     * Starts at 1 because an instance is created on the first read; callers raise it through
     * setReadCount.
     */
    private long readCount = 1;

    public ReadedMessage(long id, long readTime) {
        this.id = id;
        this.readTime = readTime;
    }

    public long getReadTime() {
        return readTime;
    }

    public void setReadTime(long readTime) {
        this.readTime = readTime;
    }

    public long getReadCount() {
        return readCount;
    }

    public void setReadCount(long readCount) {
        this.readCount = readCount;
    }
}
