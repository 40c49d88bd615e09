/*
 * Keeps every organisation, repository, member, collaborator and hook in in-memory maps, so
 * nothing outlives the process. Unlike Gitee, it has no user accounts: any login can be made a
 * member or collaborator, and only one fixed account can get a token.
 */
package com.belvefen.stubs.servers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.util.StringUtils;

/**
 * Stand-in for the Gitee API v5 and its git hosting, for local runs and tests; not the real
 * server. It answers what GiteeServiceImpl (gitserver/gitee) calls: /oauth/token (password and
 * refresh_token grants), organisations, org memberships, org repositories, collaborators, branch
 * lists and hooks, kept in memory. Every API call needs an access_token that /oauth/token issued.
 * Failures answer with a JSON "message"; an unknown org's holds "Group Not Found". A refused grant
 * of /oauth/token answers, as OAuth does, with a JSON "error" and "error_description". Each
 * repository is a bare repository cloned and pushed at its html_url, {url}/{org}/{repo}.git.
 */
public class GiteeStandIn extends HttpStandIn {

    /** The platform's OAuth account and client, as application.yml's kduck.project.gitee-* give them. */
    private static final String USER = "admin";
    private static final String PASSWORD = "admin";
    private static final String CLIENT_ID = "devops";
    private static final String CLIENT_SECRET = "devops-secret";

    static final long TOKEN_SECONDS = 86400;


    /** Access token to the time it expires (ms). */
    private final Map<String, Long> accessTokens = new HashMap<>();

    private final Set<String> refreshTokens = new HashSet<>();

    private final Map<String, Org> orgs = new LinkedHashMap<>();

    private int lastId;

    static class Org {
        int id;
        String path;
        String name;
        final Map<String, String> members = new LinkedHashMap<>();
        final Map<String, Repo> repos = new LinkedHashMap<>();
    }

    static class Repo {
        int id;
        String name;
        String description;
        final Map<String, String> collaborators = new LinkedHashMap<>();
        final List<Map<String, Object>> hooks = new ArrayList<>();
    }

    private GiteeStandIn() throws IOException {
        git = new GitHosting();
    }

    public static GiteeStandIn start(int port) throws Exception {
        GiteeStandIn standIn = new GiteeStandIn();
        standIn.start(port, Map.of("/oauth/token", servlet(standIn::token), "/api/v5/*", servlet(standIn::api),
                "/*", standIn.git.servlet()));
        return standIn;
    }

    private synchronized void token(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        if (!"POST".equals(req.getMethod())) {
            sendMessage(resp, 405, "405 Method Not Allowed");
            return;
        }
        String grant = req.getParameter("grant_type");
        if ("password".equals(grant)) {
            // Only this one client pair and, below, this one username and password get a token,
            // whereas Gitee grants one to any registered application and account.
            if (!CLIENT_ID.equals(req.getParameter("client_id")) || !CLIENT_SECRET.equals(req.getParameter("client_secret"))) {
                send(resp, 401, map("error", "invalid_client", "error_description", "unknown client_id or wrong client_secret"));
                return;
            }
            if (!USER.equals(req.getParameter("username")) || !PASSWORD.equals(req.getParameter("password"))) {
                send(resp, 400, map("error", "invalid_grant", "error_description", "wrong username or password"));
                return;
            }
        } else if ("refresh_token".equals(grant)) {
            if (!refreshTokens.contains(req.getParameter("refresh_token"))) {
                send(resp, 400, map("error", "invalid_grant", "error_description", "unknown refresh_token"));
                return;
            }
        } else {
            send(resp, 400, map("error", "unsupported_grant_type", "error_description", "grant_type " + grant));
            return;
        }
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        long now = System.currentTimeMillis();
        accessTokens.put(access, now + TOKEN_SECONDS * 1000);
        refreshTokens.add(refresh);
        send(resp, 200, map("access_token", access, "token_type", "bearer", "expires_in", TOKEN_SECONDS,
                "refresh_token", refresh, "created_at", now / 1000));
    }

    private boolean validToken(String token) {
        Long expires = token == null ? null : accessTokens.get(token);
        return expires != null && expires > System.currentTimeMillis();
    }

    private synchronized void api(HttpServletRequest req, HttpServletResponse resp) throws Exception {
        if (!validToken(req.getParameter("access_token"))) {
            sendMessage(resp, 401, "401 Unauthorized: access_token is missing, unknown or expired");
            return;
        }
        String[] path = segments(req);
        String method = req.getMethod();
        if ("POST".equals(method) && matches(path, "users", "organization")) {
            createOrg(req, resp);
        } else if (path.length >= 2 && "orgs".equals(path[0])) {
            Org org = orgs.get(path[1]);
            if (org == null) {
                sendMessage(resp, 404, "404 Group Not Found");
            } else {
                orgCall(req, resp, method, path, org);
            }
        } else if (path.length >= 3 && "repos".equals(path[0])) {
            Org org = orgs.get(path[1]);
            Repo repo = org == null ? null : org.repos.get(path[2]);
            if (org == null) {
                sendMessage(resp, 404, "404 Group Not Found");
            } else if (repo == null) {
                sendMessage(resp, 404, "404 Project Not Found");
            } else {
                repoCall(req, resp, method, path, org, repo);
            }
        } else {
            sendMessage(resp, 404, "404 Not Found");
        }
    }

