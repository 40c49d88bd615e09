package com.belvefen.yaml;

import com.belvefen.yaml.javabean.JavaYamlBean;
import com.belvefen.yaml.pagebean.PageYamlBean;

import java.io.IOException;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.introspector.Property;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

public class YamlTest {

    public static void main(String[] args) throws IOException {

        DumperOptions options = new DumperOptions();
        options.setExplicitStart(true);
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);

        // Skip null-valued properties in the output
        Representer representer = new Representer(){
            @Override
            protected NodeTuple representJavaBeanProperty(Object javaBean,
                                                          Property property, Object propertyValue, Tag customTag) {
                if (propertyValue == null) {
                    return null;
                } else {
                    return super.representJavaBeanProperty(javaBean, property, propertyValue, customTag);
                }
            }
        };
        Yaml yaml = new Yaml(representer,options);
        javaBean(yaml);
    }

    private  static void javaBean(Yaml yaml){
        JavaYamlBean javaBean = new JavaYamlBean();
        javaBean.getProject().setCode("ccccc");
        javaBean.getTomcat().setContext_path("path");
        System.out.println(yaml.dumpAsMap(javaBean));
    }

    private  static void pageBean(Yaml yaml){
        PageYamlBean pageBean = new PageYamlBean();
        System.out.println(yaml.dumpAsMap(pageBean));
    }

    static String yeamString = "agent_label: jenkins-maven\n" +
            "build:\n" +
            "  namespace_DEV: dev\n" +
            "  namespace_SIT: preview\n" +
            "  namespace_UAT: test\n" +
            "  skip_test: true\n" +
            "k8s: \n" +
            "  env:\n" +
            "    namespace_DEV:\n" +
            "      appParams: --server.port=80\n" +
            "      javaParams: -Xmx512m\n" +
            "    namespace_SIT:\n" +
            "      appParams: --server.port=80\n" +
            "      javaParams: -Xmx512m\n" +
            "    namespace_UAT:\n" +
            "      appParams: --server.port=80\n" +
            "      javaParams: -Xmx512m\n" +
            "  health_path: actuator/health\n" +
            "  jvmCacerts:\n" +
            "    enabled: false\n" +
            "  persistence:\n" +
            "    enabled: false\n" +
            "    subpath: null\n" +
            "pipeline_template: springboot_1_0_0/jenkinsfile\n" +
            "project:\n" +
            "  admin_git_url: null\n" +
            "  artifacId: null\n" +
            "  code: ccccc";

}
