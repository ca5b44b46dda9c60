package com.pelsarel.remote.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The Class MethodInvoker.
 */
public class MethodInvoker {

    /**
     * The method.
     */
    private Method method;

    /**
     * The database field name.
     */
    private String databaseFieldName;

    /**
     * The field.
     */
    private Field field;

    /**
     * Instantiates a new method invoker.
     *
     * @param method the method
     * @param databaseFieldName the database field name
     * @param field the field
     */
    public MethodInvoker(Method method, String databaseFieldName, Field field) {
        // Pairs a bean setter with the column it reads from and with the field whose declared type
        // selects the ResultSet getter. getObjectsFromQuery builds one per annotated field and
        // reuses it for every row, so changing an entry through a setter affects all rows still to
        // be read.
        this.method = method;
        this.databaseFieldName = databaseFieldName;
        this.field = field;
    }

    /**
     * Gets the method.
     *
     * @return the method
     */
    public Method getMethod() {
        return method;
    }

    /**
     * Sets the method.
     *
     * @param method the new method
     */
    public void setMethod(Method method) {
        this.method = method;
    }

    /**
     * Gets the database field name.
     *
     * @return the database field name
     */
    public String getDatabaseFieldName() {
        return databaseFieldName;
    }

    /**
     * Sets the database field name.
     *
     * @param databaseFieldName the new database field name
     */
    public void setDatabaseFieldName(String databaseFieldName) {
        this.databaseFieldName = databaseFieldName;
    }

    /**
     * Gets the field.
     *
     * @return the field
     */
    public Field getField() {
        return field;
    }

    /**
     * Sets the field.
     *
     * @param field the new field
     */
    public void setField(Field field) {
        this.field = field;
    }

}
