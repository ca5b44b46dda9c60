package com.pelsarel.remote.ssh;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PublicKey;
import java.util.Collections;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.util.io.IoUtils;
import org.apache.sshd.core.CoreModuleProperties;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.AbstractCommandSupport;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * Servidor SSH real (Apache MINA SSHD) para las pruebas: escucha en 127.0.0.1 y sirve SFTP con raiz
 * en carpeta/sftp. Cada comando exec corre entero en el shell de la maquina antes de contestar el
 * pedido, asi su salida y su fin llegan justo tras la respuesta, como con un comando rapido. Deja su
 * llave en el known_hosts de carpeta/home, que pasa a ser user.home.
 */
final class ServidorSshPrueba {

    static final String USUARIO = "prueba";
    static final String CLAVE = "secreto";

    private ServidorSshPrueba() {
    }

    static SshServer arrancar(Path carpeta) throws Exception {
        SimpleGeneratorHostKeyProvider llaves = new SimpleGeneratorHostKeyProvider(carpeta.resolve("host.ser"));
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        CoreModuleProperties.TCP_NODELAY.set(sshd, true);
        sshd.setKeyPairProvider(llaves);
        sshd.setPasswordAuthenticator((usuario, clave, sesion) -> USUARIO.equals(usuario) && CLAVE.equals(clave));
        sshd.setCommandFactory((canal, comando) -> {
            Process proceso = new ProcessBuilder("/bin/sh", "-c", comando).redirectErrorStream(true).start();
            byte[] salida = IoUtils.toByteArray(proceso.getInputStream());
            int codigo;
            try {
                codigo = proceso.waitFor();
            } catch (InterruptedException ex) {
                throw new IOException(ex);
            }
            return new AbstractCommandSupport(comando, null) {
                @Override
                public void start(ChannelSession sesion, Environment entorno) throws IOException {
                    getOutputStream().write(salida);
                    getOutputStream().flush();
                    onExit(codigo);
                }

                @Override
                public void run() {
                }
            };
        });
        sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(Files.createDirectories(carpeta.resolve("sftp"))));
        sshd.start();

        PublicKey llave = llaves.loadKeys(null).iterator().next().getPublic();
        Path ssh = Files.createDirectories(carpeta.resolve("home").resolve(".ssh"));
        Files.write(ssh.resolve("known_hosts"), ("[127.0.0.1]:" + sshd.getPort() + " " + PublicKeyEntry.toString(llave) + "\n").getBytes());
        System.setProperty("user.home", carpeta.resolve("home").toString());
        return sshd;
    }
}
