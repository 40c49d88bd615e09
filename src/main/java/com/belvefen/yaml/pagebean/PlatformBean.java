/*
 * Holds the platform section's web admin version string, which stays null until set.
 */
package com.belvefen.yaml.pagebean;

public class PlatformBean {
    private String web_admin_version;

    public String getWeb_admin_version() {
        return web_admin_version;
    }

    public void setWeb_admin_version(String web_admin_version) {
        this.web_admin_version = web_admin_version;
    }
}
