/*
 * Calls a Gogs server's REST API to create organizations, repositories and a writer team, find
 * that team, add collaborators and list branches. Each remote call takes the shared client and a
 * request from the imported gitee HttpUtils, then adds the token header through setToken. It aims
 * the request at getHost() plus an /api/v1 path and runs it through the gogs HttpUtils. A result
 * with code 0 is read for the return value; any other code raises GitServiceException with the
 * parsed message.
 */
package com.belvefen.gitserver.gogs.service.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.belvefen.gitserver.AbstractGitService;
import com.belvefen.gitserver.GitServiceException;
import com.belvefen.gitserver.gitee.HttpUtils;
import com.belvefen.gitserver.gogs.service.Collaborators;
import com.belvefen.gitserver.gogs.service.GogsService;
import com.belvefen.gitserver.gogs.service.Organization;
import com.belvefen.gitserver.gogs.service.Repository;
import com.belvefen.gitserver.gogs.service.Team;
import com.belvefen.kduck.web.json.JsonObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.springframework.util.StringUtils;

public class GogsServiceImpl extends AbstractGitService implements GogsService {

    private final Log log = LogFactory.getLog(getClass());

    /**
     * Called through setToken once for each request, so this log line appears on every remote
     * call.
     */
    @Override
    public String getToken() throws Exception {
         log.info("初始化Gogs的token");
        return getGitProperties().getGogs().getToken();
    }

    @Override
    public String getHost() {
        return getGitProperties().getGogs().getHost();
    }

    /**
     * Sends the token in the "token <value>" form of the Authorization header.
     */
    private void setToken(HttpRequestBase http) throws Exception{
        http.addHeader("Authorization", "token "+ getToken());
    }

    @Override
    public String createOrg(String orgName,String orgPath) throws Exception {
        CloseableHttpClient client = HttpUtils.initClient();
        HttpPost httpPost = HttpUtils.httpPost();
        httpPost.setURI(URI.create(getHost()+ "/api/v1/user/orgs"));
        setToken(httpPost);
        Organization organization = new Organization(orgPath, orgName);
        ObjectMapper mapper = new ObjectMapper();
        JsonObject jsonObject = com.belvefen.gitserver.gogs.HttpUtils.execPostHttp(client, httpPost, mapper.writeValueAsString(organization));
        if(JsonObject.SUCCESS.getCode()==jsonObject.getCode()){
            Map data = (Map)jsonObject.getData();
            return getHost()+ "/"+data.get("username");
        }

        throw new GitServiceException(jsonObject.getMessage());
    }

    @Override
    public String createOrgRepos(String orgPath, String repoName,String description) throws Exception {
        CloseableHttpClient client = HttpUtils.initClient();
        HttpPost httpPost = HttpUtils.httpPost();
        setToken(httpPost);
        httpPost.setURI(URI.create(getHost()+ "/api/v1/org/"+orgPath+"/repos"));
        Repository repository = new Repository(repoName,description,true);
        ObjectMapper mapper = new ObjectMapper();
        JsonObject jsonObject = com.belvefen.gitserver.gogs.HttpUtils.execPostHttp(client, httpPost,mapper.writeValueAsString(repository));
        if(JsonObject.SUCCESS.getCode()==jsonObject.getCode()){
            return getHost()+"/"+orgPath+"/"+repoName;
        }

        throw new GitServiceException(jsonObject.getMessage());
    }


    /**
     * Uses the admin endpoint to add a team named "writer" with write permission, which is the
     * name getWriterTeam searches for. It returns the numeric id as a string, e.g. 7 gives "7", or
     * null when the response has no id.
     */
    public String createTeam(String orgPath) throws Exception {
        CloseableHttpClient client = HttpUtils.initClient();
        HttpPost httpPost = HttpUtils.httpPost();
        setToken(httpPost);
        httpPost.setURI(URI.create(getHost()+ "/api/v1/admin/orgs/"+orgPath+"/teams"));
        Team team = new Team("writer", Team.WRITE_PERMISSION);
        ObjectMapper mapper = new ObjectMapper();
        JsonObject jsonObject = com.belvefen.gitserver.gogs.HttpUtils.execPostHttp(client, httpPost,mapper.writeValueAsString(team));
        if(JsonObject.SUCCESS.getCode()==jsonObject.getCode()){
            Map data = (Map)jsonObject.getData();
            // the id comes back as a JSON number
            return data.get("id") == null ? null : String.valueOf(data.get("id"));
        }

        throw new GitServiceException(jsonObject.getMessage());
    }

