package com.pelsarel.remote.telnet;

import java.io.File;
import java.util.regex.Pattern;

import org.apache.commons.net.util.Base64;

/**
 * The Class TelnetConstantes.
 */
public class TelnetConstantes {
	
	/** The Constant PROPERTY_PASS_TELNET. */
	public static final String PROPERTY_PASS_TELNET = "telnetPass";
	
	/** The Constant DEFAULT_PASS_TELNET_VALUE. */
	public static final String DEFAULT_PASS_TELNET_VALUE= "CHANGE_ME";
	
	/** The Constant PROPERTY_DELETE_EXECS. */
	public static final String PROPERTY_DELETE_EXECS= "deleteExecsOnActivation";
	
	/** The Constant DEFAULT_DELETE_EXECS_VALUE. */
	public static final String DEFAULT_DELETE_EXECS_VALUE= "true";
	
	/** The Constant PROPERTY_EXECUTION_TIMEOUT. */
	public static final String PROPERTY_EXECUTION_TIMEOUT= "executionTimeout";
	
	/** The Constant DEFAULT_EXECUTION_TIMEOUT_VALUE. */
	public static final String DEFAULT_EXECUTION_TIMEOUT_VALUE= "60000";

	/** The Constant PROPERTY_CHECK_PREVIOUS_EXECS. */
	public static final String PROPERTY_CHECK_PREVIOUS_EXECS= "checkPreviousExecutions";
	
	/** The Constant DEFAULT_CHECK_PREVIOUS_EXECS_VALUE. */
	public static final String DEFAULT_CHECK_PREVIOUS_EXECS_VALUE= "true";

	/** The Constant PROPERTY_MAX_INTERVAL_CHECK_PREVIOUS_EXECS. */
	public static final String PROPERTY_MAX_INTERVAL_CHECK_PREVIOUS_EXECS= "maxCheckPreviousExecutionsInterval";
	
	/** The Constant DEFAULT_MAX_INTERVAL_CHECK_PREVIOUS_EXECS_VALUE. */
	public static final String DEFAULT_MAX_INTERVAL_CHECK_PREVIOUS_EXECS_VALUE= "5";
	
	/** The Constant PROPERTY_SMS_SENT_TODAY. */
	public static final String PROPERTY_SMS_SENT_TODAY= "smsSentToday";
	
	/** The Constant DEFAULT_SMS_SENT_TODAY_VALUE. */
	public static final String DEFAULT_SMS_SENT_TODAY_VALUE= "false";
	
	/** The Constant PROPERTY_EXTRA_FREQ_TIME. */
	public static final String PROPERTY_EXTRA_FREQ_TIME= "extraFrequencyTime";
	
	/** The Constant DEFAULT_EXTRA_FREQ_TIME_VALUE. */
	public static final String DEFAULT_EXTRA_FREQ_TIME_VALUE= "30";
	
	/** The Constant PROPERTY_REFRESH_ELEMENTS. */
	public static final String PROPERTY_REFRESH_ELEMENTS= "refreshElementsOnActivation";
	
	/** The Constant DEFAULT_REFRESH_ELEMENTS_VALUE. */
	public static final String DEFAULT_REFRESH_ELEMENTS_VALUE= "false";
	
	/** The Constant PROPERTY_TELNET_PORT. */
	public static final String PROPERTY_TELNET_PORT= "telnetPort";
	
	/** The Constant DEFAULT_TELNET_PORT_VALUE. */
	public static final String DEFAULT_TELNET_PORT_VALUE= "23";
	
	/** The Constant PROPERTY_SSH_PORT. */
	public static final String PROPERTY_SSH_PORT= "sshPort";
	
	/** The Constant DEFAULT_SSH_PORT_VALUE. */
	public static final String DEFAULT_SSH_PORT_VALUE= "22";
	
	/** The Constant PROPERTY_RETRIES. */
	public static final String PROPERTY_RETRIES= "retries";
	
	/** The Constant DEFAULT_RETRIES_VALUE. */
	public static final String DEFAULT_RETRIES_VALUE= "3";
	
	/** The Constant PROPERTY_TOPE_FALLOS. */
	public static final String PROPERTY_TOPE_FALLOS= "topeFallos";
	
	/** The Constant DEFAULT_TOPE_FALLOS. */
	public static final String DEFAULT_TOPE_FALLOS= "3";
	
	// Otras constante
	
	/** The Constant FECHA_COMANDO_DINAMICO. */
	public static final String FECHA_COMANDO_DINAMICO= "#FECHA#";
	
	/** The Constant FECHA_COMANDO_DINAMICO_MCRNC. */
	public static final String FECHA_COMANDO_DINAMICO_MCRNC= "#FECHAMCRNC#";
	
	/** The Constant HORA_COMANDO_DINAMICO. */
	public static final String HORA_COMANDO_DINAMICO= "#HORA#";
	
	/** The Constant HORA_COMANDO_DINAMICO_MCRNC. */
	public static final String HORA_COMANDO_DINAMICO_MCRNC= "#HORAMCRNC#";
	
	/** The Constant TIMESTAMP_COMANDO_SHELL. */
	public static final String TIMESTAMP_COMANDO_SHELL= "#TIMESTAMP#";
	
	/** The Constant FORMATO_FECHA_COMANDO_DINAMICO. */
	public static final String FORMATO_FECHA_COMANDO_DINAMICO= "yyyy-MM-dd";
	
