package ar.com.branonix.core.db.sync;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.Threads;
import ar.com.branonix.core.db.CommonsDB;
import ar.com.branonix.core.db.DBManager;
import ar.com.branonix.core.db.storage.DKDBException;
import ar.com.branonix.core.db.storage.DkEntidadStatusManager;
import ar.com.branonix.core.db.storage.DkRelationManager;
import ar.com.branonix.core.db.storage.DkStructureManager;
import ar.com.branonix.core.db.storage.Uvalue;
import ar.com.branonix.core.db.storage.data.DKImageBO;
import ar.com.branonix.core.db.storage.flow.DKCrudRealManager;
import ar.com.branonix.core.db.storage.flow.DKStructureRealManager;
import ar.com.branonix.core.db.sync.syncDocumentos.SyncDocumentosManager;
import ar.com.branonix.core.http.HttpSender;
import ar.com.branonix.core.http.NetworkUtil;
import ar.com.branonix.core.http.Resultado;

import com.crashlytics.android.Crashlytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * SyncTablasToServer publica los datos locales de las entidades(tablas) al server.
 * 
 */
public class SyncTablasToServer extends Thread{

	/**
	 * Constantes
	 */

	private static final String _VERSION = "$Id$";

	/* codigo de respuesta de servidor */
	private static final String code_600 = "600";
	
	/* codigo de respuesta de servidor */
	private static final String code_null = null;
	
	/* codigo de respuesta de servidor */
	private static final String code_650 = "650";

	/* Mantiene referencia a la instancia del UI, que realiza la llamada del metodo*/
	I_DkSync clientcaller = null;

	/* Protege el acceso a clientcaller */
	private final Object lockCaller = new Object();
	
	/**
	 * Written as the userToken attribute of every Record element sent.
	 */
	String userToken = "";
	
	/* Enviar o no los msj de debug */
	private static final boolean DEBUG = false;

	/* manager de Relacion*/
	private DkRelationManager dkRelationManager;
	
	private DkStructureManager dkStructureManager;

	private DKCrudRealManager dKCrudRealManager;

	private CommonsDB commonsDB;
	
	private DkEntidadStatusManager dKEntidadStatusManager;

	/**
	 * constructor
	 */
	public SyncTablasToServer(I_DkSync clientcaller, String userToken) {
		this.userToken = userToken;
		this.clientcaller = clientcaller;
	}


	@Override
	public void run() {
		try {
			// Registering with Threads lets the running sync be tracked; the finally block removes
			// it even when a step throws.
			Threads.InfoThread infoThread = new Threads.InfoThread(0, this);
			Threads.addThread(infoThread);
			// A null or empty token reports an error to the caller and never contacts the server.
			if ( userToken == null || userToken.equals("")) {
				synchronized(lockCaller){
					/* error, no puede sincronizar */
					if (clientcaller != null) {
						String s_error = "Error: token no valido";
						Vector error= new Vector();
						String msjErr = "run - "+s_error;
						error.addElement(msjErr);
						clientcaller.respuestaSincronizarTablas(error);
					}
				}
			}  else  {
				// The callback always gets a one-element vector; after a successful pass that
				// element is just "run - " with an empty message.
				String s_error = enviarRegistrosDeTablas();
				Vector error= new Vector();
				error.addElement("run - "+s_error);
				synchronized(lockCaller){
					/* informa al returnable que se termino de sincronizar */
					if (clientcaller != null) {
						clientcaller.respuestaSincronizarTablas(error);
					}
				}
			}
		} catch (Exception e) {
			// Exceptions reaching here are only logged, and the caller gets no callback in that
			// case.
			Crashlytics.logException(e);
			Log.e("DKCORE", "SyncTablasToServer.run " + e.getMessage(), e);
		} finally {
			Threads.removeThread(this);
		}
	}

	/**
	 * After this call, run skips the callback when the sync finishes.
	 */
	public void desregistrarI_DkSync() {
		synchronized(lockCaller){
			clientcaller = null;
		}
	}

