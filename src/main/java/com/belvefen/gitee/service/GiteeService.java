/*
 * Declares the Gitee operations available to callers: getting or refreshing an access token,
 * creating an organisation and its repositories, adding and removing organisation and repository
 * members, and adding a repository webhook. Each method returns a String and may throw any
 * Exception, and @ProxyService registers the interface under the name giteeService.
 */
package com.belvefen.gitee.service;

import com.belvefen.kduck.remote.annotation.ProxyService;

import java.util.List;
import java.util.Map;

/**
 * gitee接口
 */
@ProxyService(serviceName = "giteeService")
public interface GiteeService {

    String getToken() throws Exception;

    String refreshToken() throws Exception;

    String createOrg(String orgName, String orgPath) throws Exception;

    /**
     * 批量添加成员
     *
     * @param orgPath
     * @param members List<Map{"giteeLogin":""}>
     */
    String addOrgMembers(String orgPath, List<Map> members) throws Exception;

    /**
     * The member map is read by its giteeLogin key, the same shape as each entry passed to
     * addOrgMembers.
     */
    String addOrgMember(String orgPath, Map member) throws Exception;

    String deleteOrgMember(String orgPath, Map member) throws Exception;

    String createOrgRepos(String orgPath, String repoName) throws Exception;

    String addOrgReposMember(String orgPath, String repoName, Map member) throws Exception;

    String deleteOrgReposMember() throws Exception;

    String createWebHook(String orgPath,String repoName)throws Exception;


}
