package ar.com.telvoro.service;

import android.util.Log;

import ar.com.telvoro.entity.Configuracion;
import ar.com.telvoro.entity.DatoTCP;
import ar.com.telvoro.entity.DatoUDP;
import ar.com.telvoro.tcp.TCPClient;
import ar.com.telvoro.udp.UdpClient;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;

/**
 * Envia los datos configurados por internet
 *
 */
public class SenderDatos {

	/** Versión */
	@SuppressWarnings("unused")
	private static final String _VERSION = "$Id: SenderDatos.java 2897 2015-07-27 18:08:30Z usuario $";
		

	/** Instancia */
	private static SenderDatos instance;
	
	/** Configuración */
	private Configuracion configuracion;
	
	/** Formatea el parametro de fecha e intercambio con el Servicio */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/** Contador paar decidir cuando enviar datos */
	private Contador contador = new Contador();
	
	
	/** Contador para obtener cuando se debe o no enviar los datos */
	private class Contador {
		
		/**
		 * cantidad counts pending send chances. procesando is false only while a thread waits for
		 * one.
		 */
		private int cantidad = 0;
		private boolean procesando = false;

		/**
		 * Blocks until a chance is available and then uses it up. An interrupt is logged and the
		 * thread goes back to waiting.
		 */
		public synchronized void restarOportunidad() {
			while (cantidad <= 0) {
				try {procesando = false; wait();} 
				catch (InterruptedException e) {Log.e("TELVORO", this.getClass().getName()+ " restar oportinudad de envio " + e.toString() );}
			}
			procesando = true;
			cantidad--;
		}

		public synchronized void sumarOportunidad() {
			// A negative count is reset to 1. notify wakes a single waiting thread.
			if (cantidad < 0)
				cantidad = 1;
			else
				cantidad++;
			notify();
		}
	}// class Contador
			
	
	/** Obtiene una instanciad el manejador de envio de datos */
	public static SenderDatos getInstance(){
		if ( instance == null ) {
			instance = new SenderDatos();
		}
		return instance;
	}
	
	
	
	/** Indica si esta procesando  */
	public boolean isProcesando()
	{
		// Read without taking the Contador lock.
		return this.contador.procesando;
	}
	
	
	/**
	 * Envia el dato al servidor por UDP y lo marca como enviado si el servidor lo acepto
	 * @return DatoUDP. El mismo dato recibido
	 */
	public DatoUDP enviar(UdpClient udpClient, DatoUDP datoUDP)
	{
		// A reply containing "ERR=", a missing reply, an ACK starting with "E" or any exception
		// all count as not sent. Any other reply counts as sent. If UPDACTION is UPD, an update
		// request also goes out over TCP.
		boolean estadoEnvio = false;		
				
		String cadena = getCadenaUDPEnviar(datoUDP);
		
		Log.d("TELVORO", "Enviar al server : " + cadena); 
		
		String respuesta = null;
		
		try { 		


			/** Envio los datos al servidor */
			respuesta = udpClient.enviarMensaje(cadena);

			//  Si la respuesta no fue erronea
			if ( respuesta != null  &&  !getERRrespuesta(respuesta) ) {
				String ackglysErrorCode;
				
				ackglysErrorCode = getACKErrorRespuesta(respuesta);
				
				// Accion que pide el servidor, si la hay
				String ackActionRespuesta = getACKActionRespuesta(respuesta);
				
				// si la respuesta es error
				if ( ackglysErrorCode.startsWith("E") ) {
					estadoEnvio = false;
				}
				else {
					estadoEnvio = true;
					// válido, pero hay action que lanzar
					if ( ackActionRespuesta != null && ackActionRespuesta.equalsIgnoreCase("UPD") ) {
						getDatosActionRespuesta(respuesta);
						
						DatoTCP datoTCP = new DatoTCP();
						datoTCP.setAction("UPD");
						datoTCP.setEnviado(true);
						datoTCP.setErrorEnvio(""); // borro toda posible marca de error
						datoTCP.setFirmware("XXXXXX");
						datoTCP.setImei(datoUDP.getImei());
						datoTCP.setPage_number("1");
						datoTCP.setPage_size("1000");
						datoTCP.setFecha(datoUDP.getFecha());
					
						// Pedido de actualizacion por TCP
						TCPClient tcpClient = TCPClient.getInstance();
						
						String paqueteUPD = this.getCadenaTCP(datoTCP);
						tcpClient.sendMensaje(paqueteUPD);
					}
				}
				
			}

			
		} catch (Exception e) {
			// Deja el dato como no enviado
			estadoEnvio = false;
			respuesta = e.toString();
												
			Log.e("TELVORO", "Fallo el envio de datos al servidor : " + respuesta);
		}
		
		// Only a successful send changes the record. Failures leave it as it was. Storing the
		// change is up to the caller.
		Log.d("TELVORO", "DATO: " + datoUDP.getId() + " estadoEnvio " + estadoEnvio);
						
		// actualizar el estado del dato
		if ( estadoEnvio ) // el dato se envio
			this.actualizarDatoEnviado(datoUDP, estadoEnvio, respuesta);
		
		return datoUDP;
	}
	
						
	/** Actualiza el dato indicando si se envio bien o no */
	private void actualizarDatoEnviado(DatoUDP datoUDP, boolean estadoEnvio, String error){
		Log.d("TELVORO", this.getClass().getName() + " actualizarDatoEnviado " + datoUDP.getId());
		datoUDP.setEnviado(estadoEnvio);
		datoUDP.setErrorEnvio(error);
	}
	

