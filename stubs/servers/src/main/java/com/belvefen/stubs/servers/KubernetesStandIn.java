/*
 * Stand-in for the Kubernetes API server, not a real cluster: fabric8's mock server in CRUD mode
 * keeps the objects (namespaces, pods, deployments, ...) in memory over plain HTTP. This class adds
 * what that mode lacks and the program asks: GET /version, and the set-based label selector
 * "app in (a,b)" when listing. No controller runs: scaling a deployment
 * changes its spec only, and pods are the ones created through the API.
 */
package com.belvefen.stubs.servers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import io.fabric8.kubernetes.client.server.mock.KubernetesCrudDispatcher;
import io.fabric8.kubernetes.client.server.mock.KubernetesMockServer;
import io.fabric8.kubernetes.client.utils.Serialization;
import io.fabric8.mockwebserver.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class KubernetesStandIn {

    private static final Logger MOCK_LOG = Logger.getLogger(MockWebServer.class.getName());
    private static final Pattern SET_REQUIREMENT = Pattern.compile("^\\s*([\\w./-]+)\\s+in\\s*\\((.*)\\)\\s*$");

    private final KubernetesMockServer server;

    private KubernetesStandIn(KubernetesMockServer server) {
        this.server = server;
    }

    public static KubernetesStandIn start(int port) throws IOException {
        MOCK_LOG.setLevel(Level.WARNING);
        KubernetesMockServer server = new KubernetesMockServer(new Context(Serialization.jsonMapper()), new MockWebServer(),
                new HashMap<>(), new Dispatcher(), false);
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return new KubernetesStandIn(server);
    }

    public int getPort() {
        return server.getPort();
    }

    public void stop() {
        server.shutdown();
    }

    private static class Dispatcher extends KubernetesCrudDispatcher {
        private final String buildDate;

        Dispatcher() {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            buildDate = format.format(new Date());
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            HttpUrl url = HttpUrl.parse("http://localhost" + request.getPath());
            // Set-based selectors are filtered here only on GET; other methods pass to the CRUD
            // dispatcher unchanged, whereas a real server also applies a label selector when
            // deleting a collection.
            if (url == null || !"GET".equals(request.getMethod())) {
                return super.dispatch(request);
            }
            if (url.encodedPath().equals("/version")) {
                // Unlike a real API server, which reports its own build, this always answers as
                // v1.18.0 with an empty commit, Go version and compiler, and a build date that is
                // the time this dispatcher was created.
                Map<String, String> version = Map.of("major", "1", "minor", "18", "gitVersion", "v1.18.0", "gitCommit", "",
                        "gitTreeState", "clean", "buildDate", buildDate, "goVersion", "", "compiler", "", "platform", "linux/amd64");
                return json(200, version);
            }
            String selector = url.queryParameter("labelSelector");
            if (selector == null || !selector.contains("(")) {
                return super.dispatch(request);
            }
            // the CRUD mode splits the selector at every comma: answer with the other requirements, then filter by the sets
            List<String> plain = new ArrayList<>();
            List<Matcher> sets = new ArrayList<>();
            for (String requirement : selector.split(",(?![^(]*\\))")) {
                // Only the "in" form is filtered here. A real server also accepts other set-based
                // forms, such as "notin" or a bare key for existence; here those fall into the
                // plain requirements and are left to the CRUD dispatcher.
                Matcher m = SET_REQUIREMENT.matcher(requirement);
                if (m.matches()) {
                    sets.add(m);
                } else {
                    plain.add(requirement);
                }
            }
            HttpUrl.Builder rest = url.newBuilder().removeAllQueryParameters("labelSelector");
            if (!plain.isEmpty()) {
                rest.addQueryParameter("labelSelector", String.join(",", plain));
            }
            HttpUrl restUrl = rest.build();
            MockResponse response = handleGet(restUrl.encodedPath() + (restUrl.encodedQuery() == null ? "" : "?" + restUrl.encodedQuery()));
            if (response.getBody() == null) {
                return response;
            }
            try {
                JsonNode list = Serialization.jsonMapper().readTree(response.getBody().readUtf8());
                if (list.get("items") instanceof ArrayNode) {
                    ArrayNode kept = Serialization.jsonMapper().createArrayNode();
                    for (JsonNode item : list.get("items")) {
                        if (matches(item.path("metadata").path("labels"), sets)) {
                            kept.add(item);
                        }
                    }
                    ((ObjectNode) list).set("items", kept);
                }
                return response.setBody(Serialization.jsonMapper().writeValueAsString(list));
            } catch (IOException e) {
                return json(500, Map.of("kind", "Status", "status", "Failure", "message", String.valueOf(e.getMessage())));
            }
        }

        private static boolean matches(JsonNode labels, List<Matcher> sets) {
            for (Matcher set : sets) {
                JsonNode value = labels.get(set.group(1));
                if (value == null || Arrays.stream(set.group(2).split(",")).map(String::trim).noneMatch(value.asText()::equals)) {
                    return false;
                }
            }
            return true;
        }

        private static MockResponse json(int code, Object body) {
            try {
                return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json")
                        .setBody(Serialization.jsonMapper().writeValueAsString(body));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
