package com.belvefen.yaml.common;

public class ParamsBean {
    private String javaParams = "-Xmx512m";
    private String appParams = "--server.port=80";

    public ParamsBean(){
    }

    public ParamsBean(String env){
        appParams += " --spring.profiles.active=" + env;
    }

    public String getJavaParams() {
        return javaParams;
    }

    public void setJavaParams(String javaParams) {
        this.javaParams = javaParams;
    }

    public String getAppParams() {
        return appParams;
    }

    public void setAppParams(String appParams) {
        this.appParams = appParams;
    }
}
