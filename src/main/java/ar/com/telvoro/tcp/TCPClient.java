package ar.com.telvoro.tcp;

import android.util.Log;

import ar.com.telvoro.entity.Configuracion;
import ar.com.telvoro.service.ConfiguracionManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @brief Clase que se usa para la conexión/envío al servidor.
 */
public class TCPClient {

	private static TCPClient instance = null;
	
	private Socket socket;
	private String mensaje;	
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Configuracion configuracion = ConfiguracionManager.getInstance().getConfiguracion();
	
	private TCPClient() {}

	/**
	 * @return La instancia.
	 */
	public static TCPClient getInstance() {

		if ( instance == null ) {
			instance = new TCPClient();
		}
		return instance;
	}
	
	/**
	 * @brief Método para instanciar e iniciar un hilo para enviar el mensaje al servidor.
	 * 
	 * @param mens
	 */
    public synchronized void sendMensaje( String mens ) {
    	mensaje = mens;
    	Thread thread = new Thread(new ClientThread());
	    thread.start();
	}

    /**
     * @brief Hilo que se instancia para hacer la conexión y el envío al servidor.
     */
	class ClientThread implements Runnable {
		
		// Socket y mensaje propios de cada envio: el UPDOK se envia en otro hilo mientras este cierra el suyo.
		private Socket socket;
		private String mensaje = TCPClient.this.mensaje;
		
		public void run() {
			
			String response = "";

			try {				
				socket = new Socket();
				socket.connect(new InetSocketAddress(configuracion.getTcpHost(), configuracion.getTcpPort()), 5*1000);
				socket.setSoTimeout(5*1000);
				boolean isError = false;

				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024);
				byte[] buffer = new byte[1024];
				DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
				
				dos.write(mensaje.getBytes());
				dos.flush();
				int bytesRead;
				InputStream inputStream = null;		
				inputStream = socket.getInputStream();
				
				Log.e("TELVORO","entrando");
				while( (bytesRead = inputStream.read(buffer)) != -1) {
					
					byteArrayOutputStream.write(buffer, 0, bytesRead);
					response = byteArrayOutputStream.toString("UTF-8");					
					Log.e("TELVORO",response);

					//Si contiene ACK o el fin de trama $E se deja de leer
					if ( response.contains("ACK") ){
						Log.e("TELVORO","ERROR ACK");
						isError = true;
					}
					else if( response.contains("$E") ) {
						Log.e("TELVORO","RESPUESTA UPD");
					}
					if( isError || response.contains("$E") ) {
						break;
					}
				}
				Log.e("TELVORO","FINAL " + response);
				
				/*FLUJO NORMAL, DATO ENVIADO PARA QUE SE PROCESE LA DESCARGA DE CONF. FLUJO ORBCOM
				 */
				if ( response.equalsIgnoreCase("E:550021") || response.equalsIgnoreCase("E:550000") ||
					response.equalsIgnoreCase("E:550101") ||	response.equalsIgnoreCase("E:550201") || 
					response.equalsIgnoreCase("E:550202") ||	response.equalsIgnoreCase("E:550203") ||
					response.equalsIgnoreCase("E:550204") ||	response.equalsIgnoreCase("E:000000")){
					// Respuestas sin actualización: no se procesan.
				} else if ( response.contains("UPD") ){
						
					//procesar respuesta upd ",##UPD##{json}**UPD**"	    		
					int indexA = response.indexOf(",##UPD##");
					
					if (indexA!=-1){						
						ConfiguracionManager mdb = ConfiguracionManager.getInstance();
						mdb.getConfiguracion();
						Configuracion config = mdb.getConfiguracion();
						
						if ( config == null ) {
							config = new Configuracion();
						}
						
						int indexB = response.indexOf("**UPD**", indexA+1);
						
						indexA += ",##UPD##".length();
						
						response = response.substring(indexA, indexB);
						
						JSONObject object;
						JSONObject objetoJSON;

						object = new JSONObject( response );
						JSONArray json_array = object.optJSONArray("UPD");
						
						for ( int i = 0; i < json_array.length(); i++ ) {

							objetoJSON = json_array.getJSONObject(i);							
				    		config.setTcpHost( objetoJSON.getString("url") );
				    		config.setTcpPort( objetoJSON.getInt("port") );
				    						    			
				    		final int inter = objetoJSON.getInt("intervalo");
				    		
				    		if ( inter > 0 ) {
				    			config.setIntervalSend(inter*1000);
				    			config.setIntervalSave(inter*1000);
				    		} else {
				    			config.setIntervalSend(inter);
				    			config.setIntervalSave(inter);				    			
				    		}
				    		
				    		Log.w("TELVORO", "Intervalo Send TCP CLIENTE : "+config.getIntervalSend());
						}
						
						//Actualiza el timestamp de la ultima actualizacion que ha recibido
			    		config.setLastUpdatedDate(System.currentTimeMillis());
						mdb.guardarConfiguracion(config);
							    		
			    		Calendar calendar = Calendar.getInstance();
			    		calendar.setTimeInMillis( System.currentTimeMillis() );
			    		
			    		String trama;
						String imei = config.getImei();
			    		String fw = config.getVersionFirmware();
			    		String fechaActual = sdf.format(calendar.getTime());	
			    		String informacionUPD = "UPDOK";
			    		String versionUPD = "1000";														
						int cantUPD = 1;		    		
						
			    		//se procesó correctamente y se envía confirmación de actualización al servidor.
						trama = "$B,"+imei+","+fw+","+informacionUPD+","+versionUPD+","+cantUPD+","+fechaActual+",$E";
						sendMensaje(trama);
					}
				}
			} catch (UnknownHostException e) {
				Log.e("TELVORO",e.toString());
				response = "UnknownHostException: " + e.toString();
			} catch (IOException e) {
				Log.e("TELVORO",e.toString());
				response = "IOException: " + e.toString();
			} catch (Throwable e) {
				Log.e("TELVORO",e.toString());
				response = "Throwable: " + e.toString();
			} finally{
				if(socket !=null){
					try {
						socket.close();
					} catch (IOException e) {
						Log.e("TELVORO",e.toString());
						e.printStackTrace();
					}
				}				
			}
		}
	}
}
