package com.belvefen.properties;

import com.belvefen.project.service.ArtifaceGroup;

import java.util.List;

import javax.validation.constraints.NotNull;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.validation.annotation.Validated;

@ConfigurationProperties(prefix = "kduck.project")
@Validated
@RefreshScope
public class ProjectProperties {

    @NotNull
    private String localReposPath;
    @NotNull
    private String jenkinsVersionUrl;
    private List<ArtifaceGroup> artifaceGroups;
    @NotNull
    private List<DeployEnv> deployEnvs;

    private String host;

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


    @Override
    public String toString() {
        // Only artifaceGroups is printed. Paths, the Jenkins URL, host and deploy environments are
        // left out of the output.
        return "ProjectProperties{" +
                "artifaceGroups=" + artifaceGroups +
                '}';
    }
}
