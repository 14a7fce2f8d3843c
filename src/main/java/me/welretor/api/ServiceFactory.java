package me.welretor.api;

import java.util.Properties;

import me.welretor.api.impl.ServiceProvider;
import me.welretor.api.impl.base.ServiceInfo;

/**
 * Creates the ServiceProvider for the server that the properties point at (keys api_v2_url, identity_url).
 */
public class ServiceFactory {

    private final ServiceInfo mServiceInfo;

    public ServiceFactory(Properties properties) {
        mServiceInfo = new ServiceInfo(properties);
    }

    public ServiceProvider create() {
        return new ServiceProvider(mServiceInfo);
    }
}
