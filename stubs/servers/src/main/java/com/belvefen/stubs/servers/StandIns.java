package com.belvefen.stubs.servers;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

/**
 * Starts every stand-in of stubs/servers together, for local runs and tests; none of them is a
 * real server: Jenkins, Gitee, Gogs, AWS CodeCommit, the files and template host, and the
 * Kubernetes API, each on 127.0.0.1. main uses the fixed ports that application.yml points at and
 * keeps running; tests call start(true) for free ports and take springProperties() for the
 * program's settings.
 */
public final class StandIns {

    private static final int JENKINS_PORT = 18081;
    private static final int GITEE_PORT = 18082;
    private static final int GOGS_PORT = 18083;
    private static final int CODECOMMIT_PORT = 18084;
    private static final int FILES_PORT = 18085;
    private static final int KUBERNETES_PORT = 18086;

    /** The template path settings under kduck.project.git-repository that point at the template. */
    static final List<String> TEMPLATE_PATHS = List.of("ms-boot-template-git-path", "java-template-git-path",
            "kduck-admin-template-git-path", "kd-template-git-path", "kd-consumer-template-git-path",
            "kduck-boot-template-git-path", "elms-java-template-git-path", "elms-portal-template-git-path",
            "elms-wechat-template-git-path", "elms-gateway-template-git-pah", "springboot-demo-template-git-pah");

    /** Those that point at the template without a table prefix: their endpoints take none. */
    static final List<String> GATEWAY_TEMPLATE_PATHS = List.of("kduck-gateway-template-git-path",
            "ms-gateway-template-git-path", "ms-s-s-o-template-git-path");

    private JenkinsStandIn jenkins;
    private GiteeStandIn gitee;
    private GogsStandIn gogs;
    private CodeCommitStandIn codeCommit;
    private FilesStandIn files;
    private KubernetesStandIn kubernetes;

    private StandIns() {
    }

    /** Starts them all, on free ports or on the fixed ones; if one fails, those started are stopped. */
    public static StandIns start(boolean freePorts) throws Exception {
        StandIns standIns = new StandIns();
        try {
            standIns.jenkins = JenkinsStandIn.start(freePorts ? 0 : JENKINS_PORT);
            standIns.gitee = GiteeStandIn.start(freePorts ? 0 : GITEE_PORT);
            standIns.gogs = GogsStandIn.start(freePorts ? 0 : GOGS_PORT);
            standIns.codeCommit = CodeCommitStandIn.start(freePorts ? 0 : CODECOMMIT_PORT);
            standIns.files = FilesStandIn.start(freePorts ? 0 : FILES_PORT);
            standIns.kubernetes = KubernetesStandIn.start(freePorts ? 0 : KUBERNETES_PORT);
        } catch (Exception | Error e) {
            standIns.stop();
            throw e;
        }
        return standIns;
    }

    /** The settings of application.yml that name the stand-ins, with this run's addresses. */
    public Map<String, String> springProperties() {
        Map<String, String> properties = new LinkedHashMap<>();
        properties.put("kduck.project.jenkins-url", "http://127.0.0.1:" + jenkins.getPort());
        properties.put("kduck.project.git.gitee.host", gitee.url());
        properties.put("kduck.project.git.gitee.ssh-host", "127.0.0.1:" + gitee.getPort());
        properties.put("kduck.project.git.gogs.host", gogs.url());
        properties.put("kduck.project.git.gogs.ssh-host", "127.0.0.1:" + gogs.getPort());
        properties.put("kduck.project.git.gogs.token", GogsStandIn.TOKEN);
        properties.put("kduck.project.git.aws.host", codeCommit.url());
        // AwsCodeCommitJenkinsService puts this in place of "git@GIT_DOMAIN:codingplatform", so the
        // Jenkins job's remote becomes {this}/{artifactId}.git, where the stand-in serves it.
        properties.put("kduck.project.git.aws.ssh-host", codeCommit.url() + "/v1/repos");
        properties.put("kduck.project.git.aws.endpoint", codeCommit.url());
        properties.put("kduck.project.jenkins-version-url", files.url() + "/files/jenkinsfiles.json");
        properties.put("kduck.project.java-web-version-url", files.url() + "/files/java-web-version.json");
        for (String path : TEMPLATE_PATHS) {
            properties.put("kduck.project.git-repository." + path, files.url() + "/templates/template.git");
        }
        for (String path : GATEWAY_TEMPLATE_PATHS) {
            properties.put("kduck.project.git-repository." + path, files.url() + "/templates/gateway.git");
        }
        return properties;
    }

    public void stop() {
        if (kubernetes != null) kubernetes.stop();
        if (files != null) files.stop();
        if (codeCommit != null) codeCommit.stop();
        if (gogs != null) gogs.stop();
        if (gitee != null) gitee.stop();
        if (jenkins != null) jenkins.stop();
    }

    public JenkinsStandIn getJenkins() {
        return jenkins;
    }

    public GiteeStandIn getGitee() {
        return gitee;
    }

    public GogsStandIn getGogs() {
        return gogs;
    }

    public CodeCommitStandIn getCodeCommit() {
        return codeCommit;
    }

    public KubernetesStandIn getKubernetes() {
        return kubernetes;
    }

    public static void main(String[] args) throws Exception {
        // Run alone, without Spring's logging setup, Logback would print every DEBUG line.
        ((Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).setLevel(Level.INFO);
        StandIns standIns = start(false);
        Runtime.getRuntime().addShutdownHook(new Thread(standIns::stop));
        standIns.springProperties().forEach((key, value) -> System.out.println(key + "=" + value));
        System.out.println("stand-ins running; stop with Ctrl-C");
        Thread.currentThread().join();
    }
}
