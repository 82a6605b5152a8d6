/*
 * A failed run ends in SKIP like one not attempted, so SKIP alone does not tell them apart.
 */
package com.dormevio.zhiyue.android.service;

/** Push registration at start-up: not run yet, skipped or failed, registered. */
public enum PushStat {
    INIT, SKIP, READY
}
