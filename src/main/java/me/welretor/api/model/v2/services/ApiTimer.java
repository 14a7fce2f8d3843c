package me.welretor.api.model.v2.services;

import java.util.EnumMap;
import java.util.Map;

import me.welretor.util.DDLog;

/**
 * Remembers when the timed api calls last completed.
 */
public class ApiTimer {

    public enum TimedApi {USER_DUMP, USER_LIST}

    private static final Map<TimedApi, Long> sMarks = new EnumMap<>(TimedApi.class);

    public static synchronized void mark(TimedApi api) {
        sMarks.put(api, System.currentTimeMillis());
        DDLog.d("ApiTimer", api + " completed");
    }

    /**
     * @return the time (millis) the api last completed, 0 if never
     */
    public static synchronized long getLastMark(TimedApi api) {
        Long mark = sMarks.get(api);
        return mark == null ? 0 : mark;
    }
}
