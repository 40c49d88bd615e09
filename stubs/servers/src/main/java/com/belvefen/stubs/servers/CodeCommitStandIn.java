package com.belvefen.stubs.servers;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for AWS CodeCommit, for local runs and tests; not the real service. It speaks the JSON
 * 1.1 protocol that the AWS SDK client sends (POST, X-Amz-Target "CodeCommit_20150413.Operation",
 * content type application/x-amz-json-1.1) and answers CreateRepository and ListBranches. Each
 * repository is a bare repository whose cloneUrlHttp, {url}/v1/repos/{name}, serves clone and
 * push. Errors answer as the SDK reads them: status 400 with "__type" naming the
 * SDK's exception and a "message". A request must be signed, with any credentials.
 */
public class CodeCommitStandIn extends HttpStandIn {

    static final String TARGET_PREFIX = "CodeCommit_20150413.";

    static final String CONTENT_TYPE = "application/x-amz-json-1.1";

    static final String ACCOUNT_ID = "000000000000";

    private static final Pattern NAME = Pattern.compile("[\\w.-]{1,100}");


    private CodeCommitStandIn() throws IOException {
        git = new GitHosting();
    }

    public static CodeCommitStandIn start(int port) throws Exception {
        CodeCommitStandIn standIn = new CodeCommitStandIn();
        standIn.start(port, Map.of("/", servlet(standIn::api), "/v1/repos/*", standIn.git.servlet()));
        return standIn;
    }

    private synchronized void api(HttpServletRequest req, HttpServletResponse resp) throws Exception {
        String target = req.getHeader("X-Amz-Target");
        if (!"POST".equals(req.getMethod()) || target == null || !target.startsWith(TARGET_PREFIX)) {
            error(resp, 400, "UnknownOperationException", "expected a POST with X-Amz-Target " + TARGET_PREFIX + "*");
            return;
        }
        if (req.getHeader("Authorization") == null) {
            error(resp, 403, "MissingAuthenticationTokenException", "the request is not signed");
            return;
        }
        Map<?, ?> body = JSON.readValue(req.getInputStream(), Map.class);
        Object name = body.get("repositoryName");
        String operation = target.substring(TARGET_PREFIX.length());
        // Real CodeCommit serves many more operations; here every operation but these two fails
        // with UnknownOperationException.
        if (!operation.equals("CreateRepository") && !operation.equals("ListBranches")) {
            error(resp, 400, "UnknownOperationException", "unknown operation " + operation);
        } else if (name == null) {
            error(resp, 400, "RepositoryNameRequiredException", "a repository name is required");
        } else if (!NAME.matcher(name.toString()).matches() || name.toString().endsWith(".git")) {
            error(resp, 400, "InvalidRepositoryNameException", "invalid repository name " + name);
        } else if (operation.equals("CreateRepository")) {
            createRepository(resp, name.toString(), body.get("repositoryDescription"));
        } else if (!git.exists(name.toString())) {
            error(resp, 400, "RepositoryDoesNotExistException", name + " does not exist");
        } else {
            // Every branch comes back in one answer with no nextToken, where real ListBranches can
            // page its results.
            reply(resp, map("branches", new ArrayList<>(git.branches(name.toString()).keySet())));
        }
    }

    private void createRepository(HttpServletResponse resp, String name, Object description) throws Exception {
        if (git.exists(name)) {
            error(resp, 400, "RepositoryNameExistsException", "Repository named " + name + " already exists");
            return;
        }
        git.create(name);
        // Timestamps travel as epoch seconds.
        BigDecimal now = BigDecimal.valueOf(System.currentTimeMillis(), 3);
        // Unlike real CodeCommit, the metadata has no Arn or cloneUrlSsh, and tags in the request
        // are ignored.
        Map<String, Object> metadata = map("accountId", ACCOUNT_ID, "repositoryId", UUID.randomUUID().toString(),
                "repositoryName", name, "repositoryDescription", description, "creationDate", now,
                "lastModifiedDate", now, "cloneUrlHttp", url() + "/v1/repos/" + name);
        reply(resp, map("repositoryMetadata", metadata));
    }

    private static void reply(HttpServletResponse resp, Object body) throws IOException {
        resp.setStatus(200);
        resp.setContentType(CONTENT_TYPE);
        JSON.writeValue(resp.getOutputStream(), body);
    }

    private static void error(HttpServletResponse resp, int status, String type, String message) throws IOException {
        resp.setStatus(status);
        resp.setContentType(CONTENT_TYPE);
        resp.setHeader("x-amzn-ErrorType", type);
        JSON.writeValue(resp.getOutputStream(), map("__type", type, "message", message));
    }
}
