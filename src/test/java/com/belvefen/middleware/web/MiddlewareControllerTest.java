/*
 * Checks the middleware lookup lists and the service's add, get and update through the listing
 * endpoint. Three entries are added directly through IMiddlewareService, one is then switched to
 * disabled, and the list is filtered by type and by status. A second test checks the environment
 * option list.
 */
package com.belvefen.middleware.web;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasSize;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.belvefen.PlatformTest;
import com.belvefen.middleware.service.IMiddlewareService;
import com.belvefen.middleware.service.MiddlewareBean;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class MiddlewareControllerTest extends PlatformTest {

    @Autowired
    IMiddlewareService middlewareService;

    @Test
    void middleware() throws Exception {
        // The type list gives values 1, 2 and 3 in that order, with the first labelled as the
        // database type.
        mvc.perform(get("/middleware/getMiddlewareType"))
                .andExpect(jsonPath("$.data[*].value").value(contains(1, 2, 3)))
                .andExpect(jsonPath("$.data[0].label").value("数据库"));

        // Two database entries (type 1) and one of type 2; the second database entry is then
        // disabled, so the filters below give different counts.
        String db = add("db-host", 1);
        add("redis-host", 2);
        MiddlewareBean disabled = middlewareService.getData(add("db2-host", 1));
        disabled.setStatus(IMiddlewareService.UENABLE);
        middlewareService.updateData(disabled);

        // generated key, status forced to enabled
        MiddlewareBean stored = middlewareService.getData(db);
        assertEquals("db-host", stored.getHost());
        assertEquals(IMiddlewareService.ENABLE, stored.getStatus());

        // No filter gives all 3, type 1 gives both database entries, and adding status 1 leaves
        // only the enabled db-host, with a page count of 1.
        mvc.perform(get("/middleware/list")).andExpect(jsonPath("$.data", hasSize(3)));
        mvc.perform(get("/middleware/list").param("type", "1")).andExpect(jsonPath("$.data", hasSize(2)));
        mvc.perform(get("/middleware/list").param("type", "1").param("status", "1"))
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].host").value("db-host"))
                .andExpect(jsonPath("$.page.count").value(1));
    }

    @Test
    void listEvn() throws Exception {
        // Environments come back in the order dev, test, prod, local, and the first has a label of
        // its own.
        mvc.perform(get("/projectMiddleware/listEvn"))
                .andExpect(jsonPath("$.data[*].value").value(contains("dev", "test", "prod", "local")))
                .andExpect(jsonPath("$.data[0].label").value("开发环境"));
    }

    /**
     * Sets only host and type, so the key and status come from addData.
     */
    private String add(String host, int type) throws Exception {
        MiddlewareBean bean = new MiddlewareBean();
        bean.setHost(host);
        bean.setType(type);
        return middlewareService.addData(bean);
    }
}
