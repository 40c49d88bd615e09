/*
 * Supplies extra user information for an account name. It looks the account up through the
 * credential service, takes the user id from that account and returns the user record that the
 * user service fetches for that id.
 */
package com.belvefen.filterext;

import com.belvefen.kduck.module.service.UserService;
import com.belvefen.kduck.security.UserExtInfo;
import com.belvefen.kduck.service.ValueMap;
import com.telrifen.ms.authentication.baseaccount.service.Account;
import com.telrifen.ms.authentication.baseaccount.service.AccountCredentialService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UserServiceExt implements UserExtInfo {

	@Autowired
	UserService userService;

	@Autowired
	AccountCredentialService accountCredentialService;

	@Override
	public ValueMap getUserExtInfo(String accountName) {

		// 查询用户档案
		Account accountByName = accountCredentialService.getAccountByName(accountName);

		// The account name is only a key for finding the user id; the returned ValueMap comes
		// entirely from the user service.
		return userService.getUser(accountByName.getUserId());
	}

}
