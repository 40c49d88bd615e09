// Stand-in for the framework: names the operation a handler method performs. Nothing processes it.
package com.belvefen.kduck.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ModelOperate {
    String name();
}
