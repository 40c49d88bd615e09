/*
 * Calls the Gitee HTTP API to manage tokens, create organisations and repositories, change
 * memberships, add webhooks and list branches. Each API call first gets an access token through
 * getToken, which shares the cache keys token and refresh_token with refreshToken. A cached token
 * is reused; failing that, a cached refresh token is tried; failing that, a password grant is sent
 * with credentials from ProjectProperties. Each call builds a fresh client and request from
 * httpUtils, sends form parameters or a query string, and turns a failure code in the returned
 * JsonObject into a GitServiceException that carries its message.
 */
package com.belvefen.gitserver.gitee.service.impl;

import com.belvefen.gitserver.AbstractGitService;
import com.belvefen.gitserver.GitServiceException;
import com.belvefen.gitserver.IGitService;
import com.belvefen.gitserver.gitee.HttpUtils;
import com.belvefen.kduck.cache.CacheHelper;
import com.belvefen.kduck.web.json.JsonObject;
import com.belvefen.properties.ProjectProperties;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

public class GiteeServiceImpl extends AbstractGitService implements IGitService {
	private final Log log = LogFactory.getLog(getClass());
	private HttpUtils httpUtils;

	@Autowired
	ProjectProperties projectProperties;

	/**
	 * Cache lifetime argument, applied only to the access token; the refresh token is stored
	 * without one, and getToken falls back to it once the access token is gone from the cache.
	 */
	public static int tokenTime=1000*8;

	@Override
	public String getHost() {
		// Base URL prefixed to every request path below, read from the inherited git properties.
		return getGitProperties().getGitee().getHost();
	}

	@Override
	public String getToken() throws Exception {
		// Order matters. A cached refresh token is tried before the password grant; a refused
		// refresh drops it and falls back to the password grant.
		String token = (String) CacheHelper.get("token");
		if (StringUtils.hasText(token)) {
			return token;
		}
		if (!ObjectUtils.isEmpty(CacheHelper.get("refresh_token"))) {
			try {
				return this.refreshToken();
			} catch (GitServiceException e) {
				// Only a GitServiceException from refreshToken clears the stored refresh token,
				// which lets the password grant below run. Storing null makes the isEmpty check
				// above skip the refresh on later calls. Other exceptions from the refresh
				// propagate to the caller.
				CacheHelper.put("refresh_token", null);
			}
		}
		CloseableHttpClient client = httpUtils.initClient();
		HttpPost httpPost = httpUtils.httpPost();
		httpPost.setURI(URI.create(getHost() + "/oauth/token"));
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();

		formParams.add(new BasicNameValuePair("grant_type", "password"));
		formParams.add(new BasicNameValuePair("username", projectProperties.getGiteeUserName()));
		formParams.add(new BasicNameValuePair("password", projectProperties.getGiteePassword()));
		formParams.add(new BasicNameValuePair("client_id", projectProperties.getGiteeClientid()));
		formParams.add(new BasicNameValuePair("client_secret", projectProperties.getGiteeClientSecret()));
		formParams.add(new BasicNameValuePair("scope", projectProperties.getGiteeScope()));

		JsonObject jsonObject = httpUtils.execPostHttp(client, httpPost, formParams);

		// On success the access token is cached with tokenTime and the refresh token without a
		// lifetime; any other code throws and leaves the cache as it was.
		if (JsonObject.SUCCESS.getCode() == jsonObject.getCode()) {
			Map data = (Map) jsonObject.getData();
			CacheHelper.put("token", data.get("access_token"),tokenTime);
			CacheHelper.put("refresh_token", data.get("refresh_token"));
			log.info("初始化Gitee的token");
		} else {

			throw new GitServiceException(jsonObject.getMessage());
		}

		// The token is read back from the cache, not from the response data, so getToken returns
		// whatever the cache holds under token.
		return (String) CacheHelper.get("token");
	}

