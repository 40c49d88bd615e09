/*
 * Registers JenkinsServiceImpl as the application's JenkinsService bean, so Spring creates it once
 * at startup and injects it wherever JenkinsService is required.
 */
package com.belvefen.jenkins;

import com.belvefen.jenkins.service.JenkinsService;
import com.belvefen.jenkins.service.impl.JenkinsServiceImpl;

import java.net.URISyntaxException;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class JenkinsConfig {

    @Bean
    public JenkinsService jenkinsService() throws URISyntaxException {
        return new JenkinsServiceImpl();
    }

}
