// Stand-in for the framework: one column of an entity (table), with the attribute name it is read
// and written under (snake_case column -> camelCase attribute).
package com.belvefen.kduck.dao.definition;

public class BeanFieldDef {

    private final String fieldName;
    private final String attrName;
    private final int jdbcType;
    private final boolean pk;

    public BeanFieldDef(String fieldName, int jdbcType, boolean pk) {
        this.fieldName = fieldName;
        this.attrName = toAttrName(fieldName);
        this.jdbcType = jdbcType;
        this.pk = pk;
    }

    static String toAttrName(String column) {
        StringBuilder name = new StringBuilder();
        boolean upper = false;
        for (char c : column.toCharArray()) {
            if (c == '_') {
                upper = name.length() > 0;
            } else {
                name.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return name.toString();
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getAttrName() {
        return attrName;
    }

    public int getJdbcType() {
        return jdbcType;
    }

    public boolean isPk() {
        return pk;
    }
}