	public String refreshToken() throws Exception {
		// Reads the refresh token that getToken found in the cache; a direct call with nothing
		// cached sends the grant with a null refresh_token value.
		String refresh_token = (String) CacheHelper.get("refresh_token");

		CloseableHttpClient client = httpUtils.initClient();
		HttpPost httpPost = httpUtils.httpPost();
		httpPost.setURI(URI.create(getHost() + "/oauth/token"));
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();

		formParams.add(new BasicNameValuePair("grant_type", "refresh_token"));
		formParams.add(new BasicNameValuePair("refresh_token", refresh_token));

		JsonObject jsonObject = httpUtils.execPostHttp(client, httpPost, formParams);

		// Success replaces both cached tokens, so the next refresh uses the refresh token the
		// server just returned.
		if (JsonObject.SUCCESS.getCode() == jsonObject.getCode()) {
			Map data = (Map) jsonObject.getData();
			CacheHelper.put("token", data.get("access_token"),tokenTime);
			CacheHelper.put("refresh_token", data.get("refresh_token"));
			log.info("刷新Gitee的token");
		} else {

			throw new GitServiceException(jsonObject.getMessage());
		}

		return (String) CacheHelper.get("token");
	}

	@Override
	public String createOrg(String orgName, String orgPath) throws Exception {
		CloseableHttpClient client = httpUtils.initClient();
		HttpPost httpPost = httpUtils.httpPost();
		httpPost.setURI(URI.create(getHost() + "/api/v5/users/organization"));

		String token = this.getToken();

		List<NameValuePair> formParams = new ArrayList<NameValuePair>();

		formParams.add(new BasicNameValuePair("access_token", token));
		formParams.add(new BasicNameValuePair("name", orgName));
		formParams.add(new BasicNameValuePair("org", orgPath));

		JsonObject jsonObject = httpUtils.execPostHttp(client, httpPost, formParams);

		if (JsonObject.SUCCESS.getCode() == jsonObject.getCode()) {
			Map data = (Map) jsonObject.getData();

			// Returns the url field of the created organisation taken from the response data.
			return (String) data.get("url");
		} else {

			throw new GitServiceException(jsonObject.getMessage());
		}
	}

	public String addOrgMembers(String orgPath, List<Map> members) throws Exception {
		// Members are added one at a time, in list order. The first failure throws and stops the
		// loop, and the members added before it stay added. An empty list sends no request and
		// returns SUCCESS.
		for (int i = 0; i < members.size(); i++) {
			addOrgMember(orgPath, members.get(i));
		}

		return "SUCCESS";
	}

	@Override
	public String addOrgMember(String orgPath, Map member) throws Exception {
		String token = this.getToken();

		CloseableHttpClient client = httpUtils.initClient();
		HttpPut httpPut = httpUtils.httpPut();
		httpPut.setURI(URI.create(getHost() + "/api/v5/orgs/" + orgPath + "/memberships/" + member.get("giteeLogin")));

		List<NameValuePair> formParams = new ArrayList<NameValuePair>();

		formParams.add(new BasicNameValuePair("access_token", token));
		formParams.add(new BasicNameValuePair("role", "member"));

		// A PUT, but its form body still goes through execPostHttp.
		JsonObject jsonObject = httpUtils.execPostHttp(client, httpPut, formParams);

		// Only the FAIL code counts as an error here, so any other code, not just SUCCESS, is
		// treated as done; the create methods instead require SUCCESS.
		if (JsonObject.FAIL.getCode() == jsonObject.getCode()) {

			throw new GitServiceException(jsonObject.getMessage());
		}

		return "SUCCESS";
	}

	@Override
	public String deleteOrgMember(String orgPath, Map member) throws Exception {
		String token = this.getToken();

		CloseableHttpClient client = httpUtils.initClient();
		HttpDelete http = httpUtils.httpDelete();
		// This DELETE has no form body, so the token travels in the query string. orgPath and
		// giteeLogin are concatenated into the path as given, and URI.create throws
		// IllegalArgumentException if they contain characters that a URI does not allow.
		http.setURI(URI.create(
				getHost() + "/api/v5/orgs/" + orgPath + "/memberships/" + member.get("giteeLogin") + "?access_token=" + token));

		// execGetHttp sends whatever request it is given; here that is the DELETE built above.
		JsonObject jsonObject = httpUtils.execGetHttp(client, http);

		if (JsonObject.FAIL.getCode() == jsonObject.getCode()) {

			throw new GitServiceException(jsonObject.getMessage());
		}

		return "SUCCESS";
	}

