/*
 * Creates pods through a Kubernetes client pointed at a local API server, then checks two readers
 * of them. listPodReady is expected to map each requested container name to the most advanced pod
 * condition that is True, in the order Initialized, Ready, ContainersReady, PodScheduled, or to an
 * empty string if none is. K8STest.main is run with System.out captured, and its printout must
 * list only the labelled pod in the preview namespace.
 */
package com.belvefen.kubernetes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvefen.PlatformTest;
import com.belvefen.kubernetes.service.K8SService;

import io.fabric8.kubernetes.api.model.PodBuilder;
import io.fabric8.kubernetes.client.ConfigBuilder;
import io.fabric8.kubernetes.client.DefaultKubernetesClient;
import io.fabric8.kubernetes.client.KubernetesClient;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class K8SServiceImplTest extends PlatformTest {

    @Autowired
    K8SService k8SService;

    /** A pod labelled app={app} whose one container is {container}; conditions in the order Kubernetes lists them. */
    private static void pod(KubernetesClient client, String namespace, String name, String app, String container,
                            String initialized, String ready, String containersReady, String scheduled) {
        // Builds the pod's four conditions in the given order, with one container whose restart
        // count is 3; that count shows up in the printout checked at the end.
        client.pods().inNamespace(namespace).create(new PodBuilder().withNewMetadata().withName(name).addToLabels("app", app).endMetadata()
                .withNewSpec().addNewContainer().withName(container).withImage("img").endContainer().endSpec()
                .withNewStatus().addNewCondition().withType("Initialized").withStatus(initialized).endCondition()
                .addNewCondition().withType("Ready").withStatus(ready).endCondition()
                .addNewCondition().withType("ContainersReady").withStatus(containersReady).endCondition()
                .addNewCondition().withType("PodScheduled").withStatus(scheduled).endCondition()
                .addNewContainerStatus().withName(container).withRestartCount(3).endContainerStatus().endStatus().build());
    }

    @Test
    void podReadinessAndTheSample() throws Exception {
        // Creates the pods and closes the client before the service reads them, so the service
        // reads them with its own client.
        try (KubernetesClient client = new DefaultKubernetesClient(new ConfigBuilder()
                .withMasterUrl("http://127.0.0.1:" + STAND_INS.getKubernetes().getPort()).build())) {
            // Expected readiness: x is all True and gives Ready, y has Ready False and falls back
            // to Initialized, and w is only scheduled and gives PodScheduled.
            pod(client, "k8sdev", "x-1", "k8sdev-x", "x", "True", "True", "True", "True");
            pod(client, "k8sdev", "y-1", "k8sdev-y", "y", "True", "False", "False", "True");
            pod(client, "k8sdev", "w-1", "k8sdev-w", "w", "False", "False", "False", "True");
            // z is ready but not asked for, so it must not appear in the result map.
            pod(client, "k8sdev", "z-1", "k8sdev-z", "z", "True", "True", "True", "True");
            // still pending: not scheduled, so only the PodScheduled condition
            client.pods().inNamespace("k8sdev").create(new PodBuilder().withNewMetadata().withName("p-1").addToLabels("app", "k8sdev-p").endMetadata()
                    .withNewSpec().addNewContainer().withName("p").withImage("img").endContainer().endSpec()
                    .withNewStatus().addNewCondition().withType("PodScheduled").withStatus("False").endCondition().endStatus().build());
            // Only sample-1 is expected in K8STest's output; other-1 is in the same namespace but
            // has a different app label.
            pod(client, "preview", "sample-1", "codingplatform", "sample", "True", "True", "True", "True");
            pod(client, "preview", "other-1", "other", "other", "True", "True", "True", "True");
        }
        // keyed by container name: the most advanced true condition
        assertEquals(Map.of("x", "Ready", "y", "Initialized", "w", "PodScheduled", "p", ""),
                k8SService.listPodReady("k8sdev", List.of("x", "y", "w", "p")));

        // Keeps the real stream so it can be put back, and the finally block restores it even if
        // main throws, so later tests print normally.
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Autoflush with UTF-8 makes everything main prints land in captured before it is decoded
        // with the same charset.
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            K8STest.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String printed = captured.toString(StandardCharsets.UTF_8);
        // Expects a count of 1, then the pod name, a True status and the restart count 3; the
        // whole printout is the failure message.
        assertTrue(printed.contains("list size =1\nsample-1 True 3\n"), printed);
    }
}
