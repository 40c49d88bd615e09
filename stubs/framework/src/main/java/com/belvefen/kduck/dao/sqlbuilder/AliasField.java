// Stand-in for the framework: one selected column of a built query: its SQL expression and the
// name it comes back under.
package com.belvefen.kduck.dao.sqlbuilder;

public class AliasField {

    private final String expression;
    private final String alias;

    public AliasField(String expression, String alias) {
        this.expression = expression;
        this.alias = alias;
    }

    public String getExpression() {
        return expression;
    }

    public String getAlias() {
        return alias;
    }
}
