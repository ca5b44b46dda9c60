/*
 * Runs SFTPClientWrapper against the in-process SSH server from ServidorSshPrueba, whose SFTP root
 * is the sftp folder under a shared temporary directory. The server starts once for the class.
 * Each test gets a fresh, connected wrapper that is disconnected afterwards. Because of this, a
 * test can check files directly on disk under raiz after calling the client, with remote paths
 * such as /entrada mapping to raiz/entrada.
 */
package com.pelsarel.remote.ssh;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jcraft.jsch.ChannelSftp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.stream.Collectors;

import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Pruebas de SFTPClientWrapper contra un servidor SSH real.
 */
class SFTPClientWrapperTest {

    /**
     * Static, so one temporary folder serves the whole class and the server started in BeforeAll.
     */
    @TempDir
    static Path carpeta;
    private static SshServer servidor;
    private static Path raiz;
    private SFTPClientWrapper sftp;

    @BeforeAll
    static void arrancarServidor() throws Exception {
        servidor = ServidorSshPrueba.arrancar(carpeta);
        // The same folder ServidorSshPrueba uses as the SFTP root.
        raiz = carpeta.resolve("sftp");
    }

    @AfterAll
    static void detenerServidor() throws Exception {
        servidor.stop();
    }

    @BeforeEach
    void conectar() throws Exception {
        sftp = new SFTPClientWrapper();
        // The port is whatever the server bound, since it listens on port 0.
        sftp.connect(ServidorSshPrueba.USUARIO, ServidorSshPrueba.CLAVE, "127.0.0.1", servidor.getPort());
    }

    @AfterEach
    void desconectar() {
        sftp.disconnect();
    }

    @Test
    void aSecondConnectWhileConnectedIsRefused() {
        assertTrue(sftp.getSession().isConnected());
        // A second connect while the session is live is expected to throw IllegalAccessException.
        assertThrows(IllegalAccessException.class,
                () -> sftp.connect(ServidorSshPrueba.USUARIO, ServidorSshPrueba.CLAVE, "127.0.0.1", servidor.getPort()));
    }

    @Test
    void uploadFileSendsAFileAndSkipsDotFilesAndNonFiles(@TempDir Path local) throws Exception {
        // The remote folder is created up front, so the test does not depend on uploadFile making
        // it.
        Files.createDirectories(raiz.resolve("entrada"));
        Path archivo = Files.write(local.resolve("reporte.csv"), "a;b\n1;2\n".getBytes());
        Path oculto = Files.write(local.resolve(".oculto"), "x".getBytes());
        sftp.uploadFile("/entrada", archivo.toString());
        // A file whose name starts with a dot is expected to be skipped, leaving nothing on the
        // server.
        sftp.uploadFile("/entrada", oculto.toString());
        assertArrayEquals(Files.readAllBytes(archivo), Files.readAllBytes(raiz.resolve("entrada/reporte.csv")));
        assertFalse(Files.exists(raiz.resolve("entrada/.oculto")));
        // Ningun descriptor del proceso queda abierto sobre el archivo subido.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            // Each entry in /proc/self/fd is a link to a file the process holds open, so this
            // check works only on Linux; a link resolving to the uploaded file would mean a stream
            // was left open.
            assertNotEquals(archivo.toRealPath().toString(), fd.getCanonicalPath());
        }

        // System.out is swapped to capture the message uploadFile prints, and restored in finally
        // so later output goes back to the console.
        PrintStream original = System.out;
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        System.setOut(new PrintStream(salida, true));
        try {
            // A directory path is expected to be rejected with a printed message rather than an
            // exception.
            sftp.uploadFile("/entrada", local.toString());
        } finally {
            System.setOut(original);
        }
        assertTrue(salida.toString().contains("Archivo no es valido"));
    }

    @Test
    void listDirGivesEveryEntryButDotAndDotDot() throws Exception {
        Files.createDirectories(raiz.resolve("listado/sub"));
        Files.write(raiz.resolve("listado/uno.txt"), "1".getBytes());
        // Compared as sets because listing order is not fixed; the expected set holds only sub and
        // uno.txt, so the . and .. entries must be left out.
        assertEquals(new HashSet<>(Arrays.asList("sub", "uno.txt")),
                sftp.listDir("/listado").stream().map(ChannelSftp.LsEntry::getFilename).collect(Collectors.toSet()));
    }

    @Test
    void dowloadFileCopiesTheRemoteBytes(@TempDir Path local) throws Exception {
        Files.createDirectories(raiz.resolve("salida"));
        byte[] contenido = "datos del switch\n".getBytes();
        Files.write(raiz.resolve("salida/datos.txt"), contenido);
        Path destino = local.resolve("copia.txt");
        // The arguments are the remote folder, the remote file name and the local destination
        // path.
        sftp.dowloadFile("/salida", "datos.txt", destino.toString());
        assertArrayEquals(contenido, Files.readAllBytes(destino));
    }

    @Test
    void makeDirectoryCreatesNestedFoldersFromTheRoot() throws Exception {
        // The relative path is created under the SFTP root, with each missing level made in turn.
        assertTrue(sftp.makeDirectory("a/b/c"));
        assertTrue(Files.isDirectory(raiz.resolve("a/b/c")));
        // Repeating the call on an existing path must still return true.
        assertTrue(sftp.makeDirectory("a/b/c"));
        // A dot inside a folder name such as v1.2 must be kept as part of the name.
        assertTrue(sftp.makeDirectory("datos/v1.2/in"));
        assertTrue(Files.isDirectory(raiz.resolve("datos/v1.2/in")));
    }

    @Test
    void everyOperationBeforeConnectIsRefused() {
        // This wrapper never connects, so every operation is expected to throw
        // IllegalAccessException.
        SFTPClientWrapper sinSesion = new SFTPClientWrapper();
        assertThrows(IllegalAccessException.class, () -> sinSesion.uploadFile("/", "x"));
        assertThrows(IllegalAccessException.class, () -> sinSesion.listDir("/"));
        assertThrows(IllegalAccessException.class, () -> sinSesion.dowloadFile("/", "x", "y"));
        assertThrows(IllegalAccessException.class, () -> sinSesion.makeDirectory("a"));
    }
}
