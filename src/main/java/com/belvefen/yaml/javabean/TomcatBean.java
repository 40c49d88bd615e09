package com.belvefen.yaml.javabean;

public class TomcatBean {

    private String context_path = "ROOT";

    public String getContext_path() {
        return context_path;
    }

    public void setContext_path(String context_path) {
        this.context_path = context_path;
    }
}
