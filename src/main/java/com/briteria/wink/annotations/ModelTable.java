package com.briteria.wink.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Put on a ResourceModelFactory: the model class it stores, the table and its version.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ModelTable {

    Class<?> model();

    String name();

    String table();

    int version() default 1;
}
