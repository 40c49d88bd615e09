/*
 * Static helpers for calling a REST API with Apache HttpClient and turning each response into a
 * JsonObject. initClient lazily builds one shared pooled client. The httpX factories create bare
 * requests carrying a browser-like User-Agent, and callers set the URI and headers. execPostHttp
 * and execGetHttp execute a request and pass the response to getJsonObject. getJsonObject sets
 * code 0 or -1 from the status, stores the parsed JSON as data or extracts an error message, and
 * rewrites one known message.
 */
package com.belvefen.gitserver.gitee;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.belvefen.kduck.web.json.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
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
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

public class HttpUtils {
    private final static Log log= LogFactory.getLog(HttpUtils.class);

    /**
     * Shared by all callers and created once inside initClient; reading it other than through
     * initClient can yield null.
     */
    private static CloseableHttpClient client ;

    public static String USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36";
    /**
     * Synchronized so that concurrent first calls build a single client; later calls return the
     * same instance. The default SSL context means certificates are checked against the JVM's
     * default trust store.
     */
    public static synchronized CloseableHttpClient initClient() throws Exception {
        if(client == null) {

            // 使用默认的证书校验
            SSLContext sslContext = SSLContexts.createDefault();

            Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", new PlainConnectionSocketFactory())
                    .register("https", new SSLConnectionSocketFactory(sslContext))
                    .build();



            // The pooling connection manager lets the one shared client serve concurrent requests.
            client = HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager(socketFactoryRegistry)).build();

        }

        return client;
    }
    /**
     * Requests are created without a URI, and the caller must set one before execution.
     */
    public static HttpPost httpPost(){
        HttpPost http = new HttpPost();
        http.addHeader("User-Agent", USER_AGENT);
        return http;
    }
    public static HttpPut httpPut(){
        HttpPut http = new HttpPut();
        http.addHeader("User-Agent", USER_AGENT);
        return http;
    }
    public static HttpDelete httpDelete(){
        HttpDelete http = new HttpDelete();
        http.addHeader("User-Agent", USER_AGENT);
        return http;
    }
    public static HttpGet httpGet(){
        HttpGet http = new HttpGet();
        http.addHeader("User-Agent", USER_AGENT);
        return http;
    }

    public static JsonObject execPostHttp(CloseableHttpClient httpClient,HttpEntityEnclosingRequestBase httpPost, List<NameValuePair> formParams) throws IOException {
        // Encodes the pairs as an application/x-www-form-urlencoded body in UTF-8, e.g. name=a b
        // becomes "name=a+b". Because the parameter is the common base type, HttpPut requests go
        // through this method too.
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams, "utf-8");


        httpPost.setEntity(entity);

        CloseableHttpResponse response = httpClient.execute(httpPost);

        return getJsonObject(response);

    }
    public static JsonObject execGetHttp(CloseableHttpClient httpClient,HttpRequestBase httpGet) throws Exception {

        // Takes any HttpRequestBase, so DELETE requests also go through here.
        CloseableHttpResponse response = httpClient.execute(httpGet);

        return getJsonObject(response);
    }

    /**
     * On success the parsed body becomes data. On failure the message is taken from the "message"
     * field, or else from the first entry of error.base, or else from the status line.
     */
    @NotNull
    private static JsonObject getJsonObject(CloseableHttpResponse response) throws IOException {
        boolean success = isSuccess(response);
        JsonObject jsonObject = new JsonObject();
        jsonObject.setCode(success?0:-1);

        // The body is parsed whether or not the call succeeded, so error details can be read from
        // it.
        Object jsonMap = getJsonMap(response);
        if (!success){
            Map bodyMap = null;
            // A JSON array or empty body on failure leaves bodyMap null, so the message falls back
            // to the status line.
            if (jsonMap instanceof Map) {
                bodyMap = (Map) jsonMap;
            }
            String message = bodyMap == null ? null : (String)bodyMap.get("message");
            if (StringUtils.hasText(message)){
                jsonObject.setMessage(message);
            }else{
                //如果消息为空，在获取另外的消息
                Object error = bodyMap == null ? null : bodyMap.get("error");
                // Jackson decodes JSON arrays nested in a Map as ArrayList, which makes the cast
                // hold. For example, {"error":{"base":["Name taken"]}} yields "Name taken".
                ArrayList base = error instanceof Map ? (ArrayList) ((Map) error).get("base") : null;
                // With no usable message, e.g. a 404 with an empty body, the message is the status
                // line, such as "HTTP/1.1 404 Not Found".
                jsonObject.setMessage(ObjectUtils.isEmpty(base) ? response.getStatusLine().toString() : (String)base.get(0));
            }
        }else
        {
            jsonObject.setData(jsonMap);
        }
        // Runs after both branches, but it changes something only when a message has been set.
        convertMessage(jsonObject);
        return jsonObject;
    }

    private static void convertMessage(JsonObject jsonObject) {
        if(StringUtils.hasText(jsonObject.getMessage())){
             String message = jsonObject.getMessage();
             // Any message containing "Group Not Found" is replaced by a fixed Chinese text for
             // users; other messages pass through unchanged.
             if (message.indexOf("Group Not Found") != -1) {
                 message = "项目编码不存在或与Gitee中的不匹配";
                 jsonObject.setMessage(message);
             }
        }
    }

    public static boolean isSuccess(CloseableHttpResponse response) {

        int statusCode = response.getStatusLine().getStatusCode();

        log.info("Response StatusCode====>"+statusCode);
        boolean result = false;
        // Only 200, 201 and 204 count as success; other 2xx codes such as 202, and every redirect,
        // are treated as failures.
        switch (statusCode)
        {
            case HttpStatus.SC_OK :
            case HttpStatus.SC_CREATED :
            case HttpStatus.SC_NO_CONTENT :
                result = true;
                break;

        }
        return result;

    }

    private static Object getJsonMap(CloseableHttpResponse response) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        HttpEntity entity = response.getEntity();
        // For a non-collection object, ObjectUtils.isEmpty tests only for null, so a response
        // without an entity returns null here.
        if (!ObjectUtils.isEmpty(entity)) {
            String responseBody = EntityUtils.toString(entity);

                // Masks token values in the log, e.g. "access_token":"abc" is logged as
                // "access_token":"***".
                log.info("ResponseBody====>" + responseBody.replaceAll("(\"(?:access|refresh)_token\"\\s*:\\s*\")[^\"]*", "$1***"));
                // The first character alone selects array parsing, so a body with whitespace
                // before '[' takes the Map branch. A body that is not JSON makes readValue throw,
                // and the IOException reaches the caller even on error responses.
                if (responseBody.startsWith("[")) {
                    JavaType javaType = mapper.getTypeFactory().
                            constructParametricType(ArrayList.class, Map.class);
                    return mapper.readValue(responseBody, javaType);
                } else {
                    return mapper.readValue(responseBody, Map.class);
                }

        }
        return null;
    }

}
