package com.pelsarel.remote.ssh;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;

/**
 * Pruebas de SshClientWrapper.
 */
class SshClientWrapperTest {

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
        String esperado = LocalDate.now().minusMonths(1).format(DateTimeFormatter.ofPattern("yyyyMM")) + "01";
        assertEquals("sudo -u hdfs sh /home/nifi/hadoop_archiving_crontab/delete_all.sh " + esperado, salida.toString().trim());
    }
}
