// Stand-in for the framework: the signed-in user of the current request (null without one).
package com.belvefen.kduck.security.principal;

public final class AuthUserHolder {

    private static final ThreadLocal<AuthUser> AUTH_USER = new ThreadLocal<>();

    private AuthUserHolder() {
    }

    public static AuthUser getAuthUser() {
        return AUTH_USER.get();
    }

    public static void setAuthUser(AuthUser authUser) {
        if (authUser == null) {
            AUTH_USER.remove();
        } else {
            AUTH_USER.set(authUser);
        }
    }
}
