// Stand-in for the framework: an entity is the table of that exact name, with its fields as the
// database metadata lists them.
package com.belvefen.kduck.dao.definition;

import java.util.Collections;
import java.util.List;

public class BeanEntityDef {

    private final String tableName;
    private final List<BeanFieldDef> fieldList;

    public BeanEntityDef(String tableName, List<BeanFieldDef> fieldList) {
        this.tableName = tableName;
        this.fieldList = Collections.unmodifiableList(fieldList);
    }

    public String getTableName() {
        return tableName;
    }

    public List<BeanFieldDef> getFieldList() {
        return fieldList;
    }

    public BeanFieldDef getPkField() {
        for (BeanFieldDef field : fieldList) {
            if (field.isPk()) {
                return field;
            }
        }
        throw new IllegalStateException("Table " + tableName + " has no primary key");
    }

    public BeanFieldDef getFieldDef(String attrName) {
        for (BeanFieldDef field : fieldList) {
            if (field.getAttrName().equals(attrName)) {
                return field;
            }
        }
        return null;
    }
}
