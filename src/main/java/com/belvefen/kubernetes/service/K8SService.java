package com.belvefen.kubernetes.service;

import io.fabric8.kubernetes.api.model.apps.Deployment;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface K8SService {

    /**
     * Builds the client; listPodReady and scaleDeploy call it on their first use.
     */
    public void initK8SClient() throws IOException;

    public Map<String,String> listPodReady(String env, List<String> artifactIds);

    public Deployment scaleDeploy(String namespace, String deployName, int replicas);
}
