/*
 * Implements the middleware service by delegating every operation to DefaultService against the
 * CP_Middleware entity code. All five methods therefore read and write the same definition that
 * MiddlewareQuery selects from. Lookups wrap their results as MiddlewareBean through its
 * constructor reference.
 */
package com.belvefen.middleware.service.impl;

import com.belvefen.kduck.dao.query.QuerySupport;
import com.belvefen.kduck.service.DefaultService;
import com.belvefen.kduck.service.Page;
import com.belvefen.kduck.service.ValueMap;
import com.belvefen.middleware.query.MiddlewareQuery;
import com.belvefen.middleware.service.IMiddlewareService;
import com.belvefen.middleware.service.MiddlewareBean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class MiddlewareServiceImpl extends DefaultService implements IMiddlewareService {
    @Override
    public String addData(ValueMap valueMap) throws Exception {
        // Status is forced to ENABLE (1) before the insert, so a new record starts enabled
        // whatever the caller sent; updateData leaves status as given.
        valueMap.setValue(MiddlewareBean.STATUS, IMiddlewareService.ENABLE);
        Serializable id = super.add(IMiddlewareService.CODE_DEMO, valueMap);
        // The generated key is returned in its string form; for example, an id of 42 becomes "42".
        return id.toString();
    }

    @Override
    public void deleteData(String[] ids) {
        super.delete(IMiddlewareService.CODE_DEMO,ids);
    }

    @Override
    public void updateData(ValueMap valueMap) throws Exception {
        super.update(IMiddlewareService.CODE_DEMO,valueMap);
    }

    @Override
    public MiddlewareBean getData(String id) {
        return super.getForBean(IMiddlewareService.CODE_DEMO,id,MiddlewareBean::new);
    }

    @Override
    public List<MiddlewareBean> listData(Page page, Map paramMap) {
        // Passing the class lets DefaultService obtain the MiddlewareQuery component, which builds
        // its type/status filter from paramMap; page is passed straight through to the listing.
        QuerySupport query = super.getQuery(MiddlewareQuery.class, paramMap);
        return super.listForBean(query,page,MiddlewareBean::new);
    }
}
