/*
 * Git service for CodeCommit that also exposes a factory for an AWS SDK CodeCommitClient.
 */
package com.belvefen.gitserver.aws.service;

import com.belvefen.gitserver.IGitService;

import software.amazon.awssdk.services.codecommit.CodeCommitClient;

public interface CodeCommitService extends IGitService {
    public CodeCommitClient getClient();
}
