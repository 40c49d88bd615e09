/*
 * Reads a list of JenkinsFilesType entries and a version string from two URLs held in
 * ProjectProperties, both through the shared RestTemplate. At startup an extra Jackson converter
 * for text/plain and text/html is registered on that template, so JSON bodies labelled as text can
 * still be parsed into the list. Both request methods build the same bodyless GET headers; list
 * filters the entries by versionType, while getJavaWebVersion returns the body unparsed.
 */
package com.belvefen.project.service.impl;

import com.belvefen.gitserver.gitee.HttpUtils;
import com.belvefen.project.service.JenkinsFilesType;
import com.belvefen.properties.ProjectProperties;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class JenkinsFilesImpl {
    @Autowired
    RestTemplate restTemplate;

    @Autowired
    ProjectProperties projectProperties;

    /**
     * The extra converter lets a JSON body served as text/plain or text/html be read into the
     * list; the default Jackson converter only accepts JSON media types. It is added once, before
     * any request, since the template is shared by concurrent requests.
     */
    @PostConstruct
    void addConverter() {
        // The converter is appended, so converters already registered on the template are tried
        // first.
        restTemplate.getMessageConverters().add(new MyMappingJackson2HttpMessageConverter());
    }

    /**
     * Keeps the entries whose versionType equals the one asked for.
     */
    public ArrayList<JenkinsFilesType> list(String versionType) {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.set("User-Agent", HttpUtils.USER_AGENT);
        // Each request is a bodyless GET carrying the User-Agent from HttpUtils and a form content
        // type.
        httpHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<Object> objectHttpEntity = new HttpEntity<>(httpHeaders);

        ParameterizedTypeReference<ArrayList<JenkinsFilesType>> parameterizedTypeReference = new ParameterizedTypeReference<ArrayList<JenkinsFilesType>>() {
        };
        // The body is read as an ArrayList of JenkinsFilesType through the type token. A missing
        // body makes the loop below throw NullPointerException, and a null versionType argument
        // throws at equals.
        ResponseEntity<ArrayList<JenkinsFilesType>> exchange = restTemplate.exchange(projectProperties.getJenkinsVersionUrl(), HttpMethod.GET, objectHttpEntity, parameterizedTypeReference);
        ArrayList<JenkinsFilesType> list = new ArrayList<>();
        for (JenkinsFilesType type : exchange.getBody()) {
            if (versionType.equals(type.getVersionType())) {
                list.add(type);
            }
        }
        return list;
    }

    public String getJavaWebVersion() {
        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.set("User-Agent", HttpUtils.USER_AGENT);
        httpHeaders.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        HttpEntity<Object> objectHttpEntity = new HttpEntity<>(httpHeaders);

        ParameterizedTypeReference<String> parameterizedTypeReference = new ParameterizedTypeReference<String>() {
        };
        ResponseEntity<String> exchange = restTemplate.exchange(projectProperties.getJavaWebVersionUrl(), HttpMethod.GET, objectHttpEntity, parameterizedTypeReference);
        // Returned as the raw body string with no parsing; this is null when the response has no
        // body.
        return exchange.getBody();
    }

    public class MyMappingJackson2HttpMessageConverter extends MappingJackson2HttpMessageConverter {

        /**
         * The supported types are replaced, not extended, so this converter handles only the two
         * text types and leaves application/json to the template's default Jackson converter.
         */
        public MyMappingJackson2HttpMessageConverter() {
            List<MediaType> mediaTypes = new ArrayList<>();
            mediaTypes.add(MediaType.TEXT_PLAIN);
            mediaTypes.add(MediaType.TEXT_HTML);
            setSupportedMediaTypes(mediaTypes);
        }
    }

}
