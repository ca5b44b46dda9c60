package com.pelsarel.remote.telnet;

import com.pelsarel.remote.ClientException;
import com.pelsarel.remote.ServerInfo;
import com.pelsarel.remote.util.TelnetConvention;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.net.telnet.TelnetClient;

/**
 * The Class TelnetClientWrapper.
*/
public class TelnetClientWrapper extends ServerInfo{

	/** The telnet. */
	protected TelnetClient telnet;
	
	/** The in. */
	protected InputStream in;
	
	/** The out. */
	private PrintStream out;

	/** The msg error. */
	private  String msgError;
	
	protected  Map<String,String> patron;
	
	private int patronTypeG;
	
	private boolean pagedCommand = true;
	
	/**
	 * Telnet client wrapper.
	 */
	public TelnetClientWrapper()
	{
		super();
		patronTypeG=1;
		patron = (new TelnetConvention()).TelnetConvention(patronTypeG);
	}
	
	/**
	 * Instantiates a new telnet client wrapper.
	 *
	 * @param elemento the elemento
	 */
	public TelnetClientWrapper(ServerInfo elemento)
	{
		super(elemento);
		patronTypeG=1;
		patron = (new TelnetConvention()).TelnetConvention(patronTypeG);
	}
	
	
	/**
	 * Instantiates a new telnet client wrapper.
	 *
	 * @param host the host
	 * @param usuario the usuario
	 * @param password the password
	 * @param port the port
	 */
	public TelnetClientWrapper(String host, String usuario, String password, String port)
	{
		super(host, usuario, password, port);
		patronTypeG=1;
		patron = (new TelnetConvention()).TelnetConvention(patronTypeG);
	}
	
	/**
	 * Instantiates a new telnet client wrapper.
	 *
	 * @param url the host
	 * @param user the user
	 * @param password the password
	 * @param port the port
	 * @param patronType the prompt convention type
	 */
	public TelnetClientWrapper(String url, String user, String password, String port,int patronType)
	{
		super(url, user, password, port);
		patronTypeG=patronType;
		patron = (new TelnetConvention()).TelnetConvention(patronTypeG);
	}


	/**
	 * Gets the connect telnet.
	 *
	 * @param maxConnectReintentos the max connect reintentos
	 * @return the connect telnet
	 * @throws ClientException the client exception
	 * @throws IOException the IO exception
	 */
	public boolean getConnectTelnet(int maxConnectReintentos) throws ClientException, IOException{
		int contReinten = 0;
		String rtaCon = "";
		
		this.telnet = new TelnetClient();
		boolean isConected = Boolean.FALSE;
		this.setMsgError("");
		telnet.setConnectTimeout(TelnetConstantes.DEFAULT_CONNECT_TIMEOUT_VALUE);
		contReinten = 0;
		if(maxConnectReintentos<0){
			maxConnectReintentos = 0;
		}
		while(contReinten<= maxConnectReintentos) 
		{
			try {
				telnet.connect(this.getHost(), Integer.parseInt(this.getPort()));
			} catch (IOException e) {
				// un intento fallido cuenta como reintento
			}
		    isConected = telnet.isConnected();
		    if(!isConected){
		    	if(contReinten<maxConnectReintentos)
		    		contReinten++;
		    	else{
		    		this.setMsgError(String.format("Reintentos excedidos para conectar al servidor %s: %d", this.getHost(),contReinten));
		    		return isConected;
		    	}
		    }
		    else
		    	contReinten= maxConnectReintentos+1;
		}
				
		this.in = telnet.getInputStream();
		this.out = new PrintStream(telnet.getOutputStream());
				
		rtaCon = readUntil(patron.get("USUARIO_WAIT"),null,true);
		if(rtaCon.contains(TelnetConstantes.DELAY_ERROR))
			{
			this.setMsgError(String.format("Se encontro delay %s", this.getHost())); 
			throw new ClientException("Error en autenticacion. DELAY APPLIED"); }

		write(this.getUser());
		rtaCon = readUntil(patron.get("PASS_WAIT"),null,true);		
		write(this.getPassword());
		rtaCon = readUntil(patron.get("PROMPT"),null,true);
		if(rtaCon.contains("USER AUTHORIZATION FAILURE"))
		{
			this.setMsgError(String.format("Error en autenticacion telnet. User: %s", this.getUser())); 
			throw new ClientException(getMsgError()); 
		}
		else if(rtaCon.contains("YOU MUST CHANGE PASSWORD"))
		{
			this.setMsgError(String.format("Debe cambiar la contraseña. User: %s", this.getUser())); 
			throw new ClientException(getMsgError());}
		else if(rtaCon.contains("YOUR PASSWORD HAS EXPIRED"))
		{
			this.setMsgError(String.format("Contraseña ha expirado. User: %s", this.getUser())); 
			throw new ClientException(getMsgError());
		}
		
		return isConected;
	}