    private void createOrg(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String path = req.getParameter("org");
        String name = req.getParameter("name");
        if (!GitHosting.validName(path) || path.contains("/")) {
            sendMessage(resp, 400, "org is missing or invalid: " + path);
        } else if (!StringUtils.hasText(name)) {
            sendMessage(resp, 400, "name is missing");
        } else if (orgs.containsKey(path)) {
            sendMessage(resp, 400, "组织路径 " + path + " 已存在");
        } else {
            Org org = new Org();
            org.id = ++lastId;
            org.path = path;
            org.name = name;
            // The account that created the org is its first admin.
            org.members.put(USER, "admin");
            orgs.put(path, org);
            send(resp, 201, orgJson(org));
        }
    }

    private void orgCall(HttpServletRequest req, HttpServletResponse resp, String method, String[] path, Org org) throws Exception {
        if ("GET".equals(method) && path.length == 2) {
            send(resp, 200, orgJson(org));
        } else if ("GET".equals(method) && matches(path, "orgs", "*", "members")) {
            List<Object> members = new ArrayList<>();
            org.members.forEach((login, role) -> members.add(map("login", login, "role", role)));
            send(resp, 200, members);
        } else if ("PUT".equals(method) && matches(path, "orgs", "*", "memberships", "*")) {
            String role = req.getParameter("role") == null ? "member" : req.getParameter("role");
            if (!role.equals("member") && !role.equals("admin")) {
                sendMessage(resp, 400, "role must be admin or member");
                return;
            }
            // Any login is stored without checking that such a user exists, unlike Gitee, which
            // refuses a user it does not know.
            org.members.put(path[3], role);
            send(resp, 200, map("login", path[3], "role", role, "active", true, "organization", orgJson(org)));
        } else if ("DELETE".equals(method) && matches(path, "orgs", "*", "memberships", "*")) {
            if (org.members.remove(path[3]) == null) {
                sendMessage(resp, 404, "404 Member Not Found");
            } else {
                send(resp, 204, null);
            }
        } else if ("POST".equals(method) && matches(path, "orgs", "*", "repos")) {
            String name = req.getParameter("name");
            if (!GitHosting.validName(name) || name.contains("/") || name.endsWith(".git")) {
                sendMessage(resp, 400, "name is missing or invalid: " + name);
            } else if (org.repos.containsKey(name)) {
                sendMessage(resp, 400, "仓库 " + org.path + "/" + name + " 已存在");
            } else {
                // Only name and description are read, so options Gitee honours, such as auto_init
                // or private, are ignored and the bare repository always starts empty.
                git.create(org.path + "/" + name);
                Repo repo = new Repo();
                repo.id = ++lastId;
                repo.name = name;
                repo.description = req.getParameter("description");
                org.repos.put(name, repo);
                send(resp, 201, repoJson(org, repo));
            }
        } else {
            sendMessage(resp, 404, "404 Not Found");
        }
    }

    private void repoCall(HttpServletRequest req, HttpServletResponse resp, String method, String[] path, Org org, Repo repo) throws Exception {
        if ("GET".equals(method) && matches(path, "repos", "*", "*", "branches")) {
            List<Object> branches = new ArrayList<>();
            git.branches(org.path + "/" + repo.name).forEach((name, sha) ->
                    branches.add(map("name", name, "commit", map("sha", sha), "protected", false)));
            send(resp, 200, branches);
        } else if ("GET".equals(method) && matches(path, "repos", "*", "*", "collaborators")) {
            List<Object> collaborators = new ArrayList<>();
            repo.collaborators.forEach((login, permission) -> collaborators.add(map("login", login, "permission", permission)));
            send(resp, 200, collaborators);
        } else if ("PUT".equals(method) && matches(path, "repos", "*", "*", "collaborators", "*")) {
            String permission = req.getParameter("permission") == null ? "push" : req.getParameter("permission");
            if (!List.of("pull", "push", "admin").contains(permission)) {
                sendMessage(resp, 400, "permission must be pull, push or admin");
                return;
            }
            // As with memberships, the login is stored even if no such user exists, where Gitee
            // would refuse it.
            repo.collaborators.put(path[4], permission);
            send(resp, 200, map("login", path[4], "permission", permission));
        } else if ("GET".equals(method) && matches(path, "repos", "*", "*", "hooks")) {
            send(resp, 200, repo.hooks);
        } else if ("POST".equals(method) && matches(path, "repos", "*", "*", "hooks")) {
            if (!StringUtils.hasText(req.getParameter("url"))) {
                sendMessage(resp, 400, "url is missing");
                return;
            }
            // The hook is only stored and echoed: no push to the hosted repositories ever posts to
            // its url, as a Gitee hook would, and fields other than url and push_events are
            // dropped.
            Map<String, Object> hook = map("id", ++lastId, "url", req.getParameter("url"),
                    "push_events", Boolean.parseBoolean(req.getParameter("push_events")), "project_id", repo.id);
            repo.hooks.add(hook);
            send(resp, 201, hook);
        } else {
            sendMessage(resp, 404, "404 Not Found");
        }
    }

    private Map<String, Object> orgJson(Org org) {
        return map("id", org.id, "login", org.path, "name", org.name, "url", url() + "/" + org.path);
    }

    private Map<String, Object> repoJson(Org org, Repo repo) {
        return map("id", repo.id, "name", repo.name, "path", repo.name, "full_name", org.path + "/" + repo.name,
                "description", repo.description, "html_url", url() + "/" + org.path + "/" + repo.name + ".git");
    }
}
