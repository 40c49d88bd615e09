/*
 * Request body for creating a Gogs organization; Jackson writes username under its own name and
 * the full name under the key full_name.
 */
package com.belvefen.gitserver.gogs.service;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of Gogs' create organization call.
 */
public class Organization {

    private String username;
    private String fullName;

    public Organization(String username, String fullName) {
        this.username = username;
        this.fullName = fullName;
    }

    public String getUsername() {
        return username;
    }

    @JsonProperty("full_name")
    public String getFullName() {
        return fullName;
    }
}
