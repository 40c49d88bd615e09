// Stand-in for the sign-in service: a request names its user with HTTP Basic. The user name is taken
// as the account name (no password check) and the user's details are what the program's
// UserExtInfo bean returns for it; they are held in AuthUserHolder while the request runs.
package com.belvefen.kduck.security;

import com.belvefen.kduck.security.principal.AuthUser;
import com.belvefen.kduck.security.principal.AuthUserHolder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

@Component
public class BasicSignInFilter extends OncePerRequestFilter {

    private static final String BASIC = "basic ";

    private final UserExtInfo userExtInfo;

    public BasicSignInFilter(UserExtInfo userExtInfo) {
        this.userExtInfo = userExtInfo;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        String header = request.getHeader(HttpHeaders.AUTHORIZATION);
        String accountName = null;
        if (header != null && header.regionMatches(true, 0, BASIC, 0, BASIC.length())) {
            try {
                String credentials = new String(Base64.getDecoder().decode(header.substring(BASIC.length()).trim()), StandardCharsets.UTF_8);
                int colon = credentials.indexOf(':');
                accountName = colon < 0 ? credentials : credentials.substring(0, colon);
            } catch (IllegalArgumentException e) {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Malformed Basic credentials");
                return;
            }
        }
        if (accountName == null || accountName.isEmpty()) {
            chain.doFilter(request, response);
            return;
        }
        AuthUserHolder.setAuthUser(new AuthUser(userExtInfo.getUserExtInfo(accountName)));
        try {
            chain.doFilter(request, response);
        } finally {
            AuthUserHolder.setAuthUser(null);
        }
    }
}
