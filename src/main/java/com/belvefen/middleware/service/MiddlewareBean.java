/*
 * Wraps one middleware record as a typed view over the ValueMap it extends. Each setter stores its
 * argument under one of the key constants, and each getter reads it back through ValueMap's string
 * or integer accessor. The service returns instances from getData and listData, and the controller
 * puts them into its list response.
 */
package com.belvefen.middleware.service;

import com.belvefen.kduck.service.ValueMap;

import java.util.Map;

public class MiddlewareBean extends ValueMap {

    /**
     * These strings are the map keys used by every accessor below. ProjectMiddlewareQuery refers
     * to username, password and middlewareId by the same names when excluding fields, so renaming
     * a constant must be matched there.
     */
    public final static String MIDDLEWARE_ID = "middlewareId";
    public final static String HOST = "host";
    public final static String PORT = "port";
    public final static String USERNAME = "username";
    public final static String PASSWORD = "password";
    public final static String IS_SSL = "isSsl";
    public final static String TYPE = "type";
    public final static String STATUS = "status";
    public MiddlewareBean() {
    }

    /**
     * Takes an already-filled field map so its entries become readable through the typed getters
     * below.
     */
    public MiddlewareBean(Map<String, Object> valueMap) {
        super(valueMap);
    }

    /**
     * 中间件ID
     * @param middlewareId
     */
    public void setMiddlewareId(String middlewareId) {
         super.setValue(MIDDLEWARE_ID, middlewareId);
    }

    public String getMiddlewareId() {
        return super.getValueAsString(MIDDLEWARE_ID);
    }

    /**
     * host地址
     * @param host
     */
    public void setHost(String host) {
         super.setValue(HOST, host);
    }

    public String getHost() {
        return super.getValueAsString(HOST);
    }
    /**
     * 端口
     * @param port
     */
    public void setPort(String port) {
         // Port is typed as String here, while isSsl, type and status use Integer, so callers pass
         // and receive the port as text.
         super.setValue(PORT, port);
    }

    public String getPort() {
        return super.getValueAsString(PORT);
    }
    /**
     * 用户名
     * @param username
     */
    public void setUsername(String username) {
         super.setValue(USERNAME, username);
    }

    public String getUsername() {
        return super.getValueAsString(USERNAME);
    }
    /**
     * 密码
     * @param password
     */
    public void setPassword(String password) {
         super.setValue(PASSWORD, password);
    }

    public String getPassword() {
        return super.getValueAsString(PASSWORD);
    }
    /**
     * 是否SSL加密
     * @param isSsl
     */
    public void setIsSsl(Integer isSsl) {
         super.setValue(IS_SSL, isSsl);
    }

    public Integer getIsSsl() {
        return super.getValueAsInteger(IS_SSL);
    }
    /**
     * 中间件类型
     * @param type
     */
    public void setType(Integer type) {
         // The controller offers 1, 2 and 3 (TYPE_DATABASE, TYPE_REDIS, TYPE_RABBITMQ) as type
         // values; nothing here restricts the Integer to them.
         super.setValue(TYPE, type);
    }

    public Integer getType() {
        return super.getValueAsInteger(TYPE);
    }
    /**
     * 状态
     * @param status
     */
    public void setStatus(Integer status) {
         // addData sets this to ENABLE (1) on every insert, overriding any status the caller
         // supplied.
         super.setValue(STATUS, status);
    }

    public Integer getStatus() {
        return super.getValueAsInteger(STATUS);
    }
}
