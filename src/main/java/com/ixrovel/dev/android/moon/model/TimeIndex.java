package com.ixrovel.dev.android.moon.model;

import com.ixrovel.dev.android.moon.astronomy.MoonPhase;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Структура данных для хранения связанных по времени сущностей.
 */
public class TimeIndex {
    /**
     * Holds one time per phase; setTime returns the time it replaced, or null.
     */
    private Map<MoonPhase, Calendar> timesByPosition = new HashMap<>();

    public Calendar setTime(MoonPhase position, Calendar time) {
        return timesByPosition.put(position, time);
    }

    /**
     * Найти ближайшую следующую позицию относительно данной даты.
     * @param now дата относительно позиции которой нужно искать
     * @return найденная позиция
     */
    public MoonPhase findNextPosition(Calendar now) {
        Calendar earliest = null;
        MoonPhase position = null;

        for(Map.Entry<MoonPhase, Calendar> entry : timesByPosition.entrySet()) {
            Calendar value = entry.getValue();

            // если дата находится в будущем относительно текущей
            if(value.getTimeInMillis() > now.getTimeInMillis()) {
                if(earliest == null) {
                    earliest = value;
                    position = entry.getKey();
                } else {
                    if(earliest.getTimeInMillis() > value.getTimeInMillis()) {
                        earliest = value;
                        position = entry.getKey();
                    }
                }
            }
        }

        return position;
    }

    public Calendar getTime(MoonPhase position) {
        return timesByPosition.get(position);
    }
}
