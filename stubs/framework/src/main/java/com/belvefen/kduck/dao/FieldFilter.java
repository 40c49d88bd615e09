// Stand-in for the framework: narrows the selected fields of a built query before it runs.
package com.belvefen.kduck.dao;

import com.belvefen.kduck.dao.sqlbuilder.AliasField;

import java.util.List;

@FunctionalInterface
public interface FieldFilter {
    List<AliasField> filter(List<AliasField> fields);
}
