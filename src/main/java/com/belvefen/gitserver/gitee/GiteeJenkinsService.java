/*
 * Jenkins service for Gitee: the git domain is the Gitee SSH host from GitProperties and the
 * Jenkins credentials id is fixed to "gitee-admin". Other behaviour is inherited.
 */
package com.belvefen.gitserver.gitee;

import com.belvefen.git.properties.GitProperties;
import com.belvefen.jenkins.service.impl.AbstractJenkinsService;

import org.springframework.beans.factory.annotation.Autowired;

public class GiteeJenkinsService extends AbstractJenkinsService {

    @Autowired
    private GitProperties gitProperties;

    @Override
    public String getGitDomain() {
        return gitProperties.getGitee().getSshHost();
    }


    @Override
    public String getCredentialsId() {
        return "gitee-admin";
    }


}
