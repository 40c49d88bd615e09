/*
 * Stand-in for Jenkins, not the real server: a plain HTTP server holding folders, jobs and builds
 * in memory, answering what jenkins-client 0.3.8 sends for the program's JenkinsService. Builds
 * run nothing: each takes the next number, keeps its parameters and ends SUCCESS at once. Creating
 * or building a multibranch job (config root element naming MultiBranch) makes one branch job for
 * each branch of the git repository named in its <remote>, listed over HTTP with JGit.
 */
package com.belvefen.stubs.servers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Ref;

public class JenkinsStandIn extends HttpStandIn {

    /** Sent in the X-Jenkins header of every answer, where the client reads the version. */
    public static final String VERSION = "2.289.1";
    /** The pipeline template job seeded at start (kduck.project.pipeline-templet). */
    private static final String TEMPLATE_JOB = "pipeline-templet";
    private static final String FOLDER_CLASS = "com.cloudbees.hudson.plugins.folder.Folder";
    private static final Pattern ROOT_ELEMENT = Pattern.compile("<([A-Za-z_][\\w.$\\-]*)");
    private static final Pattern REMOTE = Pattern.compile("<remote>\\s*(.*?)\\s*</remote>", Pattern.DOTALL);
    private static final Pattern SCP_LIKE = Pattern.compile("^(?:ssh://)?(?:[^@/]+@)?([^:/]+)(?::(\\d+))?[:/](.*)$");

    private final Item root = new Item(null, "", "<" + FOLDER_CLASS + "/>");
    private int nextQueueId = 1;

