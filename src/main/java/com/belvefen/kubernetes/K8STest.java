/*
 * A standalone main loads a kubeconfig from the classpath, builds a fabric8 Kubernetes client and
 * lists pods in the "preview" namespace whose app label matches either of two values. For each pod
 * it prints the name, one condition status and a restart count. scaleDeploy, listNamespaces and
 * listDeploy take the same client, but initClient calls only listPod.
 */
package com.belvefen.kubernetes;

import io.fabric8.kubernetes.api.model.DoneablePod;
import io.fabric8.kubernetes.api.model.LabelSelector;
import io.fabric8.kubernetes.api.model.LabelSelectorBuilder;
import io.fabric8.kubernetes.api.model.LabelSelectorRequirement;
import io.fabric8.kubernetes.api.model.Namespace;
import io.fabric8.kubernetes.api.model.NamespaceList;
import io.fabric8.kubernetes.api.model.Pod;
import io.fabric8.kubernetes.api.model.PodList;
import io.fabric8.kubernetes.api.model.apps.Deployment;
import io.fabric8.kubernetes.api.model.apps.DoneableDeployment;
import io.fabric8.kubernetes.client.Config;
import io.fabric8.kubernetes.client.DefaultKubernetesClient;
import io.fabric8.kubernetes.client.KubernetesClient;
import io.fabric8.kubernetes.client.Watch;
import io.fabric8.kubernetes.client.Watcher;
import io.fabric8.kubernetes.client.dsl.FilterWatchListDeletable;
import io.fabric8.kubernetes.client.dsl.MixedOperation;
import io.fabric8.kubernetes.client.dsl.PodResource;
import io.fabric8.kubernetes.client.dsl.RollableScalableResource;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 * k8s 样例
 */
public class K8STest {

	public static void main(String[] args) throws IOException, URISyntaxException {
		K8STest k8STest = new K8STest();
		k8STest.initClient();
	}

	public void initClient() throws URISyntaxException, IOException {
		// The kubeconfig is read as text from the classpath, so it must be packaged under
		// k8s/admin.conf for the client to be configured.
		Config config = Config.fromKubeconfig(IOUtils.toString(K8STest.class.getClassLoader().getResource("k8s/admin.conf")));
		KubernetesClient client = new DefaultKubernetesClient(config);
		listPod(client);
	}

	private void scaleDeploy(KubernetesClient client){
		RollableScalableResource<Deployment, DoneableDeployment> nginx = client.apps().deployments().inNamespace("my-preview").withName("nginx");
		// Sets the nginx deployment in my-preview to zero replicas, and the false argument means
		// the call does not wait for the pods to go away.
		Deployment scale = nginx.scale(0, false);
	}


	private void listPod(KubernetesClient client){
		// The requirement "app In [codingplatform, preview-codingplatform-devops]" matches pods
		// whose app label equals either value.
		LabelSelectorRequirement labelSelectorRequirement = new LabelSelectorRequirement();
		labelSelectorRequirement.setKey("app");
		labelSelectorRequirement.setOperator("In");
		List<String> values = new ArrayList<>();
		values.add("codingplatform");
		values.add("preview-codingplatform-devops");
		labelSelectorRequirement.setValues(values);
		LabelSelector labelSelector = new LabelSelector();
		List<LabelSelectorRequirement> matchExpressions = new ArrayList<>();
		matchExpressions.add(labelSelectorRequirement);
		labelSelector.setMatchExpressions(matchExpressions);
		// This builder-made selector carries the same single requirement and is the one passed to
		// the pod query.
		LabelSelector build = new LabelSelectorBuilder().addToMatchExpressions(labelSelectorRequirement).build();
		MixedOperation<Pod, PodList, DoneablePod, PodResource<Pod, DoneablePod>> pods = client.pods();
		FilterWatchListDeletable<Pod, PodList, Boolean, Watch, Watcher<Pod>> dev = pods.inNamespace("preview").withLabelSelector(build);
		// The namespace and label filters are applied server-side, and list performs one request
		// that returns every matching pod.
		PodList list=dev.list();

		System.out.println(build.toString());
		System.out.println("list size ="+list.getItems().size());
		Iterator<Pod> iterator = list.getItems().iterator();
		while (iterator.hasNext()) {
			Pod next =  iterator.next();
			System.out.print(next.getMetadata().getName());
			// get(1) takes the second entry of the conditions list as the API returns it, so a pod
			// with fewer than two conditions throws IndexOutOfBoundsException.
			System.out.print(" "+next.getStatus().getConditions().get(1).getStatus());
			// Only the first container's restart count is shown, and a pod with an empty
			// containerStatuses list makes get(0) throw.
			System.out.print(" "+next.getStatus().getContainerStatuses().get(0).getRestartCount());
			System.out.println("");
		}
	}

	private void listNamespaces(KubernetesClient client) {
		NamespaceList namespaceList = client.namespaces().list();
		List<Namespace> items = namespaceList.getItems();
		// Each iteration reads the same items list again through namespaceList, which gives the
		// same result as reading from items.
		for(int i = 0; i < items.size(); i++) {
			Namespace namespace = namespaceList.getItems().get(i);
			System.out.println(namespace.getMetadata().getName());
		}
	}



	private void listDeploy(KubernetesClient client) {
		RollableScalableResource<Deployment, DoneableDeployment> devDeployment = client.apps().deployments().inNamespace("dev").withName("dev-previewtest-a");

		System.out.println(devDeployment.getLog());
		System.out.print(devDeployment.get().getMetadata().getName());
		System.out.print(" "+devDeployment.isReady());
		// Printing this line also rescales the dev-previewtest-a deployment to two replicas,
		// because scale changes the deployment as a side effect.
		System.out.print(" "+devDeployment.scale(2));
		System.out.println("");
	}
}
