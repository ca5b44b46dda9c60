/*
 * Connects by telnet to each host in a fixed list in turn, sends one report command, and prints
 * the reply, its length and the command's time. All hosts use the same credentials and port 23,
 * and a failure on any host ends the loop.
 */
import com.pelsarel.remote.ClientException;
import com.pelsarel.remote.telnet.TelnetClientWrapper;

import java.io.IOException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Test {

    /**
     * The main method.
     *
     * @param args the arguments
     */
    public static void main(String... args) {
        // Start time for the whole run, so the final total covers every host tried, even after a
        // failure.
        Date inicio = new Date();
        try {
            String[] arreglo = new String[]{"192.168.133.177", "10.58.88.81", "10.58.84.1", "192.168.133.110", "192.168.133.104",
                "192.168.133.137", "192.168.34.20", "192.168.133.241", "192.168.55.77", "10.58.88.113", "192.168.34.12",
                "192.168.34.39", "192.168.223.10", "192.168.140.22", "192.168.99.1", "192.168.91.8",
                "192.168.50.108", "192.168.223.68", "192.168.91.29", "192.168.99.37", "10.58.44.33", "10.58.44.1"};
            for (String cad : arreglo) {
                // When the telnet.host system property is set, it replaces every list entry, so
                // each pass reaches that one host.
                TelnetClientWrapper telnet = new TelnetClientWrapper(System.getProperty("telnet.host", cad), "USER_PLACEHOLDER", "PASSWORD_PLACEHOLDER", "23");
                telnet.getConnectTelnet(0);
                Date now = new Date();
                String res = telnet.sendCommand("ZIGO:2020-06-03,00-00,2020-06-03,23-59:USERID=ALL::FORMAT=CSV;");
                Date finish = new Date();
                System.out.println(res);
                // Milliseconds for the command alone, not counting connect or disconnect.
                System.out.println("Tardo " + (finish.getTime() - now.getTime()));
                System.out.println("Longitud " + res.length());
                telnet.disconnectTelnet();
            }
        } catch (ClientException ex) {
            // Hosts after the failing one are skipped.
            Logger.getLogger(Test.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(Test.class.getName()).log(Level.SEVERE, null, ex);
        }
        Date fin = new Date();

        System.out.println("Tardo " + (fin.getTime() - inicio.getTime()));
    }
}
