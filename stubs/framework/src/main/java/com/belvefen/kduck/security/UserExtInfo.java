// Stand-in for the framework: the program's hook that gives the details of a signed-in account.
package com.belvefen.kduck.security;

import com.belvefen.kduck.service.ValueMap;

public interface UserExtInfo {
    ValueMap getUserExtInfo(String accountName);
}
