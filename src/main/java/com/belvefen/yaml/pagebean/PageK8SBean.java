/*
 * Subclass of K8SBean that declares no fields or methods of its own.
 */
package com.belvefen.yaml.pagebean;

import com.belvefen.yaml.common.K8SBean;

public class PageK8SBean extends K8SBean {
}
