/*
 * Pulls a table-entity's records from the server page by page and merges them into the local
 * database. actualizarDatosPorTablaEntidad requests numbered pages and parses each XML reply into
 * a Vector of field Hashtables. Each non-empty page goes to actualizarRegistrosToDB, and modificar
 * then splits it into inserts, updates and deletes. When an image table exists for the entity,
 * each row of the page is also queued with SyncDocumentosManager. The CommonsDB and
 * DKCrudRealManager helpers are created lazily on first use and kept for the life of the instance.
 */
package ar.com.branonix.core.db.sync;

import android.util.Log;

import ar.com.branonix.core.db.CommonsDB;
import ar.com.branonix.core.db.storage.DKDBException;
import ar.com.branonix.core.db.storage.DKImageDataManager;
import ar.com.branonix.core.db.storage.flow.DKCrudRealManager;
import ar.com.branonix.core.db.sync.data.Parametros;
import ar.com.branonix.core.db.sync.syncDocumentos.SyncDocumentosManager;
import ar.com.branonix.core.http.HttpSender;
import ar.com.branonix.core.xml.DKLeerXML;

import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Clase encargada de manejar el procedimiento para sincronizar los datos
 * de las tablas-entidades.
 * 
 */
public class DatosEntityDataManager {

	private static boolean DEBUG = false;
	
	/**
	 * Cantidad de registros a pedir por pedido al servidor.
	 */
	private static final int CANTIDAD_REGISTROS_A_PEDIR = 3;
	
	/**
	 * Created on first use by getCommonsDB; the code reads it only through that getter.
	 */
	private CommonsDB commonsDB = null;
	
	private DKCrudRealManager crudRealManager = null;
	
	/**
	 * Actualiza los datos (registros) desde el servidor de una tabla-Entidad indicada.<br>
	 * Retorna True si ocurre un cambio en la tabla, de lo contrario retorna false.
	 * 
	 * @param parametros
	 * @return <b>True</b> si se realizo algun cambio en la tabla (Entidad) actualizada, de lo contrario <b>False</b>.
	 * @throws Exception
	 */
	public boolean actualizarDatosPorTablaEntidad(Parametros parametros) throws Exception {
		// Stays false unless at least one page brought one or more rows.
		boolean result = false;
		String userToken = parametros.getUserToken();
		String EntityName = parametros.getEntityName();
		String fechaUltimaSyn = parametros.getFecha();
		I_DkSync caller = parametros.getCaller();
		
		Vector datos = null;
		try {
			String xmlDatos;
			
			// Veo si la tabla indicada contiene datos algunos.
			boolean hayRegistrosPrevios = false;
			// Prior rows are checked only in simple sync mode; otherwise the flag stays false and
			// every page takes the insert-only path, with no lookup of existing GUIDs.
			if (parametros.isSinc_simple())
				hayRegistrosPrevios = contieneDatosInicio(EntityName);
			
			int i = 1;
			// && binds tighter than ||, so the first pass always runs (i == 1), and later passes
			// run only while the last page had more than one row. With page size 3 and pages of 3,
			// 3 and 1 rows, the loop stops after the third page. A null parse result or a one-row
			// page also ends it.
			while(datos != null && datos.size() > 1 || i == 1) {
				// i is the 1-based page number, and each page asks for CANTIDAD_REGISTROS_A_PEDIR
				// rows.
				xmlDatos = HttpSender.getInstance().directGetPortionUpdatedRecords(userToken, EntityName, fechaUltimaSyn, i, CANTIDAD_REGISTROS_A_PEDIR);
				datos = parserXmlDatos(xmlDatos, EntityName);
				
				if (datos != null) {
					// Running total of rows received so far; for example, page 3 with 2 rows shows
					// (3-1)*3+2 = 8.
					if (caller != null)
						caller.mostrarProgreso(EntityName + ": " + ((i-1) * CANTIDAD_REGISTROS_A_PEDIR + datos.size()) + " registros");
				
					if (datos != null && datos.size() > 0) {
						actualizarRegistrosToDB(EntityName, datos, hayRegistrosPrevios);
						
						// The image table's name is the entity name with the image-table prefix in
						// front; only if that table exists are the page's rows handed on for
						// document sync.
						if (verificaExisteTabla(DKDBConstantes.PREF_TABLA_IMAGENES + EntityName)) {
							DKImageDataManager dkmanagerimg = new DKImageDataManager();
							String[] camposIMG = dkmanagerimg.getFieldsImagenFromEstructure(EntityName);
							if (camposIMG != null && camposIMG.length > 0) {
								Hashtable campos;
								for(int index = 0 ; index < datos.size(); index++) {
									campos = (Hashtable)datos.elementAt(index);
									SyncDocumentosManager.getInstance().guardarDatosParaSync(EntityName, campos, false);
								}
							}
						}
						
						result = true;
					}
					else {
						// A parsed but empty page writes a data-type sync log entry with null
						// detail values, and result is left unchanged.
						LogSynManager.writeLog(EntityName, DKDBConstantes.DKLOGSYNC_TYPE_DATOS, null, null);
					}
				}

				i++;
			}
		}
		catch(Exception excep) {
			// The error is logged and rethrown unchanged, so the caller sees the original
			// exception.
			Log.e("DKCORE", "ERROR : DatosEntityDataManager.actualizarDatosPorTablaEntidad(String, String, String, I_DkSync) : " + excep.getMessage(), excep);
			throw excep;
		}
		
		return result;
	} // actualizarDatosPorTablaEntidad
	
	
	/**
	 * Returns the Vector found under the key "vector" in DKLeerXML's result for this table, or
	 * null when that key is absent; the caller treats null as no page.
	 */
	private Vector parserXmlDatos(String xml, String nombretabla) throws IOException {
		// Parsear el xml
		Vector error = new Vector();
		DKLeerXML leerXmL = new DKLeerXML();
		Hashtable p = leerXmL.getXML(xml, nombretabla, error);
        Vector datos = (Vector)p.get("vector");
	    
        if (datos != null) {
        	Log.d("DKCORE", "Cantidad de registros a agregar para la tabla " + nombretabla + ": " + datos.size());
        }
        else {
        	Log.d("DKCORE", "Cantidad de registros a agregar para la tabla " + nombretabla + ": " + "0");
        }
        
        return datos;
	}
	
