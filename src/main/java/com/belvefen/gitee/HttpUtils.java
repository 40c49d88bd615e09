/*
 * Provides a shared pooled HTTP client, request factories that set a browser User-Agent, and
 * executors that turn a response into a JsonObject. Callers build a request with one of the
 * factories, set its URI, and pass it with the client from initClient to execPostHttp or
 * execGetHttp. Both executors go through getJsonObject. It classifies the status with isSuccess,
 * parses the body with getJsonMap and rewrites known error text with convertMessage.
 */
package com.belvefen.gitee;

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
    private static final Log log = LogFactory.getLog(HttpUtils.class);
    /**
     * Created once by initClient and reused by every later caller, so connections are pooled.
     */
    private static CloseableHttpClient client;
    /**
     * Read when each factory builds a request, so a change affects only requests created
     * afterwards.
     */
    public static String USER_AGENT = "Mozilla/5.0 " +
            "(Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) " +
            "Chrome/58.0.3029.110 Safari/537.36";
    /**
     * synchronized stops concurrent first calls from building two clients; HTTPS uses the JVM's
     * default SSL context.
     */
    public static synchronized CloseableHttpClient initClient() throws Exception
    {
        //http客户端连接池
        if (client == null)
        {
            SSLContext sslContext = SSLContexts.createDefault();
            Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", new PlainConnectionSocketFactory())
                    .register("https", new SSLConnectionSocketFactory(sslContext))
                    .build();
            PoolingHttpClientConnectionManager connMgr = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
            client = HttpClients.custom().setConnectionManager(connMgr).build();
        }
        return client;
    }

    /**
     * Returns a request with no URI; the caller must set one before execution.
     */
    public static HttpPost httpPost()
    {
        HttpPost http = new HttpPost();
        http.addHeader("User-Agent", USER_AGENT);
        return http;
    }

    public static HttpPut httpPut()
    {
        HttpPut http = new HttpPut();
        http.addHeader("User-Agent", USER_AGENT);
        return http;
    }

    public static HttpDelete httpDelete()
    {
        HttpDelete http = new HttpDelete();
        http.addHeader("User-Agent", USER_AGENT);
        return http;
    }

    public static HttpGet httpGet()
    {
        HttpGet http = new HttpGet();
        http.addHeader("User-Agent", USER_AGENT);
        return http;
    }

    /**
     * Serves POST and PUT alike: the parameters are URL-form-encoded in UTF-8 and the response
     * goes through getJsonObject.
     */
    public static JsonObject execPostHttp(CloseableHttpClient httpClient, HttpEntityEnclosingRequestBase httpPost, List<NameValuePair> formParams) throws IOException
    {
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formParams, "utf-8");
        //设置表单的Entity对象到Post请求中
        httpPost.setEntity(entity);
        //执行Http请求
        CloseableHttpResponse response = httpClient.execute(httpPost);
        return getJsonObject(response);
    }


    /**
     * Takes any HttpRequestBase, so it also serves DELETE requests.
     */
    public static JsonObject execGetHttp(CloseableHttpClient httpClient, HttpRequestBase httpGet) throws Exception
    {
        CloseableHttpResponse response = httpClient.execute(httpGet);
        return getJsonObject(response);
    }

    @NotNull
    private static JsonObject getJsonObject(CloseableHttpResponse response) throws IOException {
        boolean success = isSuccess(response);
        JsonObject jsonObject = new JsonObject();
        jsonObject.setCode(success?0:-1);
        Map jsonMap =getJsonMap(response);
        if(!success){
            String message=jsonMap == null ? null : (String) jsonMap.get("message");
            if (StringUtils.hasText(message)){
                jsonObject.setMessage(message);
            }
            else{
                Object error=jsonMap == null ? null : jsonMap.get("error");
                ArrayList base=error instanceof Map ? (ArrayList) ((Map) error).get("base") : null;
                jsonObject.setMessage(ObjectUtils.isEmpty(base) ? response.getStatusLine().toString() : (String) base.get(0));
            }
        }else{
            jsonObject.setData(jsonMap);
        }
        convertMessage(jsonObject);
        return jsonObject;
    }

    /**
     * Only a message containing Group Not Found is replaced, by a fixed Chinese text saying the
     * project code is missing or does not match; all other messages pass through unchanged.
     */
    private static void convertMessage(JsonObject jsonObject) {
        if (StringUtils.hasText(jsonObject.getMessage())) {
            String message = jsonObject.getMessage();
            if(message.indexOf("Group Not Found")!=-1) {
                message = "项目编码不存在或与Gitee中的不匹配";
                jsonObject.setMessage(message);
            }
        }

    }

    //解析statusCode
    private static boolean isSuccess(CloseableHttpResponse response) {
        // Only 200, 201 and 204 count as success; any other code, including 202, is treated as
        // failure.
        int statusCode = response.getStatusLine().getStatusCode();
        log.info("Response StatusCode====>"+statusCode);
        boolean result = false;
        switch (statusCode){
            case HttpStatus.SC_OK:
                result = true;
                break;
            case HttpStatus.SC_CREATED:
                result = true;
                break;
            case HttpStatus.SC_NO_CONTENT:
                result = true;
                break;
        }
        return result;
    }
    private static Map getJsonMap(CloseableHttpResponse response) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        HttpEntity entity = response.getEntity();
        // isEmpty is false for any non-null entity object, so this only guards against a missing
        // body.
        if(!ObjectUtils.isEmpty(entity)){
            String responseBody = EntityUtils.toString(entity);
            // The logged body hides access_token and refresh_token values: "access_token":"abc" is
            // logged as "access_token":"***".
            log.info("ResponseBody====>"+responseBody.replaceAll("(\"(?:access|refresh)_token\"\\s*:\\s*\")[^\"]*", "$1***"));
            // A body that is not a JSON object makes readValue throw, which reaches callers as an
            // IOException.
            return mapper.readValue(responseBody, Map.class);
        }
        return null;
    }
}
