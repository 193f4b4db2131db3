// Stand-in for the support library's NavUtils under the shrunk name the app's code uses; hands on to android.support.v4.app.NavUtils.
package android.support.v4.a;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.NavUtils;

public class ac {

    public static Intent a(Activity activity) {
        return NavUtils.getParentActivityIntent(activity);
    }

    public static boolean a(Activity activity, Intent upIntent) {
        return NavUtils.shouldUpRecreateTask(activity, upIntent);
    }

    public static void b(Activity activity, Intent upIntent) {
        NavUtils.navigateUpTo(activity, upIntent);
    }
}