	/**
	 * With previous rows, the incoming RECORDGUIDs are looked up in one query to split the page
	 * into inserts, updates and deletes. Without them, the whole page is inserted but for the rows
	 * marked deleted (XBAJA).
	 */
	private String actualizarRegistrosToDB(String nombreTabla,
			Vector<Hashtable<String, String>> nuevosRows, boolean hayRegistrosGuardados) 
			throws DKDBException {
		StringBuffer result = new StringBuffer();

		if (hayRegistrosGuardados) {
			Vector<String> listaValores = new Vector<String>();
			
			for(int i = 0; i < nuevosRows.size(); i++) {
				Hashtable<String, String> row = nuevosRows.elementAt(i);
				
				listaValores.addElement(row.get(DKDBConstantes.RECORDGUID));
			}
			
			Collection<String> recordsGUIDsExistentes = 
					getDKCrudRealManager().findAllByCampo(nombreTabla, DKDBConstantes.RECORDGUID, listaValores.toArray(new String[listaValores.size()]));
			
			modificar(nombreTabla, nuevosRows, recordsGUIDsExistentes);
		}
		else {
			modificar(nombreTabla, nuevosRows, new Vector<String>());
		}
			
		return result.toString(); 
	}
	
	/**
	 * Passes empty field and value arrays to isRowExiste; a DKDBException is logged and read as no
	 * rows, which sends the data down the insert-only path.
	 */
	private boolean contieneDatosInicio(String nombreTabla) {
		boolean result = false;
		
		try {
			result = getCommonsDB().isRowExiste(nombreTabla, new String[] { }, new String[] { });
		} catch (DKDBException e) {
			Log.d("DKCORE", "ERROR (ignorado) : DatosEntityDataManager.contieneDatosInicio(String) : " + e.getMessage());
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Inserts the whole batch in one call. A DKDBException is logged and swallowed, and the
	 * success log line is written in either case.
	 */
	private void addNuevos(String nombreTabla, Vector regAdd) {
		try {
			getDKCrudRealManager().insertRowTabla(nombreTabla, regAdd, false);
		} catch (DKDBException e) {
			Log.e("DKCORE", "ERROR (ignorado) : DatosEntityDataManager.addNuevos(String, Vector) : " + e.getMessage());
			e.printStackTrace();
		}
		
        Log.d("DKCORE", "agregarNuevosRegistros  datos guardados ok en la DB ->" + regAdd.size());
	}
	
	/**
	 * Metodo que se utiliza para guardar los datos que devuelve el servidor al sincronizar
	 * @param nombreTabla
	 *            String - Nombre de la tabla a la cual se le guardaran los registros
	 **/
	private void modificar(String nombreTabla, Vector regServer, Collection<String> recordGUIDsExistentes) {
		Vector paraModif = new Vector();
		Vector paraAdd = new Vector();
        Vector paraDelete = new Vector();
		
		Hashtable reg;
		Enumeration elementos = regServer.elements();
		while (elementos.hasMoreElements()) {
			reg = (Hashtable) elementos.nextElement();
			
			String recordGuid = (String)reg.get(DKDBConstantes.TABLA_CAMPO_RECORDGUID);			
			String xbaja = (String)reg.get(DKDBConstantes.TABLA_CAMPO_XBAJA);
			boolean registroExiste = recordGUIDsExistentes.contains(recordGuid);

			
			if (registroExiste) {
				if (xbaja != null && xbaja.equalsIgnoreCase(DKDBConstantes.TABLA_CAMPO_XBAJA_SI)) {
					paraDelete.addElement(reg);
					continue;
				}
				else {
					paraModif.addElement(reg);
					continue;
				}
			}
			else if (xbaja == null || !xbaja.equalsIgnoreCase(DKDBConstantes.TABLA_CAMPO_XBAJA_SI)) {
				paraAdd.addElement(reg);
			}
		} 

		if (paraAdd.size() > 0) 
			addNuevos(nombreTabla, paraAdd);
		
		if (paraModif.size() > 0) 
			modificarReg(nombreTabla, paraModif);
		
		if (paraDelete.size() > 0) 
			deleteRegistros(nombreTabla, paraDelete);
	}
	
	/**
	 * Updates rows one at a time and skips any row without a RECORDGUID. A failure on one row is
	 * logged and the loop goes on with the next.
	 */
	private void modificarReg(String nombreTabla, Vector regModif) {
		Hashtable map;
		
		for(int i=0; i < regModif.size(); i++) {
			map = (Hashtable) regModif.elementAt(i);
			if (map.get(DKDBConstantes.TABLA_CAMPO_RECORDGUID) != null) {
				try {
					getDKCrudRealManager().updateRowTabla(nombreTabla, map, true, false);
				} catch (DKDBException e) {
					Log.e("DKCORE", "ERROR (ignorado) : DatosEntityDataManager.modificarReg(String, Vector) : " + e.getMessage());
					e.printStackTrace();
				}
			}
		}
		
		// The count logged is the size of the whole batch, skipped or failed rows included.
		Log.d("DKCORE", "modificarRegistros  datos guardados ok en la DB ->" + regModif.size());
		
	}

	/**
	 * Deletes the whole batch in one call; on failure only the error is logged, not the count.
	 */
	private void deleteRegistros(String nombreTabla, Vector regDelete) {
        try {
        	getDKCrudRealManager().deleteRowTabla(nombreTabla, regDelete, false);
        	
        	Log.d("DKCORE", "deleteRegistros  datos eliminados ok en la DB ->" + regDelete.size());
        } catch (DKDBException e) {
			Log.e("DKCORE", "ERROR (ignorado) : DatosEntityDataManager.deleteRegistros(String, Vector) : " + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * An error while checking is logged and read as "table absent", so the image rows of that page
	 * are not queued.
	 */
	private boolean verificaExisteTabla(String nombreTabla) {
		boolean result = false;
		
		try {
			result = getCommonsDB().isTablaExiste(nombreTabla);
		} catch (DKDBException e) {
			Log.d("DKCORE", "ERROR (ignorado) : DatosEntityDataManager.contieneDatosInicio(String) : " + e.getMessage());
			e.printStackTrace();
		}
		
		return result;		
	}
	
	/**
	 * Lazy creation: one CommonsDB per manager instance.
	 */
	private CommonsDB getCommonsDB() {
		if (commonsDB == null) {
			commonsDB = new CommonsDB();
		}
		return commonsDB;
	}
	
	private DKCrudRealManager getDKCrudRealManager() {
		if (crudRealManager == null) {
			crudRealManager = new DKCrudRealManager();
		}
		return crudRealManager;
	}

	
	
} // DatosEntityDataManager
