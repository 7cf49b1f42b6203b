/*
 * Reads entity metadata through DKCrudRealManager: the XENTI table of entities, the ESTRUCTURA
 * rows that describe each entity's fields, perspectives, and the sync log.
 * convertirEstructuraEnMap regroups field rows into a Hashtable keyed by upper-cased field name,
 * and getEstructuraByEntity, prepare, findFieldStructureByIdTabla and getValorInicialCampo build
 * on that map. Initial values come from passing each field's ESTRUCTURA_INITIALVALUE formula to
 * DkFormulaProcess. The lookups that query directly catch DKDBException and return null, except
 * getResultadoDeSincronizacion, which lets it propagate. Every query uses a fresh
 * DKCrudRealManager, so the DEBUG flag is the only shared state.
 */
package ar.com.branonix.core.db.storage.flow;

import android.util.Log;

import ar.com.branonix.core.db.storage.DKDBException;
import ar.com.branonix.core.db.storage.DkRelationManager;
import ar.com.branonix.core.db.storage.IStructureManager;
import ar.com.branonix.core.db.storage.validator.DkFormulaProcess;
import ar.com.branonix.core.db.sync.DKDBConstantes;

import com.crashlytics.android.Crashlytics;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * 
 * Esta clase se encarga de traer las entidades, la estructura
 * y las perspectivas de una entidad.
 * 
 */
public class DKStructureRealManager implements IStructureManager {
	
	/**
	 * Gates only the debug log in getPerspectiva.
	 */
	private static boolean DEBUG = true; 
	
	/**
	 * Obtiene las entidades que sean tabla maestra (tabla maestra = si). 
	 */	
	public Vector getInfoEntidadesMaestro() {
		// Builds on getInfoEntidades, so each returned row also carries its row count; a row is
		// kept only when its XENTI_TABLAMAESTRA equals XENTI_TABLAMAESTRA_SI.
		Vector result = new Vector();
		Vector entidades = getInfoEntidades(); 
		for(int i=0; i < entidades.size(); i++) {
		    Hashtable entidad = (Hashtable)entidades.elementAt(i);
		    String valorTablaMaestro = (String)entidad.get(DKDBConstantes.XENTI_TABLAMAESTRA);
		    if (valorTablaMaestro.equals(DKDBConstantes.XENTI_TABLAMAESTRA_SI)) {
		    	result.addElement(entidad);
		    }
		}
		return result;
	}

	/**
	 * Obtiene las entidades de un tipo de sincronizacion
	 * Sobre la estructura que devuelve, esta puede ser null... si hay algun error
	 * 
	 */	
	public Vector getInfoEntidades(String tipoSincronizacion, boolean hijos) { 
		// Keeps rows whose XENTI_SERVERTOMOBILENEW equals tipoSincronizacion. With hijos false,
		// entities named in DkRelationManager's child-table list are also dropped; with hijos true
		// that list is never fetched. The result is null only when getInfoEntidades failed, and
		// empty when nothing matches.
		Vector result = null;
		Vector entidades = getInfoEntidades();
		Vector tablasHijas = null;
		if (!hijos) {		    
		    DkRelationManager drelationm = new DkRelationManager();
		    tablasHijas = drelationm.getListaTablasHijas();
		}
		if (entidades!=null) {
			result = new Vector();
			for(int i=0; i < entidades.size(); i++) {
			    Hashtable entidad = (Hashtable)entidades.elementAt(i);
			    String valorSincronizacion = (String)entidad.get(DKDBConstantes.XENTI_SERVERTOMOBILENEW);
			    if (valorSincronizacion.equals(tipoSincronizacion)) {
			    	if (!hijos) {
			    		String entidadNombre = (String)entidad.get(DKDBConstantes.XENTI_NOMBRE);
			    		if (!tablasHijas.contains(entidadNombre)) {
			    			result.addElement(entidad);
			    		}
			    	} else {
			    		result.addElement(entidad);
			    	}
			    }
			}
		}
		return result;
	}

