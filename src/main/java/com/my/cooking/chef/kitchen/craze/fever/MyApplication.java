/*
 * Application class that wires up the app's SDKs at startup. Its onCreate first runs the SafeDK
 * hook, then a static wrapper that calls the superclass onCreate and starts Adjust,
 * BaseApplication and the YF auth, storage and data agents, in that order. The YF log switches
 * follow BuildConfig.DEBUG. attachBaseContext installs MultiDex right after the base context is
 * attached.
 */
package com.my.cooking.chef.kitchen.craze.fever;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.zenratra.auth.YFAuthAgent;
import com.zenratra.core.plugin.BaseApplication;
import com.zenratra.sdk.dataacqu.YFDataAgent;
import com.zenratra.sdk.dataacqu.listener.AcquInitCallBack;
import com.zenratra.storage.YFStorageAgent;
import com.zenratra.utils.DLog;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import m.i.n.ks;

public class MyApplication extends ks {

    public MyApplication() {
        super(0);
    }

    /**
     * onCreate calls this static wrapper, so the app's own setup runs only after
     * DexBridge.appClassOnCreateBefore.
     */
    public static void safedk_MyApplication_onCreate(MyApplication application) {
        // A static method cannot call super directly, so the superclass onCreate is reached
        // through the private super$onCreate bridge. It runs before any SDK starts.
        application.super$onCreate();

        AdjustConfig config = new AdjustConfig(application, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION);
        Adjust.initSdk(config);

        BaseApplication.init(application);

        //初始化数据采集模块
        DLog.setDebug(BuildConfig.DEBUG); //设置日志开关  true为打开  false为关闭
        YFAuthAgent.setInLand(false);
        YFAuthAgent.onApploctionCreated(application);
        YFStorageAgent.onApplicationCreated(application);
        YFDataAgent.setLogSwitch(BuildConfig.DEBUG);
        // Both callbacks are empty, so neither a successful nor a failed init changes anything
        // here.
        YFDataAgent.init(application, new AcquInitCallBack() {
            @Override
            public void onInitSuccess() {
            }
            @Override
            public void onInitFailed(String s) {
            }
        });
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/my/cooking/chef/kitchen/craze/fever/MyApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        safedk_MyApplication_onCreate(this);
    }

    private void super$onCreate() {
        super.onCreate();
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install needs the base context, so it comes after super.attachBaseContext.
        MultiDex.install(this);
        //为方便适配，先添加一层适配
        android.support.multidex.MultiDex.install(this);
    }
}
