/*
 * Proxied remote interface, registered as accountCredentialService, for fetching an Account by
 * username.
 */
package com.telrifen.ms.authentication.baseaccount.service;

import com.belvefen.kduck.remote.annotation.ProxyService;

@ProxyService(serviceName = "accountCredentialService")
public interface AccountCredentialService {

    Account getAccountByName(String username);
}
