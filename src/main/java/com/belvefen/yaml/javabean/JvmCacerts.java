/*
 * Holds a single Boolean enabled flag, which starts as false rather than null.
 */
package com.belvefen.yaml.javabean;

public class JvmCacerts {
    private Boolean enabled = false;

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }
}
