/*
 * Generates projects from the elms-java template and rewrites names in its root and webapp
 * pom.xml; the root pom also receives dependency values taken from the base class's per-thread
 * map.
 */
package com.belvefen.templet;

import com.belvefen.yaml.YamlBean;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.eclipse.jgit.api.errors.GitAPIException;
import org.springframework.stereotype.Component;

@Component
public class ElmsJavaTempletService extends AbstractTempletService {



    @Override
    public File initTemp(String groupId,String artifactId, YamlBean javaYamlBean) throws GitAPIException, IOException {

        return initLocalRepos( groupId,  artifactId,"elms-java", javaYamlBean,projectProperties.getGitRepository().getElmsJavaTempletGitPath());
    }

    @Override
    public void replace(File artifactPath,  String groupId, String artifactId) throws IOException {
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"pom.xml","project-demo",artifactId);
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"pom.xml","com.demo",groupId);
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"webapp/pom.xml","project-demo",artifactId);
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"webapp/pom.xml","com.demo",groupId);

        // The map must be set on this thread beforehand: with no map, get() returns null and the
        // next line throws NullPointerException, and a missing key passes null to replaceAll,
        // which also throws.
        Map<String,String> map = getThreadLocal().get();
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"pom.xml","dependency-service",map.get("dependencyService"));
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"pom.xml","dependency-version",map.get("dependencyVersion"));
    }
}
