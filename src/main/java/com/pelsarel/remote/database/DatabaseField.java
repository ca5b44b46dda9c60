package com.pelsarel.remote.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The Interface DatabaseField.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})

public @interface DatabaseField {
 
    /**
     * Field name.
     *
     * @return the string
     */
    String fieldName();
}
