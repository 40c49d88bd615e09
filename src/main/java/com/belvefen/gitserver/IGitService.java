/*
 * Contract for a git-hosting backend: fetching a token, reading the host, creating organisations
 * and repositories, and managing organisation and repository members passed as untyped maps.
 * Branch listing comes from IGitProjectService, and the backend also exposes the shared
 * GitProperties.
 */
package com.belvefen.gitserver;

import com.belvefen.git.properties.GitProperties;

import java.util.Map;

public interface IGitService extends IGitProjectService {

    public String getToken() throws Exception;

    public String getHost();

    public String createOrg( String displayName, String orgName) throws Exception;

    /**
     * The string returned depends on the backend; the CodeCommit implementation returns the new
     * repository's HTTP clone URL.
     */
    public String createOrgRepos(String orgPath, String repoName, String description) throws Exception ;

    public String addOrgMember(String orgName, Map user) throws Exception ;

    public String deleteOrgMember(String orgName,Map user) throws Exception;

    public String addOrgReposMember(String orgName, String repoName,Map user) throws Exception;

    public GitProperties getGitProperties();
}
