/*
 * Registers the GiteeService bean as a new GiteeServiceImpl; Spring still injects that instance's
 * @Autowired fields after this method returns it.
 */
package com.belvefen.gitee;

import com.belvefen.gitee.service.GiteeService;
import com.belvefen.gitee.service.impl.GiteeServiceImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class GitConfig {

    @Bean
    public GiteeService giteeService(){
        return new GiteeServiceImpl();
    }
}
