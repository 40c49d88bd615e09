/*
 * Keeps organisations, teams and collaborators in in-memory maps, so nothing outlives the process.
 * Unlike Gogs, it has no user accounts: one fixed token stands for every caller, and any login can
 * be made a collaborator.
 */
package com.belvefen.stubs.servers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the Gogs API v1 and its git hosting, for local runs and tests; not the real
 * server. It answers what GogsServiceImpl calls, with its "Authorization: token" header: create an
 * organisation, create an org repository, create and list teams, put a collaborator and list a
 * repository's branches, kept in memory. Failures answer with a JSON "message". Each repository
 * is a bare repository cloned and pushed at {url}/{org}/{repo} (also with ".git").
 */
public class GogsStandIn extends HttpStandIn {

    /** The API token it accepts, as application.yml's kduck.project.git.gogs.token gives it. */
    public static final String TOKEN = "gogs-token";


    private final Map<String, Org> orgs = new LinkedHashMap<>();

    private int lastId;

    static class Org {
        int id;
        String username;
        Object fullName;
        /** Repository name to its collaborators' permissions. */
        final Map<String, Map<String, String>> collaborators = new HashMap<>();
        final List<Map<String, Object>> teams = new ArrayList<>();
    }

    private GogsStandIn() throws IOException {
        git = new GitHosting();
    }

    public static GogsStandIn start(int port) throws Exception {
        GogsStandIn standIn = new GogsStandIn();
        standIn.start(port, Map.of("/api/v1/*", servlet(standIn::api), "/*", standIn.git.servlet()));
        return standIn;
    }

    private synchronized void api(HttpServletRequest req, HttpServletResponse resp) throws Exception {
        // Only this exact header form with the one token passes, whereas Gogs accepts any user's
        // access token and other ways of sending it.
        if (!("token " + TOKEN).equals(req.getHeader("Authorization"))) {
            sendMessage(resp, 401, "invalid or missing token");
            return;
        }
        String[] path = segments(req);
        String method = req.getMethod();
        byte[] bytes = req.getInputStream().readAllBytes();
        Map<?, ?> body = bytes.length == 0 ? Map.of() : JSON.readValue(bytes, Map.class);
        // The org is the second part of the path, or the third below /admin.
        String orgName = path.length < 2 || "user".equals(path[0]) ? null
                : "admin".equals(path[0]) ? (path.length > 2 ? path[2] : null) : path[1];
        Org org = orgName == null ? null : orgs.get(orgName);
        if ("POST".equals(method) && matches(path, "user", "orgs")) {
            createOrg(resp, body);
        } else if (orgName != null && org == null) {
            sendMessage(resp, 404, "organization does not exist");
        } else if ("GET".equals(method) && matches(path, "orgs", "*")) {
            send(resp, 200, orgJson(org));
        } else if ("POST".equals(method) && matches(path, "org", "*", "repos")) {
            createRepo(resp, org, body);
        } else if ("POST".equals(method) && matches(path, "admin", "orgs", "*", "teams")) {
            createTeam(resp, org, body);
        } else if ("GET".equals(method) && matches(path, "orgs", "*", "teams")) {
            send(resp, 200, org.teams);
        } else if (path.length >= 3 && "repos".equals(path[0])) {
            if (!org.collaborators.containsKey(path[2])) {
                sendMessage(resp, 404, "repository does not exist");
            } else {
                repoCall(resp, method, path, org, body);
            }
        } else {
            sendMessage(resp, 404, "not found");
        }
    }

    private void createOrg(HttpServletResponse resp, Map<?, ?> body) throws IOException {
        Object username = body.get("username");
        if (!(username instanceof String) || !GitHosting.validName((String) username) || ((String) username).contains("/")) {
            sendMessage(resp, 422, "username is missing or invalid: " + username);
        } else if (orgs.containsKey(username)) {
            sendMessage(resp, 422, "organization " + username + " already exists");
        } else {
            Org org = new Org();
            org.id = ++lastId;
            org.username = (String) username;
            org.fullName = body.get("full_name");
            orgs.put(org.username, org);
            send(resp, 201, orgJson(org));
        }
    }

    private void createRepo(HttpServletResponse resp, Org org, Map<?, ?> body) throws Exception {
        Object name = body.get("name");
        if (!(name instanceof String) || !GitHosting.validName((String) name) || ((String) name).contains("/")
                || ((String) name).endsWith(".git")) {
            sendMessage(resp, 422, "name is missing or invalid: " + name);
        } else if (org.collaborators.containsKey(name)) {
            sendMessage(resp, 422, "repository " + org.username + "/" + name + " already exists");
        } else {
            // Creation options Gogs honours, such as auto_init, readme or license, are ignored, so
            // the repository is always empty and "private" is only echoed back.
            git.create(org.username + "/" + name);
            String htmlUrl = url() + "/" + org.username + "/" + name;
            Map<String, Object> repo = map("id", ++lastId, "owner", orgJson(org), "name", name,
                    "full_name", org.username + "/" + name, "description", body.get("description"),
                    "private", Boolean.TRUE.equals(body.get("private")), "html_url", htmlUrl, "clone_url", htmlUrl + ".git",
                    "default_branch", "master");
            org.collaborators.put((String) name, new LinkedHashMap<>());
            send(resp, 201, repo);
        }
    }

    private void createTeam(HttpServletResponse resp, Org org, Map<?, ?> body) throws IOException {
        Object name = body.get("name");
        Object permission = body.get("permission") == null ? "read" : body.get("permission");
        if (!(name instanceof String) || ((String) name).isBlank()) {
            sendMessage(resp, 422, "name is missing");
        } else if (!List.of("read", "write", "admin").contains(permission)) {
            sendMessage(resp, 422, "permission must be read, write or admin");
        } else if (org.teams.stream().anyMatch(team -> name.equals(team.get("name")))) {
            sendMessage(resp, 422, "team " + name + " already exists");
        } else {
            // Only name and permission are kept, and the team never gets members or repositories.
            Map<String, Object> team = map("id", ++lastId, "name", name, "permission", permission);
            org.teams.add(team);
            send(resp, 201, team);
        }
    }

    private void repoCall(HttpServletResponse resp, String method, String[] path, Org org, Map<?, ?> body) throws Exception {
        if ("GET".equals(method) && matches(path, "repos", "*", "*", "branches")) {
            List<Object> branches = new ArrayList<>();
            // Each commit carries only its id, whereas Gogs also sends message, author and url.
            git.branches(org.username + "/" + path[2]).forEach((name, id) -> branches.add(map("name", name, "commit", map("id", id))));
            send(resp, 200, branches);
        } else if ("PUT".equals(method) && matches(path, "repos", "*", "*", "collaborators", "*")) {
            Object permission = body.get("permission") == null ? "write" : body.get("permission");
            if (!List.of("read", "write", "admin").contains(permission)) {
                sendMessage(resp, 422, "permission must be read, write or admin");
                return;
            }
            // The login is stored without checking that such a user exists, unlike Gogs, which
            // refuses an unknown user.
            org.collaborators.get(path[2]).put(path[4], (String) permission);
            send(resp, 204, null);
        } else {
            sendMessage(resp, 404, "not found");
        }
    }

    private Map<String, Object> orgJson(Org org) {
        return map("id", org.id, "username", org.username, "full_name", org.fullName);
    }
}
