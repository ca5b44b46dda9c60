package com.pelsarel.remote.database;

import com.pelsarel.logger.ClaroLogger;
import com.pelsarel.remote.ServerInfo;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Class DataBaseClientWrapper.
 */
public class DataBaseClientWrapper extends ServerInfo {

    /**
     * The conn DB.
     */
    private Connection connDB;

    /**
     * Instantiates a new data base client wrapper.
     *
     * @param element the element
     */
    public DataBaseClientWrapper(ServerInfo element) {
        super(element);
    }

    /**
     * Instantiates a new data base client wrapper.
     *
     * @param url the url
     * @param user the user
     * @param password the password
     * @param port the port
     */
    public DataBaseClientWrapper(String url, String user, String password, String port) {
        super(url, user, password, port);
    }

    /**
     * get Connection with DB.
     *
     * @throws SQLException
     */
    public void connect() throws SQLException {
        // getHost() is passed as the JDBC URL, and DriverManager picks the driver from it.
        setConnDB(DriverManager.getConnection(getHost(), getUser(), getPassword()));
    }

    /**
     * Execute query.
     *
     * @param sqlSentence
     * @return ResultSet resultado de la consulta
     * @throws com.pelsarel.remote.database.DatabaseException
     */
    public ResultSet executeQuery(String sqlSentence) throws DatabaseException {
        // The caller must close the returned ResultSet; closing it also closes the statement that
        // produced it.
        try {
            PreparedStatement preparedStatement;

            preparedStatement = getConnDB().prepareStatement(sqlSentence);
            preparedStatement.closeOnCompletion();
            return preparedStatement.executeQuery();
        } catch (SQLException ex) {
            ClaroLogger.errorProgrammerLog("Error al ejecutar la consulta " + sqlSentence, ex);
            throw new DatabaseException("Error al ejecutar la consulta " + sqlSentence, ex);
        }
    }

    /**
     * Close conn DB.
     *
     * @throws DatabaseException the database exception
     */
    public void closeConnDB() throws DatabaseException {
        try {
            // Closing does nothing when connect was never called or the connection was set to
            // null.
            if (connDB != null) {
                getConnDB().close();
            }
        } catch (SQLException ex) {
            ClaroLogger.errorProgrammerLog("Ocurrió un error al cerrar la conexión", ex);
            throw new DatabaseException("Ocurrió un error al cerrar la conexión", ex);
        }
    }
    
    /**
    * ejecuta la función de base de datos para obtener la fecha
    * @param patron_fecha patrón de fecha que recibe la función.
    * @param inc_dec valor de incremento o decremento que recibe la función.
    */
   public String executeFuncRetDate(String patron_fecha, Float inc_dec) throws SQLException{

      CallableStatement callFunc;
      // Placeholder 1 is the function's return value and must be registered before execution.
      // Placeholders 2 and 3 are the inputs.
      callFunc = getConnDB().prepareCall("{? = call F_GET_DATE_FORMAT(?, ?)}");
      try {
         // The timeout is in seconds, so 1800 allows up to 30 minutes.
         callFunc.setQueryTimeout(1800);
         callFunc.registerOutParameter(1, java.sql.Types.CHAR);//registra el parámetro de salida ret_val
         //Parámetros de entrada
         callFunc.setNString(2, patron_fecha);
         // inc_dec is unboxed here, so a null Float throws NullPointerException before the call is
         // made.
         callFunc.setFloat(3, inc_dec);


         callFunc.executeUpdate();

         return callFunc.getNString(1);
      } finally {
         callFunc.close();
      }
   }

    /**
     * Gets the conn DB.
     *
     * @return the conn DB
     */
    public Connection getConnDB() {
        return connDB;
    }

    /**
     * Sets the conn DB.
     *
     * @param connDB the conn DB to set
     */
    public void setConnDB(Connection connDB) {
        this.connDB = connDB;
    }