	/** The Constant FORMATO_FECHA_COMANDO_DINAMICO_MCRNC. */
	public static final String FORMATO_FECHA_COMANDO_DINAMICO_MCRNC= "dd-MM-yyyy";
	
	/** The Constant FORMATO_HORA_COMANDO_DINAMICO. */
	public static final String FORMATO_HORA_COMANDO_DINAMICO=	"HH-mm-ss";
	
	/** The Constant FORMATO_HORA_COMANDO_DINAMICO_MCRNC. */
	public static final String FORMATO_HORA_COMANDO_DINAMICO_MCRNC=	"HH:mm:ss";
	
	/** The Constant RUTA_LOG. */
	public static final String RUTA_LOG = System.getProperty("catalina.base") +
	 File.separator + "logs" + File.separator + "claroTelnet" + File.separator + "claroTelnet.log";
	
	/** The Constant NEW_LINE. */
	public static final String NEW_LINE = System.getProperty("line.separator");
	
	/** The Constant CR_LF. */
	public static final String CR_LF = "\r\n";
	
	/** The Constant NEWLINE_MAIL. */
	public final static String NEWLINE_MAIL	= 	"<BR>";
	
	/** The Constant "\n". */
	public static final String LF = "\n";
	
	/** The Constant REVISAR_TOPE_DESACTIVO. */
	public final static int REVISAR_TOPE_DESACTIVO = 0;
	
	/** The Constant OBJECT_CLASS_MCRNC. */
	public final static int OBJECT_CLASS_MCRNC = 8111;
	
	/** The Constant DEFAULT_CONNECT_TIMEOUT_VALUE. */
	public static final int DEFAULT_CONNECT_TIMEOUT_VALUE= 20000;

	/**Direccion para alertas */
	public  static final String MAIL_TOPE_FALLOS = "alertas@operador.example";
	
	public static final String TELEFONO_TOPE_FALLOS = "3000000000";
	
	/**Error en la ejecucion del comando */
	public static final String SEMANTIC_ERROR = "*** SEMANTIC"; 
	
	/**Error en el comando enviado*/
	public static final String SINTAX_ERROR = "*** SINTAX"; 
	
	/**Error de Espera de mas tiempo para  enviar un comando */
	public static final String DELAY_ERROR = "*** DELAY APPLIED."; 
	
	/**Error de autorizacion de comandos */
	public static final String AUTHORIZED_COMMAND_ERROR = "*** COMMAND NOT AUTHORIZED";
	
	/**Error usuario no autorizado */
	public static final String USER_AUTHORIZED_ERROR = "*** USER AUTHORIZATION FAILURE";
	
	/**Error usuario recien creado debe cambiar la clave en su sgte loguin*/
	public static final String CHANGE_PASSWORD_ERROR = "*** YOU MUST CHANGE PASSWORD";
	
	/**Error usuario recien creado password expirada*/
	public static final String PASSWORD_EXPIRED = "*** YOUR PASSWORD HAS EXPIRED";
	
	/* Direccionamiento de consola 'press CTRL + C to break, other key to continue..'*/
	public static final String CONTINUE_KEY = "Press CTRL+C to break, other key to continue...";
	
	/* Direccionamiento consola 'reports in total \r\n\r\n>'*/
	public static final String TOTAL_REPORT = " reports in total";
	
	//constantes de softx	
	/**Cadena de autenticacion splicado para SOFTX**/
	public static final String USER_PASSWORD_WAIT_SOFTX = "LGI:op=\"<USUARIO>\",PWD=\"<PASS>\",SER=\"<IP>---O&M System\";";
	
	/**Respuesta de autenticacion exitosa*/
	public static final String OPERATION_SUCCEEDED_SOFTX = "Operation succeeded";
	
	/**Respuesta de autenticacion exitosa*/
	public static final String LOGGED_IN_SUCCESSFULLY_SOFTX = "logged in successfully";
	
	/**Error cadena de autenticacion invalida */
	public static final String SINTAX_ERROR_SOFTX = "Command syntax error";
	
	/**Error usuario o password invalidos*/
	public static final String USER_PASSWORD_ERROR_SOFTX = "Invalid user name or password";
	
	/**Error password expirado*/
	public static final String PASSWORD_EXPIRED_SOFTX = "The accound password has expired";
	
	/**Error usuario no autorizado */
	public static final String USER_AUTHORIZED_ERROR_SOFTX = "Insufficient authority";
	
	/**Error comandno invalido */
	public static final String INVALID_COMMANS_NAME_SOFTX = "Invalid commnad name";
	
	/**Error comandno no tiene datos requeridos */
	public static final String NO_RESULT_FOUND_SOFTX = "No matching result is found";
	
	//patrones verificacion
	/**Patron a encontrar en la respuesta*/
	public static final String RETCODE_OPERATION_SUCCEEDED = "RETCODE = 0  Operation succeeded|COMMAND EXECUTED";
    public static final Pattern SUCCESS_PATTERN = Pattern.compile(RETCODE_OPERATION_SUCCEEDED);
	
	/**
	 * Encrypt text.
	 *
	 * @param texto the texto
	 * @return the string
	 */
	public static String encryptText(String texto){
		return new String(Base64.encodeBase64(texto.getBytes()));
	}
	
	/**
	 * Decrypt text.
	 *
	 * @param texto the texto
	 * @return the string
	 */
	public static String decryptText(String texto){
		return new String(Base64.decodeBase64(texto.getBytes()));
	}
}
