/*
 * Holds one project middleware record as a ValueMap, with typed accessors that each store or read
 * a single string key. Like ArtifactBean, it has no instance fields, so the inherited map is its
 * whole state. A bean built from a map sees that map's entries through the same keys. All eleven
 * keys are public, so code can also address the entries directly without the accessors.
 */
package com.belvefen.project.service;

import com.belvefen.kduck.service.ValueMap;

import java.util.Map;

public class ProjectMiddlewareBean extends ValueMap {

    public static final String PROJECT_MIDDLEWARE_ID = "projectMiddlewareId";
    public static final String PROJECT_CODE = "projectCode";
    public static final String MIDDLEWARE_ID = "middlewareId";
    public static final String USERNAME = "username";
    /**
     * Password is stored as the plain string given, alongside the other entries of the map.
     */
    public static final String PASSWORD = "password";
    public static final String VHOST = "vhost";
    public static final String USE_RANGE = "useRange";
    public static final String HOST = "host";
    /**
     * Port is kept as a String key, so its accessors neither parse nor range-check a number.
     */
    public static final String PORT = "port";
    /**
     * isSsl and type are read back through the integer converter, and the bean places no limit on
     * their values.
     */
    public static final String IS_SSL = "isSsl";
    public static final String TYPE = "type";

    public ProjectMiddlewareBean(){}

    /**
     * Delegates to the ValueMap constructor; unlike ArtifactBean, there is no constructor taking a
     * ValueMap with a null guard.
     */
    public ProjectMiddlewareBean(Map<String,Object> map) {
        super(map);
    }

    public void setUsername(String username){
        super.setValue(USERNAME,username);
    }

    public String getUsername(){
        return super.getValueAsString(USERNAME);
    }

    public void setPassword(String password){
        super.setValue(PASSWORD,password);
    }

    public String getPassword(){
        return super.getValueAsString(PASSWORD);
    }

    public void setVhost(String vhost){
        super.setValue(VHOST,vhost);
    }

    public String getVhost(){
        return super.getValueAsString(VHOST);
    }

    public void setUseRange(String useRange){
        super.setValue(USE_RANGE,useRange);
    }

    public String getUseRange(){
        return super.getValueAsString(USE_RANGE);
    }

    public void setHost(String host){
        super.setValue(HOST,host);
    }

    public String getHost(){
        return super.getValueAsString(HOST);
    }

    public void setPort(String port){
        super.setValue(PORT,port);
    }

    public String getPort(){
        return super.getValueAsString(PORT);
    }

    /**
     * Stores the flag as given; getIsSsl returns it as an Integer, not a boolean.
     */
    public void setIsSsl(Integer isSsl){
        super.setValue(IS_SSL,isSsl);
    }

    public Integer getIsSsl(){
        return super.getValueAsInteger(IS_SSL);
    }

    /**
     * The type value is stored as an Integer and matches the Integer type parameter of
     * deleteDataByType.
     */
    public void setType(Integer type){
        super.setValue(TYPE,type);
    }

    public Integer getType(){
        return super.getValueAsInteger(TYPE);
    }

    public void setMiddlewareId(String middlewareId){
        super.setValue(MIDDLEWARE_ID,middlewareId);
    }

    public String getMiddlewareId(){
        return super.getValueAsString(MIDDLEWARE_ID);
    }

    /**
     * projectCode is the key that deleteDataByProjectCode, haveDataByProjectCode and
     * listDataByProjectCode take as their argument.
     */
    public void setProjectCode(String projectCode){
        super.setValue(PROJECT_CODE,projectCode);
    }

    public String getProjectCode(){
        return super.getValueAsString(PROJECT_CODE);
    }

    public void setProjectMiddlewareId(String projectMiddlewareId){
        super.setValue(PROJECT_MIDDLEWARE_ID,projectMiddlewareId);
    }

    public String getProjectMiddlewareId(){
        return super.getValueAsString(PROJECT_MIDDLEWARE_ID);
    }

}
