/*
 * Building one writes a single debug line; the object has no methods to call afterwards.
 */
package com.dormevio.zhiyue.android.utils.umeng;

import android.content.Context;

import com.dormevio.zhiyue.android.utils.Log;

/** Ads are not rebuilt: this only logs the slot it was made for. */
public class UmengAdFetcher {

    public UmengAdFetcher(Context context, String slotId) {
        Log.d("UmengAdFetcher", "ads not rebuilt, slot " + slotId);
    }
}
