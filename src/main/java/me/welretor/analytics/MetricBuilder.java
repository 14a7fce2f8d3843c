/*
 * Fluent builder that collects a metric's type, identifier and metadata. track stamps the
 * logged-in user id and current time, then sends the builder itself serialized by Gson. Gson
 * writes the instance fields, so their names are the JSON keys; the static Gson field is left out.
 */
package me.welretor.analytics;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;

/**
 * Builds an analytics metric (type, identifier, metadata) and sends it to the event server with track().
 */
public class MetricBuilder {

    private static final Gson sGson = new Gson();

    private String metricType;
    private String identifier;
    /**
     * LinkedHashMap keeps insertion order in the JSON; adding a key again replaces its value in
     * place.
     */
    private final Map<String, Object> metadata = new LinkedHashMap<>();
    private String userId;
    private long timestamp;

    public static MetricBuilder create() {
        return new MetricBuilder();
    }

    public static MetricBuilder create(String metricType, String identifier) {
        return new MetricBuilder().setMetricType(metricType).setIdentifier(identifier);
    }

    public MetricBuilder setMetricType(String metricType) {
        this.metricType = metricType;
        return this;
    }

    public MetricBuilder setIdentifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    public MetricBuilder addMetadata(String key, Object value) {
        metadata.put(key, value);
        return this;
    }

    /**
     * Sends the metric to the event server.
     */
    public MetricBuilder track() {
        // Null when no user is stored; Gson omits null fields by default, so the JSON then has no
        // userId.
        userId = StateManager.getUserId(WelreTorApplication.getInstance());
        timestamp = System.currentTimeMillis();
        // A builder can be tracked again; each call restamps the user and time before sending.
        ServerApi.syncMetric(sGson.toJson(this));
        return this;
    }
}
