// Stand-in for the sign-in service: an account, known here by the user id it belongs to.
package com.telrifen.ms.authentication.baseaccount.service;

public class Account {

    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