	/**
	 * Gets the connect telnet softx.
	 *
	 * @param maxConnectReintentos the max connect reintentos
	 * @throws ClientException the client exception
	 * @throws IOException the IO exception
	 */
	public void getConnectTelnetSoftx(int maxConnectReintentos) throws ClientException, IOException{
		int contReinten = 0;
		String rtaAuten = "";
		this.telnet = new TelnetClient();
		boolean isConected = Boolean.FALSE;
		this.setMsgError("");
		telnet.setConnectTimeout(TelnetConstantes.DEFAULT_CONNECT_TIMEOUT_VALUE);
		contReinten = 0;
		if(maxConnectReintentos<0){
			maxConnectReintentos = 0;
		}
		while(contReinten<= maxConnectReintentos) 
		{
			try {
				telnet.connect(this.getHost(), Integer.parseInt(this.getPort()));
			} catch (IOException e) {
				// un intento fallido cuenta como reintento
			}
		    isConected = telnet.isConnected();
		    if(!isConected){
		    	if(contReinten<maxConnectReintentos)
		    		contReinten++;
		    	else{
		    		this.setMsgError(String.format("Reintentos excedidos para conexion Telnet al servidor %s: %d", this.getHost(),contReinten));
		    		System.out.println(this.getMsgError());
		    		throw new ClientException(this.getMsgError());
		    	}
		    }
		    else
		    	contReinten= maxConnectReintentos+1;
		}
		System.out.println("Conexion Telnet Satisfactoria al servidor: " + this.getHost());
				
		this.in = telnet.getInputStream();
		this.out = new PrintStream(telnet.getOutputStream());
		String user_password_wait = TelnetConstantes.USER_PASSWORD_WAIT_SOFTX;
		user_password_wait = user_password_wait.replace("<USUARIO>",this.getUser());
		user_password_wait = user_password_wait.replace("<PASS>",this.getPassword());
		user_password_wait = user_password_wait.replace("<IP>",this.getHost());
		write(user_password_wait);
		
		
		rtaAuten = readUntil(patron.get("END_PROMPT"),null,false);
		if((rtaAuten.contains(TelnetConstantes.OPERATION_SUCCEEDED_SOFTX)) || (rtaAuten.contains(TelnetConstantes.LOGGED_IN_SUCCESSFULLY_SOFTX)))
		{
			System.out.println("Login Satisfactorio al servidor: " + this.getHost());
		}
		else
		{
			System.out.println("Login NO Satisfactorio al servidor: " + this.getHost());
			if(rtaAuten.contains(TelnetConstantes.SINTAX_ERROR_SOFTX))
			{
				// the password stays as its placeholder in the error message
				String cadenaMostrada = TelnetConstantes.USER_PASSWORD_WAIT_SOFTX.replace("<USUARIO>",this.getUser()).replace("<IP>",this.getHost());
				this.setMsgError(String.format("Cadena de autenticacion invalida. Cadena: %s", cadenaMostrada)); 
				throw new ClientException(getMsgError()); 
			}
			else if(rtaAuten.contains(TelnetConstantes.USER_PASSWORD_ERROR_SOFTX))
			{
				this.setMsgError(String.format("Usuario o contraseña Invalidos. User: %s", this.getUser())); 
				throw new ClientException(getMsgError());}
			else 
			{
				// the echoed password is shown as its placeholder
				this.setMsgError(String.format("Valide la respuesta de la Cadena enviada. Respuesta: %s", rtaAuten.replace("PWD=\"" + this.getPassword() + "\"", "PWD=\"<PASS>\""))); 
			}
			
		}

	}

	
	/**
	 * Send command.
	 *
	 * @param comando the comando
	 * @return the string
	 * @throws ClientException the system exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public String sendCommand(String comando) throws ClientException, IOException
	{		
		return sendCommand(comando, false, null);
	}
	
	/**
	 * Send command E.
	 *
	 * @param comando the comando
	 * @return the string
	 * @throws ClientException the system exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public String sendCommandE(String comando) throws ClientException, IOException
	{		
		return sendCommand(comando, true, null);
	}
	
	/**
	 * Send command.
	 *
	 * @param comando the comando
	 * @param especial the especial
	 * @param fileName the file name
	 * @return the string
	 * @throws ClientException the client exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public String sendCommand(String comando, Boolean especial, String fileName) throws ClientException, IOException
	{
	    String respuesta = "";		
	    
 		write(comando);
			
		if(especial) 
		{
			if(comando.startsWith("LST PERFRST:TSKN=\"Uso_cpu\"") || comando.startsWith("LST TRFRPT: TSKN=\"BHCA\""))
			{
				respuesta = readUntil(TelnetConstantes.TOTAL_REPORT,fileName,false);			
			}
			else
			{
				System.out.println("Command: "+ comando);
				respuesta = readUntil(patron.get("END_PROMPT"),fileName,false);
			}
		}
		else
		{
			System.out.println("Command: "+ comando);
			respuesta = readUntil(patron.get("END_PROMPT"),fileName,false);
		}
		//validacion básica del resultado de la ejecución del comando
		if(!validateCommandResponse(respuesta))
			respuesta = "";
		//se marcan elementos para destruccion
		System.gc();
		return respuesta;
	}
	
	/**
	 * Disconnect telnet.
	 *
	 * @throws ClientException the system exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void disconnectTelnet() throws ClientException, IOException
	{
		this.telnet.disconnect();
		this.telnet = null;
	}
		
	/**
	 * Fast ends with.
	 *
	 * @param sb the sb
	 * @param input the input
	 * @return true, if successful
	 */
	protected boolean fastEndsWith(StringBuilder sb, String input) {
		return ((sb.length()-input.length())>-1) && sb.subSequence(sb.length()-input.length(), sb.length()).equals(input);
	}

