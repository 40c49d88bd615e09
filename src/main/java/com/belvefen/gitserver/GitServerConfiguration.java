/*
 * For the configured kduck.project.git.type this registers two beans: an IGitService named
 * "gitService" and a GitOPService. Gitee is used when the property is absent. Each GitOPService is
 * built from that provider's username and password in GitProperties plus the shared git timeout.
 * Gitee uses the base GitOPService, while Gogs and AWS use their own subclasses. Each member of a
 * pair carries the same condition as its partner, so a context holds at most one bean of each
 * kind.
 */
package com.belvefen.gitserver;

import com.belvefen.git.properties.GitProperties;
import com.belvefen.git.service.GitOPService;
import com.belvefen.gitserver.aws.AWSGitOPService;
import com.belvefen.gitserver.aws.service.impl.CodeCommitServiceImpl;
import com.belvefen.gitserver.gitee.service.impl.GiteeServiceImpl;
import com.belvefen.gitserver.gogs.GogsGitOPService;
import com.belvefen.gitserver.gogs.service.impl.GogsServiceImpl;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class GitServerConfiguration {


    @Autowired
    private GitProperties gitProperties;
    @Bean(name = "gitService")
    @ConditionalOnProperty(prefix = "kduck",name = "project.git.type", havingValue = "gitee",matchIfMissing = true)
    public IGitService giteeService() {
        return new GiteeServiceImpl();
    }
    @Bean(name = "gitService")
    @ConditionalOnProperty(prefix = "kduck",name = "project.git.type", havingValue = "gogs")
    public IGitService gogsService() {
        return new GogsServiceImpl();
    }

    @Bean(name = "gitService")
    @ConditionalOnProperty(prefix = "kduck",name = "project.git.type", havingValue = "aws")
    public IGitService awsGitService() {
        return new CodeCommitServiceImpl();
    }

    @Bean
    @ConditionalOnProperty(prefix = "kduck",name = "project.git.type", havingValue = "gitee",matchIfMissing = true)
    public GitOPService giteeOPService(){
        // Reads the gitee section, so that section must be configured whenever Gitee is the
        // selected or default type.
        return new GitOPService(gitProperties.getGitee().getGitUserName(),gitProperties.getGitee().getGitPassword(), gitProperties.getGitTimeoutSecond());
    }

    @Bean
    @ConditionalOnProperty(prefix = "kduck",name = "project.git.type", havingValue = "gogs")
    public GitOPService gogsOPService(){
        return new GogsGitOPService(gitProperties.getGogs().getGitUserName(),gitProperties.getGogs().getGitPassword(),gitProperties.getGitTimeoutSecond());
    }
    @Bean
    @ConditionalOnProperty(prefix = "kduck",name = "project.git.type", havingValue = "aws")
    public GitOPService awsOPService(){
        // Built with AWS credentials; AWSGitOPService swaps in the Gitee credentials only for the
        // duration of clone and pull.
        return new AWSGitOPService(gitProperties.getAws().getGitUserName(),gitProperties.getAws().getGitPassword(), gitProperties.getGitTimeoutSecond());
    }

}
