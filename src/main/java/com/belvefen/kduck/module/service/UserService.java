/*
 * Declares user and account operations: adding, batch deleting, updating, fetching, paged listing,
 * existence checks and creating a user together with an assigned account and roles. It also holds
 * two table-name constants, k_user and account.
 */
package com.belvefen.kduck.module.service;

import com.belvefen.kduck.remote.annotation.ProxyService;
import com.belvefen.kduck.service.Page;

import java.util.List;
import java.util.Map;

@ProxyService(serviceName = "userService")
public interface UserService {
    public final static String TABLE_USER = "k_user";
    
    public final static String TABLE_ACCOUNT = "account";
    
    
    public void addUser(User user);
    
    public void deleteUser(String[] userIds);
    
    public void updateUser(User user);
    
    /**
     * 同时更新用户和账户
     * @param user 
     * @param isResetPhone 是否初始化密码
     */
    public void updateUserAndAccount(User user, boolean isResetPhone);
    
    public User getUser(String userId);
    
    public List<User> listUser(Map<String, Object> params, Page page);
    
    /**
     * Fetches several users in one call from an id array, the same input shape deleteUser takes.
     */
    public List<User> listUserByIds(String[] userIds);
    
    public boolean existUser(String userCode, String userName, String userId);
    
    /**
     * 添加用户的同时给用户分配账户及用户、账户的角色
     * @param user 用户及分配的账户信息
     */
    public void addUserAndAssignAccount(User user);
    
}
