/*
 * Sends JSON requests through one shared pooled HTTP client and turns each response into a
 * JsonObject. Callers get the client from initClient, build a request with a factory that stamps
 * the User-Agent, set its URI, then pass both to execPostHttp or execGetHttp. Both run the request
 * and hand the response to getJsonObject. That method sets code 0 or -1 from isSuccess, parses the
 * body with getJsonMap, fills in data or a message, and finally passes the message through
 * convertMessage.
 */
package com.belvefen.gitserver.gogs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.belvefen.kduck.web.json.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

public class HttpUtils {

    private final static Log log = LogFactory.getLog(HttpUtils.class);

    /**
     * Built once by initClient and then reused by every caller; null until the first call.
     */
    private static CloseableHttpClient client;

    /**
     * Public and non-final, so a change here affects every request that the factories build
     * afterwards.
     */
    public static String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36";


    /**
     * Synchronized so that concurrent first calls build only one client, and every later call
     * returns that same instance.
     */
    public static synchronized CloseableHttpClient initClient() throws Exception {
        if (client == null) {
            // the server certificate chain is checked against the platform's default trust store
            SSLContext sslContext = SSLContexts.createDefault();
            Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", new PlainConnectionSocketFactory())
                    .register("https", new SSLConnectionSocketFactory(sslContext)).build();
            client = HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager(socketFactoryRegistry)).build();
        }
        return client;
    }

    /**
     * Returns a POST with no URI yet, so the caller must set one before executing it. The put,
     * delete and get factories below work the same way.
     */
    public static HttpPost httpPost() {
        HttpPost http = new HttpPost();
        http.addHeader("User-Agent", USER_AGENT);
        return http;
    }

    public static HttpPut httpPut() {
        HttpPut http = new HttpPut();
        http.addHeader("User-Agent", USER_AGENT);
        return http;
    }

    public static HttpDelete httpDelete() {
        HttpDelete http = new HttpDelete();
        http.addHeader("User-Agent", USER_AGENT);
        return http;
    }

    public static HttpGet httpGet() {
        HttpGet http = new HttpGet();
        http.addHeader("User-Agent", USER_AGENT);
        return http;
    }

    /**
     * Accepts any entity-enclosing request, so PUTs are run through here too. A body is attached
     * only when postString has non-whitespace text, and it is sent as UTF-8 bytes typed
     * application/json.
     */
    public static JsonObject execPostHttp(CloseableHttpClient httpClient, HttpEntityEnclosingRequestBase httpPost, String postString) throws IOException {
        if (StringUtils.hasText(postString)) {
            ByteArrayEntity byteArrayEntity = new ByteArrayEntity(postString.getBytes("UTF-8"), ContentType.APPLICATION_JSON);
            httpPost.setEntity(byteArrayEntity);
        }
        CloseableHttpResponse response = httpClient.execute(httpPost);
        return getJsonObject(response);
    }


    public static JsonObject execGetHttp(CloseableHttpClient httpClient, HttpRequestBase httpGet) throws Exception{
        CloseableHttpResponse response = httpClient.execute(httpGet);
        return getJsonObject(response);
    }

    @NotNull
    private static JsonObject getJsonObject(CloseableHttpResponse response) throws IOException {
        boolean success = isSuccess(response);
        JsonObject jsonObject = new JsonObject();
        jsonObject.setCode(success?0:-1);
        ArrayList<Map> jsonMap = getJsonMap(response);
        if(!success && !ObjectUtils.isEmpty(jsonMap)){
            String message = (String)jsonMap.get(0).get("message");
            if(StringUtils.hasText(message)){
                jsonObject.setMessage(message);
            }else{
                // no plain message: take the first entry of error.base, or else the status line
                Object error = jsonMap.get(0).get("error");
                ArrayList base = error instanceof Map ? (ArrayList) ((Map) error).get("base") : null;
                jsonObject.setMessage(ObjectUtils.isEmpty(base) ? response.getStatusLine().toString() : (String)base.get(0));
            }
        }else
            if(!ObjectUtils.isEmpty(jsonMap) && jsonMap.size()==1) {
            jsonObject.setData(jsonMap.get(0));
        }else {
            jsonObject.setData(jsonMap);
        }
        convertMessage(jsonObject);
        return jsonObject;
    }

    /**
     * Replaces any message containing "Group Not Found" with a fixed localized text; other
     * messages pass through unchanged.
     */
    private static void convertMessage(JsonObject jsonObject) {
        if(StringUtils.hasText(jsonObject.getMessage())){
            String message = jsonObject.getMessage();
            if(message.indexOf("Group Not Found")!=-1){
                message = "项目编码不存在或与Gitee中的不匹配";
                jsonObject.setMessage(message);
            }
        }

    }

    /**
     * Only 200, 201 and 204 count as success, so any other status, including other 2xx codes,
     * gives false.
     */
    private static boolean isSuccess(CloseableHttpResponse response) {
        int statusCode = response.getStatusLine().getStatusCode();
        log.info("Response StatusCode====>"+statusCode);
        boolean result = false;
        switch (statusCode) {
            case HttpStatus.SC_CREATED:
            case HttpStatus.SC_OK:
            case HttpStatus.SC_NO_CONTENT:
                result = true;
                break;
        }
        return result;
    }

    /**
     * Returns null when there is no entity or its text is empty. The body is read as a JSON array
     * only when its very first character is '[', so leading whitespace sends it down the object
     * path. Any other body is parsed as one object and wrapped in a one-element list.
     */
    private static ArrayList<Map> getJsonMap(CloseableHttpResponse response) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        HttpEntity entity = response.getEntity();
        if (!ObjectUtils.isEmpty(entity)) {
            String responseBody = EntityUtils.toString(entity);
            log.info("ResponseBody====>"+responseBody);
            if (ObjectUtils.isEmpty(responseBody))
                return null;
            if(responseBody.startsWith("[")){
                return mapper.readValue(responseBody, ArrayList.class);
            }else {
                Map map = mapper.readValue(responseBody, Map.class);
                ArrayList<Map> maps = new ArrayList<>();
                maps.add(map);
                return maps;
            }
        }
        return null;
    }
}
