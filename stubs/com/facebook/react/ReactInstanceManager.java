// Stand-in for React Native's ReactInstanceManager (the engine is not rebuilt, not served as a jar): it holds the JS
// bundle file and the native modules that the bundle's code calls; it runs no JavaScript.
package com.facebook.react;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {

    private final String mJSBundleFile;
    private final List<Object> mNativeModules;

    private ReactInstanceManager(Builder builder) {
        mJSBundleFile = builder.mJSBundleFile;
        mNativeModules = new ArrayList<>(builder.mNativeModules);
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getJSBundleFile() {
        return mJSBundleFile;
    }

    /** The native module of the given type, as the bundle's code reaches it, or null. */
    public <T> T getNativeModule(Class<T> type) {
        for (Object module : mNativeModules) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        return null;
    }

    public static class Builder {
        private String mJSBundleFile;
        private final List<Object> mNativeModules = new ArrayList<>();

        public Builder setJSBundleFile(String jsBundleFile) {
            mJSBundleFile = jsBundleFile;
            return this;
        }

        public Builder addNativeModule(Object module) {
            mNativeModules.add(module);
            return this;
        }

        public ReactInstanceManager build() {
            return new ReactInstanceManager(this);
        }
    }
}