	/**
	 * Loads every XENTI row and adds XENTI_COUNTROWS, the table's current row count as a string; a
	 * table with 42 rows gets "42". Rows are changed in place, and setElementAt with the running
	 * index j writes each object back at its own position. Any DKDBException, even from a single
	 * count, discards the whole list and returns null.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Vector<Hashtable<String,String>> getInfoEntidades() {
		DKCrudRealManager dkcm = new DKCrudRealManager();
		Vector<Hashtable<String,String>> vector;
		try {
			vector = dkcm.findAllByTableFilter(DKDBConstantes.XENTI, null, DKDBConstantes.OPERADOR_AND, false);
			int j=0;
			for(Enumeration<Hashtable<String,String>> i = vector.elements(); i.hasMoreElements();) {
				
				Hashtable t = (Hashtable)i.nextElement();
				
				//Obtengo el nombre de la tabla.
				String tablaName = (String)t.get(DKDBConstantes.XENTI_NOMBRE); 
				
				//Obtengo la cantidad de registros para esa tabla
				int cantidad = dkcm.getCountRowsByTabla(tablaName);
				
				t.put(DKDBConstantes.XENTI_COUNTROWS, ""+cantidad);
				
				vector.setElementAt(t, j);
				j++;				
			}
			
		} catch (DKDBException ex) {			
			Log.d("DKCORE",ex.getMessage(),ex);
            Crashlytics.logException(ex);
			vector = null;
		}
		return vector;
	}
	
	/**
	 * Busco la entidad por nombre (sin distinguir mayusculas) entre las entidades.
	 * Devuelve null si no la encuentra o si hay algun error.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Hashtable<String,String> getEntidad(String nameEntity) {
		// Unlike getInfoEntidades, these rows carry no row count, and the first name that matches
		// ignoring case wins.
		DKCrudRealManager dkcm = new DKCrudRealManager();
		try {
			Vector<Hashtable<String,String>> tablas = dkcm.findAllByTableFilter(DKDBConstantes.XENTI, null, DKDBConstantes.OPERADOR_AND, false);
			for(Enumeration<Hashtable<String,String>> i = tablas.elements(); i.hasMoreElements();) {
				Hashtable t = (Hashtable)i.nextElement();
				String tablaName = (String)t.get(DKDBConstantes.XENTI_NOMBRE);
				if(tablaName.equalsIgnoreCase(nameEntity)) 
					return t;
			}
		} catch (DKDBException ex) {
			ex.printStackTrace();
		}
		return null;
	}	
	
	/**
	 * Returns one entity's ESTRUCTURA rows keyed by upper-cased field name. The result is an empty
	 * table when the entity has no fields and null on a database error. The entity name is used
	 * exactly as given, not upper-cased.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Hashtable getEstructuraByEntity(String entidad) {
		Hashtable hashtable=null;
		try {
			 //Estructura de la entidad
			 Hashtable<String,String> filtro = new Hashtable<String, String>();
			 filtro.put(DKDBConstantes.ESTRUCTURA_XENTIDAD, entidad);
			 
			 Vector<Hashtable<String,String>> estructura = new DKCrudRealManager().findAllByTableFilter(DKDBConstantes.ESTRUCTURA, filtro, DKDBConstantes.OPERADOR_AND, false);
			 hashtable = convertirEstructuraEnMap(estructura);
			 
		} catch (DKDBException ex) {
			ex.printStackTrace();
		}
		return (hashtable);
	}	
	/**
	 * Keys are upper-cased, so two rows whose names differ only in case, such as "codigo" and
	 * "CODIGO", collapse into one entry holding the later row.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Hashtable convertirEstructuraEnMap(Vector estructura) {
		
		 
		//Convierto la estructura en un Hashtable donde la clave es NOMINT
		Hashtable nuevaEstructura = new Hashtable(); 
		Enumeration i = estructura.elements();
		 while ( i.hasMoreElements() ) { 
			 Hashtable datoCampo = (Hashtable)i.nextElement();
			 
			 String key = (String)datoCampo.get(DKDBConstantes.ESTRUCTURA_NOMINT);
			 key = key.toUpperCase();
			 nuevaEstructura.put(key , datoCampo);
		 }
		 return nuevaEstructura;	
	}
	
	/**
	 * Returns all perspective rows of the entity, or null both when there are none and when the
	 * query fails, so callers cannot tell these cases apart.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Vector getPerspectivas (String entityName) {
		Hashtable<String,String> camposFiltro;
		Vector vector;
		camposFiltro = new Hashtable<String, String>();
		camposFiltro.put(DKDBConstantes.PERSPECTIVE_XENTIDAD, entityName);
		
		try {
			DKCrudRealManager dkcm = new DKCrudRealManager();
			vector = dkcm.findAllByTableFilter(DKDBConstantes.PERSPECTIVE, camposFiltro, DKDBConstantes.OPERADOR_AND, false);
			
			System.out.println("Perspectiva obtenida: "+vector);
			
			if ( vector != null && vector.size() > 0 ) {			
				return vector;
			}
		} catch (DKDBException ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * A null tipo drops the type filter, so the first perspective of any type is returned. The
	 * result is null when nothing matches or the query fails.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Hashtable getPerspectiva(String entityName, String tipo) {
		Hashtable result=null;
		Hashtable<String,String> camposFiltro;
		Vector v;
		camposFiltro = new Hashtable<String, String>();
		camposFiltro.put(DKDBConstantes.PERSPECTIVE_XENTIDAD, entityName);
		if ( tipo != null ) {
			camposFiltro.put(DKDBConstantes.PERSPECTIVE_TYPE, tipo);
		}
		
		try {
			DKCrudRealManager dkcm = new DKCrudRealManager();
			v = dkcm.findAllByTableFilter(DKDBConstantes.PERSPECTIVE, camposFiltro, DKDBConstantes.OPERADOR_AND, false);
			
			if ( DEBUG ) Log.d("DKCORE","Perspectiva obtenida: "+v);
			
			if ( v != null && v.size() > 0 ) {			
				result = (Hashtable)v.firstElement();
			}
		} catch (DKDBException ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds a new record template: each key is an upper-cased field name of the entity, and each
	 * value is that field's initial-value formula as evaluated by DkFormulaProcess. Returns null
	 * when the structure could not be read.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Hashtable prepare(String entidad) {
		Hashtable t = getEstructuraByEntity(entidad);
		Hashtable hashtable=null;
		if (t!=null) {
			 hashtable = new Hashtable();
			 Enumeration i = t.keys();
			 while ( i.hasMoreElements() ) {
				 String key = (String)i.nextElement(); //La key es el nombre del campo.
				 Hashtable fieldStru = (Hashtable)t.get(key);
				 String formula = (String)fieldStru.get(DKDBConstantes.ESTRUCTURA_INITIALVALUE);
				 hashtable.put(key, procesarFormula(formula,fieldStru, entidad));
			 }
		}
		return (hashtable);
	}
	
	/**
	 * Reorders the arguments into DkFormulaProcess's order: formula, entity, field row.
	 */
	private String procesarFormula(String formula, Hashtable fieldEstructura, String entidad) {
		return DkFormulaProcess.procesarFormula(formula,entidad,fieldEstructura);
	}
	
