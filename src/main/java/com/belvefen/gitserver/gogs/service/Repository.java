/*
 * Request body for creating a repository inside a Gogs organization, serialized by Jackson through
 * its three getters.
 */
package com.belvefen.gitserver.gogs.service;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Body of Gogs' create organization repository call.
 */
public class Repository {

    private String name;
    private String description;
    private boolean isPrivate;

    public Repository(String name, String description, boolean isPrivate) {
        this.name = name;
        this.description = description;
        this.isPrivate = isPrivate;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Writes the flag under the JSON key private.
     */
    @JsonProperty("private")
    public boolean isPrivate() {
        return isPrivate;
    }
}
