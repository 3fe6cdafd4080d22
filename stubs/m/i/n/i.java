// Stand-in for the packer's activity hook: nothing to prepare here.
package m.i.n;

import android.app.Activity;

public class i {
    public static void onCreate(Activity activity) {
    }
}
