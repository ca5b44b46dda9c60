/*
 * Stand-in for an MML switch, not a switch: a small Telnet server on 127.0.0.1 that speaks the
 * two conventions of TelnetConvention well enough for TelnetClientWrapper and the Test program
 * to run here. Each command ending in ';' is answered with its own parameters, one a line.
 *
 * Uso: java stubs/SwitchStandIn.java PUERTO TIPO USUARIO CLAVE   (PUERTO 0 toma uno libre)
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Login is checked only against the user and password given on the command line, and the "reports
 * in total" count at the end of a report listing is the number of parameters in the command
 * itself. Neither reflects accounts or report data on a real switch.
 */
public class SwitchStandIn {

    static final String CONTINUAR = "Press CTRL+C to break, other key to continue...";
    static final int LINEAS_POR_PAGINA = 10;

    public static void main(String[] args) throws IOException {
        int tipo = Integer.parseInt(args[1]);
        ServerSocket servidor = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
        System.out.println("Escuchando en 127.0.0.1:" + servidor.getLocalPort());
        while (true) {
            Socket socket = servidor.accept();
            new Thread(() -> atender(socket, tipo == 1, args[2], args[3])).start();
        }
    }

    static void atender(Socket socket, boolean tipo1, String usuario, String clave) {
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            boolean entra;
            if (tipo1) {
                enviar(out, "ENTER USERNAME < ");
                String u = leerLinea(in);
                enviar(out, "\r\nENTER PASSWORD < ");
                entra = usuario.equals(u) && clave.equals(leerLinea(in));
                enviar(out, entra ? "\r\nUSER LOGGED IN\r\n< " : "\r\n*** USER AUTHORIZATION FAILURE\r\n< ");
            } else {
                String lgi = leerLinea(in);
                Matcher m = Pattern.compile("LGI:op=\"([^\"]*)\",PWD=\"([^\"]*)\",SER=.*;").matcher(lgi == null ? "" : lgi);
                if (!m.matches()) {
                    enviar(out, "\r\nRETCODE = 1  Command syntax error");
                    return;
                }
                entra = usuario.equals(m.group(1)) && clave.equals(m.group(2));
                enviar(out, entra ? "\r\nRETCODE = 0  Operation succeeded\r\n\r\n---    END" : "\r\nRETCODE = 1  Invalid user name or password");
            }
            String linea;
            while (entra && (linea = leerLinea(in)) != null) {
                linea = linea.trim();
                if (linea.isEmpty()) {
                    continue;
                }
                if (!linea.endsWith(";")) {
                    enviar(out, tipo1 ? "\r\n*** SINTAX" : "\r\nRETCODE = 1  Command syntax error");
                    continue;
                }
                List<String> lineas = new ArrayList<>();
                String[] partes = linea.substring(0, linea.length() - 1).split("[:,]");
                for (int i = 1; i < partes.length; i++) {
                    if (!partes[i].trim().isEmpty()) {
                        lineas.add(partes[i].trim());
                    }
                }
                int parametros = lineas.size();
                lineas.add(tipo1 ? "COMMAND EXECUTED" : "RETCODE = 0  Operation succeeded");
                boolean informe = linea.startsWith("LST PERFRST") || linea.startsWith("LST TRFRPT");
                if (informe) {
                    lineas.add(parametros + " reports in total");
                }
                StringBuilder respuesta = new StringBuilder("\r\n");
                for (int i = 0; i < lineas.size(); i++) {
                    if (i > 0 && i % LINEAS_POR_PAGINA == 0) {
                        enviar(out, respuesta + CONTINUAR);
                        respuesta.setLength(0);
                        leerLinea(in);
                    }
                    respuesta.append(lineas.get(i)).append("\r\n");
                }
                enviar(out, respuesta + (informe ? "\r\n>" : tipo1 ? "< " : "---    END"));
            }
        } catch (IOException e) {
            System.out.println("Conexion terminada: " + e.getMessage());
        }
    }

    static void enviar(OutputStream out, String texto) throws IOException {
        out.write(texto.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    /** Lee una linea sin CR ni NUL; null cuando el cliente cierra. */
    static String leerLinea(InputStream in) throws IOException {
        StringBuilder linea = new StringBuilder();
        int ch;
        while ((ch = in.read()) != -1 && ch != '\n') {
            if (ch != '\r' && ch != 0) {
                linea.append((char) ch);
            }
        }
        return ch == -1 && linea.length() == 0 ? null : linea.toString();
    }
}