	/*
	 *  Funcion que busca dentro de la estructura del campo de la tabla 
	 *  (por NOMINT) el valor del atributo de estructura especificado
	 *  
	 * */
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public String findFieldStructureByCampoTabla(String tabla, String campoTabla, String campoStructure) {
		// Both filter values are upper-cased, and so is the attribute name before it is read from
		// the row. For example, ("cliente", "nombre", "label") filters on CLIENTE and NOMBRE and
		// returns that row's LABEL value. Returns null when no row matches, the attribute is
		// absent, or the query fails.
		String valor = null;
		try {
			 Hashtable<String,String> filtro = new Hashtable<String, String>();
			 filtro.put(DKDBConstantes.ESTRUCTURA_XENTIDAD, tabla.toUpperCase());
			 filtro.put(DKDBConstantes.ESTRUCTURA_NOMINT, campoTabla.toUpperCase());
			 Vector<Hashtable<String,String>> estructura = new DKCrudRealManager().findAllByTableFilter(DKDBConstantes.ESTRUCTURA, filtro, DKDBConstantes.OPERADOR_AND, false);
			 Hashtable t = convertirEstructuraEnMap(estructura);
			//Pregunto si existe cargado en campo de estructura
			if (t.get(campoTabla.toUpperCase()) != null  ) {
				valor = (String)(((Hashtable)t.get(campoTabla.toUpperCase())).get(campoStructure.toUpperCase()));
			} 	
		} catch (DKDBException ex) {
			ex.printStackTrace();
		}
		return valor;
	}

