// Stand-in for the framework: a user record of the sign-in service, a ValueMap with userId and userName.
package com.belvefen.kduck.module.service;

import com.belvefen.kduck.service.ValueMap;

public class User extends ValueMap {

    private static final String USER_ID = "userId";
    private static final String USER_NAME = "userName";

    public void setUserId(String userId) {
        setValue(USER_ID, userId);
    }

    public void setUserName(String userName) {
        setValue(USER_NAME, userName);
    }
}
