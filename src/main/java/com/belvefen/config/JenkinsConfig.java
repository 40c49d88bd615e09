/*
 * Registers one JenkinsService bean named "jenkinsService", chosen by the kduck.project.git.type
 * property. "gitee", or no property at all, gives the Gitee variant, "gogs" the Gogs variant and
 * "aws" the CodeCommit variant. Any other value leaves this class without a bean. Each method only
 * constructs its implementation.
 */
package com.belvefen.config;

import com.belvefen.gitserver.aws.AwsCodeCommitJenkinsService;
import com.belvefen.gitserver.gitee.GiteeJenkinsService;
import com.belvefen.gitserver.gogs.GogsJenkinsService;
import com.belvefen.jenkins.service.JenkinsService;

import java.net.URISyntaxException;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class JenkinsConfig {


    @Bean(name = "jenkinsService")
    @ConditionalOnProperty(prefix = "kduck",name = "project.git.type", havingValue = "gitee",matchIfMissing = true)
    public JenkinsService jenkinsServiceForGitee() throws URISyntaxException {

        // The object is built with new, but Spring still manages what a @Bean method returns, so
        // its @Autowired GitProperties field gets populated.
        return new GiteeJenkinsService();
    }



    @Bean(name = "jenkinsService")
    @ConditionalOnProperty(prefix = "kduck",name = "project.git.type", havingValue = "gogs")
    public JenkinsService jenkinsServiceForGogs() throws URISyntaxException {
        return new GogsJenkinsService();
    }


    @Bean(name = "jenkinsService")
    @ConditionalOnProperty(prefix = "kduck",name = "project.git.type", havingValue = "aws")
    public JenkinsService jenkinsServiceForAWS() throws URISyntaxException {

        return new AwsCodeCommitJenkinsService();
    }
}