    public static JenkinsStandIn start(int port) throws Exception {
        JenkinsStandIn standIn = new JenkinsStandIn();
        try (InputStream in = JenkinsStandIn.class.getResourceAsStream("/standins/jenkins/" + TEMPLATE_JOB + ".xml")) {
            standIn.root.add(standIn.new Item(standIn.root, TEMPLATE_JOB, new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
        standIn.start(port, Map.of("/", servlet(standIn::serve)));
        return standIn;
    }

    private synchronized void serve(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        resp.setHeader("X-Jenkins", VERSION);
        String base = "http://" + req.getHeader("Host");
        List<String> path = new ArrayList<>();
        for (String segment : req.getRequestURI().split("/")) {
            if (!segment.isEmpty()) {
                path.add(URLDecoder.decode(segment.replace("+", "%2B"), StandardCharsets.UTF_8));
            }
        }
        // the client puts api/json after every path, config.xml and console included
        if (path.size() >= 2 && path.get(path.size() - 2).equals("api") && path.get(path.size() - 1).equals("json")) {
            path = path.subList(0, path.size() - 2);
        }
        Item item = root;
        int i = 0;
        while (i + 1 < path.size() && path.get(i).equals("job")) {
            item = item.children == null ? null : item.children.get(path.get(i + 1));
            if (item == null) {
                resp.sendError(404, "No such job: " + path.get(i + 1));
                return;
            }
            i += 2;
        }
        List<String> rest = path.subList(i, path.size());
        // No credentials or CSRF crumb are checked on any request, and Authorization only names
        // the build's user, whereas a Jenkins with security on refuses such requests.
        boolean post = "POST".equals(req.getMethod());
        String action = rest.isEmpty() ? "" : rest.get(0);
        if (rest.isEmpty()) {
            writeJson(resp, itemJson(item, base));
        } else if (post && action.equals("createItem") && item.children != null) {
            String name = req.getParameter("name");
            if (name == null || name.isEmpty() || item.children.containsKey(name)) {
                resp.sendError(400, name == null || name.isEmpty() ? "No name is specified" : "A job already exists with the name " + name);
                return;
            }
            String mode = req.getParameter("mode");
            // Only a mode naming Folder is treated specially, so a Jenkins copy request (mode=copy
            // with from) does not copy anything: its empty body becomes the new job's config.
            String config = mode != null && mode.contains("Folder") ? "<" + FOLDER_CLASS + "/>" : new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            Item job = new Item(item, name, config);
            item.add(job);
            // as Jenkins does, a multibranch job created from its config indexes its branches at once
            if (job.children != null && !job.isFolder()) {
                // Indexing runs inside this request and its build has finished before the answer,
                // whereas Jenkins schedules it through the queue.
                index(job, job.newBuild("SYSTEM"));
            }
            resp.setStatus(200);
        } else if (action.equals("config.xml") && item != root) {
            resp.setContentType("application/xml;charset=UTF-8");
            resp.getWriter().write(item.config);
        } else if (post && (action.equals("build") || action.equals("buildWithParameters")) && item != root && !item.isFolder()) {
            Build build = item.newBuild(user(req));
            if (item.children != null) {
                index(item, build);
            } else {
                // Every request parameter is kept, whatever the job's config declares, whereas
                // Jenkins keeps only the parameters the job defines.
                req.getParameterMap().forEach((k, v) -> build.params.put(k, v[0]));
                build.log.append("Building ").append(item.fullName()).append(" #").append(build.number).append('\n');
                build.params.forEach((k, v) -> build.log.append("Parameter ").append(k).append(" = ").append(v).append('\n'));
                build.result = "SUCCESS";
            }
            // the client reads this header; the queue item itself is never asked for
            resp.setHeader("Location", base + "/queue/item/" + build.queueId + "/");
            resp.setStatus(201);
        } else if (action.matches("\\d+") && item.build(Integer.parseInt(action)) != null) {
            serveBuild(item.build(Integer.parseInt(action)), rest.subList(1, rest.size()), req, resp, base);
        } else {
            resp.sendError(404, "Not found: " + req.getRequestURI());
        }
    }

    private void serveBuild(Build build, List<String> rest, HttpServletRequest req, HttpServletResponse resp, String base) throws IOException {
        String action = String.join("/", rest);
        if (action.isEmpty()) {
            Map<String, Object> out = buildRef(build, base);
            List<Map<String, Object>> parameters = new ArrayList<>();
            build.params.forEach((k, v) -> parameters.add(map("name", k, "value", v)));
            out.put("_class", "org.jenkinsci.plugins.workflow.job.WorkflowRun");
            out.put("id", String.valueOf(build.number));
            out.put("displayName", "#" + build.number);
            out.put("fullDisplayName", build.job.fullName() + " #" + build.number);
            out.put("building", build.result == null);
            out.put("result", build.result);
            out.put("timestamp", build.timestamp);
            out.put("duration", 0);
            out.put("queueId", build.queueId);
            out.put("actions", Arrays.asList(map("causes", List.of(map("shortDescription", "Started by user " + build.user, "userId", build.user))),
                    map("parameters", parameters)));
            writeJson(resp, out);
        } else if (action.equals("stop")) {
            // A build that has already finished is marked ABORTED as well, whereas Jenkins leaves
            // a completed build's result unchanged on stop.
            if (!"ABORTED".equals(build.result)) {
                build.result = "ABORTED";
                build.log.append("Aborted by ").append(user(req)).append('\n');
            }
        } else if (action.equals("logText/progressiveHtml")) {
            resp.setContentType("text/html;charset=UTF-8");
            // The whole log is sent on every call, with no start offset and no X-Text-Size or
            // X-More-Data headers, unlike Jenkins's progressive log.
            resp.getWriter().write(build.console().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        } else {
            resp.sendError(404, "Not found: " + req.getRequestURI());
        }
    }

    /** Branch indexing: one branch job for each branch of the repository, those of gone branches removed. */
    private void index(Item job, Build build) {
        Matcher remote = REMOTE.matcher(job.config);
        build.log.append("Branch indexing of ").append(job.fullName()).append('\n');
        TreeSet<String> branches = remote.find() ? listBranches(remote.group(1), build.log) : null;
        if (branches == null) {
            build.log.append("ERROR: no repository to index\n");
            build.result = "FAILURE";
            return;
        }
        job.children.keySet().removeIf(name -> !branches.contains(name));
        for (String branch : branches) {
            if (!job.children.containsKey(branch)) {
                job.add(new Item(job, branch, "<org.jenkinsci.plugins.workflow.job.WorkflowJob>\n  <description>Branch "
                        + branch.replace("&", "&amp;").replace("<", "&lt;") + "</description>\n</org.jenkinsci.plugins.workflow.job.WorkflowJob>\n"));
                build.log.append("Scheduled branch job ").append(branch).append('\n');
            }
        }
        build.result = "SUCCESS";
    }

    /**
     * Branch names of the repository at remote (an ssh-like address is read as HTTP, where the
     * stand-ins host their repositories with no credentials asked), or null when it does not answer.
     */
    private static TreeSet<String> listBranches(String remote, StringBuilder log) {
        String url = remote;
        Matcher scp = SCP_LIKE.matcher(remote);
        if (!remote.matches("(?i)https?://.*") && scp.matches()) {
            url = "http://" + scp.group(1) + (scp.group(2) == null ? "" : ":" + scp.group(2)) + "/" + scp.group(3);
        }
        try {
            TreeSet<String> branches = new TreeSet<>();
            for (Ref ref : Git.lsRemoteRepository().setRemote(url).setHeads(true).setTimeout(10).call()) {
                branches.add(ref.getName().substring("refs/heads/".length()).replace("/", "%2F"));
            }
            log.append("Listed branches of ").append(url).append(": ").append(branches).append('\n');
            return branches;
        } catch (Exception e) {
            log.append("Could not list ").append(url).append(": ").append(e.getMessage()).append('\n');
            return null;
        }
    }

    private Map<String, Object> itemJson(Item item, String base) {
        Map<String, Object> out = map("_class", item == root ? "hudson.model.Hudson" : item.className(), "name", item.name, "fullName", item.fullName(), "displayName", item.name, "url", item.url(base));
        if (item.children != null) {
            List<Map<String, Object>> jobs = new ArrayList<>();
            item.children.values().forEach(child -> jobs.add(map("_class", child.className(), "name", child.name, "url", child.url(base))));
            out.put("jobs", jobs);
        }
        if (item != root && !item.isFolder()) {
            List<Map<String, Object>> builds = new ArrayList<>();
            for (int n = item.builds.size() - 1; n >= 0; n--) {
                builds.add(buildRef(item.builds.get(n), base));
            }
            out.put("builds", builds);
            out.put("firstBuild", builds.isEmpty() ? null : builds.get(builds.size() - 1));
            out.put("lastBuild", builds.isEmpty() ? null : builds.get(0));
            out.put("nextBuildNumber", item.nextBuildNumber);
            out.put("inQueue", false);
        }
        return out;
    }

    private Map<String, Object> buildRef(Build build, String base) {
        return map("_class", "org.jenkinsci.plugins.workflow.job.WorkflowRun", "number", build.number, "url", build.job.url(base) + build.number + "/");
    }

    private void writeJson(HttpServletResponse resp, Object body) throws IOException {
        resp.setContentType("application/json;charset=UTF-8");
        resp.getWriter().write(JSON.writeValueAsString(body));
    }

    private static String user(HttpServletRequest req) {
        String authorization = req.getHeader("Authorization");
        if (authorization != null && authorization.startsWith("Basic ")) {
            return new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2)[0];
        }
        return "anonymous";
    }

    /** A folder or a job; folders and multibranch jobs hold children. */
    private class Item {
        final Item parent;
        final String name;
        final String config;
        final Map<String, Item> children;
        final List<Build> builds = new ArrayList<>();
        int nextBuildNumber = 1;

        Item(Item parent, String name, String config) {
            this.parent = parent;
            this.name = name;
            this.config = config;
            this.children = isFolder() || className().contains("MultiBranch") ? new LinkedHashMap<>() : null;
        }

        void add(Item child) {
            children.put(child.name, child);
        }

        String className() {
            Matcher m = ROOT_ELEMENT.matcher(config.replaceAll("(?s)<\\?.*?\\?>|<!--.*?-->", ""));
            return m.find() ? m.group(1) : "hudson.model.FreeStyleProject";
        }

        boolean isFolder() {
            return className().equals(FOLDER_CLASS);
        }

        String fullName() {
            return parent == null || parent.parent == null ? name : parent.fullName() + "/" + name;
        }

        String url(String base) {
            return parent == null ? base + "/" : parent.url(base) + "job/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20") + "/";
        }

        Build newBuild(String user) {
            Build build = new Build(this, nextBuildNumber++, nextQueueId++, user);
            builds.add(build);
            return build;
        }

        Build build(int number) {
            return builds.stream().filter(b -> b.number == number).findFirst().orElse(null);
        }
    }

    private static class Build {
        final Item job;
        final int number;
        final int queueId;
        final String user;
        final long timestamp = System.currentTimeMillis();
        final Map<String, String> params = new LinkedHashMap<>();
        final StringBuilder log = new StringBuilder();
        String result;

        Build(Item job, int number, int queueId, String user) {
            this.job = job;
            this.number = number;
            this.queueId = queueId;
            this.user = user;
            log.append("Started by user ").append(user).append('\n');
        }

        String console() {
            return log + (result == null ? "" : "Finished: " + result + "\n");
        }
    }
}
