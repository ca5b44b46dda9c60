/*
 * Checks SshClientWrapper against the in-process SSH server, which is started once for the class
 * on a free port. The server setup also writes a known_hosts entry and points user.home at it,
 * which lets the wrapper's host key check pass. One test swaps user.home to show that check
 * refusing an unknown host. The last test captures what main prints.
 */
package com.pelsarel.remote.ssh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsarel.remote.ClientException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Pruebas de SshClientWrapper.
 */
class SshClientWrapperTest {

    @TempDir
    static Path carpeta;
    private static SshServer servidor;
    /**
     * Kept as a String because the wrapper takes the port as text.
     */
    private static String puerto;

    @BeforeAll
    static void arrancarServidor() throws Exception {
        servidor = ServidorSshPrueba.arrancar(carpeta);
        puerto = String.valueOf(servidor.getPort());
    }

    @AfterAll
    static void detenerServidor() throws Exception {
        servidor.stop();
    }

    @Test
    void sendCommandReturnsTheOutputOfEachCommandOnOneSession() throws Exception {
        SshClientWrapper ssh = new SshClientWrapper("127.0.0.1", ServidorSshPrueba.USUARIO, ServidorSshPrueba.CLAVE, puerto);
        // The preemptive timeout stops the test after 20 seconds if reading a reply blocks,
        // instead of hanging the run.
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
            assertEquals("hola\n", ssh.sendCommand("echo hola"));
            // A second command on the same wrapper checks that one session serves several
            // commands.
            assertEquals("adios\n", ssh.sendCommand("echo adios"));
        });
        ssh.disconnect();
    }

    @Test
    void aHostMissingFromKnownHostsIsRefused(@TempDir Path otraCasa) {
        String casa = System.getProperty("user.home");
        // An empty home holds no known_hosts, so the constructor is expected to fail with a
        // ClientException naming UnknownHostKey.
        System.setProperty("user.home", otraCasa.toString());
        try {
            ClientException ex = assertThrows(ClientException.class,
                    () -> new SshClientWrapper("127.0.0.1", ServidorSshPrueba.USUARIO, ServidorSshPrueba.CLAVE, puerto));
            assertTrue(ex.getMessage().contains("UnknownHostKey"), ex.getMessage());
        } finally {
            // Restored so later tests still find the server's known_hosts entry.
            System.setProperty("user.home", casa);
        }
    }

    @Test
    void mainPrintsTheArchivingCommandForTheFirstDayOfLastMonth() {
        PrintStream original = System.out;
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        System.setOut(new PrintStream(salida, true));
        try {
            SshClientWrapper.main();
        } finally {
            System.setOut(original);
        }
        // The argument is the first day of the previous month as yyyyMMdd; a run in January gives
        // December of the year before, since minusMonths crosses the year boundary.
        String esperado = LocalDate.now().minusMonths(1).format(DateTimeFormatter.ofPattern("yyyyMM")) + "01";
        assertEquals("sudo -u hdfs sh /home/nifi/hadoop_archiving_crontab/delete_all.sh " + esperado, salida.toString().trim());
    }
}
