/*
 * Base for git-server services that serves getGitProperties from a Spring-injected GitProperties
 * field and leaves the other IGitService methods to subclasses.
 */
package com.belvefen.gitserver;

import com.belvefen.git.properties.GitProperties;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractGitService implements IGitService {

    @Autowired
    private GitProperties gitProperties;

    @Override
    public GitProperties getGitProperties() {
        return gitProperties;
    }
}
