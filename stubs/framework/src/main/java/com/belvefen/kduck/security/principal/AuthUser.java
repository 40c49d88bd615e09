// Stand-in for the framework: the signed-in user of a request, with the details the program's
// UserExtInfo gave for its account.
package com.belvefen.kduck.security.principal;

import com.belvefen.kduck.service.ValueMap;

public class AuthUser {

    private final ValueMap details;

    public AuthUser(ValueMap details) {
        this.details = details == null ? new ValueMap() : details;
    }

    public String getUserId() {
        return details.getValueAsString("userId");
    }

    public Object getDetailsItem(String name) {
        return details.get(name);
    }
}
