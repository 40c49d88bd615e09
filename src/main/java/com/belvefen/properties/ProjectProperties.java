/*
 * Spring Boot configuration bean bound from keys under kduck.project. It holds the local directory
 * for template and generated repositories, Jenkins connection and version settings, deploy
 * environments, artifact groups, and Gitee account and OAuth client values. Fields marked @NotNull
 * are checked at binding, so a missing key fails the binding instead of surfacing later as a null.
 * Only the Gitee password getter transforms its value; every other accessor passes the field
 * through unchanged.
 */
package com.belvefen.properties;

import com.belvefen.project.service.ArtifaceGroup;

import java.util.Base64;
import java.util.List;

import javax.validation.constraints.NotNull;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.validation.annotation.Validated;

@ConfigurationProperties(prefix = "kduck.project")
@Validated
@RefreshScope
public class ProjectProperties {

    /**
     * Base directory under which AbstractTemplateService resolves every template cache and
     * generated project directory.
     */
    @NotNull
    private String localReposPath;
    @NotNull
    private String jenkinsVersionUrl;
    private List<ArtifaceGroup> artifaceGroups;
    @NotNull
    private List<DeployEnv> deployEnvs;

    /**
     * Unconstrained and may be left null.
     */
    private String host;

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

    /**
     * The Gitee values carry no constraint and may be left unset.
     */
    private String giteeUserName;
    private String giteePassword;
    private String giteeClientid;
    private String giteeClientSecret;
    private String giteeScope;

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

    public String getPipelineTemplet() {
        return pipelineTemplet;
    }

    public void setPipelineTemplet(String pipelineTemplet) {
        this.pipelineTemplet = pipelineTemplet;
    }

    public String getJavaWebVersionUrl() {
        return javaWebVersionUrl;
    }

    public void setJavaWebVersionUrl(String javaWebVersionUrl) {
        this.javaWebVersionUrl = javaWebVersionUrl;
    }

    public String getGiteeUserName() {
        return giteeUserName;
    }

    public void setGiteeUserName(String giteeUserName) {
        this.giteeUserName = giteeUserName;
    }

    /**
     * The stored value is Base64 applied twice and is decoded on every call.
     */
    public String getGiteePassword() {
        // Base64.Decoder.decode needs a non-null input, so this throws NullPointerException when
        // no password is configured. The result string is built with the platform default charset.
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

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public List<DeployEnv> getDeployEnvs() {
        return deployEnvs;
    }

    public void setDeployEnvs(List<DeployEnv> deployEnvs) {
        this.deployEnvs = deployEnvs;
    }

    public List<ArtifaceGroup> getArtifaceGroups() {
        return artifaceGroups;
    }

    public void setArtifaceGroups(List<ArtifaceGroup> artifaceGroups) {
        this.artifaceGroups = artifaceGroups;
    }

    public String getJenkinsVersionUrl() {
        return jenkinsVersionUrl;
    }

    public void setJenkinsVersionUrl(String jenkinsVersionUrl) {
        this.jenkinsVersionUrl = jenkinsVersionUrl;
    }

    public String getLocalReposPath() {
        return localReposPath;
    }

    public void setLocalReposPath(String localReposPath) {
        this.localReposPath = localReposPath;
    }


    /**
     * Prints only artifaceGroups, so none of the Jenkins or Gitee credentials appear in the
     * output.
     */
    @Override
    public String toString() {
        return "ProjectProperties{" +
                "artifaceGroups=" + artifaceGroups +
                '}';
    }
}
