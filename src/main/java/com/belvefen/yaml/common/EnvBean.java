package com.belvefen.yaml.common;

public class EnvBean {

    private ParamsBean namespace_DEV = new ParamsBean("dev");
    private ParamsBean namespace_SIT = new ParamsBean("preview");
    private ParamsBean namespace_UAT = new ParamsBean("test");
    private ParamsBean namespace_BUG = new ParamsBean("bug");
    private ParamsBean namespace_DEMO = new ParamsBean("demo");

    public ParamsBean getNamespace_DEMO() {
        return namespace_DEMO;
    }

    public void setNamespace_DEMO(ParamsBean namespace_DEMO) {
        this.namespace_DEMO = namespace_DEMO;
    }

    public ParamsBean getNamespace_BUG() {
        return namespace_BUG;
    }

    public void setNamespace_BUG(ParamsBean namespace_BUG) {
        this.namespace_BUG = namespace_BUG;
    }

    public ParamsBean getNamespace_DEV() {
        return namespace_DEV;
    }

    public void setNamespace_DEV(ParamsBean namespace_DEV) {
        this.namespace_DEV = namespace_DEV;
    }

    public ParamsBean getNamespace_SIT() {
        return namespace_SIT;
    }

    public void setNamespace_SIT(ParamsBean namespace_SIT) {
        this.namespace_SIT = namespace_SIT;
    }

    public ParamsBean getNamespace_UAT() {
        return namespace_UAT;
    }

    public void setNamespace_UAT(ParamsBean namespace_UAT) {
        this.namespace_UAT = namespace_UAT;
    }
}
