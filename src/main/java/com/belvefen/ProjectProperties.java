/*
 * Binds the kduck.project configuration properties: Gitee login and OAuth client settings, a git
 * timeout, a local repository path, Jenkins access settings, a pipeline setting, version URLs and
 * a nested GitRepository object. Because the class is @Validated, Spring rejects the binding at
 * startup when any @NotNull field is left unset. Each getter returns the bound value unchanged,
 * except the Gitee password getter. That getter decodes the stored text before returning it, so
 * the configured value must be given in its encoded form.
 */
package com.belvefen;

import java.util.Base64;

import javax.validation.constraints.NotNull;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.validation.annotation.Validated;

@ConfigurationProperties(prefix = "kduck.project")
@Validated
public class ProjectProperties {
	
	@NotNull
	private String giteeUserName;
	@NotNull
	private String giteePassword;
	@NotNull
	private String giteeClientid;
	@NotNull
	private String giteeClientSecret;
	@NotNull
	private String giteeScope;

	@NotNull
	private int gitTimeoutSecond;

	@NotNull
	private String localReposPath;

	@NotNull
	private String jenkinsVersionUrl;

	@NotNull
	private String jenkinsURL;
	@NotNull
	private String jenkinsUserName;
	@NotNull
	private String jenkinsPassword;
	@NotNull
	private String pipelineTemplet;
	@NotNull
	private String javaWebVersionUrl;

	@NotNull
	private GitRepository gitRepository;

	public GitRepository getGitRepository() {
		return gitRepository;
	}

	public void setGitRepository(GitRepository gitRepository) {
		this.gitRepository = gitRepository;
	}

	public String getJavaWebVersionUrl() {
		return javaWebVersionUrl;
	}

	public void setJavaWebVersionUrl(String javaWebVersionUrl) {
		this.javaWebVersionUrl = javaWebVersionUrl;
	}

	public int getGitTimeoutSecond() {
		return gitTimeoutSecond;
	}

	public void setGitTimeoutSecond(int gitTimeoutSecond) {
		this.gitTimeoutSecond = gitTimeoutSecond;
	}

	public String getPipelineTemplet() {
		return pipelineTemplet;
	}

	public void setPipelineTemplet(String pipelineTemplet) {
		this.pipelineTemplet = pipelineTemplet;
	}

	public String getJenkinsURL() {
		return jenkinsURL;
	}

	public void setJenkinsURL(String jenkinsURL) {
		this.jenkinsURL = jenkinsURL;
	}

	public String getJenkinsUserName() {
		return jenkinsUserName;
	}

	public void setJenkinsUserName(String jenkinsUserName) {
		this.jenkinsUserName = jenkinsUserName;
	}

	public String getJenkinsPassword() {
		return jenkinsPassword;
	}

	public void setJenkinsPassword(String jenkinsPassword) {
		this.jenkinsPassword = jenkinsPassword;
	}

	public String getJenkinsVersionUrl() {
		return jenkinsVersionUrl;
	}

	public void setJenkinsVersionUrl(String jenkinsVersionUrl) {
		this.jenkinsVersionUrl = jenkinsVersionUrl;
	}

	public String getGiteeUserName() {
		return giteeUserName;
	}

	public void setGiteeUserName(String giteeUserName) {
		this.giteeUserName = giteeUserName;
	}

	/**
	 * The configured value is Base64-decoded twice, so it must be valid Base64 whose decoded bytes
	 * are themselves valid Base64; otherwise the decoder throws IllegalArgumentException. The
	 * final bytes become a String in the platform default charset.
	 */
	public String getGiteePassword() {
		byte[] decode1 = Base64.getDecoder().decode(giteePassword);
		byte[] decode2 = Base64.getDecoder().decode(decode1);
		return new String(decode2);
	}

	public void setGiteePassword(String giteePassword) {
		this.giteePassword = giteePassword;
	}

	public String getGiteeClientid() {
		return giteeClientid;
	}

	public void setGiteeClientid(String giteeClientid) {
		this.giteeClientid = giteeClientid;
	}

	public String getGiteeClientSecret() {
		return giteeClientSecret;
	}

	public void setGiteeClientSecret(String giteeClientSecret) {
		this.giteeClientSecret = giteeClientSecret;
	}

	public String getGiteeScope() {
		return giteeScope;
	}

	public void setGiteeScope(String giteeScope) {
		this.giteeScope = giteeScope;
	}

	public String getLocalReposPath() {
		return localReposPath;
	}

	public void setLocalReposPath(String localReposPath) {
		this.localReposPath = localReposPath;
	}

}
