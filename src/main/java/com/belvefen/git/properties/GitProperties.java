/*
 * Holds git server settings that Spring Boot binds from keys under kduck.project.git: one shared
 * timeout in seconds and three Server sections, gitee, gogs and aws. Each section's fields are
 * filled through the nested Server setters. Every section starts as an empty Server, so a getter
 * returns null only if a setter was called with null. String fields left out of the configuration
 * stay null.
 */
package com.belvefen.git.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Git server settings under kduck.project.git: the shared timeout and one section per server type.
 */
@ConfigurationProperties(prefix = "kduck.project.git")
public class GitProperties {

    /**
     * Stays 0 when the property is not set, since an int field cannot be null.
     */
    private int gitTimeoutSecond;

    /**
     * Created eagerly so that nested keys such as kduck.project.git.gogs.ssh-host bind into an
     * existing object. A caller such as getGogs().getSshHost() then gets a section even when
     * nothing is configured for it.
     */
    private Server gitee = new Server();
    private Server gogs = new Server();
    private Server aws = new Server();

    public int getGitTimeoutSecond() {
        return gitTimeoutSecond;
    }

    public void setGitTimeoutSecond(int gitTimeoutSecond) {
        this.gitTimeoutSecond = gitTimeoutSecond;
    }

    public Server getGitee() {
        return gitee;
    }

    public void setGitee(Server gitee) {
        this.gitee = gitee;
    }

    public Server getGogs() {
        return gogs;
    }

    public void setGogs(Server gogs) {
        this.gogs = gogs;
    }

    public Server getAws() {
        return aws;
    }

    public void setAws(Server aws) {
        this.aws = aws;
    }

    /**
     * One git server's settings. endpoint is read by the aws section only.
     */
    public static class Server {

        /**
         * Each field is bound from the key of the same name inside its section, using relaxed
         * binding, so ssh-host reaches sshHost. Any key that is absent leaves its field null, and
         * callers must allow for that.
         */
        private String host;
        private String sshHost;
        private String token;
        private String gitUserName;
        private String gitPassword;
        private String keyID;
        private String secretKey;
        private String region;
        private String endpoint;

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getSshHost() {
            return sshHost;
        }

        public void setSshHost(String sshHost) {
            this.sshHost = sshHost;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getGitUserName() {
            return gitUserName;
        }

        public void setGitUserName(String gitUserName) {
            this.gitUserName = gitUserName;
        }

        public String getGitPassword() {
            return gitPassword;
        }

        public void setGitPassword(String gitPassword) {
            this.gitPassword = gitPassword;
        }

        public String getKeyID() {
            return keyID;
        }

        public void setKeyID(String keyID) {
            this.keyID = keyID;
        }

        public String getSecretKey() {
            return secretKey;
        }

        public void setSecretKey(String secretKey) {
            this.secretKey = secretKey;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public String getEndpoint() {
            return endpoint;
        }

        public void setEndpoint(String endpoint) {
            this.endpoint = endpoint;
        }
    }
}
