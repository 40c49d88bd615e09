package com.belvefen.stubs.servers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the file and template hosts, for local runs and tests; not a real server. It
 * serves the files of the data folder standins/files/ at /files/{name} (the Jenkinsfile-type list
 * JenkinsFilesImpl reads and the java web version), and the template repository at
 * /templates/template.git for clone: a bare repository seeded at start with one commit on master
 * holding the data folder standins/template/. /templates/gateway.git, for the SSO and gateway
 * templates, holds the same files less their table-prefix lines.
 */
public class FilesStandIn extends HttpStandIn {

    static final String FILES = "standins/files/";

    static final String TEMPLATE = "standins/template";

    private static final Pattern NAME = Pattern.compile("[\\w-][\\w.-]*");


    private FilesStandIn() throws IOException {
        git = new GitHosting();
    }

    public static FilesStandIn start(int port) throws Exception {
        FilesStandIn standIn = new FilesStandIn();
        URL template = FilesStandIn.class.getClassLoader().getResource(TEMPLATE);
        // The data folder is read from the (test) classpath, where Maven copies it as files.
        standIn.git.seed("template", Path.of(template.toURI()), null);
        standIn.git.seed("gateway", Path.of(template.toURI()), "table-prefix");
        standIn.start(port, Map.of("/files/*", servlet(FilesStandIn::file), "/templates/*", standIn.git.servlet()));
        return standIn;
    }

    private static void file(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String[] path = segments(req);
        InputStream in = path.length == 1 && NAME.matcher(path[0]).matches() && "GET".equals(req.getMethod())
                ? FilesStandIn.class.getClassLoader().getResourceAsStream(FILES + path[0]) : null;
        if (in == null) {
            sendMessage(resp, 404, "no such file");
            return;
        }
        try (in) {
            resp.setContentType(path[0].endsWith(".json") ? "application/json;charset=UTF-8" : "text/plain;charset=UTF-8");
            in.transferTo(resp.getOutputStream());
        }
    }
}
