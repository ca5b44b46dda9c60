/*
 * Opens one password-authenticated SSH session in the constructor, checking the host key against
 * the user's known_hosts file, and reuses that session for every command. sendCommand opens a new
 * exec channel per call, reads the command's output stream to its end and returns it as text.
 * disconnect closes the shared session, so calls to sendCommand after it cannot open channels.
 * main only prints a command string built from a date.
 */
package com.pelsarel.remote.ssh;

import com.pelsarel.remote.ClientException;
import com.pelsarel.remote.ServerInfo;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SshClientWrapper extends ServerInfo {

    private Session connection;

    public SshClientWrapper(String url, String user, String password, String port) throws ClientException {
        super(url, user, password, port);
        JSch jsch = new JSch();

        try {
            jsch.setKnownHosts(System.getProperty("user.home") + File.separator + ".ssh" + File.separator + "known_hosts");
            // Integer.parseInt throws NumberFormatException for a non-numeric port, and that
            // exception is not wrapped in ClientException.
            this.connection = jsch.getSession(user, url, Integer.parseInt(port));
            this.connection.setPassword(password);
            this.connection.setConfig("StrictHostKeyChecking", "yes");
            // The connect timeout is 20000 ms. Because strict host key checking is on, a host
            // missing from known_hosts fails here.
            this.connection.connect(20000);
        } catch(JSchException ex) {
            throw new ClientException(ex);
        }
    }

    public String sendCommand(String command) throws ClientException {
        StringBuilder sb = new StringBuilder();

        try {
            ChannelExec trans;
            try {
                trans = (ChannelExec) this.connection.openChannel("exec");
            } catch (JSchException ex) {
                throw new ClientException(ex);
            }

            trans.setCommand(command);
            InputStream commandOutput = trans.getInputStream();

            try {
                trans.connect(1000);
            } catch (JSchException ex) {
                throw new ClientException("No se pudo establecer la conexion.", ex);
            }

            int readByte = commandOutput.read();

            while (readByte != -1) {
                // Each byte becomes one char, and only the channel's standard output stream is
                // read.
                sb.append((char) readByte);
                readByte = commandOutput.read();
            }
            trans.disconnect();

        } catch (IOException ex) {
            throw new ClientException(ex);
        }
        return sb.toString();
    }

    public void disconnect() {
        this.connection.disconnect();
    }

    public static void main(String ... args) {
        String host = "203.0.113.10";
        String user = "root";
        String password = "changeme";

        Date d = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        // One month is subtracted here and the pattern below fixes the day to a literal 01, so any
        // day in month 05 gives the year followed by 0401.
        c.add(Calendar.MONTH, -1);
        d = c.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM01");

        String command1 = "sudo -u hdfs sh /home/nifi/hadoop_archiving_crontab/delete_all.sh " + sdf.format(d);

        System.out.println(command1);
    }

}
