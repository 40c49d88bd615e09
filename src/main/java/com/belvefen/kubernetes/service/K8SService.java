package com.belvefen.kubernetes.service;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface K8SService {

    /**
     * Must run before listPodReady, which uses the client this call builds.
     */
    public void initK8SClient() throws IOException;

    public Map<String,String> listPodReady(String env, List<String> artifactID);
}
