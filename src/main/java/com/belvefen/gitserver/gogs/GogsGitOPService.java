package com.belvefen.gitserver.gogs;

import com.belvefen.git.service.GitOPService;

/**
 * Git operations against Gogs, with the gogs credentials given to the constructor.
 */
public class GogsGitOPService extends GitOPService {

    public GogsGitOPService(String userName, String password, int timeoutSecond) {
        super(userName, password, timeoutSecond);
    }
}
