package com.belvefen.route.service;

import com.belvefen.kduck.module.service.User;
import com.belvefen.kduck.remote.annotation.ProxyService;
import com.belvefen.kduck.service.Page;

import java.util.List;
import java.util.Map;

/**
 * Only the contract is declared here; the ProxyService annotation gives it the name "userService".
 */
@ProxyService(serviceName = "userService")
public interface UserService {

	/**
	 * Interface constants are implicitly public static final.
	 */
	static final String TABLE_USER = "k_user";

	static final String TABLE_ACCOUNT = "account";

	/**
	 * 添加用户
	 * 
	 * @param user
	 *            用户对象
	 */
	public void addUser(User user);

	/**
	 * 删除用户
	 * 
	 * @param userIds
	 *            用户对象IDS数组
	 */
	public void deleteUser(String[] userIds);

	/**
	 * 编辑用户
	 * 
	 * @param user
	 *            用户对象
	 */
	public void updateUser(User user);

	/**
	 * Takes a user and a flag for whether the account is updated as well.
	 */
	public void updateUserAndAccount(User user, boolean isNeedUpdateAccount);

	/**
	 * 获取用户
	 * 
	 * @param userId
	 *            用户ID
	 * @return User 用户对象
	 */
	public User getUser(String userId);

	/**
	 * 查询用户
	 *
	 * @param paramsMap
	 *            查询参数
	 * @param page 分页信息
	 * @return 返回查询结果
	 */
	public List<User> listUser(Map<String, Object> paramsMap, Page page);

	/**
	 * 查询用户
	 *
	 * @param userIds
	 *            查询用户ID集合
	 * @return 返回查询结果
	 */
	public List<User> listUserByIds(String[] userIds);

	/**
	 * 检查对应字段是否存在， User对象中定义了各个字段
	 * 
	 * @param field
	 *            字段名
	 * @param value
	 *            字段值
	 * @param excludeValue
	 *            排除值
	 * @return 返回查询结果
	 */
	public boolean existUser(String field, String value, String excludeValue);

	/**
	 * 添加用户
	 *
	 * @param user 用户对象
	 */
	public void addUserAndAssignAccount(User user);
}
