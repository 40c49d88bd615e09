// Stand-in for the sign-in service's user records: a user's userName is its id. Only getUser works;
// the program calls nothing else.
package com.belvefen.kduck.signin;

import com.belvefen.kduck.module.service.User;
import com.belvefen.kduck.module.service.UserService;
import com.belvefen.kduck.service.Page;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * getUser returns a User for any id, never null, and reads no stored record, whereas the sign-in
 * service looks the user up; every other method throws UnsupportedOperationException instead of
 * changing or listing users.
 */
@Service
public class StandInUserService implements UserService {

    @Override
    public User getUser(String userId) {
        User user = new User();
        user.setUserId(userId);
        user.setUserName(userId);
        return user;
    }

    @Override
    public void addUser(User user) {
        throw new UnsupportedOperationException("addUser");
    }

    @Override
    public void deleteUser(String[] userIds) {
        throw new UnsupportedOperationException("deleteUser");
    }

    @Override
    public void updateUser(User user) {
        throw new UnsupportedOperationException("updateUser");
    }

    @Override
    public void updateUserAndAccount(User user, boolean isResetPhone) {
        throw new UnsupportedOperationException("updateUserAndAccount");
    }

    @Override
    public List<User> listUser(Map<String, Object> params, Page page) {
        throw new UnsupportedOperationException("listUser");
    }

    @Override
    public List<User> listUserByIds(String[] userIds) {
        throw new UnsupportedOperationException("listUserByIds");
    }

    @Override
    public boolean existUser(String userCode, String userName, String userId) {
        throw new UnsupportedOperationException("existUser");
    }

    @Override
    public void addUserAndAssignAccount(User user) {
        throw new UnsupportedOperationException("addUserAndAssignAccount");
    }
}
