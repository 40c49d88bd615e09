/*
 * An empty class: it declares no fields, constructors or methods.
 */
package com.belvefen.yaml.javabean;

public class DeployBean {
}
