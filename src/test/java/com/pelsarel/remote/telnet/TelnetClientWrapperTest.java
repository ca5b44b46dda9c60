package com.pelsarel.remote.telnet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsarel.remote.util.TelnetConvention;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Pruebas de TelnetClientWrapper y de las piezas en que se apoya.
 */
class TelnetClientWrapperTest {

    @Test
    void conventionGivesThePatternsOfEachType() {
        Map<String, String> tipo1 = new TelnetConvention().TelnetConvention(1);
        assertEquals("< ", tipo1.get("PROMPT"));
        assertEquals("< ", tipo1.get("END_PROMPT"));
        assertEquals("ENTER USERNAME < ", tipo1.get("USUARIO_WAIT"));
        assertEquals("ENTER PASSWORD < ", tipo1.get("PASS_WAIT"));
        Map<String, String> tipo2 = new TelnetConvention().TelnetConvention(2);
        assertEquals("mml>", tipo2.get("PROMPT"));
        assertEquals("---    END", tipo2.get("END_PROMPT"));
        assertTrue(new TelnetConvention().TelnetConvention(3).isEmpty());
    }

    @Test
    void encryptTextIsUndoneByDecryptText() {
        assertEquals("dXN1YXJpbw==", TelnetConstantes.encryptText("usuario"));
        assertEquals("clave secreta", TelnetConstantes.decryptText(TelnetConstantes.encryptText("clave secreta")));
    }

    @Test
    void readInputStreamWithTimeoutFillsTheBufferOrStopsAtTheTime() throws Exception {
        byte[] lleno = new byte[4];
        assertEquals(4, TelnetClientWrapper.readInputStreamWithTimeout(new ByteArrayInputStream("abcdef".getBytes()), lleno, 1000));
        assertEquals("abcd", new String(lleno));

        byte[] corto = new byte[10];
        assertEquals(3, TelnetClientWrapper.readInputStreamWithTimeout(new ByteArrayInputStream("xyz".getBytes()), corto, 200));
        assertEquals("xyz", new String(corto, 0, 3));
    }

    @Test
    void validateCommandResponseNamesTheErrorAndLeavesSuccessAlone() throws Exception {
        TelnetClientWrapper telnet = new TelnetClientWrapper("127.0.0.1", "u", "p", "23");
        telnet.setMsgError("");
        assertTrue(telnet.validateCommandResponse("ZIGO;\r\n*** SINTAX ERROR\r\n< "));
        assertTrue(telnet.getMsgError().contains(TelnetConstantes.SINTAX_ERROR));

        telnet.setMsgError("");
        telnet.validateCommandResponse("LST X;\r\nRETCODE = 5  Not found\r\n---    END");
        assertTrue(telnet.getMsgError().contains("RETCODE = 5  Not found"));

        for (String exito : new String[]{"RETCODE = 0  Operation succeeded\r\n---    END", "A\r\nCOMMAND EXECUTED\r\n< "}) {
            telnet.setMsgError("");
            assertTrue(telnet.validateCommandResponse(exito));
            assertEquals("", telnet.getMsgError());
        }
    }
}
