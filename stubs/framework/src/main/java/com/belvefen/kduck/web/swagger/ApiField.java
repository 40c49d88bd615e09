// Stand-in for the framework: documents one request field. Nothing processes it.
package com.belvefen.kduck.web.swagger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface ApiField {
    String name();
    String value() default "";
    boolean required() default false;
    String example() default "";
    String allowableValues() default "";
    String dataType() default "";
    String defaultValue() default "";
    String paramType() default "";
}
