/*
 * Converts beans to and from YAML with SnakeYAML and writes text to files. Loading binds to the
 * caller's bean class, and dumping uses block style with a start marker.
 */
package com.belvefen.yaml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.nodes.Tag;

public class YamlService {

    private Yaml getYaml(){
        DumperOptions options = new DumperOptions();
        // Writes the "---" marker before the document.
        options.setExplicitStart(true);
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options);
    }

    private Yaml getYamlForBean(Class yamlBeanClass){
        return new Yaml( new CustomBeanConstructor(yamlBeanClass) );
    }

    public YamlBean getYamlBean( String yaml,Class yamlBeanClass){
        Yaml yamlForBean = getYamlForBean(yamlBeanClass);
        // The loaded object is cast to YamlBean, so a class not implementing it throws
        // ClassCastException.
        return yamlForBean.load(yaml);
    }


    public String getYamlString( YamlBean yamlBean) {
        Yaml yaml = getYaml();
        // Tagging the root as a map leaves out the class-name tag.
        return yaml.dumpAs(yamlBean, Tag.MAP,null);
    }

    public void writerFile(String filePath, String data) throws IOException {
        FileOutputStream outputStream = null ;
        try {
            File file = new File( filePath);
            outputStream = new FileOutputStream( file);
            // Uses the platform default charset, and an existing file is overwritten.
            outputStream.write( data.getBytes());
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch ( IOException e) {
                e.printStackTrace();
            }
        }
    }

}
