/*
 * Connects to a Kubernetes cluster using a kubeconfig read from the classpath, and offers two
 * operations: scaling a deployment and reporting a status per pod selected by app label. Both
 * operations reach the cluster through getClient, which builds the shared static client on first
 * use. listPodReady builds an "In" label selector from env and the artifact IDs, lists matching
 * pods in the namespace named by env, and maps each pod's first container name to a status taken
 * from the pod's conditions.
 */
package com.belvefen.kubernetes.service.impl;

import com.belvefen.kubernetes.K8STest;
import com.belvefen.kubernetes.service.K8SService;

import io.fabric8.kubernetes.api.model.LabelSelector;
import io.fabric8.kubernetes.api.model.LabelSelectorBuilder;
import io.fabric8.kubernetes.api.model.LabelSelectorRequirement;
import io.fabric8.kubernetes.api.model.Pod;
import io.fabric8.kubernetes.api.model.PodCondition;
import io.fabric8.kubernetes.api.model.PodList;
import io.fabric8.kubernetes.api.model.apps.Deployment;
import io.fabric8.kubernetes.client.Config;
import io.fabric8.kubernetes.client.DefaultKubernetesClient;
import io.fabric8.kubernetes.client.KubernetesClient;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;

@Service
public class K8SServiceImpl implements K8SService {
    private final Log log = LogFactory.getLog(this.getClass());

    /**
     * Static, so one client is shared by every instance; it stays null until its first use runs
     * initK8SClient.
     */
    private static KubernetesClient client = null;
    @Override
    public void initK8SClient() throws IOException {
        // The kubeconfig text is loaded from the classpath resource k8s/admin.conf through a class
        // loader and parsed into a Config.
        Config config = Config.fromKubeconfig(IOUtils.toString(K8STest.class.getClassLoader().getResource("k8s/admin.conf")));
        client = new DefaultKubernetesClient(config);
        // getVersion asks the API server for its version, so building the client also makes one
        // request to the cluster.
        log.info("kubernetes version: "+client.getVersion().getGitVersion());
    }

    /**
     * synchronized on this instance, so concurrent first calls through the same bean build the
     * client only once. An IOException thrown while reading the config leaves client null, so a
     * later call tries again; it is wrapped as UncheckedIOException because the interface methods
     * declare no checked exceptions.
     */
    private synchronized KubernetesClient getClient() {
        if (client == null) {
            try {
                initK8SClient();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return client;
    }

    @Override
    public Deployment scaleDeploy(String namespace, String deployName, int replicas) {
        // false: returns without waiting for the pods to follow.
        return getClient().apps().deployments().inNamespace(namespace).withName(deployName).scale(replicas, false);
    }


    @Override
    public Map<String,String> listPodReady(String env, List<String> artifactIds) {
        // Keys are container names, so two pods whose first containers share a name keep only the
        // status of the pod listed last.
        Map<String,String> result=new HashMap();
        LabelSelectorRequirement labelSelectorRequirement = new LabelSelectorRequirement();
        labelSelectorRequirement.setKey("app");
        labelSelectorRequirement.setOperator("In");
        ArrayList values=new ArrayList();
        // Each value is env joined to an artifact ID, e.g. env "dev" and artifacts ["a", "b"] give
        // the requirement app In (dev-a, dev-b), which is then applied in namespace "dev".
        for (String artifact : artifactIds){
            values.add(env+"-"+artifact);
        }
        labelSelectorRequirement.setValues(values);

        LabelSelector build = new LabelSelectorBuilder().addToMatchExpressions(labelSelectorRequirement).build();
        log.info(labelSelectorRequirement.toString());

        PodList list = getClient().pods().inNamespace(env).withLabelSelector(build).list();
         for (Pod pod : list.getItems()) {
            // Only the first container of each pod is read for the key.
            result.put(pod.getSpec().getContainers().get(0).getName(),getStatus(pod.getStatus().getConditions()));
        }
        log.info(result.toString());
        return result;
    }

    /**
     * Reads conditions by fixed position; a pod with fewer than four (pending, not yet scheduled)
     * gets "". Later checks override earlier ones, so the result is the type of the last "True"
     * in the order 3, 0, 2, 1, or "" if none is "True".
     */
    private String getStatus(List<PodCondition> podCondition){
        log.info(podCondition.size());
        String result ="";
        if (podCondition.size() < 4) {
            return result;
        }
        String scheduledStatus = podCondition.get(3).getStatus();
        String initializedStatus = podCondition.get(0).getStatus();
        String containersReadyStatus = podCondition.get(2).getStatus();
        String readyStatus = podCondition.get(1).getStatus();

        // Example: statuses [True, False, False, True] at positions 0 to 3 first set the result to
        // the type at 3, then replace it with the type at 0, and positions 2 and 1 leave it
        // unchanged.
        if("True".equals(scheduledStatus)){
            result = podCondition.get(3).getType();
        }
        if("True".equals(initializedStatus)){
            result = podCondition.get(0).getType();
        }
        if("True".equals(containersReadyStatus)){
            result = podCondition.get(2).getType();
        }
        if("True".equals(readyStatus)){
            result = podCondition.get(1).getType();
        }
        return result;
    }
}
