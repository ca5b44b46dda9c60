/*
 * Tests TelnetClientWrapper against switch simulators started as separate Java processes from
 * stubs/SwitchStandIn.java, one for each console type, plus small in-test socket servers for error
 * cases. Type 1 consoles log in through getConnectTelnet, and type 2 consoles through
 * getConnectTelnetSoftx with the extra type argument. Both types share sendCommand, and failures
 * are reported either through getMsgError or as a ClientException. The simulators start once,
 * their ports are kept in static fields, and they are destroyed after all tests. The final tests
 * check TelnetConvention, TelnetConstantes and the static read and validate helpers without a live
 * console.
 */
package com.pelsarel.remote.telnet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsarel.remote.ClientException;
import com.pelsarel.remote.ServerInfo;
import com.pelsarel.remote.util.TelnetConvention;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Pruebas de TelnetClientWrapper y de las piezas en que se apoya.
 */
class TelnetClientWrapperTest {

    /**
     * Every started simulator is recorded here so detenerCentrales can end it, including the one
     * started inside a test.
     */
    private static final List<Process> CENTRALES = new ArrayList<>();
    private static String puertoTipo1;
    private static String puertoTipo2;

    /** Arranca stubs/SwitchStandIn.java y devuelve el puerto en que escucha. */
    static String arrancarCentral(String puerto, int tipo, String usuario, String clave) throws Exception {
        // Runs a source file with the java binary of the current JDK, so the simulator needs no
        // separate compile step; stderr is merged into the output the port line is read from.
        Process central = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "stubs/SwitchStandIn.java", puerto, String.valueOf(tipo), usuario, clave).redirectErrorStream(true).start();
        CENTRALES.add(central);
        // Blocks until the simulator prints its first line; the port is the text after the last
        // colon, which tells the test the real port when 0 was requested.
        String linea = new BufferedReader(new InputStreamReader(central.getInputStream())).readLine();
        return linea.substring(linea.lastIndexOf(':') + 1);
    }

    @BeforeAll
    static void arrancarCentrales() throws Exception {
        // Port 0 lets each simulator pick a free port.
        puertoTipo1 = arrancarCentral("0", 1, "operador", "clave");
        puertoTipo2 = arrancarCentral("0", 2, "operador", "clave");
    }

    @AfterAll
    static void detenerCentrales() {
        CENTRALES.forEach(Process::destroy);
    }

    private static TelnetClientWrapper conectarTipo1() throws Exception {
        TelnetClientWrapper telnet = new TelnetClientWrapper("127.0.0.1", "operador", "clave", puertoTipo1);
        // The argument is the retry count; with 0 a reachable console is still expected to
        // connect.
        assertTrue(telnet.getConnectTelnet(0));
        return telnet;
    }

    @Test
    void type1LoginAcceptsTheRightUserAndRefusesAWrongPassword() throws Exception {
        TelnetClientWrapper telnet = conectarTipo1();
        // An empty message error means the login raised no problem.
        assertEquals("", telnet.getMsgError());
        telnet.disconnectTelnet();

        TelnetClientWrapper intruso = new TelnetClientWrapper("127.0.0.1", "operador", "otra", puertoTipo1);
        // A wrong password is expected to throw, with the user name in the message.
        ClientException ex = assertThrows(ClientException.class, () -> intruso.getConnectTelnet(0));
        assertTrue(ex.getMessage().contains("operador"));
    }

    @Test
    void type2LoginAcceptsTheRightUserAndRefusesAWrongPassword() throws Exception {
        TelnetClientWrapper telnet = new TelnetClientWrapper("127.0.0.1", "operador", "clave", puertoTipo2, 2);
        // Nothing is returned here, so success means no exception and an empty message error.
        telnet.getConnectTelnetSoftx(0);
        assertEquals("", telnet.getMsgError());
        telnet.disconnectTelnet();

        TelnetClientWrapper intruso = new TelnetClientWrapper("127.0.0.1", "operador", "otra", puertoTipo2, 2);
        assertThrows(ClientException.class, () -> intruso.getConnectTelnetSoftx(0));
    }

    @Test
    void sendCommandReturnsTheReplyAndNamesASyntaxError() throws Exception {
        TelnetClientWrapper telnet = conectarTipo1();
        // The reply is expected to echo each parameter of the command and to contain COMMAND
        // EXECUTED.
        String respuesta = telnet.sendCommand("ZIGO:2020-06-03,00-00:USERID=ALL::FORMAT=CSV;");
        for (String parametro : new String[]{"2020-06-03", "00-00", "USERID=ALL", "FORMAT=CSV", "COMMAND EXECUTED"}) {
            assertTrue(respuesta.contains(parametro), parametro);
        }
        // This command lacks the date part and the closing semicolon; the simulator answers with a
        // syntax error, so sendCommand returns an empty string and getMsgError names SINTAX_ERROR.
        assertEquals("", telnet.sendCommand("ZIGO:USERID=ALL"));
        assertTrue(telnet.getMsgError().contains(TelnetConstantes.SINTAX_ERROR));
        telnet.disconnectTelnet();
    }

    @Test
    void aRefusedConnectionCountsAsAFailedTry() throws Exception {
        String cerrado;
        // Binding port 0 and closing the socket at once leaves a port with nothing listening, so
        // every connection attempt is refused.
        try (ServerSocket libre = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            cerrado = String.valueOf(libre.getLocalPort());
        }
        TelnetClientWrapper telnet = new TelnetClientWrapper("127.0.0.1", "operador", "clave", cerrado);
        // Type 1 reports exhausted retries by returning false with a message starting Reintentos
        // excedidos, while type 2 throws a ClientException whose message starts the same way.
        assertFalse(telnet.getConnectTelnet(2));
        assertTrue(telnet.getMsgError().startsWith("Reintentos excedidos"));

        TelnetClientWrapper softx = new TelnetClientWrapper("127.0.0.1", "operador", "clave", cerrado, 2);
        ClientException ex = assertThrows(ClientException.class, () -> softx.getConnectTelnetSoftx(2));
        assertTrue(ex.getMessage().startsWith("Reintentos excedidos"));
    }

    @Test
    void anUnknownLoginReplyIsKeptWithoutThePassword() throws Exception {
        try (ServerSocket consola = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // Consola que repite la cadena de autenticacion y responde algo que no se reconoce.
            new Thread(() -> {
                try (Socket s = consola.accept()) {
                    // Reads the first line the client sends, the login string, and echoes it back
                    // with a nonzero RETCODE and the type 2 end marker, so the reply matches no
                    // known login answer.
                    String lgi = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                    s.getOutputStream().write((lgi + "\r\nRETCODE = 7  Sistema ocupado\r\n---    END").getBytes());
                    // Waits for one more byte or end of stream, which keeps the socket open until
                    // the client has read the reply.
                    s.getInputStream().read();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }).start();
            // The password differs from the simulators' one, so its absence from the message is a
            // meaningful check.
            TelnetClientWrapper telnet = new TelnetClientWrapper("127.0.0.1", "operador", "secreta7", String.valueOf(consola.getLocalPort()), 2);
            telnet.getConnectTelnetSoftx(0);
            // The kept message must show the login string with the password replaced by <PASS>,
            // along with the server's text.
            assertTrue(telnet.getMsgError().contains("op=\"operador\",PWD=\"<PASS>\""), telnet.getMsgError());
            assertTrue(telnet.getMsgError().contains("RETCODE = 7  Sistema ocupado"));
            assertFalse(telnet.getMsgError().contains("secreta7"));
            telnet.disconnectTelnet();
        }
    }

    @Test
    void sendCommandEReadsAReportUntilItsTotal() throws Exception {
        TelnetClientWrapper telnet = new TelnetClientWrapper("127.0.0.1", "operador", "clave", puertoTipo2, 2);
        telnet.getConnectTelnetSoftx(0);
        // sendCommandE keeps reading until the report total line, so the reply is expected to end
        // with it.
        assertTrue(telnet.sendCommandE("LST PERFRST:TSKN=\"Uso_cpu\";").endsWith(" reports in total"));
        telnet.disconnectTelnet();
    }

    @Test
    void sendCommandToAFileWritesTheReplyLines(@TempDir Path carpeta) throws Exception {
        TelnetClientWrapper telnet = conectarTipo1();
        Path archivo = carpeta.resolve("respuesta.txt");
        // With a file path, the reply lines are written to that file and the method returns
        // COMMAND EXECUTED.
        assertEquals("COMMAND EXECUTED", telnet.sendCommand("ZIGO:USERID=ALL,FORMAT=CSV;", false, archivo.toString()));
        List<String> lineas = Files.readAllLines(archivo);
        assertTrue(lineas.containsAll(Arrays.asList("USERID=ALL", "FORMAT=CSV", "COMMAND EXECUTED")), lineas.toString());
        telnet.disconnectTelnet();
    }

    @Test
    void aReplyOfSeveralPagesComesBackWhole() throws Exception {
        TelnetClientWrapper telnet = conectarTipo1();
        List<String> parametros = new ArrayList<>();
        // With 25 parameters the reply spans several pages, so sendCommand has to keep reading
        // past each page break to return it whole.
        for (int i = 1; i <= 25; i++) {
            parametros.add("P" + i);
        }
        String respuesta = telnet.sendCommand("LST DATOS:" + String.join(",", parametros) + ";");
        // The CONTINUE_KEY text between pages is removed and blank lines dropped, so what remains
        // must be exactly P1 to P25, then COMMAND EXECUTED, then the trailing < prompt.
        List<String> lineas = Arrays.stream(respuesta.replace(TelnetConstantes.CONTINUE_KEY, "").split("\r\n"))
                .map(String::trim).filter(l -> !l.isEmpty()).collect(Collectors.toList());
        parametros.add("COMMAND EXECUTED");
        parametros.add("<");
        assertEquals(parametros, lineas);
        telnet.disconnectTelnet();
    }

    @Test
    void aWrapperBuiltFromAServerInfoLogsInAndRunsACommand() throws Exception {
        // The ServerInfo fields go in the order host, user, password, port.
        TelnetClientWrapper telnet = new TelnetClientWrapper(new ServerInfo("127.0.0.1", "operador", "clave", puertoTipo1));
        assertTrue(telnet.getConnectTelnet(0));
        assertTrue(telnet.sendCommand("ZIGO:USERID=ALL;").contains("USERID=ALL"));
        telnet.disconnectTelnet();
    }

    @Test
    void testProgramPrintsTheReplyOfEachOfItsPasses() throws Exception {
        // The Test program connects to port 23 on the host named by the telnet.host property with
        // these credentials, so a type 1 simulator is started there; ports below 1024 usually need
        // extra privileges.
        arrancarCentral("23", 1, "USER_PLACEHOLDER", "PASSWORD_PLACEHOLDER");
        System.setProperty("telnet.host", "127.0.0.1");
        PrintStream original = System.out;
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        System.setOut(new PrintStream(salida, true));
        try {
            // Test sits in the default package and is loaded by reflection; the empty array is
            // cast to Object so it is passed as the single String[] argument instead of being
            // spread as varargs.
            Class.forName("Test").getMethod("main", String[].class).invoke(null, (Object) new String[0]);
        } finally {
            System.setOut(original);
            System.clearProperty("telnet.host");
        }
        List<String> lineas = Arrays.asList(salida.toString().split("\\R"));
        // Each of the program's 22 passes is expected to print one USERID=ALL line and one
        // Longitud line.
        assertEquals(22, lineas.stream().filter("USERID=ALL"::equals).count());
        assertEquals(22, lineas.stream().filter(l -> l.startsWith("Longitud ")).count());
    }

    @Test
    void conventionGivesThePatternsOfEachType() {
        // TelnetConvention is called as a method on a fresh instance and returns prompt patterns
        // keyed by name; for type 1, PROMPT and END_PROMPT are both "< ".
        Map<String, String> tipo1 = new TelnetConvention().TelnetConvention(1);
        assertEquals("< ", tipo1.get("PROMPT"));
        assertEquals("< ", tipo1.get("END_PROMPT"));
        assertEquals("ENTER USERNAME < ", tipo1.get("USUARIO_WAIT"));
        assertEquals("ENTER PASSWORD < ", tipo1.get("PASS_WAIT"));
        Map<String, String> tipo2 = new TelnetConvention().TelnetConvention(2);
        assertEquals("mml>", tipo2.get("PROMPT"));
        assertEquals("---    END", tipo2.get("END_PROMPT"));
        // An unknown type, here 3, gives an empty map.
        assertTrue(new TelnetConvention().TelnetConvention(3).isEmpty());
    }

    @Test
    void encryptTextIsUndoneByDecryptText() {
        // Pins the exact output for one input, and the round trip must return the text unchanged,
        // including its space.
        assertEquals("dXN1YXJpbw==", TelnetConstantes.encryptText("usuario"));
        assertEquals("clave secreta", TelnetConstantes.decryptText(TelnetConstantes.encryptText("clave secreta")));
    }

    @Test
    void readInputStreamWithTimeoutFillsTheBufferOrStopsAtTheTime() throws Exception {
        byte[] lleno = new byte[4];
        // The buffer size caps the read: 6 bytes available into 4 slots returns 4 and leaves ef
        // unread.
        assertEquals(4, TelnetClientWrapper.readInputStreamWithTimeout(new ByteArrayInputStream("abcdef".getBytes()), lleno, 1000));
        assertEquals("abcd", new String(lleno));

        byte[] corto = new byte[10];
        // With only 3 bytes in the stream, the method returns those 3 rather than waiting to fill
        // all 10 slots.
        assertEquals(3, TelnetClientWrapper.readInputStreamWithTimeout(new ByteArrayInputStream("xyz".getBytes()), corto, 200));
        assertEquals("xyz", new String(corto, 0, 3));
    }

    @Test
    void validateCommandResponseNamesTheErrorAndLeavesSuccessAlone() throws Exception {
        TelnetClientWrapper telnet = new TelnetClientWrapper("127.0.0.1", "u", "p", "23");
        // The message is cleared before each check, so any text found afterwards comes from this
        // call.
        telnet.setMsgError("");
        // A type 1 reply carrying the syntax error line counts as a failure.
        assertFalse(telnet.validateCommandResponse("ZIGO;\r\n*** SINTAX ERROR\r\n< "));
        assertTrue(telnet.getMsgError().contains(TelnetConstantes.SINTAX_ERROR));

        telnet.setMsgError("");
        // A type 2 reply with a nonzero RETCODE fails, and its RETCODE line goes into the message.
        assertFalse(telnet.validateCommandResponse("LST X;\r\nRETCODE = 5  Not found\r\n---    END"));
        assertTrue(telnet.getMsgError().contains("RETCODE = 5  Not found"));

        // RETCODE = 0 for type 2 and COMMAND EXECUTED for type 1 both count as success and leave
        // the message empty.
        for (String exito : new String[]{"RETCODE = 0  Operation succeeded\r\n---    END", "A\r\nCOMMAND EXECUTED\r\n< "}) {
            telnet.setMsgError("");
            assertTrue(telnet.validateCommandResponse(exito));
            assertEquals("", telnet.getMsgError());
        }
    }
}
