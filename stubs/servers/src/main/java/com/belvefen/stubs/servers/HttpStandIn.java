package com.belvefen.stubs.servers;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.LifecycleState;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.apache.commons.io.FileUtils;
import org.apache.coyote.AbstractProtocol;

/**
 * Base of the Jenkins, Gitee, Gogs, CodeCommit and files stand-ins, for local runs and tests; not a real
 * server: one embedded Tomcat listening on 127.0.0.1 that hosts the stand-in's servlets, with the
 * JSON helpers they share.
 */
public abstract class HttpStandIn {

    static final ObjectMapper JSON = new ObjectMapper();

    private Tomcat tomcat;

    private File baseDir;

    /** The repositories the stand-in hosts, if any; removed on stop. */
    protected GitHosting git;

    /**
     * Starts Tomcat on port (0 = a free port) with each servlet under its mapping. Requests are read
     * as UTF-8 unless they name a charset, and form bodies of PUT requests are parsed as well,
     * since the Gitee calls send their parameters that way.
     */
    protected void start(int port, Map<String, HttpServlet> servlets) throws IOException, LifecycleException {
        baseDir = Files.createTempDirectory("standin-tomcat").toFile();
        tomcat = new Tomcat();
        tomcat.setBaseDir(baseDir.getAbsolutePath());
        Connector connector = new Connector();
        connector.setPort(port);
        connector.setParseBodyMethods("POST,PUT");
        ((AbstractProtocol<?>) connector.getProtocolHandler()).setAddress(InetAddress.getByName("127.0.0.1"));
        tomcat.setConnector(connector);
        Context context = tomcat.addContext("", null);
        context.setRequestCharacterEncoding("UTF-8");
        context.setResponseCharacterEncoding("UTF-8");
        servlets.forEach((mapping, servlet) -> {
            Tomcat.addServlet(context, mapping, servlet);
            context.addServletMappingDecoded(mapping, mapping);
        });
        tomcat.start();
        // Tomcat logs a port it cannot bind and goes on; fail instead.
        if (connector.getState() != LifecycleState.STARTED) {
            stop();
            throw new IOException("cannot listen on 127.0.0.1:" + port);
        }
    }

    public int getPort() {
        return tomcat.getConnector().getLocalPort();
    }

    public String url() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        try {
            tomcat.stop();
            tomcat.destroy();
            FileUtils.deleteDirectory(baseDir);
            if (git != null) {
                git.delete();
            }
        } catch (LifecycleException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The path below the servlet's mapping, split at "/" (no empty parts). */
    static String[] segments(HttpServletRequest req) {
        String path = req.getPathInfo() == null ? "" : req.getPathInfo();
        return Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
    }

    /** True when the path has the pattern's length and each part equals it or the pattern has "*". */
    static boolean matches(String[] path, String... pattern) {
        if (path.length != pattern.length) {
            return false;
        }
        for (int i = 0; i < path.length; i++) {
            if (!"*".equals(pattern[i]) && !pattern[i].equals(path[i])) {
                return false;
            }
        }
        return true;
    }

    /** The handler of one request; see {@link #servlet(Handler)}. */
    interface Handler {
        void handle(HttpServletRequest req, HttpServletResponse resp) throws Exception;
    }

    /** A servlet running handler, which answers a failure of its own with 500 and a "message". */
    static HttpServlet servlet(Handler handler) {
        return new HttpServlet() {
            @Override
            protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                try {
                    handler.handle(req, resp);
                } catch (Exception e) {
                    sendMessage(resp, 500, e.toString());
                }
            }
        };
    }

    /** An ordered map of the given keys and values, which may be null. */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static void send(HttpServletResponse resp, int status, Object body) throws IOException {
        resp.setStatus(status);
        if (body != null) {
            resp.setContentType("application/json;charset=UTF-8");
            JSON.writeValue(resp.getOutputStream(), body);
        }
    }

    static void sendMessage(HttpServletResponse resp, int status, String message) throws IOException {
        send(resp, status, Map.of("message", message));
    }
}
