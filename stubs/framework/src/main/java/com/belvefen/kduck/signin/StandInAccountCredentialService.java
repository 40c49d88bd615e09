// Stand-in for the sign-in service's account lookup: an account's user id is its name.
package com.belvefen.kduck.signin;

import com.telrifen.ms.authentication.baseaccount.service.Account;
import com.telrifen.ms.authentication.baseaccount.service.AccountCredentialService;

import org.springframework.stereotype.Service;

@Service
public class StandInAccountCredentialService implements AccountCredentialService {

    @Override
    public Account getAccountByName(String username) {
        Account account = new Account();
        account.setUserId(username);
        return account;
    }
}
