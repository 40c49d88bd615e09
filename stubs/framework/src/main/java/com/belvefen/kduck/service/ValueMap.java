// Stand-in for the framework: a HashMap with typed reads that convert what the database or a
// request gives (numbers of any width, strings, booleans, timestamps).
package com.belvefen.kduck.service;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValueMap extends HashMap<String, Object> {

    private static final String[] DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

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
        if (value instanceof Date || value instanceof LocalDateTime) {
            return new SimpleDateFormat(DATE_PATTERNS[0]).format(getValueAsDate(key));
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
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
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : new BigDecimal(text).longValue();
    }

    public Date getValueAsDate(String key) {
        Object value = get(key);
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof LocalDateTime) {
            return java.sql.Timestamp.valueOf((LocalDateTime) value);
        }
        if (value instanceof LocalDate) {
            return java.sql.Date.valueOf((LocalDate) value);
        }
        if (value instanceof OffsetDateTime) {
            return Date.from(((OffsetDateTime) value).toInstant());
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        if (text.matches("\\d{9,}")) {
            return new Date(Long.parseLong(text));
        }
        try {
            return Date.from(OffsetDateTime.parse(text).toInstant());
        } catch (RuntimeException ignored) {
            // not an ISO date with an offset: try the plain patterns
        }
        for (String pattern : DATE_PATTERNS) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                format.setLenient(false);
                return format.parse(text);
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        throw new IllegalArgumentException("Not a date: " + key + "=" + text);
    }

    /**
     * The stored list itself (so changes reach this map), a list of the stored collection or
     * array, or an empty list when the key is missing.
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
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<T>) value);
        }
        if (value instanceof Object[]) {
            return new ArrayList<>(Arrays.asList((T[]) value));
        }
        return new ArrayList<>(Collections.singletonList((T) value));
    }

    @SuppressWarnings("unchecked")
    public ValueMap getValueAsValueMap(String key) {
        Object value = get(key);
        if (value == null || value instanceof ValueMap) {
            return (ValueMap) value;
        }
        if (value instanceof Map) {
            return new ValueMap((Map<String, Object>) value);
        }
        throw new IllegalArgumentException("Not a map: " + key);
    }
}
