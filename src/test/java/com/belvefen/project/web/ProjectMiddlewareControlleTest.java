/*
 * Checks saving and listing of a project's middleware, and how /artifact/addMsBoot depends on it.
 * Middleware is seeded in CP_Middleware by SQL, linked to project pmw in per-type batches through
 * addMiddlewares, and read back through /projectMiddleware/list. addMsBoot is called before and
 * after the links exist, so its first failure names the missing configuration and its second the
 * unknown template.
 */
package com.belvefen.project.web;

import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.belvefen.PlatformTest;

import javax.servlet.ServletException;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class ProjectMiddlewareControlleTest extends PlatformTest {

    @Test
    void addThenListAndTheMsBootCheck() throws Exception {
        // the middleware: two MySQL (one disabled), one Redis
        jdbc.update("INSERT INTO CP_Middleware (middleware_id, host, port, type, status) VALUES"
                + " ('mysql1', 'db1', '3306', 1, 1), ('mysql2', 'db2', '3306', 1, 2), ('redis1', 'rd1', '6379', 2, 1)");
        // Runs before any middleware is linked to pmw, and no project row for pmw is ever created.
        mvc.perform(post("/artifact/addMsBoot").param("projectCode", "pmw").param("templateName", "x"))
                .andExpect(jsonPath("$.code").value(-1))
                .andExpect(jsonPath("$.message").value("未配置项目基础服务信息，请先到「项目列表」中「配置基础服务信息」再创建项目。"));

        // Type 2 is posted first; the later type-1 posts must leave it in place, since the
        // unfiltered list still returns rd1.
        addMiddlewares(2, "{\"middlewareId\":\"redis1\",\"username\":\"r\",\"password\":\"p\",\"useRange\":\"dev\"}");
        addMiddlewares(1, "{\"middlewareId\":\"mysql1\",\"username\":\"old\",\"password\":\"p\",\"useRange\":\"dev\"}");
        // a second post of type 1 replaces the project's type-1 rows; a row without middlewareId is skipped
        addMiddlewares(1, "{\"middlewareId\":\"mysql1\",\"username\":\"u1\",\"password\":\"p\",\"useRange\":\"dev,prod\"},"
                + "{\"middlewareId\":\"mysql2\",\"username\":\"u2\",\"password\":\"p\",\"useRange\":\"dev\"},{\"username\":\"none\"}");
        // a row the database refuses (password too long): the failure reaches the caller and the rows stay
        assertThrows(ServletException.class, () -> addMiddlewares(1,
                "{\"middlewareId\":\"mysql1\",\"username\":\"u3\",\"password\":\"" + "p".repeat(300) + "\",\"useRange\":\"dev\"}"));

        // enabled middleware only, with its host
        mvc.perform(get("/projectMiddleware/list").param("projectCode", "pmw").param("type", "1"))
                .andExpect(jsonPath("$.data.length()").value(1))
                .andExpect(jsonPath("$.data[0].host").value("db1"))
                .andExpect(jsonPath("$.data[0].username").value("u1"))
                .andExpect(jsonPath("$.data[0].useRange").value("dev,prod"));
        // Without a type filter both types come back; mysql2 is still left out because its status
        // is 2.
        mvc.perform(get("/projectMiddleware/list").param("projectCode", "pmw"))
                .andExpect(jsonPath("$.data[*].host", containsInAnyOrder("db1", "rd1")));

        // now configured: the template name is looked at
        mvc.perform(post("/artifact/addMsBoot").param("projectCode", "pmw").param("templateName", "x"))
                .andExpect(jsonPath("$.message").value("未找到：x 的模板处理类"));
    }

    /**
     * Wraps the rows in a projectMiddlewares array for project pmw and expects JSON code 0 from
     * every post.
     */
    private void addMiddlewares(int type, String rows) throws Exception {
        mvc.perform(post("/projectMiddleware/addProjectMiddlewares").param("projectCode", "pmw").param("type", String.valueOf(type))
                        .contentType(MediaType.APPLICATION_JSON).content("{\"projectMiddlewares\":[" + rows + "]}"))
                .andExpect(jsonPath("$.code").value(0));
    }
}
