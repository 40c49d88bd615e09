/*
 * Kubernetes settings bean filled and dumped through its getters and setters; fields missing from
 * the YAML keep their defaults, a health path and a new persistence bean.
 */
package com.belvefen.yaml.common;

public class K8SBean {

    private String health_path ="actuator/health";
    // persistence
    private PersistenceBean persistence =  new PersistenceBean();

    public PersistenceBean getPersistence() {
        return persistence;
    }

    public void setPersistence(PersistenceBean persistence) {
        this.persistence = persistence;
    }

    public String getHealth_path() {
        return health_path;
    }

    public void setHealth_path(String health_path) {
        this.health_path = health_path;
    }


}