	/**
	 * Returns the raw ESTRUCTURA rows for one field name across all entities, not regrouped by
	 * name; null on a database error.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Vector findFieldStructureByCampo(String campoTabla) {
		Vector<Hashtable<String,String>> result = null;
		try {
			 
			 Hashtable<String,String> filtro = new Hashtable<String, String>();
			 filtro.put(DKDBConstantes.ESTRUCTURA_NOMINT, campoTabla.toUpperCase());
			 
			 Vector<Hashtable<String,String>> estructura = new DKCrudRealManager().findAllByTableFilter(DKDBConstantes.ESTRUCTURA, filtro, DKDBConstantes.OPERADOR_AND, false);
			 
			 result = estructura;
			 
		} catch (DKDBException ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Queries the entity's fields flagged with ESTRUCTURA_ISSTATUSFLOW_TRUE. When two distinct
	 * fields are flagged the map has size 2 and the result is null, the same as when none is
	 * flagged.
	 */
	public String getCampoFlow(String entidad) {
		String valor = null;
		if ( entidad == null ) return null;
		try {
			 Hashtable<String,String> filtro = new Hashtable<String, String>();
			 filtro.put(DKDBConstantes.ESTRUCTURA_XENTIDAD, entidad.toUpperCase());
			 filtro.put(DKDBConstantes.ESTRUCTURA_ISSTATUSFLOW, DKDBConstantes.ESTRUCTURA_ISSTATUSFLOW_TRUE);
			 
			 Vector<Hashtable<String,String>> estructura = new DKCrudRealManager().findAllByTableFilter(DKDBConstantes.ESTRUCTURA, filtro, DKDBConstantes.OPERADOR_AND, false);
			 Hashtable t = convertirEstructuraEnMap(estructura);
			 //Solo se devuelve el campo si hay exactamente uno marcado como ISSTATUSFLOW
			  if (t.size() == 1) {
				  valor = (String)t.keySet().toArray()[0]; 
			  }

		} catch (DKDBException ex) {
			ex.printStackTrace();
		}
		return valor;	
	}
	
	/**
	 * Returns the first field whose ESTRUCTURA_CLAVE equals "true" ignoring case, or null when
	 * none does. Hashtable key order is unspecified, so if several fields are flagged, which one
	 * is returned is not fixed.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public String findFieldStructureByIdTabla(String tabla) {
		String valor = null;
		Hashtable t = getEstructuraByEntity(tabla.toUpperCase());
		Enumeration i = t.keys();
		while ( i.hasMoreElements() ) {
			String key = (String)i.nextElement();
			String valorClave = (String)((Hashtable)t.get(key)).get(DKDBConstantes.ESTRUCTURA_CLAVE);
			if (valorClave.equalsIgnoreCase("true")) {
				valor = key;
				break;
			}
		}
		return valor;
	}
	
	/**
	 *  Funcion que devuelve el valor inicial de formula de un campo especifico
	 */		 
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public String getValorInicialCampo(String entidad, String campo) {
		// The field name is matched ignoring case against the upper-cased keys, so "nombre" finds
		// "NOMBRE". Returns null when the field does not exist; otherwise it applies the same
		// evaluation that prepare applies, for one field.
		Hashtable estructuraCampo = null;
		Hashtable estructura = getEstructuraByEntity(entidad);
		//Obtengo el campo de la estructura
		 Set<String> claves = estructura.keySet();
		 for ( String clave : claves ) {
			 if (campo.equalsIgnoreCase(clave)) {
				 estructuraCampo  = (Hashtable)estructura.get(clave);
				 break;
			 }
		 }
		 if (estructuraCampo == null) return null;
		 //Obtengo la formula y la proceso
		 String formula = (String)estructuraCampo.get(DKDBConstantes.ESTRUCTURA_INITIALVALUE);
		 return procesarFormula(formula,estructuraCampo, entidad);
	}
	
	/**
	 * Devuelve los registros del log de sincronizaciones.
	 * @return Vector
	 */
	@SuppressWarnings({ "rawtypes" })
	@Override
	public Vector getResultadoDeSincronizacion() throws DKDBException {
			// Returns every DKLOGSYNC row with no filter. A DKDBException reaches the caller
			// instead of being caught as in the other lookups.
			return new DKCrudRealManager().findAllByTable(DKDBConstantes.DKLOGSYNC, null, DKDBConstantes.OPERADOR_AND, false);
	}
	
}
