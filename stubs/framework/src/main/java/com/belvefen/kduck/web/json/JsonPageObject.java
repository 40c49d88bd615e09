// Stand-in for the framework: a list answer that also carries its page (currentPage, pageSize, count).
package com.belvefen.kduck.web.json;

import com.belvefen.kduck.service.Page;

public class JsonPageObject extends JsonObject {

    private final Page page;

    public JsonPageObject(Page page, Object data) {
        super(data);
        this.page = page;
    }

    public Page getPage() {
        return page;
    }
}
