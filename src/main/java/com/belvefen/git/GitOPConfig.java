/*
 * Exposes a GitOPService as a Spring bean for injection into other components.
 */
package com.belvefen.git;

import com.belvefen.git.service.GitOPService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class GitOPConfig {
    @Bean
    public GitOPService gitOPService(){ return new GitOPService(); }
}
