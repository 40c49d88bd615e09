package com.belvefen.properties;

/**
 * One deploy environment: its Kubernetes namespace and a description shown to users.
 */
public class DeployEnv {

    private String namespaces;
    private String description;

    public String getNamespaces() {
        return namespaces;
    }

    public void setNamespaces(String namespaces) {
        this.namespaces = namespaces;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
