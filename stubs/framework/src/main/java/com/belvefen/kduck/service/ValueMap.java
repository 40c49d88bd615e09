// Stand-in for the framework: a HashMap with typed reads that convert what the database or a
// request gives (numbers of any width, strings, booleans, repeated request parameters).
package com.belvefen.kduck.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValueMap extends HashMap<String, Object> {

    public ValueMap() {
    }

    public ValueMap(Map<String, Object> map) {
        if (map != null) {
            super.putAll(map);
        }
    }

    public void setValue(String key, Object value) {
        put(key, value);
    }

    public String getValueAsString(String key) {
        Object value = get(key);
        if (value == null || value instanceof String) {
            return (String) value;
        }
        if (value instanceof String[]) {
            return String.join(",", (String[]) value);
        }
        return value.toString();
    }

    public Integer getValueAsInteger(String key) {
        Long value = getValueAsLong(key);
        return value == null ? null : value.intValue();
    }

    public int getValueAsInt(String key) {
        Integer value = getValueAsInteger(key);
        return value == null ? 0 : value;
    }

    public Long getValueAsLong(String key) {
        Object value = get(key);
        if (value instanceof String[]) {
            value = ((String[]) value).length == 0 ? null : ((String[]) value)[0];
        }
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : new BigDecimal(text).longValue();
    }

    public Date getValueAsDate(String key) {
        return (Date) get(key);
    }

    /**
     * The stored list itself (so changes reach this map), a list of the stored array or single
     * value, or an empty list when the key is missing.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getValueAsList(String key) {
        Object value = get(key);
        if (value == null) {
            return new ArrayList<>();
        }
        if (value instanceof List) {
            return (List<T>) value;
        }
        if (value instanceof Object[]) {
            return new ArrayList<>(Arrays.asList((T[]) value));
        }
        return new ArrayList<>(Collections.singletonList((T) value));
    }

    public ValueMap getValueAsValueMap(String key) {
        return (ValueMap) get(key);
    }
}
