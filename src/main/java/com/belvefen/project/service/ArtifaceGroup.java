package com.belvefen.project.service;

/**
 * An artifact group offered when creating artifacts: its code (the groupId) and its name.
 */
public class ArtifaceGroup {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "ArtifaceGroup{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
