// Stand-in for the framework: a list of ValueMap rows.
package com.belvefen.kduck.service;

import java.util.ArrayList;
import java.util.List;

public class ValueMapList extends ArrayList<ValueMap> {

    /**
     * The values of one key, row by row.
     */
    public List<Object> getValueList(String key) {
        List<Object> values = new ArrayList<>(size());
        for (ValueMap row : this) {
            values.add(row.get(key));
        }
        return values;
    }
}