	/**
	 * Read until.
	 *
	 * @param pattern the pattern
	 * @param filename the filename
	 * @param esLogin the loguin
	 * @return the string
	 * @throws ClientException the client exception
	 */
	private String readUntil(String pattern, String filename, Boolean esLogin) throws ClientException
	{
		int ch;
		
		StringBuilder respuesta = new StringBuilder();
		StringBuilder respuestaBuilder = new StringBuilder();
		final char lastChar = pattern.charAt(pattern.length() - 1);
		final char lastCharError = TelnetConstantes.SEMANTIC_ERROR.charAt(TelnetConstantes.SEMANTIC_ERROR.length() - 1);
		final char lastCharError2 = TelnetConstantes.SINTAX_ERROR.charAt(TelnetConstantes.SINTAX_ERROR.length() - 1);
		final char lastCharError3 = TelnetConstantes.DELAY_ERROR.charAt(TelnetConstantes.DELAY_ERROR.length() - 1);
		final char lastCharErrorSoftx = TelnetConstantes.SINTAX_ERROR_SOFTX.charAt(TelnetConstantes.SINTAX_ERROR_SOFTX.length() - 1);
		final char lastCharErrorSoftx2 = TelnetConstantes.USER_PASSWORD_ERROR_SOFTX.charAt(TelnetConstantes.USER_PASSWORD_ERROR_SOFTX.length() - 1);
		final char lastCharErrorSoftx3 = TelnetConstantes.PASSWORD_EXPIRED_SOFTX.charAt(TelnetConstantes.PASSWORD_EXPIRED_SOFTX.length() - 1);
		final char lastCharErrorSoftx4 = TelnetConstantes.INVALID_COMMANS_NAME_SOFTX.charAt(TelnetConstantes.INVALID_COMMANS_NAME_SOFTX.length() - 1);
		final char lastCharErrorSoftx5 = TelnetConstantes.USER_AUTHORIZED_ERROR_SOFTX.charAt(TelnetConstantes.USER_AUTHORIZED_ERROR_SOFTX.length() - 1);
		final char lastCharErrorSoftx6 = TelnetConstantes.NO_RESULT_FOUND_SOFTX.charAt(TelnetConstantes.NO_RESULT_FOUND_SOFTX.length() - 1);
		final char lastCharKey = TelnetConstantes.CONTINUE_KEY.charAt(TelnetConstantes.CONTINUE_KEY.length() - 1);
		ExecutorService executor = null;
		Callable<Integer> readTask = null;

		if(esLogin){
			executor = Executors.newFixedThreadPool(1);
			readTask = new Callable<Integer>() {
			    @Override
			    public Integer call() throws Exception { return in.read(); }
			};
		}
		
		BufferedWriter bw = null;
		try {
			if(filename != null)
				bw = new BufferedWriter(new FileWriter(new File(filename)));
			ch = in.read();
			while (ch != -1) {	 	        
				respuestaBuilder.append((char) ch);
				if (((char) ch == lastChar && fastEndsWith(respuestaBuilder, pattern))
						||((char) ch == lastCharError && fastEndsWith(respuestaBuilder, TelnetConstantes.SEMANTIC_ERROR))
						||((char) ch == lastCharError2 && fastEndsWith(respuestaBuilder, TelnetConstantes.SINTAX_ERROR))
						||((char) ch == lastCharError3 && fastEndsWith(respuestaBuilder, TelnetConstantes.DELAY_ERROR))
						||((char) ch == lastCharErrorSoftx && fastEndsWith(respuestaBuilder, TelnetConstantes.SINTAX_ERROR_SOFTX))
						||((char) ch == lastCharErrorSoftx2 && fastEndsWith(respuestaBuilder, TelnetConstantes.USER_PASSWORD_ERROR_SOFTX))
						||((char) ch == lastCharErrorSoftx3 && fastEndsWith(respuestaBuilder, TelnetConstantes.PASSWORD_EXPIRED_SOFTX))
						||((char) ch == lastCharErrorSoftx5 && fastEndsWith(respuestaBuilder, TelnetConstantes.USER_AUTHORIZED_ERROR_SOFTX))
						||((char) ch == lastCharErrorSoftx4 && fastEndsWith(respuestaBuilder, TelnetConstantes.INVALID_COMMANS_NAME_SOFTX))
						||((char) ch == lastCharErrorSoftx6 && fastEndsWith(respuestaBuilder, TelnetConstantes.NO_RESULT_FOUND_SOFTX)))
				{
					break;
				}
				else if(pagedCommand && ((char) ch == lastCharKey))
				{
					String cad = respuestaBuilder.toString();
					if (cad.endsWith(TelnetConstantes.CONTINUE_KEY) ) {
						// keep the page read so far and ask the console for the next one
						respuesta.append(cad);
						respuestaBuilder.setLength(0);
						write(TelnetConstantes.CR_LF);
					}
				}
				else
				{
					if(filename != null)
					{
						if((char) ch == TelnetConstantes.LF.charAt(0))
						{
							bw.append(respuestaBuilder);
							if(respuestaBuilder.toString().equals("COMMAND EXECUTED\r\n"))
							{
								return "COMMAND EXECUTED";
							}
							respuestaBuilder.setLength(0);
						}
					}
				}
				if(esLogin){
					final Future<Integer> future = executor.submit(readTask);
					ch = future.get(2*60000, TimeUnit.MILLISECONDS);
				}
				else
					ch = in.read();
			}
		} catch (IOException e) {
			System.out.println("Error consultado respuesta Telnet "+ pattern);
			throw new ClientException("Error consultado respuesta Telnet "+ pattern, e);
		} catch (InterruptedException | ExecutionException | TimeoutException e){
			System.out.println("TimeOut consultado respuesta Telnet "+ pattern);
			throw new ClientException("consultado respuesta Telnet "+ pattern, e);
		}
		finally {
			try {
				if(bw != null)
				{
					bw.flush();
					bw.close();
				}
				if(executor != null){
					executor.shutdownNow();
				}
			} catch (IOException e) {
				System.out.println("Error consultado respuesta Telnet "+ pattern);
				throw new ClientException("Error consultado respuesta Telnet "+ pattern, e);
			}
		}
		//se marcan elementos para destruccion
		System.gc();
		
		if(pagedCommand && respuesta.length() > 0)
			respuestaBuilder = respuesta.append(respuestaBuilder);
		
		return respuestaBuilder.toString();
	}
	   
