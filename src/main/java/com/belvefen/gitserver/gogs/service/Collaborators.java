package com.belvefen.gitserver.gogs.service;

/**
 * Body of Gogs' add collaborator call: the collaborator gets write permission.
 */
public class Collaborators {

    private String permission = Team.WRITE_PERMISSION;

    public String getPermission() {
        return permission;
    }
}
