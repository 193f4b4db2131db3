/*
 * Turns a store name and a package into a PendingIntent from BlinkerUtils and fires it at once.
 */
package com.teltator.android.support;

import android.app.PendingIntent;
import android.content.Context;

import com.teltator.android.blinker.BlinkerUtils;

public class Support {

    /**
     * Opens the app's page in the given store, "android" or "amazon". Another store opens nothing.
     */
    public static void openMarketAppPage(Context context, String store, String packageName) {
        PendingIntent pending = BlinkerUtils.createStorePendingIntent(context, store, packageName);
        if (pending != null) {
            try {
                // A cancelled PendingIntent throws here; the exception is ignored, so nothing
                // opens.
                pending.send();
            } catch (PendingIntent.CanceledException ignore) {
            }
        }
    }
}
