/*
 * GitOPService variant for the AWS backend. Its clone and pull run under the Gitee username and
 * password, then a finally block restores the AWS values read from GitProperties. The credentials
 * held in the parent are therefore back to AWS values even when the git operation throws. Both
 * overrides are synchronized on the instance, so one thread's swap and restore cannot interleave
 * with another's.
 */
package com.belvefen.gitserver.aws;

import com.belvefen.git.properties.GitProperties;
import com.belvefen.git.service.GitOPService;

import java.io.IOException;

import org.eclipse.jgit.api.errors.GitAPIException;
import org.springframework.beans.factory.annotation.Autowired;

public class AWSGitOPService extends GitOPService {

    @Autowired
    private GitProperties gitProperties;


    public AWSGitOPService(String userName, String password, int timeoutSecond) {
        super(userName, password, timeoutSecond);
    }

    @Override
    public synchronized void cloneRepos(String remoteRepoURI, String localPath) throws GitAPIException {
        super.setPassword(gitProperties.getGitee().getGitPassword());
        super.setUserName(gitProperties.getGitee().getGitUserName());
        try {
            super.cloneRepos(  remoteRepoURI,   localPath);
        } finally {
            // Restores from properties rather than the constructor arguments; the two agree when
            // the instance is created by GitServerConfiguration.
            super.setPassword(gitProperties.getAws().getGitPassword());
            super.setUserName(gitProperties.getAws().getGitUserName());
        }
    }

    @Override
    public synchronized void pullRepos(String localPath) throws IOException, GitAPIException {

        super.setPassword(gitProperties.getGitee().getGitPassword());
        super.setUserName(gitProperties.getGitee().getGitUserName());
        try {
            super.pullRepos(  localPath);
        } finally {
            super.setPassword(gitProperties.getAws().getGitPassword());
            super.setUserName(gitProperties.getAws().getGitUserName());
        }
    }
}
