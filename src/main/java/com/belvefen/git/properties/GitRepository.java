/*
 * Holds fourteen template paths that Spring binds from configuration under one prefix, each
 * through its setter and read back through a plain getter. No method here checks, derives or
 * changes a value, so callers get exactly what the configuration supplied.
 */
package com.belvefen.git.properties;

import javax.validation.constraints.NotNull;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Template locations in git, bound at kduck.project.git-repository through Spring's relaxed
 * binding.
 */
@ConfigurationProperties(prefix = "kduck.project.git-repository")
public class GitRepository {

	//模版在git仓库的路径
	@NotNull
	private String msBootTemplateGitPath;
	/**
	 * None of the fields has an initializer, so each stays null until the binder calls its setter.
	 */
	@NotNull
	private String javaTemplateGitPath;
	@NotNull
	private String kduckAdminTemplateGitPath;
	@NotNull
	private String kdTemplateGitPath;
	@NotNull
	private String kduckGatewayTemplateGitPath;
	@NotNull
	private String elmsJavaTemplateGitPath;
	@NotNull
	private String elmsPortalTemplateGitPath;
	@NotNull
	private String elmsWechatTemplateGitPath;
	@NotNull
	private String kdConsumerTemplateGitPath;
	@NotNull
	private String kduckBootTemplateGitPath;
	@NotNull
	private String msGatewayTemplateGitPath;
	@NotNull
	private String msSSOTemplateGitPath;
	/**
	 * The key follows this field's spelling, which ends in Pah, so it binds
	 * elms-gateway-template-git-pah; an entry spelled elms-gateway-template-git-path would not
	 * reach this field.
	 */
	@NotNull
	private String elmsGatewayTemplateGitPah;
	/**
	 * The same spelling rule applies here, giving springboot-demo-template-git-pah; springboot is
	 * one word in the name, so the key has no dash inside it.
	 */
	@NotNull
	private String springbootDemoTemplateGitPah;

	/**
	 * Spring's binder fills these fields through the setters, so renaming a getter/setter pair
	 * changes the configuration key it reads.
	 */
	public String getElmsWechatTemplateGitPath() {
		return elmsWechatTemplateGitPath;
	}

	/**
	 * Each setter stores the string unchanged, so an empty or padded value is kept as given.
	 */
	public void setElmsWechatTemplateGitPath(String elmsWechatTemplateGitPath) {
		this.elmsWechatTemplateGitPath = elmsWechatTemplateGitPath;
	}

	public String getElmsPortalTemplateGitPath() {
		return elmsPortalTemplateGitPath;
	}

	public void setElmsPortalTemplateGitPath(String elmsPortalTemplateGitPath) {
		this.elmsPortalTemplateGitPath = elmsPortalTemplateGitPath;
	}

	public String getElmsJavaTemplateGitPath() {
		return elmsJavaTemplateGitPath;
	}

	public void setElmsJavaTemplateGitPath(String elmsJavaTemplateGitPath) {
		this.elmsJavaTemplateGitPath = elmsJavaTemplateGitPath;
	}

	public String getKduckGatewayTemplateGitPath() {
		return kduckGatewayTemplateGitPath;
	}

	public void setKduckGatewayTemplateGitPath(String kduckGatewayTemplateGitPath) {
		this.kduckGatewayTemplateGitPath = kduckGatewayTemplateGitPath;
	}

	/**
	 * With the prefix added, this pair reads
	 * kduck.project.git-repository.ms-boot-template-git-path.
	 */
	public String getMsBootTemplateGitPath() {
		return msBootTemplateGitPath;
	}

	public void setMsBootTemplateGitPath(String msBootTemplateGitPath) {
		this.msBootTemplateGitPath = msBootTemplateGitPath;
	}

	public String getJavaTemplateGitPath() {
		return javaTemplateGitPath;
	}

	public void setJavaTemplateGitPath(String javaTemplateGitPath) {
		this.javaTemplateGitPath = javaTemplateGitPath;
	}

	public String getKduckAdminTemplateGitPath() {
		return kduckAdminTemplateGitPath;
	}

	public void setKduckAdminTemplateGitPath(String kduckAdminTemplateGitPath) {
		this.kduckAdminTemplateGitPath = kduckAdminTemplateGitPath;
	}

	/**
	 * kd and kduck are separate keys, kd-template-git-path here and kduck-boot-template-git-path
	 * further down, and neither falls back to the other.
	 */
	public String getKdTemplateGitPath() {
		return kdTemplateGitPath;
	}

	public void setKdTemplateGitPath(String kdTemplateGitPath) {
		this.kdTemplateGitPath = kdTemplateGitPath;
	}

	public String getKdConsumerTemplateGitPath() {
		return kdConsumerTemplateGitPath;
	}

	public void setKdConsumerTemplateGitPath(String kdConsumerTemplateGitPath) {
		this.kdConsumerTemplateGitPath = kdConsumerTemplateGitPath;
	}

	public String getKduckBootTemplateGitPath() {
		return kduckBootTemplateGitPath;
	}

	public void setKduckBootTemplateGitPath(String kduckBootTemplateGitPath) {
		this.kduckBootTemplateGitPath = kduckBootTemplateGitPath;
	}

	public String getMsGatewayTemplateGitPath() {
		return msGatewayTemplateGitPath;
	}

	public void setMsGatewayTemplateGitPath(String msGatewayTemplateGitPath) {
		this.msGatewayTemplateGitPath = msGatewayTemplateGitPath;
	}

	public String getMsSSOTemplateGitPath() {
		return msSSOTemplateGitPath;
	}

	public void setMsSSOTemplateGitPath(String msSSOTemplateGitPath) {
		this.msSSOTemplateGitPath = msSSOTemplateGitPath;
	}

	/**
	 * The getter keeps the Pah spelling, so callers must ask for getElmsGatewayTemplateGitPah.
	 */
	public String getElmsGatewayTemplateGitPah() {
		return elmsGatewayTemplateGitPah;
	}

	public void setElmsGatewayTemplateGitPah(String elmsGatewayTemplateGitPah) {
		this.elmsGatewayTemplateGitPah = elmsGatewayTemplateGitPah;
	}

	public String getSpringbootDemoTemplateGitPah() {
		return springbootDemoTemplateGitPah;
	}

	/**
	 * A new template path needs its own field and setter for the binder to fill it, plus a getter
	 * for callers to read it.
	 */
	public void setSpringbootDemoTemplateGitPah(String springbootDemoTemplateGitPah) {
		this.springbootDemoTemplateGitPah = springbootDemoTemplateGitPah;
	}
}
