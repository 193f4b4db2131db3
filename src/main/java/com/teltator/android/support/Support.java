package com.teltator.android.support;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Support {

    /**
     * Opens the app's page in the given store, "android" or "amazon". Another store opens nothing.
     */
    public static void openMarketAppPage(Context context, String store, String packageName) {
        Intent intent;
        if ("android".equals(store)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        } else if ("amazon".equals(store)) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + packageName));
        } else {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignore) {
            // no store app installed
        }
    }
}
