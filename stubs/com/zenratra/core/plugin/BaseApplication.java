// Stand-in for the maker's SDK core: keeps the application.
package com.zenratra.core.plugin;

import android.app.Application;

public class BaseApplication {
    static Application application;

    public static void init(Application app) {
        application = app;
    }
}
