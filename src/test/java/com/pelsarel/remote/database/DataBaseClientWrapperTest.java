/*
 * Exercises DataBaseClientWrapper against a live database reached through the db.url, db.user and
 * db.password system properties, with local defaults. One shared wrapper is connected once before
 * all tests, where it recreates the Equipo table with two known rows, and is closed after all
 * tests. Every test reads or writes through that shared connection. The nested beans map columns
 * to fields through DatabaseField and cover three cases: a full mapping, a field with no setter,
 * and a class whose table does not exist. Tests share the table, so rows inserted by one test stay
 * visible to any test run after it.
 */
package com.pelsarel.remote.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Pruebas de DataBaseClientWrapper contra la base MariaDB que prepara .ci/run.
 */
class DataBaseClientWrapperTest {

    /**
     * Each connection setting can be overridden with a system property; the default URL targets a
     * local server on port 3306 and the remote_test schema.
     */
    static final String URL = System.getProperty("db.url", "jdbc:mariadb://127.0.0.1:3306/remote_test");
    static final String USUARIO = System.getProperty("db.user", "remote");
    static final String CLAVE = System.getProperty("db.password", "remote");

    /**
     * Opened once in prepararTabla and closed in cerrar, so no test may close it itself.
     */
    private static DataBaseClientWrapper db;

    /** Bean de prueba; su tabla es Equipo. */
    public static class Equipo {
        /**
         * Each field names its column, and the six Java types Integer, Long, Double, String,
         * Boolean and Date match the six SQL column types created in prepararTabla, so a mapping
         * fault for any one type shows up in the read test.
         */
        @DatabaseField(fieldName = "ID")
        private Integer id;
        @DatabaseField(fieldName = "CONTADOR")
        private Long contador;
        @DatabaseField(fieldName = "CARGA")
        private Double carga;
        @DatabaseField(fieldName = "NOMBRE")
        private String nombre;
        @DatabaseField(fieldName = "ACTIVO")
        private Boolean activo;
        @DatabaseField(fieldName = "ALTA")
        private Date alta;

        /**
         * The read and insert tests go through these accessors; the SinSetter case shows reading
         * is expected to need a setter for each annotated field.
         */
        public Integer getId() { return id; }
        public void setId(Integer id) { this.id = id; }
        public Long getContador() { return contador; }
        public void setContador(Long contador) { this.contador = contador; }
        public Double getCarga() { return carga; }
        public void setCarga(Double carga) { this.carga = carga; }
        public String getNombre() { return nombre; }
        public void setNombre(String nombre) { this.nombre = nombre; }
        public Boolean getActivo() { return activo; }
        public void setActivo(Boolean activo) { this.activo = activo; }
        public Date getAlta() { return alta; }
        public void setAlta(Date alta) { this.alta = alta; }
    }

    /** Bean sin setter para su campo anotado. */
    public static class SinSetter {
        /**
         * Only a getter exists, so reading NOMBRE into this bean is expected to fail with
         * DatabaseException.
         */
        @DatabaseField(fieldName = "NOMBRE")
        private String nombre;

        public String getNombre() { return nombre; }
    }

    /** Bean cuya tabla no existe. */
    public static class Fantasma {
        /**
         * No table named Fantasma is created, so inserting one of these is expected to give null
         * rather than a row count.
         */
        @DatabaseField(fieldName = "NOMBRE")
        private String nombre;

        public String getNombre() { return nombre; }
        public void setNombre(String nombre) { this.nombre = nombre; }
    }

    @BeforeAll
    static void prepararTabla() throws Exception {
        db = new DataBaseClientWrapper(URL, USUARIO, CLAVE, "3306");
        db.connect();
        // getConnDB exposes the raw connection so setup can run DDL outside the wrapper;
        // try-with-resources closes the statement afterwards.
        try (Statement st = db.getConnDB().createStatement()) {
            // Dropping first makes the setup repeatable on a database that still holds the table.
            st.execute("DROP TABLE IF EXISTS Equipo");
            st.execute("CREATE TABLE Equipo (ID INT, CONTADOR BIGINT, CARGA DOUBLE, NOMBRE VARCHAR(50), ACTIVO BOOLEAN, ALTA DATE)");
            // Row 1 stores 9000000000 in CONTADOR, above Integer.MAX_VALUE of 2147483647, so only
            // a Long mapping keeps it whole; row 2 has ACTIVO FALSE, so both boolean values get
            // read back.
            st.execute("INSERT INTO Equipo VALUES (1, 9000000000, 0.5, 'MSC1', TRUE, '2020-06-03'), (2, 7, 1.25, 'MSC2', FALSE, '2021-01-31')");
        }
    }

    @AfterAll
    static void cerrar() throws Exception {
        db.closeConnDB();
    }

    @Test
    void connectAndCloseConnDB() throws Exception {
        // A separate wrapper, so closing it leaves the shared one untouched.
        DataBaseClientWrapper otra = new DataBaseClientWrapper(URL, USUARIO, CLAVE, "3306");
        // Closing before any connect is expected not to throw.
        otra.closeConnDB();
        otra.connect();
        // isValid(2) checks the link with a two-second limit.
        assertTrue(otra.getConnDB().isValid(2));
        otra.closeConnDB();
        // After closeConnDB, getConnDB still returns a connection object, now reporting closed.
        assertTrue(otra.getConnDB().isClosed());
    }

