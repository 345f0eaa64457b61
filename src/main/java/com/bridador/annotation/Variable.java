package com.bridador.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Retained at runtime so Parser can read it by reflection. It applies only to fields.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Variable {

    /**
     * @return Name to identify the variable
     */
    public String name() default "";

    /**
     * @return Group to identify the variable
     */
    public String group() default "";

    /**
     * @return Set at true to accept auto modification
     */
    public boolean autoAlterable() default false;

    /**
     * @return Set at true to allow file experiment
     */
    public boolean file() default false;
}