	@Override
	public String createOrgRepos(String orgPath, String repoName, String description) throws Exception {
		String token = this.getToken();

		CloseableHttpClient client = httpUtils.initClient();

		HttpPost httpPost = httpUtils.httpPost();
		httpPost.setURI(URI.create(getHost() + "/api/v5/orgs/" + orgPath + "/repos"));
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();

		formParams.add(new BasicNameValuePair("access_token", token));
		formParams.add(new BasicNameValuePair("name", repoName));
		formParams.add(new BasicNameValuePair("description", description));
		formParams.add(new BasicNameValuePair("public", "2"));

		JsonObject jsonObject = httpUtils.execPostHttp(client, httpPost, formParams);

		if (JsonObject.SUCCESS.getCode() == jsonObject.getCode()) {
			Map data = (Map) jsonObject.getData();
			// Returns html_url from the created repository's response data.
			return (String) data.get("html_url");
		} else {

			throw new GitServiceException(jsonObject.getMessage());
		}

	}

	@Override
	public String addOrgReposMember(String orgPath, String repoName, Map member) throws Exception {
		String token = this.getToken();

		CloseableHttpClient client = httpUtils.initClient();

		HttpPut httpPut = httpUtils.httpPut();
		// Grants the member push permission as a collaborator on orgPath/repoName; as with
		// addOrgMember, only the FAIL code throws.
		httpPut.setURI(URI
				.create(getHost() + "/api/v5/repos/" + orgPath + "/" + repoName + "/collaborators/" + member.get("giteeLogin")));
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();

		formParams.add(new BasicNameValuePair("access_token", token));
		formParams.add(new BasicNameValuePair("permission", "push"));

		JsonObject jsonObject = httpUtils.execPostHttp(client, httpPut, formParams);

		if (JsonObject.FAIL.getCode() == jsonObject.getCode()) {

			throw new GitServiceException(jsonObject.getMessage());
		}

		return "SUCCESS";
	}

	public String deleteOrgReposMember() throws Exception {

		throw new NoSuchMethodException();
	}

	public String createWebHook(String orgPath, String repoName) throws Exception {
		String token = this.getToken();

		CloseableHttpClient client = httpUtils.initClient();
		HttpPost httpPost = httpUtils.httpPost();
		httpPost.setURI(URI.create(getHost() + "/api/v5/repos/" + orgPath + "/" + repoName + "/hooks"));
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();

		formParams.add(new BasicNameValuePair("access_token", token));
		// The hook url and password are fixed literals, not taken from the parameters; only
		// orgPath and repoName vary between calls.
		formParams.add(new BasicNameValuePair("url", "callback"));
		formParams.add(new BasicNameValuePair("password", "createRepos"));
		formParams.add(new BasicNameValuePair("push_events", "true"));

		JsonObject jsonObject = httpUtils.execPostHttp(client, httpPost, formParams);

		if (JsonObject.SUCCESS.getCode() == jsonObject.getCode()) {
			Map data = (Map) jsonObject.getData();
			// String.valueOf turns a numeric id into text, so 42 becomes "42"; a missing id yields
			// "null" instead of throwing.
			return String.valueOf(data.get("id"));
		} else {

			throw new GitServiceException(jsonObject.getMessage());
		}

	}

	/**
	 * Returns the names of the repository's branches.
	 */
	@Override
	public List<String> branchList(String owner, String repo) throws Exception {
		String token = this.getToken();

		CloseableHttpClient client = httpUtils.initClient();
		HttpGet http = httpUtils.httpGet();
		// The token is passed as a query parameter because this GET carries no form body.
		http.setURI(URI.create(getHost() + "/api/v5/repos/" + owner + "/" + repo + "/branches?access_token=" + token));

		JsonObject jsonObject = httpUtils.execGetHttp(client, http);

		if (JsonObject.SUCCESS.getCode() == jsonObject.getCode()) {
			List<String> names = new ArrayList<String>();
			// The response data is cast to a list of branch maps, and each branch's name is
			// collected in response order; a branch without a name adds null, and an empty list
			// yields an empty result.
			for (Map branch : (List<Map>) jsonObject.getData()) {
				names.add((String) branch.get("name"));
			}
			return names;
		} else {

			throw new GitServiceException(jsonObject.getMessage());
		}
	}

}