    /**
     * Gets the objects from query.
     *
     * @param clase the clase
     * @param query the query
     * @return the objects from query
     * @throws com.pelsarel.remote.database.DatabaseException
     */
    public List<? extends Object> getObjectsFromQuery(Class clase, String query) throws DatabaseException {
        // Maps each row to a new instance of clase, filling every DatabaseField-annotated field
        // through its bean setter from the column named in fieldName. clase needs a no-argument
        // constructor and a getter and setter for each annotated field. An empty result gives an
        // empty list.
        List<Object> result = null;
        ResultSet rs = null;
        Method m = null;

        try {
            result = new ArrayList<Object>();
            rs = this.executeQuery(query);
            List<MethodInvoker> methods = new ArrayList<MethodInvoker>();
            // Setters are resolved once before the rows are read, so reflection lookups happen per
            // query, not per row.
            for (Field f : clase.getDeclaredFields()) {
                if (f.isAnnotationPresent(DatabaseField.class)) {
                    DatabaseField df = f.getAnnotation(DatabaseField.class);
                    PropertyDescriptor pD = new PropertyDescriptor(f.getName(), clase);
                    m = pD.getWriteMethod(); //seter de la propiedad
                    methods.add(new MethodInvoker(m, df.fieldName(), f));

                }
            }

            while (rs.next()) {
                Object objeto = clase.newInstance();
                for (MethodInvoker method : methods) {
                    // For Integer, Long, Double and Boolean fields, a SQL NULL arrives as 0 or
                    // false, not null, because the ResultSet getters return primitives.
                    method.getMethod().invoke(objeto, this.getValue(objeto, method.getField(), method.getDatabaseFieldName(), rs));
                }
                result.add(objeto);

            }

        } catch (InstantiationException ex) {
            throw new DatabaseException("No fue posible instanciar los objetos [" + clase.getName() + "] esperados para poblar la consulta.", ex);
        } catch (IllegalAccessException ex) {
            throw new DatabaseException("No se tiene acceso a los métodos setter requeridos  de la clase  [" + clase.getName() + "] para poblar el resultado de la consulta.", ex);
        } catch (IntrospectionException ex) {
            throw new DatabaseException("Error general de instrospección sobre la clase  [" + clase.getName() + "]. No se puede obtener el resultado de la consulta ", ex);
        } catch (IllegalArgumentException ex) {
            throw new DatabaseException("Se envió un argumento erróneo al método" + m.getName() + " de la clase [" + clase.getName() + "]. No se puede obtener el resultado de la consulta.", ex);
        } catch (InvocationTargetException ex) {
            throw new DatabaseException("No se pudo invocar el método" + m.getName() + " de la clase [" + clase.getName() + "]. No se puede obtener el resultado de la consulta", ex);
        }
        catch(SQLException ex){
            throw new DatabaseException("Ocurrió un error en la ejecución de la consulta ", ex);
        }
        finally {
            // The ResultSet is closed on every path. A close failure is only logged, so it cannot
            // replace an exception already being thrown.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException ex) {
                    Logger.getLogger(DataBaseClientWrapper.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        return result;
    }

    /**
     * Gets the value.
     *
     * @param obj the obj
     * @param f the f
     * @param fieldName the field name
     * @param rs the rs
     * @return the value
     */
    private Object getValue(Object obj, Field f, String fieldName, ResultSet rs) {
        // Types are matched by exact class. A primitive field such as int, or any other type,
        // yields null, and so does a SQLException such as an unknown column.
        try {
            if (f.getType() == Integer.class) {
                return rs.getInt(fieldName);
            } else if (f.getType() == Long.class) {
                return rs.getLong(fieldName);
            } else if (f.getType() == Double.class) {
                return rs.getDouble(fieldName);
            } else if (f.getType() == String.class) {
                return rs.getString(fieldName);
            } else if (f.getType() == Boolean.class) {
                return rs.getBoolean(fieldName);
            } else if (f.getType() == Date.class) {
                // java.sql.Date extends java.util.Date, so the setter accepts it. Only the date
                // part of the column is kept.
                return rs.getDate(fieldName);
            }
            return null;
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Insert into database.
     *
     * @param objeto the objeto
     * @return the integer
     */
    public Integer insertIntoDatabase(Object objeto) {
        // The table name is the simple class name. The columns are the annotated fields in
        // getDeclaredFields order, and the placeholders and parameter indexes follow that same
        // order. For example, class Foo with fields mapped to A and B gives "INSERT INTO Foo(A, B)
        // VALUES (?, ?)". Returns the update count, or null after a logged failure.
        Class clase = objeto.getClass();
        StringBuffer insertQuery = new StringBuffer("INSERT INTO ").append(clase.getSimpleName());
        StringBuffer fieldNames = new StringBuffer();
        StringBuffer values = new StringBuffer();
        fieldNames.append("(");
        values.append("(");
        List<Field> fields = new ArrayList<Field>();
        try {
            for (Field f : clase.getDeclaredFields()) {
                if (f.isAnnotationPresent(DatabaseField.class)) {
                    DatabaseField df = f.getAnnotation(DatabaseField.class);
                    // Throws IntrospectionException when the field has no getter and setter pair,
                    // before any SQL is built.
                    PropertyDescriptor pD = new PropertyDescriptor(f.getName(), clase);
                    pD.getReadMethod();
                    // A length of 1 means only "(" has been written, so the first column gets no
                    // leading comma.
                    if (fieldNames.length() == 1) {
                        fieldNames.append(df.fieldName());

                        values.append("?");
                    } else {
                        fieldNames.append(", ").append(df.fieldName());

                        values.append(", ?");

                    }
                    fields.add(f);
                }
            }
            fieldNames.append(")");
            values.append(")");
            insertQuery.append(fieldNames).append(" VALUES ").append(values);
            PreparedStatement preparedStatement = this.getConnDB().prepareStatement(insertQuery.toString());
            // JDBC parameter indexes start at 1.
            Integer index = 1;
            for (Field f : fields) {
                this.setFieldValue(preparedStatement, objeto, f, index++);
            }

            Integer res = preparedStatement.executeUpdate();
            preparedStatement.close();
            return res;

        } catch (IntrospectionException ex) {
            Logger.getLogger(DataBaseClientWrapper.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(DataBaseClientWrapper.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SQLException ex) {
            Logger.getLogger(DataBaseClientWrapper.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Sets the field value.
     *
     * @param preparedStatement the prepared statement
     * @param objeto the objeto
     * @param f the f
     * @param index the index
     */
    private void setFieldValue(PreparedStatement preparedStatement, Object objeto, Field f, Integer index) {
        // String and Date are chosen by the declared field type, and the other types by the
        // runtime value. A null value of any type is bound as SQL NULL.
        try {
            PropertyDescriptor pD = new PropertyDescriptor(f.getName(), objeto.getClass());
            Method m = pD.getReadMethod();
            Object val = m.invoke(objeto);

            if (val == null) {
                preparedStatement.setNull(index, java.sql.Types.NULL);
            } else if (Integer.class.isInstance(val)) {
                preparedStatement.setInt(index, (Integer) val);
            } else if (Long.class.isInstance(val)) {
                preparedStatement.setLong(index, (Long) val);
            } else if (Double.class.isInstance(val)) {
                preparedStatement.setDouble(index, (Double) val);
            } else if (f.getType() == String.class) {
                preparedStatement.setString(index, (String) val);

            } else if (Boolean.class.isInstance(val)) {
                preparedStatement.setBoolean(index, (Boolean) val);

            } else if (f.getType() == Date.class) {
                // The millisecond instant is carried over into java.sql.Date.
                preparedStatement.setDate(index, new java.sql.Date(((Date) val).getTime()));
            }
        } catch (SQLException e) {
            Logger.getLogger(DataBaseClientWrapper.class.getName()).log(Level.SEVERE, null, e);
        } catch (IntrospectionException ex) {
            Logger.getLogger(DataBaseClientWrapper.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(DataBaseClientWrapper.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(DataBaseClientWrapper.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvocationTargetException ex) {
            Logger.getLogger(DataBaseClientWrapper.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

}
