// Stand-in for the framework: picks fields of an entity, or selected fields of a query, by attribute name.
package com.belvefen.kduck.utils;

import com.belvefen.kduck.dao.definition.BeanFieldDef;
import com.belvefen.kduck.dao.sqlbuilder.AliasField;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public final class BeanDefUtils {

    private BeanDefUtils() {
    }

    public static List<BeanFieldDef> includeField(List<BeanFieldDef> fields, String... attrNames) {
        List<String> names = Arrays.asList(attrNames);
        return fields.stream().filter(f -> names.contains(f.getAttrName())).collect(Collectors.toList());
    }

    public static List<BeanFieldDef> excludeField(List<BeanFieldDef> fields, String... attrNames) {
        List<String> names = Arrays.asList(attrNames);
        return fields.stream().filter(f -> !names.contains(f.getAttrName())).collect(Collectors.toList());
    }

    public static List<AliasField> includeAliasField(List<AliasField> fields, String... aliasNames) {
        List<String> names = Arrays.asList(aliasNames);
        return fields.stream().filter(f -> names.contains(f.getAlias())).collect(Collectors.toList());
    }
}