    /**
     * Returns the first team named "writer" with only its id and name filled in, or null when no
     * team matches.
     */
    public Team getWriterTeam(String orgPath) throws Exception {
        CloseableHttpClient client = HttpUtils.initClient();
        HttpGet http = HttpUtils.httpGet();
        setToken(http);
        http.setURI(URI.create(getHost()+ "/api/v1/orgs/"+orgPath+"/teams"));
        JsonObject jsonObject = com.belvefen.gitserver.gogs.HttpUtils.execGetHttp(client, http);
        if(JsonObject.SUCCESS.getCode()==jsonObject.getCode()) {
            ArrayList<Map> data = (ArrayList)jsonObject.getData();
            for (Map datum : data) {
                if("writer".equals(datum.get("name"))){
                    Team team = new Team();
                    team.setId((Integer) datum.get("id"));
                    team.setName((String)datum.get("name"));
                    return team;
                }
            }
            return null;
        }
        throw new GitServiceException(jsonObject.getMessage());
    }

    @Override
    public String addOrgMember(String orgPath,Map member) throws Exception {
        log.info("Gogs 0.12.x版本未支持，请升级高版本");
        return null;
    }

    @Override
    public String deleteOrgMember(String orgPath, Map member) throws Exception {
        return null;
    }

    @Override
    public String addOrgReposMember(String orgPath, String repoName,Map member) throws Exception{
        CloseableHttpClient client = HttpUtils.initClient();
        HttpPut http = HttpUtils.httpPut();
        setToken(http);
        // Modifies the caller's map: a non-blank accountName that differs from giteeLogin
        // overwrites it, and giteeLogin then names the collaborator in the URL. For example,
        // accountName "bob" with giteeLogin "b1" ends the URL in /collaborators/bob.
        if(StringUtils.hasText((String)member.get("accountName")) && !member.get("accountName").equals(member.get("giteeLogin")))
            member.put("giteeLogin",member.get("accountName"));
        http.setURI(URI.create(getHost()+ "/api/v1/repos/" + orgPath + "/"+repoName+"/collaborators/"+member.get("giteeLogin")));
        ObjectMapper mapper = new ObjectMapper();
        Collaborators collaborators = new Collaborators();
        JsonObject jsonObject = com.belvefen.gitserver.gogs.HttpUtils.execPostHttp(client, http,mapper.writeValueAsString(collaborators));
        if(JsonObject.SUCCESS.getCode()==jsonObject.getCode()){
            return "SUCCESS";
        }

        throw new GitServiceException(jsonObject.getMessage());
    }

    /**
     * Returns the names of the repository's branches. The helper gives a one-branch list as its
     * single Map.
     */
    @Override
    public List<String> branchList(String orgPath, String repoName) throws Exception {
        CloseableHttpClient client = HttpUtils.initClient();
        HttpGet http = HttpUtils.httpGet();
        setToken(http);
        http.setURI(URI.create(getHost()+ "/api/v1/repos/"+orgPath+"/"+repoName+"/branches"));
        JsonObject jsonObject = com.belvefen.gitserver.gogs.HttpUtils.execGetHttp(client, http);
        if(JsonObject.SUCCESS.getCode()==jsonObject.getCode()) {
            List<String> names = new ArrayList<>();
            Object data = jsonObject.getData();
            // Wraps a lone Map in a list so that one branch and many branches go through the same
            // loop.
            List<Map> branches = data instanceof Map ? List.of((Map) data) : (List<Map>) data;
            for (Map branch : branches) {
                names.add((String) branch.get("name"));
            }
            return names;
        }
        throw new GitServiceException(jsonObject.getMessage());
    }
}
