// Stand-in for the framework: builds a query parameter map, e.g. ParamMap.create("a", x).set("b", y).toMap().
package com.belvefen.kduck.dao;

import java.util.HashMap;
import java.util.Map;

public final class ParamMap {

    private ParamMap() {
    }

    public static Param create(String key, Object value) {
        return new Param().set(key, value);
    }

    public static class Param {
        private final Map<String, Object> map = new HashMap<>();

        public Param set(String key, Object value) {
            map.put(key, value);
            return this;
        }

        public Map<String, Object> toMap() {
            return map;
        }
    }
}
