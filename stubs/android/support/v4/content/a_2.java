// Stand-in for the support library's ContextCompat (obfuscated as a_2): hands the permission check on to the platform.
package android.support.v4.content;

import android.content.Context;

public class a_2 {

    public static int checkSelfPermission(Context context, String permission) {
        // Needs API 23 here, unlike ContextCompat, which also runs on older releases.
        return context.checkSelfPermission(permission);
    }
}