	/**
	 * Read input stream with timeout.
	 *
	 * @param in the in
	 * @param b the b
	 * @param timeOutMillis the time out millis
	 * @return the int
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static int readInputStreamWithTimeout(InputStream in, byte[] b, int timeOutMillis) throws IOException
	 {
	    int bufferOffset = 0;
	    long maxTimeMillis = System.currentTimeMillis() + timeOutMillis;
	    while (System.currentTimeMillis() < maxTimeMillis && bufferOffset < b.length) 
	    {
	        int readLength = Math.min(in.available(),b.length-bufferOffset);
	        int readResult = in.read(b, bufferOffset, readLength);
	        if (readResult == -1){ 
	        	break;
	        }
	        bufferOffset += readResult;
	    }
	    return bufferOffset;
	}
	
	/**
	 * Write.
	 *
	 * @param valor the valor
	 */
	protected void write(String valor) 
	{
		out.print(valor+TelnetConstantes.CR_LF);
		out.flush();
	}	
	
	/**
	 * Validate command response.
	 *
	 * @param respuesta the respuesta
	 * @return true, if successful
	 */
	protected boolean validateCommandResponse(String respuesta) throws IOException
	{
		boolean validarRespuesta = Boolean.FALSE;
		
		//VALIDA ERRORES
		if(respuesta.contains(TelnetConstantes.SEMANTIC_ERROR))
		{
			this.setMsgError(String.format("No se ejecuta Comando, se presenta Error: %s", TelnetConstantes.SEMANTIC_ERROR));
			validarRespuesta = Boolean.FALSE;
		}
		else if(respuesta.contains(TelnetConstantes.SINTAX_ERROR))
		{
			this.setMsgError(getMsgError() + String.format("\nNo se ejecuta Comando, se presenta Error: %s", TelnetConstantes.SINTAX_ERROR));
			validarRespuesta = Boolean.FALSE;
		}
		else if(respuesta.contains(TelnetConstantes.DELAY_ERROR))
		{
			this.setMsgError(getMsgError() + String.format("\nNo se ejecuta Comando, se presenta Error: %s", TelnetConstantes.DELAY_ERROR));
			validarRespuesta = Boolean.FALSE;
		}
		else if(respuesta.contains(TelnetConstantes.AUTHORIZED_COMMAND_ERROR))
		{
			this.setMsgError(getMsgError() + String.format("\nNo se ejecuta Comando, se presenta Error: %s", TelnetConstantes.AUTHORIZED_COMMAND_ERROR));
			validarRespuesta = Boolean.FALSE;
		}
		else if(respuesta.contains(TelnetConstantes.USER_AUTHORIZED_ERROR))
		{
			this.setMsgError(getMsgError() + String.format("\nNo se ejecuta Comando, se presenta Error: %s", TelnetConstantes.USER_AUTHORIZED_ERROR));
			validarRespuesta = Boolean.FALSE;
		}
		else if(respuesta.contains(TelnetConstantes.CHANGE_PASSWORD_ERROR))
		{
			this.setMsgError(getMsgError() + String.format("\nNo se ejecuta Comando, se presenta Error: %s", TelnetConstantes.CHANGE_PASSWORD_ERROR));
			validarRespuesta = Boolean.FALSE;
		}
		//SOFTX
		else if(respuesta.contains(TelnetConstantes.SINTAX_ERROR_SOFTX))
		{
			this.setMsgError(getMsgError() + String.format("\nNo se ejecuta Comando, se presenta Error: %s", TelnetConstantes.SINTAX_ERROR_SOFTX));
			validarRespuesta = Boolean.FALSE;
		}
		else if(respuesta.contains(TelnetConstantes.USER_PASSWORD_ERROR_SOFTX))
		{
			this.setMsgError(getMsgError() + String.format("\nNo se ejecuta Comando, se presenta Error: %s", TelnetConstantes.USER_PASSWORD_ERROR_SOFTX));
			validarRespuesta = Boolean.FALSE;
		}
		else if(respuesta.contains(TelnetConstantes.PASSWORD_EXPIRED_SOFTX))
		{
			this.setMsgError(getMsgError() + String.format("\nNo se ejecuta Comando, se presenta Error: %s", TelnetConstantes.PASSWORD_EXPIRED_SOFTX));
			validarRespuesta = Boolean.FALSE;
		}
		else if(respuesta.contains(TelnetConstantes.USER_AUTHORIZED_ERROR_SOFTX))
		{
			this.setMsgError(getMsgError() + String.format("\nNo se ejecuta Comando, se presenta Error: %s", TelnetConstantes.USER_AUTHORIZED_ERROR_SOFTX));
			validarRespuesta = Boolean.FALSE;
		}
		else if(respuesta.contains(TelnetConstantes.INVALID_COMMANS_NAME_SOFTX))
		{
			this.setMsgError(getMsgError() + String.format("\nNo se ejecuta Comando, se presenta Error: %s", TelnetConstantes.INVALID_COMMANS_NAME_SOFTX));
			validarRespuesta = Boolean.FALSE;
		}
		else if(respuesta.contains(TelnetConstantes.NO_RESULT_FOUND_SOFTX))
		{
			this.setMsgError(getMsgError() + String.format("\nNo se ejecuta Comando, se presenta Error: %s", TelnetConstantes.NO_RESULT_FOUND_SOFTX));
			validarRespuesta = Boolean.FALSE;
		}
		//SE VALIDA RESPUESTA
		else if(TelnetConstantes.SUCCESS_PATTERN.matcher(respuesta).find())
		{
			validarRespuesta = Boolean.TRUE;
		}
		else{
			this.setMsgError("");
			String [] valoresRespuesta = respuesta.split(TelnetConstantes.CR_LF);
			String error = "";
			for(String valor : valoresRespuesta){
				if(valor.contains("RETCODE")){
					error = valor;
					break;
				}
			}
			this.setMsgError(this.getMsgError()+ String.format("\nNo se ejecuta Comando, se presenta Error: %s", error));
			validarRespuesta = Boolean.FALSE;
		}
		return validarRespuesta;
	}
	
	/**
	 * Gets the msg error.
	 *
	 * @return the msg error
	 */
	public String getMsgError() {
		return msgError;
	}

	/**
	 * Sets the msg error.
	 *
	 * @param msgError the new msg error
	 */
	public void setMsgError(String msgError) {
		this.msgError = msgError;
	}

	public void setPagedCommand(boolean pagedCommand) {
		this.pagedCommand = pagedCommand;
	}
	
}