	/**
	 * Obtiene los registros actualizados de las entidades y los envia al Server.
	 * @param entidad
	 * @param idRegistro
	 * @return
	 */
	public String enviarRegistrosDeTablas(String entidad, String idRegistro) {
		Log.d("DKCORE", "Inicio - enviar registros al servidor");
		String result ="";
		try {
			Vector<Hashtable<String, String>> relaciones = getDkRelationManager().findRelaciones(entidad, DKDBConstantes.TABRELA_TIPO_PARTE);
				// No part relation (findRelaciones gives null then) sends only this record. Any
				// part relation sends the record through the parent-with-children path instead.
				if ( relaciones == null || relaciones.size() == 0 ) { //si la entidad no tiene relaciones tipo parte envia solo el registro indicado.
					Vector<Hashtable<String,String>> registroAEnviar = getDKCrudRealManager().findByPKey(entidad, idRegistro);
					String campoStatusFlow = getDKStructureManager().getCampoFlow(entidad);
					enviarRegistrosServer(entidad, campoStatusFlow, registroAEnviar,"SyncTablasToserver.enviarRegistrosDeTablas");
				} else {
					Log.d("DKCORE", "El registro a sincronizar pertence a una entidad padre.");
					envioTablasParteParaSyncMulti(entidad,idRegistro);
				}
		} catch (Exception ex) {
			Crashlytics.logException(ex);
			Log.e("DKCORE", String.valueOf(ex.getMessage()), ex);
			result ="Fallo la sincronizacion "+ex.getMessage();
		}
		return result;
	}
	
	
	/**
	 * envia solo los datos del registro, sin importar sus relaciones
	 * @param entidad
	 * @param idRegistro
	 * @return
	 */
	public String forzarEnviarRegistrosDeTablas(String entidad, String idRegistro) {
		Log.d("DKCORE", "Inicio - enviar registros al servidor");
		String result ="";
		try {
			Vector<Hashtable<String,String>> registroAEnviar = getDKCrudRealManager().findByPKey(entidad, idRegistro);
			String campoStatusFlow = getDKStructureManager().getCampoFlow(entidad);
			enviarRegistrosServer(entidad, campoStatusFlow, registroAEnviar,"SyncTablasToserver.forzarEnviarRegistrosDeTablas");
		} catch (Exception ex) {
			Crashlytics.logException(ex);
			Log.e("DKCORE", String.valueOf(ex.getMessage()), ex);
			result ="Fallo la sincronizacion "+ex.getMessage();
		}
		return result;
	}
	
	
	/**
	 * Obtiene los registros actualizados de las entidades y los envia al Server.
	 * @return En caso de ocurrir un error lo retorna en String.
	 */
	public String enviarRegistrosDeTablas() {
		try{
			// Without a data connection nothing is sent and "" is returned, the same value as a
			// successful pass.
			if (NetworkUtil.hayConexionDatos()){
				Log.d("DKCORE", "Inicio - enviar registros al servidor");
				/* envia los registros de las tablas padre/parte primero */
				envioTablasParteParaSync(null,null);
				/* envia los registros de las tablas que no son parte */
				envioTablasNoRelacionadas();
				Log.d("DKCORE", "Fin - enviar registros al servidor");
			}else{
				Log.d("DKCORE", "No hay conexion a internet");
			}
		} catch (Exception ex) {
			Crashlytics.logException(ex);
			// Any exception from either pass stops the rest of the sync, and its message is
			// returned. An empty return means no failure.
			Log.e("DKCORE", "No se encontraron registros para enviar al servidor");
			return "Fallo la sincronizacion "+ex.getMessage();
		}
		
		Log.d("DKCORE", "Fin - enviar registros al servidor");
		return "";
		
	}


	/**
	 * Obtiene las tablas que no tienen relacion tipo parte y envia sus registros al servidor.
	 * @return lista de las tablas no relacionadas.
	 */
	private Vector envioTablasNoRelacionadas() throws DKDBException, RemoteException {
		Hashtable relaCampos;
		String tabla ="";
		String serverToMobile;
		String campoStatusFlow="";
		/* obtiene las tablas que no tienen relacion con otras*/
		Vector entidades = getDkRelationManager().getListaTablasNoRelacionadas();
		if ( entidades != null && entidades.size() > 0 ){
			Enumeration i = entidades.elements();
			while (i.hasMoreElements()) {
				relaCampos = (Hashtable) i.nextElement();

				tabla = (String) relaCampos.get(DKDBConstantes.XENTI_NOMBRE);
				serverToMobile =(String) relaCampos.get(DKDBConstantes.XENTI_SERVERTOMOBILENEW);
				campoStatusFlow = getDKStructureManager().getCampoFlow( tabla );
			
				// Only entities configured as NO or AMBOS for server-to-mobile are pushed from the
				// device.
				if ( serverToMobile.equalsIgnoreCase(DKDBConstantes.XENTI_SERVERTOMOBILENEW_NO) || serverToMobile.equalsIgnoreCase(DKDBConstantes.XENTI_SERVERTOMOBILENEW_AMBOS))	{

					Vector v;
					// With a status-flow field, the manager chooses which rows to send. Otherwise
					// the whole table is read, and enviarRegistrosServer keeps only rows whose
					// STATUS is terminado.
					if ( campoStatusFlow != null ){
						v = getDKCrudRealManager().getRegistroEnviarTablaFlow( tabla, campoStatusFlow );
					} else {
						v = getDKCrudRealManager().findByTable(tabla, null, null);
					}
					if ( v != null && v.size() > 0 ) {
						/* envia los registros al servidor */
						enviarRegistrosServer(tabla, campoStatusFlow, v,"SyncTablasToserver.envioTablasNoRelacionadas");
					}
					
				}
			}
		}
		return entidades;
	}

