package com.belvefen.yaml.javabean;

public class BuildBean {

    private Boolean skip_test = true;
    private String namespace_DEV = "dev";
    private String namespace_SIT = "preview";
    private String namespace_UAT = "test";
    private String namespace_BUG = "bug";
    private String namespace_DEMO = "demo";

    public String getNamespace_BUG() {
        return namespace_BUG;
    }

    public void setNamespace_BUG(String namespace_BUG) {
        this.namespace_BUG = namespace_BUG;
    }

    public String getNamespace_DEMO() {
        return namespace_DEMO;
    }

    public void setNamespace_DEMO(String namespace_DEMO) {
        this.namespace_DEMO = namespace_DEMO;
    }

    public String getNamespace_DEV() {
        return namespace_DEV;
    }

    public void setNamespace_DEV(String namespace_DEV) {
        this.namespace_DEV = namespace_DEV;
    }

    public String getNamespace_SIT() {
        return namespace_SIT;
    }

    public void setNamespace_SIT(String namespace_SIT) {
        this.namespace_SIT = namespace_SIT;
    }

    public String getNamespace_UAT() {
        return namespace_UAT;
    }

    public void setNamespace_UAT(String namespace_UAT) {
        this.namespace_UAT = namespace_UAT;
    }

    public Boolean getSkip_test() {
        return skip_test;
    }

    public void setSkip_test(Boolean skip_test) {
        this.skip_test = skip_test;
    }
}
