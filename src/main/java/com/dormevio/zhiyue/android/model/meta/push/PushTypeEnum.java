/*
 * Push kinds by ordinal: 0 is article, 1 is qmid.
 */
package com.dormevio.zhiyue.android.model.meta.push;

/** Push message types, sent as ordinals: keep the order. */
public enum PushTypeEnum {
    article, qmid
}
