// Stand-in for the packer's application base class: a plain Application.
package m.i.n;

import android.app.Application;

public class ks extends Application {
    public ks(int flags) {
    }
}
