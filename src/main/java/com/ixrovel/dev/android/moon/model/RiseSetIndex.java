package com.ixrovel.dev.android.moon.model;

import com.ixrovel.dev.android.moon.astronomy.EventBody;

import java.util.HashMap;
import java.util.Map;

/**
 * Структура данных для хранения связанных по времени сущностей восхода и захода.
 */
public class RiseSetIndex {
    /**
     * Holds one rise/set pair per body; setRiseSet returns the pair it replaced, or null.
     */
    private Map<EventBody, RiseSet> riseSets = new HashMap<>();

    public RiseSet setRiseSet(EventBody body, RiseSet riseSet) {
        return riseSets.put(body, riseSet);
    }



    public RiseSet getRiseSet(EventBody body) {
        return riseSets.get(body);
    }
}
