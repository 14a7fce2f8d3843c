package me.welretor.api.impl.base;

import java.util.Properties;

/**
 * Where the event server is: the roots of its v2 API and of its Identity Service, read from the properties
 * (res/raw/server.properties) keys api_v2_url and identity_url; a Java system property welretor.&lt;key&gt;
 * overrides each key.
 */
public class ServiceInfo {

    public static final String API_V2_URL = "api_v2_url";
    public static final String IDENTITY_URL = "identity_url";

    private final String mApiV2Url;
    private final String mIdentityUrl;

    public ServiceInfo(Properties properties) {
        mApiV2Url = withSlash(read(properties, API_V2_URL));
        mIdentityUrl = withSlash(read(properties, IDENTITY_URL));
    }

    private static String read(Properties properties, String key) {
        return System.getProperty("welretor." + key, properties.getProperty(key));
    }

    private static String withSlash(String url) {
        return url == null || url.endsWith("/") ? url : url + "/";
    }

    public String getApiV2Url() {
        return mApiV2Url;
    }

    public String getIdentityUrl() {
        return mIdentityUrl;
    }
}
