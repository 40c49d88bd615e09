package com.belvefen.gitserver.gogs.service;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A Gogs organization team: the body of the create team call, and a team read back from the list.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Team {

    public static final String WRITE_PERMISSION = "write";

    private Integer id;
    private String name;
    private String permission;

    public Team() {
    }

    public Team(String name, String permission) {
        this.name = name;
        this.permission = permission;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPermission() {
        return permission;
    }
}
