package com.belvefen.yaml.pagebean;

public class NginxBean {
    private String server_url;

    private String consumer_context_path = "/consumer";
    private String admin_context_path = "/admin";
    private String wechat_context_path = "/wechat";

    public String getWechat_context_path() {
        return wechat_context_path;
    }

    public void setWechat_context_path(String wechat_context_path) {
        this.wechat_context_path = wechat_context_path;
    }

    public String getServer_url() {
        return server_url;
    }

    public void setServer_url(String server_url) {
        this.server_url = server_url;
    }

    public String getConsumer_context_path() {
        return consumer_context_path;
    }

    public void setConsumer_context_path(String consumer_context_path) {
        this.consumer_context_path = consumer_context_path;
    }

    public String getAdmin_context_path() {
        return admin_context_path;
    }

    public void setAdmin_context_path(String admin_context_path) {
        this.admin_context_path = admin_context_path;
    }
}
