/*
 * Persistence settings for the Kubernetes bean: disabled by default, with a subpath that stays
 * null unless set.
 */
package com.belvefen.yaml.common;

public class PersistenceBean {
    private Boolean enabled = false;
    private String subpath ;

    public String getSubpath() {
        return subpath;
    }

    public void setSubpath(String subpath) {
        this.subpath = subpath;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
