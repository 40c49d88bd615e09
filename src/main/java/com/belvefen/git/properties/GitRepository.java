package com.belvefen;

import javax.validation.constraints.NotNull;

/**
 * Template locations in git, bound as the gitRepository member of ProjectProperties, so their keys
 * sit under kduck.project.git-repository through Spring's relaxed binding.
 */
public class GitRepository {

	//模版在git仓库的路径
	@NotNull
	private String msBootTempletGitPath;
	@NotNull
	private String javaTempletGitPath;
	@NotNull
	private String kduckAdminTempletGitPath;
	@NotNull
	private String kdTempletGitPath;
	@NotNull
	private String kduckGatewayTempletGitPath;
	@NotNull
	private String elmsJavaTempletGitPath;
	@NotNull
	private String elmsPortalTempletGitPath;
	@NotNull
	private String elmsWechatTempletGitPath;

	/**
	 * Spring's binder fills these fields through the setters, so renaming a getter/setter pair
	 * changes the configuration key it reads.
	 */
	public String getElmsWechatTempletGitPath() {
		return elmsWechatTempletGitPath;
	}

	public void setElmsWechatTempletGitPath(String elmsWechatTempletGitPath) {
		this.elmsWechatTempletGitPath = elmsWechatTempletGitPath;
	}

	public String getElmsPortalTempletGitPath() {
		return elmsPortalTempletGitPath;
	}

	public void setElmsPortalTempletGitPath(String elmsPortalTempletGitPath) {
		this.elmsPortalTempletGitPath = elmsPortalTempletGitPath;
	}

	public String getElmsJavaTempletGitPath() {
		return elmsJavaTempletGitPath;
	}

	public void setElmsJavaTempletGitPath(String elmsJavaTempletGitPath) {
		this.elmsJavaTempletGitPath = elmsJavaTempletGitPath;
	}

	public String getKduckGatewayTempletGitPath() {
		return kduckGatewayTempletGitPath;
	}

	public void setKduckGatewayTempletGitPath(String kduckGatewayTempletGitPath) {
		this.kduckGatewayTempletGitPath = kduckGatewayTempletGitPath;
	}

	public String getMsBootTempletGitPath() {
		return msBootTempletGitPath;
	}

	public void setMsBootTempletGitPath(String msBootTempletGitPath) {
		this.msBootTempletGitPath = msBootTempletGitPath;
	}

	public String getJavaTempletGitPath() {
		return javaTempletGitPath;
	}

	public void setJavaTempletGitPath(String javaTempletGitPath) {
		this.javaTempletGitPath = javaTempletGitPath;
	}

	public String getKduckAdminTempletGitPath() {
		return kduckAdminTempletGitPath;
	}

	public void setKduckAdminTempletGitPath(String kduckAdminTempletGitPath) {
		this.kduckAdminTempletGitPath = kduckAdminTempletGitPath;
	}

	public String getKdTempletGitPath() {
		return kdTempletGitPath;
	}

	public void setKdTempletGitPath(String kdTempletGitPath) {
		this.kdTempletGitPath = kdTempletGitPath;
	}
}
