/*
 * Implements IGitService on AWS CodeCommit through the AWS SDK v2. Only repository creation and
 * branch listing call AWS, and getHost reads configuration. The token and membership methods
 * return null, and createOrg returns a constant. getClient builds a fresh client from
 * GitProperties on each call, and both AWS-calling methods close that client after their single
 * request. A CodeCommitException raised during creation is rethrown as an unchecked
 * GitServiceException.
 */
package com.belvefen.gitserver.aws.service.impl;

import com.belvefen.gitserver.AbstractGitService;
import com.belvefen.gitserver.GitServiceException;
import com.belvefen.gitserver.aws.service.CodeCommitService;

import java.net.URI;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.StringUtils;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.codecommit.CodeCommitClient;
import software.amazon.awssdk.services.codecommit.CodeCommitClientBuilder;
import software.amazon.awssdk.services.codecommit.model.CodeCommitException;
import software.amazon.awssdk.services.codecommit.model.CreateRepositoryRequest;
import software.amazon.awssdk.services.codecommit.model.CreateRepositoryResponse;
import software.amazon.awssdk.services.codecommit.model.ListBranchesRequest;
import software.amazon.awssdk.services.codecommit.model.ListBranchesResponse;

public class CodeCommitServiceImpl extends AbstractGitService implements CodeCommitService {

    private final Log log = LogFactory.getLog(getClass());

    public static int tokenTime = 8000;



    @Override
    public String getToken() throws Exception {

        return null;
    }

    @Override
    public String getHost() {
        return getGitProperties().getAws().getHost();
    }

    @Override
    public String createOrg(String displayName, String orgName) throws Exception {

        // Ignores both arguments, so every caller receives the same organisation name.
        return "aws-code-commit";
    }


    @Override
    public String createOrgRepos(String orgPath, String repoName, String description) throws Exception {

        CodeCommitClient codeCommitClient = getClient();
        // The client is closed in finally, so it is released on success, on a CodeCommitException
        // and on any other exception.
        try {
            CreateRepositoryRequest repositoryRequest =  CreateRepositoryRequest.builder()
                    .repositoryDescription(description)
                    .repositoryName(repoName)
                    .build();
            CreateRepositoryResponse repositoryResponse = codeCommitClient.createRepository(repositoryRequest);
            log.info(repositoryResponse.repositoryMetadata().toString());
            return repositoryResponse.repositoryMetadata().cloneUrlHttp();
        } catch (CodeCommitException e) {
            // Only the SDK message is kept. Exceptions other than CodeCommitException propagate
            // unchanged.
            throw new GitServiceException(e.getMessage());
        } finally {
            codeCommitClient.close();
        }

    }


    @Override
    public String addOrgMember(String orgName, Map user) throws Exception {

        // Membership methods make no AWS call and return null.
        return null;
    }


    @Override
    public String deleteOrgMember(String orgName,Map user) throws Exception{


        return null;
    }
    @Override
    public String addOrgReposMember(String orgName, String repoName,Map user) throws Exception
    {
        return null;
    }


    /**
     * Builds a new client from static key ID and secret key on every call. Region.of accepts the
     * configured region string as it stands. A configured endpoint replaces AWS's own address.
     */
    @Override
    public  CodeCommitClient getClient() {

        AwsBasicCredentials awsCreds =  AwsBasicCredentials.create(getGitProperties().getAws().getKeyID(), getGitProperties().getAws().getSecretKey());

        Region region = Region.of(getGitProperties().getAws().getRegion());

        CodeCommitClientBuilder builder = CodeCommitClient.builder()
                .credentialsProvider(StaticCredentialsProvider.create(awsCreds))
                .region(region);
        String endpoint = getGitProperties().getAws().getEndpoint();
        // An empty or blank endpoint is treated as unset and keeps the SDK's regional default.
        if (StringUtils.hasText(endpoint)) {
            builder.endpointOverride(URI.create(endpoint));
        }
        return builder.build();
    }

    @Override
    public List<String> branchList(String owner, String repo)  throws  Exception{

        try (CodeCommitClient codeCommitClient = getClient()) {

            ListBranchesRequest request = ListBranchesRequest.builder()
                    .repositoryName(repo)
                    .build();
            ListBranchesResponse listBranchesResponse = codeCommitClient.listBranches(request);

            return listBranchesResponse.branches();
        }
    }
}
