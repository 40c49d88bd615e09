/*
 * Registers a ProjectProperties instance as a Spring bean so other components can have it
 * injected.
 */
package com.belvefen;

import com.belvefen.properties.ProjectProperties;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ProjectConfig {
    @Bean
    public ProjectProperties projectProperties(){
        return new ProjectProperties();
    }
}
