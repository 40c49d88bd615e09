/*
 * Parses YAML into instances of the given class through SnakeYAML's Constructor.
 */
package com.belvefen.yaml;

import org.yaml.snakeyaml.constructor.Constructor;

public class CustomBeanConstructor extends Constructor {

    public CustomBeanConstructor(Class yamlBeanClass) {
        super(yamlBeanClass);

    }

}
