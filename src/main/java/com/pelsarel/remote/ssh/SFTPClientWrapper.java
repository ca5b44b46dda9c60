package com.pelsarel.remote.ssh;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one JSch session; every operation opens its own sftp channel on it and closes that channel
 * before returning.
 */
public class SFTPClientWrapper {

    private Session session;

    /**
     * Inicia la session del protocolo SFTP con usuario y clave de acceso.
     *
     * @param username Usuario del servidor.
     * @param password Clave de acceso.
     * @param host     Direccion del servidor host.
     * @param port     Puerto.
     * @throws JSchException
     * @throws IllegalAccessException En caso de que ya exista una sesion sftp iniciada.
     */
    public void connect(String username, String password, String host, int port)
            throws JSchException, IllegalAccessException {
        // Only a session that is still connected is rejected, so a dropped session is replaced by
        // a new one.
        if (this.session != null && this.session.isConnected()) {
            throw new IllegalAccessException("Sesion SFTP ya iniciada.");
        }

        JSch jsch = new JSch();
        // With StrictHostKeyChecking set to yes, a host missing from this known_hosts file makes
        // connect fail with JSchException instead of being added.
        jsch.setKnownHosts(System.getProperty("user.home") + File.separator + ".ssh" + File.separator + "known_hosts");
        session = jsch.getSession(username, host, port);

        session.setPassword(password);
        session.setConfig("StrictHostKeyChecking", "yes");
        session.connect();
    }

    public Session getSession() {
        return session;
    }

    /**
     * Apertura un canal de comunicacion sftp.
     *
     * @return Canal sftp conectado.
     * @throws JSchException
     */
    public ChannelSftp openChanel() throws JSchException {
        // Needs a session from connect; the caller owns the returned channel and must exit and
        // disconnect it.
        ChannelSftp channelSftp = (ChannelSftp) session.openChannel("sftp");
        channelSftp.connect();

        return channelSftp;
    }

    /**
     * Guarda un archivo en el servidor sftp.
     *
     * @param pathUpload Ubicacion en el servidor donde sera guardado el archivo.
     * @param pathFile   Ruta local del archivo a enviar.
     * @throws IllegalAccessException En caso de que no exista una sesion sftp iniciada.
     * @throws IOException
     * @throws SftpException
     * @throws JSchException
     */
    public final void uploadFile(String pathUpload, String pathFile)
            throws IllegalAccessException, IOException, SftpException, JSchException {
        if (this.session == null || !this.session.isConnected()) {
            throw new IllegalAccessException("No existe sesion SFTP iniciada.");
        }

        ChannelSftp channelSftp = openChanel();

        File sourceFile = new File(pathFile);

        // A missing path or a directory is only reported; no exception reaches the caller.
        if (sourceFile.isFile()) {
            // Changing directory first makes put write under the local file name inside
            // pathUpload.
            channelSftp.cd(pathUpload);

            // Names starting with a dot are skipped without any message.
            if (!sourceFile.getName().startsWith(".")) {
                System.out.println(String.format("Creando archivo %s en el directorio %s", sourceFile.getName(),
                        pathUpload));
                // OVERWRITE replaces a remote file of the same name.
                try (FileInputStream origen = new FileInputStream(sourceFile)) {
                    channelSftp.put(origen, sourceFile.getName(), ChannelSftp.OVERWRITE);
                }
                System.out.println("Archivo subido exitosamente");
            }

        } else {
            System.out.println("Archivo no es valido");
        }

        channelSftp.exit();
        channelSftp.disconnect();

    }

    /**
     * Obtiene una lista con los archivos contenidos en un directorio del servidor sftp.
     *
     * @param ftpPath Ruta del directorio en el cual se buscaran los archivos.
     * @return Lista de archivos.
     * @throws IllegalAccessException En caso de que no exista una sesion sftp iniciada.
     * @throws JSchException
     * @throws SftpException
     */
    public final List<ChannelSftp.LsEntry> listDir(String ftpPath)
            throws IllegalAccessException, JSchException, SftpException {
        List<ChannelSftp.LsEntry> flLst = new ArrayList<>();

        if (this.session == null || !this.session.isConnected()) {
            throw new IllegalAccessException("No existe sesion SFTP iniciada.");
        }
        ChannelSftp channelSftp = openChanel();

        System.out.println("Leyendo directorio " + ftpPath);
        // Returning 0 keeps the listing going; only the "." and ".." entries are dropped, so
        // subdirectories are returned too.
        ChannelSftp.LsEntrySelector selector = entry -> {

            String nameFile = entry.getFilename();

            if (!nameFile.equals(".") && !nameFile.equals(".."))
                flLst.add(entry);

            return 0;
        };

        channelSftp.ls(ftpPath, selector);

        channelSftp.exit();
        channelSftp.disconnect();
        return flLst;

    }

    /**
     * Descarga un archivo del servidor sftp a una ruta local.
     *
     * @param ftpPath
     * @param filePath
     * @param fileName
     * @throws IllegalAccessException En caso de que no exista una sesion sftp iniciada.
     * @throws IOException
     * @throws SftpException
     * @throws JSchException
     */
    public final void dowloadFile(String ftpPath, String filePath, String fileName)
            throws IllegalAccessException, IOException, SftpException, JSchException {
        if (this.session == null || !this.session.isConnected()) {
            throw new IllegalAccessException("No existe sesion SFTP iniciada.");
        }

        ChannelSftp channelSftp = openChanel();

        // filePath is resolved relative to ftpPath, and fileName is the local destination.
        channelSftp.cd(ftpPath);

        System.out.println(String.format("Descargando archivo %s en el directorio %s", ftpPath, fileName));
        channelSftp.get(filePath, fileName);

        channelSftp.exit();
        channelSftp.disconnect();

    }

    /**
     * Crea un directorio en la ruta asignada.
     *
     * @param directory Nombre del nuevo directorio.
     * @return true si el directorio existe o fue creado.
     * @throws IllegalAccessException En caso de que no exista una sesion sftp iniciada.
     */
    public boolean makeDirectory(String directory) throws IllegalAccessException {
        boolean result = false;

        if (this.session == null || !this.session.isConnected()) {
            throw new IllegalAccessException("No existe sesion SFTP iniciada.");
        }

        ChannelSftp channelSftp = null;

        try {
            channelSftp = openChanel();
            // The path always starts at the root, even without a leading slash: "a/b" ends up as
            // /a/b.
            channelSftp.cd("/"); //Siempre pararse sobre el root
            // Empty segments from leading or doubled slashes are skipped, and so is a "." segment;
            // "data/v1.2/in" builds /data/v1.2/in.
            for (String folder : directory.split("/")) {
                if (folder.length() > 0 && !folder.equals(".")) {
                    try {
                        channelSftp.cd(folder);
                    } catch (SftpException e) {
                        channelSftp.mkdir(folder);
                        channelSftp.cd(folder);
                    }
                }
            }
            result = true;

        } catch (SftpException e) {
            System.out.println("com.pelsarel.remote.ssh.SFTPClientWrapper, Falla al crear directorio : " + e.getMessage());
        } catch (JSchException ex) {
            System.out.println("com.pelsarel.remote.ssh.SFTPClientWrapper, Falla en abrir el canal sftp: " + ex.getMessage());
        } finally {
            // The channel is still null when openChanel failed.
            if (channelSftp != null && channelSftp.isConnected()) {
                channelSftp.exit();
                channelSftp.disconnect();
            }
        }
        return result;
    }

    /**
     * Finaliza la sesion sftp.
     */
    public final void disconnect() {
        // Throws NullPointerException if connect was never called.
        session.disconnect();
    }

}
