/*
 * A single process-wide map hands out a new numeric id for each object put in. Readers get the
 * object back with peek, and peek does not remove it.
 */
package com.dormevio.zhiyue.android.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Keeps objects too big for an intent; the intent carries the id that put returns.
 */
public class ZhiyueBundle {

    private static final ZhiyueBundle instance = new ZhiyueBundle();

    private final Map<Long, Object> objects = new ConcurrentHashMap<>();
    /**
     * Starts at 0, so the first put returns 0. getAndIncrement never gives two concurrent puts the
     * same id.
     */
    private final AtomicLong nextId = new AtomicLong();

    public static ZhiyueBundle getInstance() {
        return instance;
    }

    public long put(Object object) {
        long id = nextId.getAndIncrement();
        // ConcurrentHashMap rejects null values, so put(null) throws NullPointerException.
        objects.put(id, object);
        return id;
    }

    /** The object stays; null for an unknown id. */
    public Object peek(long id) {
        return objects.get(id);
    }
}
