package com.pelsarel.remote.util;

import java.util.HashMap;
import java.util.Map;

/**
 * TelnetConvention(int) has a return type, so it is an ordinary method, not a constructor.
 */
public class TelnetConvention {

    /**
     * Metodo que devuelve un Mapa con la convención de acuerdo con el tipo de Server
     * @param TelnetServerType tipo de convención Telnet, envia 1 o 2; otro valor devuelve un mapa vacío
     * @return mapa con los patrones PROMPT, END_PROMPT, USUARIO_WAIT, PASS_WAIT y CONFIRM_WAIT
     */
    public Map<String, String> TelnetConvention(int TelnetServerType) {

        // Built fresh per call; stays empty for types other than 1 or 2, so lookups then return
        // null.
        Map<String, String> patrones = new HashMap<>();

        switch (TelnetServerType) {
            case 1:
                //Convención de caracteres de cierre para el tipo 1
                patrones.put("PROMPT", "< ");
                // Type 1 uses "< " for both PROMPT and END_PROMPT, so the two patterns match the
                // same text.
                patrones.put("END_PROMPT", "< ");
                patrones.put("USUARIO_WAIT", "ENTER USERNAME < ");
                patrones.put("PASS_WAIT", "ENTER PASSWORD < ");
                patrones.put("CONFIRM_WAIT", "? ");
                break;
            
            case 2:            	
                //Convención de caracteres de cierre para el tipo 2
                patrones.put("PROMPT", "mml>");
                // Unlike type 1, the end marker here differs from the prompt.
                patrones.put("END_PROMPT", "---    END");
                patrones.put("USUARIO_WAIT", "Login :");
                patrones.put("PASS_WAIT", "Password :");
                patrones.put("CONFIRM_WAIT", "> ");   
                break;
    
            default:
                
                break;
        }

        return patrones;
    }

}
