/*
 * Boots the Spring application from this class, switches on binding for both git settings classes,
 * and registers one RestTemplate bean.
 */
package com.belvefen;

import com.belvefen.git.properties.GitProperties;
import com.belvefen.git.properties.GitRepository;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.web.client.RestTemplate;

/**
 * Starts the platform: scans com.belvefen and binds the kduck.project settings.
 */
@SpringBootApplication
@EnableConfigurationProperties({GitProperties.class, GitRepository.class})
public class Application {

    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }

    @Bean
    public RestTemplate restTemplate() {
        // A default RestTemplate; as a singleton bean, this one instance is given to every bean
        // that injects RestTemplate.
        return new RestTemplate();
    }
}
