// Stand-in for androidx MultiDex: API 21 and later load every dex natively, so there is nothing to install.
package androidx.multidex;

import android.content.Context;

public class MultiDex {
    public static void install(Context context) {
    }
}
