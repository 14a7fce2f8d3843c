// Stand-in for React Native's root view (the engine is not rebuilt, not served as a jar): startReactApplication()
// checks that the bundle is there and keeps the instance manager and the module that the real view would run in it.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.io.File;

public class ReactRootView extends FrameLayout {

    private ReactInstanceManager mReactInstanceManager;
    private String mJSModuleName;

    public ReactRootView(Context context) {
        super(context);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
                                      Bundle initialProperties) {
        if (!new File(reactInstanceManager.getJSBundleFile()).isFile()) {
            throw new IllegalStateException("No JS bundle at " + reactInstanceManager.getJSBundleFile());
        }
        mReactInstanceManager = reactInstanceManager;
        mJSModuleName = moduleName;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return mReactInstanceManager;
    }

    public String getJSModuleName() {
        return mJSModuleName;
    }
}
