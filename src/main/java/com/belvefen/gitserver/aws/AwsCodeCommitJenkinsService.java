/*
 * Jenkins service for CodeCommit. The git domain is the AWS SSH host from GitProperties, the
 * credentials id is fixed to "aws-admin", and project-code substitution returns the text
 * unchanged.
 */
package com.belvefen.gitserver.aws;

import com.belvefen.git.properties.GitProperties;
import com.belvefen.jenkins.service.impl.AbstractJenkinsService;

import org.springframework.beans.factory.annotation.Autowired;

public class AwsCodeCommitJenkinsService extends AbstractJenkinsService {

    @Autowired
    private GitProperties gitProperties;

    @Override
    public String getGitDomain() {
        return gitProperties.getAws().getSshHost();
    }


    @Override
    protected String replaceGitDomain(String replace) {
        // Swaps the whole prefix, e.g. "git@GIT_DOMAIN:codingplatform/app.git" becomes the SSH
        // host followed by "/app.git".
        return replace.replace("git@GIT_DOMAIN:codingplatform", getGitDomain());
    }

    @Override
    public String getCredentialsId() {
        return "aws-admin";
    }

    @Override
    protected String replaceProjectCode(String replace,String projectCode){
        return replace;
    }
}
