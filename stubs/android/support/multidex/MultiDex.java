// Stand-in for the support-library MultiDex: API 21 and later load every dex natively, so there is nothing to install.
package android.support.multidex;

import android.content.Context;

public class MultiDex {
    public static void install(Context context) {
    }
}