	/** Resetea el inputstream o lo regenera si falla el reseteo */
	private InputStream resetInputStream(InputStream is, String xml){
		InputStream inputStream = null;
		try {
			is.reset();
			inputStream = is;
		} catch (IOException e) {
			Log.e("TELVORO", this.getClass().getName()+ " NO se pudo resetear el InputStream. Se crea uno nuevo " + e.toString() );
			inputStream = this.stringToInputStream(xml);
		}
		return inputStream;
	}

	/** Genera un inputstream a partir de una cadena */
	private InputStream stringToInputStream(String string){
		// The mark covers the whole byte length, so reset() returns to the start.
		InputStream is = new ByteArrayInputStream(string.getBytes()); 
		is.mark(string.getBytes().length);
		return is;
	}

	private Configuracion getConfiguracion(){
		return getConfiguracion(false);
	}
		
	/** Obtiene la configurcion de la aplicacion */
	private Configuracion getConfiguracion(boolean nuevo){
		if ( configuracion == null || nuevo ){
			configuracion = ConfiguracionManager.getInstance().getConfiguracion();
		}
		return configuracion;
	}
	
	
	/**
	 * Returns the text between ",ACK=" and the next comma, so "...,ACK=OK,..." gives "OK". A
	 * missing marker gives "EnoHayRespuesta". A missing trailing comma throws
	 * StringIndexOutOfBoundsException, which enviar treats as a failed send.
	 */
	private String getACKErrorRespuesta(String respuesta) {
		
		
		String cadena; 
		
		if ( respuesta == null )
			cadena = "EnoHayRespuesta";
		else
		{
 			int indexInicioACK = respuesta.indexOf(",ACK=");
			if ( indexInicioACK == -1 ) {
				cadena = "EnoHayRespuesta";
			}
			else {

			int indexFinACK = respuesta.indexOf(",", indexInicioACK + 1);
			indexInicioACK += ",ACK=".length();	
			cadena = respuesta.substring(indexInicioACK, indexFinACK);
			}
		}
		
		return cadena;
	}
	
	/**
	 * Returns null when the reply has no UPDACTION. Otherwise it returns that field's value, cut
	 * out the same way as ACK.
	 */
	private String getACKActionRespuesta(String respuesta) {
		
		
		String cadena = null; 
		
		if ( respuesta == null )
			cadena = "EnoHayRespuesta";
		else
		{
			if (respuesta.contains("UPDACTION"))
			{
	 			int indexInicioACKACTION = respuesta.indexOf(",UPDACTION=");
				if ( indexInicioACKACTION == -1 ) {
	 				cadena = null;
	 			}
				else {
					int indexFinACKACTION = respuesta.indexOf(",", indexInicioACKACTION+1);
					indexInicioACKACTION += ",UPDACTION=".length();	
					cadena = respuesta.substring(indexInicioACKACTION, indexFinACKACTION);
				}
			}
		}
		
		return cadena;
	}
	
	private String getDatosActionRespuesta(String respuesta) {
		String cadena = null;
		
		int indexInicioActionResult = respuesta.indexOf(",UPDURL=");
		if ( indexInicioActionResult != -1 ) {
			int indexFinActionResult  = respuesta.indexOf(",", indexInicioActionResult+1);
			indexInicioActionResult += ",UPDURL=".length();	
			cadena = respuesta.substring(indexInicioActionResult, indexFinActionResult);
		}
		
		return cadena;
	}
	
	/**
	 * Any "ERR=" anywhere in the reply counts as a rejection.
	 */
	private boolean getERRrespuesta(String respuesta) {
		return respuesta.contains("ERR=");
	}
	

	/**
	 * trama TCP
	 * $B,IMEI,FIRMWARE,ACTION,PAGE_SIZE,PAGE_NUMBER,DATE,$E
	 * 
	 * @param datoTCP
	 * @return la trama armada
	 */
	public String getCadenaTCP(DatoTCP datoTCP){
		
		
		// Example: "$B,<imei>,XXXXXX,UPD,1000,1,2015-01-02 03:04:05,$E". The date uses the
		// device's default time zone. sdf is a shared SimpleDateFormat, which is not thread-safe,
		// so this method and getCadenaUDPEnviar must not run at the same time.
		StringBuilder cadena = new StringBuilder();
		
		cadena.append("$B,");
		cadena.append(datoTCP.getImei()+",");
		cadena.append(datoTCP.getFirmware() + ",");
		cadena.append(datoTCP.getAction() + ",");
		cadena.append(datoTCP.getPage_size() + ",");
		cadena.append(datoTCP.getPage_number() + ",");
		cadena.append(sdf.format(datoTCP.getFecha().getTime()) + ",");
		
		// finalmente se concatena un terminador de cadena
		cadena.append("$E");
		
		return cadena.toString();
	}

	
	
	
	/** Obtiene una cadena preaparada para ser envida a traves de un socket UDP */
	private String getCadenaUDPEnviar(DatoUDP datoUDP){
		// Field order is imei, packet, event, variable data, altitude, speed, course, latitude,
		// longitude, firmware, date. Every field ends with a comma, including the date, and then
		// comes "$E".
		StringBuilder cadena = new StringBuilder();
		
		cadena.append("$B,");
		cadena.append(datoUDP.getImei()+",");
		cadena.append(datoUDP.getPaquete()+",");
		cadena.append(datoUDP.getEvento()+",");
		cadena.append(datoUDP.getDatovariable()+",");
		cadena.append(datoUDP.getAltitud()+",");
		cadena.append(datoUDP.getVelocidad()+",");
		cadena.append(datoUDP.getRumbo()+",");
		cadena.append(datoUDP.getLatitud()+",");
		cadena.append(datoUDP.getLongitud()+",");
		cadena.append(datoUDP.getFirmware() + ",");
		cadena.append(sdf.format(datoUDP.getFecha().getTime()) + ",");
		cadena.append("$E");
		return cadena.toString();
	}// getCadenaEnviar
		
}
