// Stand-in for the framework: a query class (a Spring bean) builds its query from the parameters.
package com.belvefen.kduck.dao.query;

import com.belvefen.kduck.dao.definition.BeanDefDepository;

import java.util.Map;

public interface QueryCreator {
    QuerySupport createQuery(Map<String, Object> paramMap, BeanDefDepository beanDefDepository);
}
