// Stand-in for the framework: one selected column of a built query: its SQL expression and the
// name it comes back under.
package com.belvefen.kduck.dao.sqlbuilder;

import com.belvefen.kduck.dao.definition.BeanFieldDef;

public class AliasField {

    private final String expression;
    private final String alias;
    private final BeanFieldDef fieldDef;

    public AliasField(String expression, String alias, BeanFieldDef fieldDef) {
        this.expression = expression;
        this.alias = alias;
        this.fieldDef = fieldDef;
    }

    public String getExpression() {
        return expression;
    }

    public String getAlias() {
        return alias;
    }

    public BeanFieldDef getFieldDef() {
        return fieldDef;
    }
}
