package com.belvefen.gitserver.gogs;

import com.belvefen.git.properties.GitProperties;
import com.belvefen.jenkins.service.impl.AbstractJenkinsService;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Gogs variant of the Jenkins job service, using the gogs-admin credentials ID.
 */
public class GogsJenkinsService extends AbstractJenkinsService {

    @Autowired
    private GitProperties gitProperties;

    @Override
    public String getGitDomain() {
        return gitProperties.getGogs().getSshHost();
    }


    @Override
    public String getCredentialsId() {
        return "gogs-admin";
    }


}