    @Test
    void executeQueryReturnsRowsAndRefusesBadSql() throws Exception {
        ResultSet rs = db.executeQuery("SELECT NOMBRE FROM Equipo ORDER BY ID");
        assertTrue(rs.next());
        assertEquals("MSC1", rs.getString(1));
        // The statement is fetched before the result set is closed; closing the result set is
        // expected to close its statement too, so callers only need to close the ResultSet.
        Statement sentencia = rs.getStatement();
        rs.close();
        assertTrue(sentencia.isClosed());
        // A misspelled keyword is expected to surface as DatabaseException.
        assertThrows(DatabaseException.class, () -> db.executeQuery("SELEC NOMBRE FROM Equipo"));
    }

    @Test
    void executeFuncRetDateMovesTheDateByDays() throws Exception {
        // The first argument is a date format pattern and the second a day offset; an offset of 1
        // must give tomorrow and -1 yesterday, in yyyy-MM-dd form.
        assertEquals(LocalDate.now().plusDays(1).toString(), db.executeFuncRetDate("%Y-%m-%d", 1f));
        assertEquals(LocalDate.now().minusDays(1).toString(), db.executeFuncRetDate("%Y-%m-%d", -1f));

        // La llamada cierra la sentencia que abre.
        List<Statement> sentencias = new ArrayList<>();
        Connection real = db.getConnDB();
        // A dynamic proxy forwards every Connection call to the real connection and records each
        // Statement it returns, so the test can check afterwards whether the statement created
        // inside executeFuncRetDate was closed.
        db.setConnDB((Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class<?>[]{Connection.class}, (p, m, a) -> {
            Object r = m.invoke(real, a);
            if (r instanceof Statement) {
                sentencias.add((Statement) r);
            }
            return r;
        }));
        // The finally block puts the real connection back, so a failing call cannot leave the
        // shared wrapper on the proxy for later tests.
        try {
            db.executeFuncRetDate("%Y", 0f);
        } finally {
            db.setConnDB(real);
        }
        // If the call created no statement, get(0) throws and the test fails.
        assertTrue(sentencias.get(0).isClosed());
    }

    @Test
    void getObjectsFromQueryFillsEveryField() throws Exception {
        // The class argument picks the bean type; the returned list is untyped, so each element is
        // cast.
        List<?> equipos = db.getObjectsFromQuery(Equipo.class, "SELECT * FROM Equipo WHERE ID IN (1, 2) ORDER BY ID");
        assertEquals(2, equipos.size());
        Equipo primero = (Equipo) equipos.get(0);
        assertEquals(Integer.valueOf(1), primero.getId());
        // 9000000000L checks that the BIGINT value comes back without truncation.
        assertEquals(Long.valueOf(9000000000L), primero.getContador());
        assertEquals(Double.valueOf(0.5), primero.getCarga());
        assertEquals("MSC1", primero.getNombre());
        assertEquals(Boolean.TRUE, primero.getActivo());
        // The string comparison relies on the returned Date printing as yyyy-MM-dd, as
        // java.sql.Date does.
        assertEquals("2020-06-03", primero.getAlta().toString());
        assertEquals(Boolean.FALSE, ((Equipo) equipos.get(1)).getActivo());

        // No matching row gives an empty list, not null.
        assertTrue(db.getObjectsFromQuery(Equipo.class, "SELECT * FROM Equipo WHERE ID = -1").isEmpty());
        assertThrows(DatabaseException.class, () -> db.getObjectsFromQuery(SinSetter.class, "SELECT NOMBRE FROM Equipo"));
    }

    @Test
    void insertIntoDatabaseWritesABeanIntoTheTableOfItsClass() throws Exception {
        Equipo nuevo = new Equipo();
        nuevo.setId(3);
        nuevo.setContador(42L);
        nuevo.setCarga(2.5);
        nuevo.setNombre("MSC3");
        nuevo.setActivo(true);
        nuevo.setAlta(java.sql.Date.valueOf("2022-12-01"));
        // The return value is the affected row count, 1 for a single bean written into the table
        // named after its class.
        assertEquals(Integer.valueOf(1), db.insertIntoDatabase(nuevo));

        // ID 3 is used only by this test, so get(0) is the row just written.
        Equipo leido = (Equipo) db.getObjectsFromQuery(Equipo.class, "SELECT * FROM Equipo WHERE ID = 3").get(0);
        assertEquals("MSC3", leido.getNombre());
        assertEquals(Long.valueOf(42L), leido.getContador());
        assertEquals("2022-12-01", leido.getAlta().toString());

        // Los campos nulos se guardan como NULL.
        Equipo sinContador = new Equipo();
        // Only ID and ALTA are set, and every other field stays null.
        sinContador.setId(4);
        sinContador.setAlta(java.sql.Date.valueOf("2023-01-01"));
        assertEquals(Integer.valueOf(1), db.insertIntoDatabase(sinContador));
        // Here ALTA is null as well, which covers a null Date apart from the non-null date case
        // above.
        Equipo sinAlta = new Equipo();
        sinAlta.setId(5);
        assertEquals(Integer.valueOf(1), db.insertIntoDatabase(sinAlta));
        // Both new rows must show NULL in CONTADOR and ACTIVO, so the expected count is 2.
        ResultSet nulos = db.executeQuery("SELECT COUNT(*) FROM Equipo WHERE ID IN (4, 5) AND CONTADOR IS NULL AND ACTIVO IS NULL");
        assertTrue(nulos.next());
        assertEquals(2, nulos.getInt(1));
        nulos.close();

        // Fantasma has no table, so the call is expected to return null instead of throwing.
        assertNull(db.insertIntoDatabase(new Fantasma()));
    }
}