	/**
	 * Obtenga las tablas tipo parte cuya tabla padre sea la tabla indicada en el parametro y 
	 * obtiene los registros de cada tabla.
	 * Envia al servidor los registros obtenidos.
	 * @param entidad
	 * @param idRegistroPadre
	 * @return lista de las Relaciones tipo parte.
	 */
	private Vector envioTablasParteParaSync(String entidad, String idRegistroPadre) throws DKDBException {
		// An empty entity name is treated like null, which means every parent table of a part
		// relation.
		if ( entidad != null && entidad.equals("") ){
			entidad = null;
		}
		
		Vector<Hashtable<String, String>> relaciones = getDkRelationManager().findRelacionesByTipoAndTable(DKDBConstantes.TABRELA_TIPO_PARTE);
	
		if ( relaciones != null && relaciones.size() > 0 ){
			Enumeration<Hashtable<String, String>> i = relaciones.elements();
			while (i.hasMoreElements()) {
				Hashtable<String, String> relaCampos = i.nextElement();
				String tablaPadre = relaCampos.get(DKDBConstantes.TABRELA_TABLA1);
				
				//si se indico una entidad, envia solo los datos para esa entidad.
				if ( entidad != null) {
					if ( entidad.equalsIgnoreCase(tablaPadre) ){
						// A parent named in several part relations is processed once per relation.
						// Rows accepted on an earlier call are skipped later because their status
						// is no longer terminado.
						enviarRegistrosServerMulti(tablaPadre, relaCampos, idRegistroPadre);
					}
				} else {
					enviarRegistrosServerMulti(tablaPadre, relaCampos, idRegistroPadre); 
				}
				
			}
		} else {
			Log.d("DKCORE", "No hay relaciones de tablas tipo parte");
		}
		return relaciones;
	}
	
	/**
	 * Obtenga las tablas tipo parte cuya tabla padre sea la tabla indicada en el parametro y 
	 * obtiene los registros de cada tabla.
	 * Envia al servidor los registros obtenidos.
	 * @param entidad
	 * @param idRegistroPadre
	 * @return lista de las Relaciones tipo parte.
	 */
	private Vector envioTablasParteParaSyncMulti(String entidad, String idRegistroPadre) throws DKDBException {
		if ( entidad != null && entidad.equals("") ){
			entidad = null;
		}
		
		Vector<Hashtable<String, String>> relaciones = getDkRelationManager().findRelacionesByTipoAndTable(DKDBConstantes.TABRELA_TIPO_PARTE);
	
		if ( relaciones != null && relaciones.size() > 0 ){
			Enumeration<Hashtable<String, String>> i = relaciones.elements();
			while (i.hasMoreElements()) {
				Hashtable<String, String> relaCampos = i.nextElement();
				String tablaPadre = relaCampos.get(DKDBConstantes.TABRELA_TABLA1);
				
				//si se indico una entidad, envia solo los datos para esa entidad.
				if ( entidad != null) {
					if ( entidad.equalsIgnoreCase(tablaPadre) ){
						enviarRegistrosServerMulti(tablaPadre, relaCampos, idRegistroPadre);
					}
				} else {
					enviarRegistrosServerMulti(tablaPadre, relaCampos, idRegistroPadre); 
				}
				
			}
		} else {
			Log.d("DKCORE", "No hay relaciones de tablas tipo parte");
		}
		return relaciones;
	}

	/**
	 * Publica al Server el xml de los registros a enviar.
	 * @param xml registros a enviar
	 * @return retorna el resultado de la respuesta del servidor 
	 */
	private Resultado enviarRegistroMultiToServer(String xml) throws RemoteException {
		// The whole Records document, parent plus any children, goes out in one POST.
		return HttpSender.getInstance().directMultiSendToServerByPost(xml);
	}

