package com.belvefen.yaml.pagebean;

public class ProductBean {
    private String web_consumer_version;
    private String web_admin_version;
    private String wechat_version;

    public String getWechat_version() {
        return wechat_version;
    }

    public void setWechat_version(String wechat_version) {
        this.wechat_version = wechat_version;
    }

    public String getWeb_consumer_version() {
        return web_consumer_version;
    }

    public void setWeb_consumer_version(String web_consumer_version) {
        this.web_consumer_version = web_consumer_version;
    }

    public String getWeb_admin_version() {
        return web_admin_version;
    }

    public void setWeb_admin_version(String web_admin_version) {
        this.web_admin_version = web_admin_version;
    }
}
