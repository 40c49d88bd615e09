package com.belvefen.yaml.javabean;

import com.belvefen.yaml.common.EnvBean;
import com.belvefen.yaml.common.K8SBean;

public class JavaK8SBean extends K8SBean {
    private JvmCacerts jvmCacerts = new JvmCacerts();
    private EnvBean env = new EnvBean();
    private DeployBean deploy = new DeployBean();

    public DeployBean getDeploy() {
        return deploy;
    }

    public void setDeploy(DeployBean deploy) {
        this.deploy = deploy;
    }

    public EnvBean getEnv() {
        return env;
    }

    public void setEnv(EnvBean env) {
        this.env = env;
    }

    public JvmCacerts getJvmCacerts() {
        return jvmCacerts;
    }

    public void setJvmCacerts(JvmCacerts jvmCacerts) {
        this.jvmCacerts = jvmCacerts;
    }
}
