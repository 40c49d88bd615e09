/*
 * Holds one project member as entries in the inherited value map: member id, user name, account
 * id, Gitee login, role, and the project code that ties the member to a project. Each accessor
 * pair writes and reads one private key constant, and every getter returns a string. A ProjectBean
 * holds a list of these under its members key.
 */
package com.belvefen.project.service;

import com.belvefen.kduck.service.ValueMap;

import java.util.Map;

public class MemberBean extends ValueMap {

    /**
     * 项目成员
     */
    //成员id
    private static final String MEMBER_ID= "memberId";

    //成员名称
    private static final String USER_NAME= "userName";

    //成员账号id
    private static final String USER_ID= "userId";

    //gitee登录名
    private static final String GITEE_LOGIN= "giteeLogin";

    //角色
    private static final String ROLE = "role";

    //项目标识
    private static final String PROJECT_CODE= "projectCode";

    public MemberBean() {
    }

    /**
     * Copies the entries of another value map into this one. A null argument skips the copy and
     * leaves the bean as the no-argument constructor builds it.
     */
    public MemberBean(ValueMap beanValueMap) {
        if (beanValueMap != null)
            super.putAll(beanValueMap);
    }

    /**
     * Hands a plain map to the parent constructor, unlike the constructor above, which copies
     * entries with putAll.
     */
    public MemberBean(Map<String, Object> beanMap) {
        super(beanMap);
    }

    public void setMemberId(String memberId) {
        super.setValue(MEMBER_ID, memberId);
    }

    public String getMemberId() {
        return super.getValueAsString(MEMBER_ID);
    }

    public void setUserId(String userId) {
        super.setValue(USER_ID, userId);
    }

    public String getUserId() {
        return super.getValueAsString(USER_ID);
    }

    public void setGiteeLogin(String giteeLogin) {
        super.setValue(GITEE_LOGIN, giteeLogin);
    }

    public String getGiteeLogin() {
        return super.getValueAsString(GITEE_LOGIN);
    }

    public void setRole(String role) {
        super.setValue(ROLE, role);
    }

    public String getRole() {
        return super.getValueAsString(ROLE);
    }

    public void setProjectCode(String projectCode) {
        super.setValue(PROJECT_CODE, projectCode);
    }

    public String getProjectCode() {
        return super.getValueAsString(PROJECT_CODE);
    }

    public void setUserName(String userName) {
        super.setValue(USER_NAME, userName);
    }

    public String getUserName() {
        return super.getValueAsString(USER_NAME);
    }
}