	/**
	 * Builds one Record element. Hashtable key order is not defined, so the order of field
	 * elements within a record is not fixed. Null or empty values are left out entirely.
	 */
	private String generarXml(String recordGuid, Hashtable reg, String tablaRelacionada ) {
		StringBuffer st = new StringBuffer();
		DKStructureRealManager srm = new DKStructureRealManager();
		String modoSync;
		modoSync = (srm.getEntidad(tablaRelacionada)).get(DKDBConstantes.XENTI_SYNCMODE);
		String clave ="";
		
		Enumeration i = reg.keys();
		// obtengo clave de relacion en caso de que el modo de sincro sea por clave
		while(i.hasMoreElements()) {
			String key = (String)i.nextElement();

			String tipoDato = srm.findFieldStructureByCampoTabla(tablaRelacionada, key, DKDBConstantes.ESTRUCTURA_TIPODATO);

			// The ID field is always emitted. When the entity syncs by record key, its value also
			// becomes the recordKey attribute; otherwise recordKey is empty.
			if ( key.equalsIgnoreCase("ID") ){
				if ( modoSync.equalsIgnoreCase(DKDBConstantes.XENTI_SYNCMODE_POR_RECORDKEY) ){
					clave = (String) reg.get(key);
				}
			}else{
				if ( key.equalsIgnoreCase(DKDBConstantes.TABLA_CAMPO_DATOEXTRAAPP) ){
					continue;
				}
			}

			Log.d("DKCORE", "************ key: "+key+ " tipoDato: "+tipoDato);
			//si el tipo de dato es foto crea el item en ExternalField
			if ( tipoDato != null && tipoDato.equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_FOTO)){
				if ( reg.get(key) != null && !reg.get(key).equals("") ) {
					String idImagen = (String) reg.get(key);
					try {
						DKImageBO dkibo = getDKCrudRealManager().getImagenById(tablaRelacionada, idImagen, key);
						if ( dkibo != null ) {
							/* Llamo con false: el ultimo parametro indica si se envia o no el contenido */
							st.append("<" + key + ">" + getItemImagen(dkibo.getId(), key, dkibo.getSource(), false) + "</" + key + ">");
						}
					} catch (DKDBException ex) {
						// en caso de error sigue los demas campos
						Crashlytics.logException(ex);
						Log.e("DKCORE", "ERROR EN ARMAR XML FOTO: " + ex.getMessage());
					}
				}
			} else if ( tipoDato != null && tipoDato.equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_FIRMADIG)) {
				if ( reg.get(key) != null && !reg.get(key).equals("") ) {
					String imgString = (String) reg.get(key);
					if ( imgString != null ){
						// A signature gets a fresh sequence id every time it is serialized, so its
						// Titulo and DocNombre change on each send.
						String idimg = Uvalue.getInstance().getSequence();
						st.append("<"+key+">"+getItemImagen(idimg,key,imgString,false)+"</"+key+">");
					}
				}
			} else if ( tipoDato != null && tipoDato.equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_DATE_TIME)){
				// Date-time values are written as stored, without URL encoding.
				if ( reg.get(key) != null && !reg.get(key).equals("") ) {
					st.append("<" + key + ">" + reg.get(key).toString() + "</" + key + ">");
				}
			}else{
				if ( reg.get(key) != null && !(reg.get(key)).equals("") )
					try {
						// Other values are URL-encoded as UTF-8, for example "a b<" becomes
						// "a+b%3C". This also keeps markup characters out of the XML.
						st.append("<"+key+">"+URLEncoder.encode(reg.get(key).toString(),"UTF-8")+"</"+key+">");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
			}
		}

		String result ="<Record " +
				"userToken =\""+userToken+"\" " +
				"entityName=\""+tablaRelacionada+"\" " +
				"recordGUID=\""+(recordGuid!=null&&!recordGuid.equals("")?recordGuid:"")+"\" "  +
				"recordKey=\""+(clave)+"\" "  +
				">"+ 
				st.toString()+
				"</Record>";

		// se loguea sin el userToken
		Log.d("DKCORE", "<Record " + result.substring(result.indexOf("entityName=")));
		return result;
	}

	private String getItemImagen(String id, String nameCampo, String imagenGuardada, boolean incluirContenido){
		String contenido = imagenGuardada;
	
		StringBuffer result = new StringBuffer();
		result.append("<EntidadExternalFieldDS>");
		result.append("<ExternalField>");
		result.append("<FieldName>"+nameCampo+"</FieldName>");
		result.append("<Titulo>Foto-"+id+".png</Titulo>");
		result.append("<DocNombre>Foto-"+id+".png</DocNombre>");
		// The size is the byte length of the stored string in the platform default charset. It is
		// reported even when the content itself is not included.
		result.append("<DocTamano>"+contenido.getBytes().length+"</DocTamano>");
		result.append("<DocTipo/>");
		if ( incluirContenido ){
			result.append("<DocContenido>"+contenido+"</DocContenido>");
		} else {
			result.append("<DocContenido/>");
		}

		result.append("</ExternalField>");
		result.append("</EntidadExternalFieldDS>");	

		return result.toString();
	}

	/**
	 * Envia al servidor el xml de cada registro terminado de la entidad.<br>
	 * Si el servidor lo acepta actualiza el recordguid y el status del registro,<br>
	 * sino registra el error en ERRORSERVER. Los errores de envio se ignoran.<br>
	 * @param tablaEnviada nombre de la tabla a enviar
	 * @param regs registros con datos.
	 */
	private void enviarRegistrosServer(String tablaEnviada, String campoStatusFlow, Vector regs, String metodo) throws RemoteException, DKDBException {

		if (regs != null && regs.size() > 0 ) {
			Enumeration i = regs.elements();
			while (i.hasMoreElements()) {
				//envia registro por registro al server
				Hashtable reg = (Hashtable) i.nextElement();

				// Only rows in terminado status are sent. Rows in any other status are skipped
				// silently.
				if ( ((String)reg.get(DKDBConstantes.STATUS)).equalsIgnoreCase(DKDBConstantes.STATUS_IDTERMINADO) ) {
					String recordGuid = (String)reg.get(DKDBConstantes.TABLA_CAMPO_RECORDGUID);
					// The guid is taken out of the field map so it travels only as the recordGUID
					// attribute, not as a field element.
					reg.remove(DKDBConstantes.TABLA_CAMPO_RECORDGUID);

					try {

						// The app version name from the package manager is sent as an attribute
						// with each batch.
						Context ctx = (Context) DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT");
						String dataextra = " versionapp=\""+ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName+"\""+
							" metodo=\"enviarRegistrosServer\" detalle=\"sinhijos\" invocado=\""+metodo+"\"";
				
						String xml =  generarXml( recordGuid, reg, tablaEnviada);
						xml = "<Records "+dataextra+" >"+xml+"</Records>";
						Resultado resultadoServidor = enviarRegistroMultiToServer(xml);
						if (resultadoServidor.getCode().equals(code_null)) {
							throw new Exception (resultadoServidor.getValor());
						} 
						// With HTTP_000 the row is neither updated nor marked rejected. It stays
						// terminado and is retried on the next pass.
						if ( !resultadoServidor.getCode().equals("HTTP_000")) {
							if ( resultadoServidor.getCode().equals(code_600)){
								//actualiza recordguid y status en la tabla, para que el proximo envio sea una actualizacion
								borrarErroresPrevios(tablaEnviada, reg);
								// Moving STATUS to enviado, with the server guid stored, keeps the
								// row out of the next pass and makes a later send an update.
								reg.remove(DKDBConstantes.STATUS);
								reg.put(DKDBConstantes.TABLA_CAMPO_RECORDGUID, resultadoServidor.getValor().trim());
								reg.put(DKDBConstantes.STATUS, DKDBConstantes.STATUS_IDENVIADO);
								getDKCrudRealManager().updateRowTabla(tablaEnviada, reg, false);
								actualizarTablaSyncDocumentos(tablaEnviada, reg);
							} else {
								// Any other code counts as a rejection: the row's status changes
								// and the server message is stored in ERRORSERVER.
								procesarRegistroRechazado(resultadoServidor,tablaEnviada, campoStatusFlow,reg);
							}
						} 
					} catch (Exception e) {
						Log.e("DKCORE", "Error ocurrido durante el envio de datos al servidor (se ignora el error) : "+e.getMessage());
						Crashlytics.logException(e);
					}
				}
	
			}
		}

	}
	
	private void enviarRegistrosServerMulti(String tablaEnviada, Hashtable relacion, String idRegistroPadre) throws DKDBException {
		Vector regsPadre;
		// With an id, only that parent row is considered; otherwise every row of the parent table
		// is.
		if ( idRegistroPadre != null && !idRegistroPadre.trim().equalsIgnoreCase("") ) {  
			regsPadre = getDKCrudRealManager().findByPKey(tablaEnviada, idRegistroPadre.trim());
		} else {
			regsPadre = getDKCrudRealManager().findByTable(tablaEnviada, null, null);
		}

		if ( regsPadre != null && regsPadre.size() > 0 )  {
			//envia registro por registro al server
			Enumeration i = regsPadre.elements();
			while (i.hasMoreElements()) {
				Hashtable reg = (Hashtable) i.nextElement();

				if ( ((String)reg.get(DKDBConstantes.STATUS)).equalsIgnoreCase(DKDBConstantes.STATUS_IDTERMINADO) ) {
					String recordGuid = (String)reg.get(DKDBConstantes.TABLA_CAMPO_RECORDGUID);
					// Only a call with a specific parent id can clear the guid because of an
					// earlier RECORDNOTFOUND. In the full pass idRegistroPadre is null and the
					// stored guid is kept.
					if (borrarErrorRegistroNotFound(tablaEnviada, idRegistroPadre)){
						recordGuid = null; // para que lo envie como nuevo
					}
					reg.remove(DKDBConstantes.TABLA_CAMPO_RECORDGUID);

					try {
						String xml =  generarXml( recordGuid, reg, tablaEnviada);
						String relacionHija;

						//obtengo todas las tablas hijas relacionadas con esta tabla y sus registros
						String xmlHijos = "";
						Vector<Hashtable<String,String>> regsHijos = new Vector<Hashtable<String,String>>();
						Vector<String> tablasHijas = new Vector<String>();
						Vector relacioneshijas = getDkRelationManager().getTablasHijasParaUnPadre(DKDBConstantes.TABRELA_TIPO_PARTE, tablaEnviada);
						relacionHija = "relacionHijas: si datos";
						if ( relacioneshijas == null) {
							relacionHija = "relacionHijas: es null";
						} else {
							if ( relacioneshijas.size() <= 0) {
								relacionHija = "relacionHijas: tamaño "+relacioneshijas.size(); 
							}
						}
						if ( relacioneshijas != null && relacioneshijas.size() > 0 ){
							Enumeration tablah = relacioneshijas.elements();
							while (tablah.hasMoreElements() ) {
								Hashtable relaCampos = (Hashtable) tablah.nextElement();

								String idtablaPadre = (String) relaCampos.get(DKDBConstantes.TABRELA_REFTABLA1);
								// The parent's key is read from the column named by REFTABLA1.
								// Children are the rows of TABLA2 whose REFTABLA2 column holds
								// that value.
								String idPadre = (String) reg.get(idtablaPadre);
								String nomtablahija= (String) relaCampos.get(DKDBConstantes.TABRELA_TABLA2);
								String idtablahija = (String) relaCampos.get(DKDBConstantes.TABRELA_REFTABLA2);
								relacionHija =  "relacionHijas: IDpadre="+idtablaPadre+" , hija="+nomtablahija+" , IDhija="+idtablahija;

								//obtengo todos los hijos correspodientes a esta tabla relacion id1, id2, idpadre, nombre tabla hija
								Vector<Hashtable<String,String>> auxregsHijos = getDKCrudRealManager().findByTable(nomtablahija, idtablahija, idPadre, false);
								//Agrega los registros hallados al vector "regsHijos"
								if ( auxregsHijos != null && auxregsHijos.size() > 0 ) {
									Enumeration ih= auxregsHijos.elements();
									while ( ih.hasMoreElements() ){
										Hashtable<String,String> regh = (Hashtable<String, String>) ih.nextElement();
										regsHijos.add(regh);
										// tablasHijas stays index-aligned with regsHijos. The guid
										// assignment and the rejection loop below both rely on
										// that order.
										tablasHijas.add(nomtablahija); //va agregando las tablas hijas en forma paralela
										String recordGuidH =  regh.get(DKDBConstantes.TABLA_CAMPO_RECORDGUID);
										regh.remove(DKDBConstantes.TABLA_CAMPO_RECORDGUID);
										xmlHijos += generarXml( recordGuidH, regh, nomtablahija);
									}

								}
							}//Fin de las tablas hijas (el enumeration)
						}
						Context ctx = (Context) DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT");
						String dataextra = " versionapp=\""+ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName+"\""+
							" metodo=\"enviarRegistrosServerMulti\" "+" detalle=\"conhijos:"+
							(regsHijos!=null&&regsHijos.size()>0?regsHijos.size():"0")+"; "+relacionHija+"\" ";
						xml = "<Records "+dataextra+" >"+xml+xmlHijos+"</Records>"; 

						Resultado resultadoServidor = enviarRegistroMultiToServer(xml);
						
						if (resultadoServidor.getCode().equals(code_null)) {
							throw new Exception (resultadoServidor.getValor());
						} 
						if ( !resultadoServidor.getCode().equals("HTTP_000")) {
							if ( resultadoServidor.getCode().equals(code_600)){

								//se envio correctamente
								reg.remove(DKDBConstantes.STATUS);
								if ( regsHijos != null && regsHijos.size() > 0 ){
									Enumeration<Hashtable<String,String>> ih = regsHijos.elements(); 
									while ( ih.hasMoreElements() ){
										Hashtable<String,String> regh = ih.nextElement();
										regh.remove(DKDBConstantes.STATUS);
									}
								}
								// With code 600 but an empty value, nothing is written to the
								// database, so the parent and children stay terminado locally.
								if ( resultadoServidor.getValor() != null && !resultadoServidor.getValor().equalsIgnoreCase("") ) {
									String[] ids = resultadoServidor.getValor().split(",");
									/* guarda los guid de los hijos correspondiente a cada registro */
									if ( ids.length > 1 && regsHijos != null && regsHijos.size() > 0 ){
										int x = 1;
										Enumeration<Hashtable<String,String>> ih = regsHijos.elements(); 
										while ( ih.hasMoreElements() ){
											Hashtable<String,String> regh = ih.nextElement();
											regh.put(DKDBConstantes.STATUS, DKDBConstantes.STATUS_IDENVIADO);
											regh.put(DKDBConstantes.TABLA_CAMPO_RECORDGUID, ids[x].trim());
											getDKCrudRealManager().updateRowTabla(tablasHijas.get(x-1), regh, false);
											x++;
										}
									}
									
									reg.put(DKDBConstantes.STATUS, DKDBConstantes.STATUS_IDENVIADO);
									reg.put(DKDBConstantes.TABLA_CAMPO_RECORDGUID, ids[0].trim());
									getDKCrudRealManager().updateRowTabla(tablaEnviada, reg, false);
									actualizarTablaSyncDocumentos(tablaEnviada, reg);
								}

							} else {
								//si hay error se marca el padre y cada hijo como rechazado
								procesarRegistroRechazado(resultadoServidor,tablaEnviada,null,reg);
								if ( regsHijos != null && regsHijos.size() > 0) {
									int x=0; 
									Enumeration<Hashtable<String,String>> ih = regsHijos.elements(); 
									while ( ih.hasMoreElements() ){
										Hashtable<String,String> regh = ih.nextElement();
										procesarRegistroRechazado(resultadoServidor,tablasHijas.get(x),null,regh);
										x++;
									}
								}
							}
						}     
					} catch (Exception e) {
						Log.e("DKCORE", "Error ocurrido durante el envio de multi datos al servidor (se ignora el error) : "+e.getMessage());
						Exception ex = new Exception ("Error ocurrido durante el envio de multi datos al servidor ",e);
						Crashlytics.logException(ex);
					}
				}
			}
		}
	}

	private void borrarErroresPrevios(String entidad, Hashtable reg) throws DKDBException{
		String[] campos = {DKDBConstantes.ERRORSERVER_ENTIDAD,
				DKDBConstantes.ERRORSERVER_IDREGISTRO};

		String idRegistro = (String)reg.get(DKDBConstantes.ID);

		String [] valores = {entidad,idRegistro};
		getCommonsDB().deleteRow(DKDBConstantes.ERRORSERVER,campos,valores,DBManager.getInstance().getDataBase());
	}

	/**
	 * A rejected row leaves terminado: it gets the flow's error status, or borrador when there is
	 * no flow field, so it is not resent until marked terminado again.
	 */
	private void procesarRegistroRechazado(Resultado resultado, String entidad, String campoStatusFlow, Hashtable registro) {
		try {
			if ( campoStatusFlow != null ) {
				//Actualizo el id status flow con el correspondiente en ENTIDADSTATUS
				String idStatus = (String) registro.get(campoStatusFlow);
				// A non-numeric flow id throws here. The catch below then skips both the row
				// update and the error entry.
				Hashtable<String,String> statusError = getDKEntidadStatusManager().getStatusErrorPara(entidad, Long.parseLong(idStatus));
				String idStatusError = statusError.get(DKDBConstantes.ENTIDADSTATUS_ID);
				registro.put(campoStatusFlow, idStatusError);
			} else {
				registro.put(DKDBConstantes.STATUS, DKDBConstantes.STATUS_IDBORRADOR);
			}
			getDKCrudRealManager().updateRowTabla(entidad, registro, false);

			// Earlier entries for the same entity and id are deleted first, so the stored error is
			// the latest one.
			borrarErroresPrevios(entidad, registro);
			Hashtable errorRegistro = new Hashtable();
			errorRegistro.put(DKDBConstantes.ERRORSERVER_IDROWLOCAL, new Long(System
					.currentTimeMillis()));
			errorRegistro.put(DKDBConstantes.ERRORSERVER_ENTIDAD, entidad);
			errorRegistro.put(DKDBConstantes.ERRORSERVER_IDREGISTRO, registro.get(DKDBConstantes.ID));
			// An empty server message is replaced with a generic description so the error row
			// always has text.
			String s = (resultado.getValor() == null || resultado
					.getValor().trim().equals(("")))?"Se genero un error durante la sincronizacion, pero no se tiene una descripcion de dicho error.":resultado.getValor();
			errorRegistro.put(DKDBConstantes.ERRORSERVER_ERROR, s);
			getDKCrudRealManager().insertRowTabla(DKDBConstantes.ERRORSERVER,
					errorRegistro, false);

		} catch (Exception e) {
			Log.e("DKCORE", "Error ocurrido durante la actualizacion de la tabla ERRORSERVER (se ignora el error) : "+e.getMessage());
			Crashlytics.logException(e);
		}

	}

	
	/**
	 * Busca en la tabla ERRORSERVER en busca de un registro, por la entidad y el id  que se especifican, 
	 * si encuentra uno y el error es RECORDNOTFOUND, devuelve true.
	 * @param entidad
	 * @param idRegistro
	 * @return
	 */
	private boolean borrarErrorRegistroNotFound(String entidad, String idRegistro){
		String s;
		boolean result = false; 
		if ( idRegistro != null && !idRegistro.trim().equals("") ){   
			s = idRegistro.trim();
			
			Hashtable<String,String> filtros = new Hashtable<String,String>();
			
			filtros.put(DKDBConstantes.ERRORSERVER_ENTIDAD, entidad);
			filtros.put(DKDBConstantes.ERRORSERVER_IDREGISTRO, s);
			
			Vector<Hashtable<String,String>> resultados;
			try {
				resultados = getDKCrudRealManager().findAllByTableFilter(DKDBConstantes.ERRORSERVER, filtros, DKDBConstantes.OPERADOR_AND, false);
				if ( resultados.size() > 0 ) {
					Hashtable<String,String> registroEncontrado = resultados.elementAt(0);
					result = "RECORDNOTFOUND".equals(registroEncontrado.get(DKDBConstantes.ERRORSERVER_ERROR));
				}
			} catch (DKDBException e) {
				Log.e("DKCORE", "Error durante la busqueda (se ignorara) : "+e.getMessage());
				Crashlytics.logException(e);
			}
		}
		return result;
	}

	/**
	 * Si la entidad se usa para documentos y se actualizo un registro se actualiza la tabla con los 
	 * guid que se insertaron o actualizaron.
	 * @param entidad
	 * @param registro
	 */
	private void actualizarTablaSyncDocumentos(String entidad, Hashtable registro) {
		// Only entities registered for documents get their new guid and status passed on.
		if ( SyncDocumentosManager.getInstance().entidadUsaDocumentos(entidad) ){
			SyncDocumentosManager.getInstance().guardarDatosParaSync(entidad, registro, true);
		}
	}

	/**
	 * The managers are created on first use and reused for the life of this instance.
	 */
	private DkRelationManager getDkRelationManager() {
		if ( dkRelationManager == null ) {
			dkRelationManager = new DkRelationManager();
		}
		return dkRelationManager;
	}

	private DKCrudRealManager getDKCrudRealManager() {
		if (dKCrudRealManager == null) {
			dKCrudRealManager = new DKCrudRealManager();
		}
		return dKCrudRealManager;
	}

	private DkStructureManager getDKStructureManager() {
		if (dkStructureManager == null) {
			dkStructureManager = new DkStructureManager();
		}
		return dkStructureManager;
	}

	private DkEntidadStatusManager getDKEntidadStatusManager() {
		if (dKEntidadStatusManager == null) {
			dKEntidadStatusManager = new DkEntidadStatusManager();
		}
		return dKEntidadStatusManager;
	}
	
	private CommonsDB getCommonsDB() {
		if ( commonsDB == null ) {
			commonsDB = new CommonsDB();
		}
		return commonsDB;
	}

}
