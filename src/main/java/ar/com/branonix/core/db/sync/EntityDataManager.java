package ar.com.branonix.core.db.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.RemoteException;
import android.util.Log;

import ar.com.branonix.core.db.CommonsDB;
import ar.com.branonix.core.db.DBManager;
import ar.com.branonix.core.db.storage.DKDBException;
import ar.com.branonix.core.db.storage.DKImageDataManager;
import ar.com.branonix.core.db.storage.DkRelationManager;
import ar.com.branonix.core.db.storage.Uvalue;
import ar.com.branonix.core.db.storage.flow.DKStructureRealManager;
import ar.com.branonix.core.db.sync.data.EntidadDS;
import ar.com.branonix.core.http.HttpSender;
import ar.com.branonix.core.xml.DKLeerXML;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Downloads one entity's structure, rewrites its catalog rows in XENTI, ENTIDADSTATUS, ESTRUCTURA
 * and PERSPECTIVE inside one transaction, and creates or extends the entity's own data table.
 */
public class EntityDataManager {

	private static boolean DEBUG = false; // para mostrar tablas.
	
	private DKImageDataManager imageDataManager = null;
	private DkRelationManager relacionesManager = null;
	
	private DKStructureRealManager structureRealManager = null;
	private CommonsDB commonsDB = null;

	private static String ENTITY_ENTIDAD= "Entidad";
	private static String ENTITY_ENTIDAD_NOMBRE = "NOMBRE"; // hay un atributo que se llama nombre.. de la entidad
	private static String ENTITY_ESTRUCTURA = "Estructura";
	private static String ENTITY_STATUS = "Status";
	private static String ENTITY_PERSPECTIVE = "Perspective";
	
	private static String ENTITY_ENTIDADESHIJAS = "EntidadesHijas";
	private static String ENTITY_ENTIDADPADRE = "EntidadPadre";
	
	private static String ENTITY_ESTRUCTURA_NOMINT= "NOMINT";
	
	
	/**
	 *  Actualiza las relaciones entre tablas y entidades
	 *  
	 */
	public void actualizarRelaciones() {
		// A failure for one entity is logged, and the loop goes on with the rest.
		Vector<Hashtable<String, String>> listaTablas = getDKStructureRealManager().getInfoEntidades();
		
		for(int i=0; i<listaTablas.size(); i++){
			Hashtable<String, String> tabla = listaTablas.elementAt(i);
			String EntityName = tabla.get(DKDBConstantes.XENTI_NOMBRE);
			Log.d("DKCORE", "Se actualizaran los datos de relaciones entre tabla para : " + EntityName);
			try{
				getDkRelationManager().updateRelaciones(EntityName);
			}catch(DKDBException e){
				Log.d("DKCORE", "ERROR : Exception de tipo DKDBException : " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
	

	//Si crea en tablas imagenes si hay campo firma y de tipo imagenes
	private String agregarTablasPorEstructuras(EntidadDS entidad, SQLiteDatabase db) throws DKDBException{
		
		String nombreEntidad = (String) entidad.getAtributos().get(ENTITY_ENTIDAD_NOMBRE);
		Log.d("DKCORE", "INFO : agregarTablasPorEstructuras : Entidad a procesar - " + nombreEntidad);
		
		// DDL :
		String mensaje=null;
		
		//verifica si la tabla ya existe.. 
		// Si no existe la tabla y agregar las columnas necesarias
		if(!getCommonsDB().isTablaExiste(nombreEntidad))
		{
			String sqlDDL = entidadDSToSqlDDL(entidad);
			
			try{
				
				//Creo las tablas Nuevas de que debo crear al meneE una estructura
				db.execSQL(sqlDDL);
				
			}catch(SQLiteException e){
				Log.d("DKCORE", "ERROR : Exception de tipo DatabaseException al intentar crear la tabla : " + e.getMessage());
				// The failure is reported through the return value, and the image-table step below
				// still runs even if the CREATE failed.
				mensaje="Exception de tipo DatabaseException al intentar crear la tabla "+nombreEntidad;
				e.printStackTrace();
			}
			finally
			{
				
			}
			
			//Creo las tablas de tipo Imagen.
			getDkImageDataManager().agregarTablasImagenes(entidad);
		}
		else
		{
			//estan las tablas incluidas pero faltan columnas
			mensaje = existeColumn(db, entidad, nombreEntidad);
			
		}
		return mensaje;
	}
	
	
	
	//buscar las columnas que hacen falta. 
	private String existeColumn(SQLiteDatabase db, EntidadDS entidad, String nameTable){
		
		boolean contieneImg=false;
		String mensaje = null;
		String columnasAdd=null;
		
		//Obtiene todos las columnas de la tabla en una lista
		Cursor ti = db.rawQuery("PRAGMA table_info("+quoteIdentifier(nameTable)+")", null);
	    List<String> listcolum = new ArrayList<String>();
	    
	    if (ti.moveToFirst()) {
	      do {
	        listcolum.add(ti.getString(1));
	      } while (ti.moveToNext());
	    }
	    closeCursor(ti);
	    
	    //comparar
		for(int i=0; i<entidad.getEstructuras().size();i++){
			
			Hashtable estruct = (Hashtable) entidad.getEstructuras().elementAt(i);
			
			//SI NO ESTA AGREGA LA COLUMNA
			
			String nombreColumna = (String) estruct.get(ENTITY_ESTRUCTURA_NOMINT);
			
			// Only columns missing from the existing table are added, always as TEXT, whereas a
			// new table maps the numeric type to NUMERIC.
			if(!listcolum.contains(nombreColumna))
			{
				boolean isPrimaryKey = ((((String) estruct.get(DKDBConstantes.ESTRUCTURA_CLAVE)).equals("true")) ? true : false);
				String tablaFK=(String) estruct.get(DKDBConstantes.ESTRUCTURA_TABREL);
				String respuesta = agregarColum(db, nombreColumna, "TEXT", nameTable, isPrimaryKey, tablaFK);
				if(respuesta!= null)
				{
					// Several column failures are joined with "; " into a single message; null
					// means every missing column was added.
					if(mensaje==null)
					{
						mensaje=respuesta;
					}else mensaje=mensaje+"; "+respuesta;
						
				}else columnasAdd = columnasAdd+", "+nombreColumna;
					
				//se deberia tirar el update (mensaje) de syncLog
				boolean tipoDatoFirmaDigital = ((((String) estruct.get(DKDBConstantes.ESTRUCTURA_TIPODATO)).equals(DKDBConstantes.ESTRUCTURA_TIPODATO_FIRMADIG)) ? true : false);
				boolean tipoDatoImagen = ((((String) estruct.get(DKDBConstantes.ESTRUCTURA_TIPODATO)).equals(DKDBConstantes.ESTRUCTURA_TIPODATO_FOTO)) ? true : false);
				// Image tables are requested only when a newly added column is a signature or
				// photo; signature or photo columns that already exist do not trigger this step.
				if(tipoDatoFirmaDigital|| tipoDatoImagen){
					Log.d("DKCORE", "Se encontro un campo de tipo firma o imagen.");
					contieneImg = true;
				}
			}
		}
		if(contieneImg){
			try{
				getDkImageDataManager().agregarTablasImagenesSyncSimple(entidad);
			}catch(DKDBException e){
				// A failure here replaces any column messages gathered above instead of being
				// appended to them.
				mensaje = "ERROR en la creacion de la tabla Imagen. ";
				Log.e("DKCORE", mensaje);
			}
		}
		return mensaje;
	}

	/** 
	 * AgregarColum; agrega solo una columna
	 * @param db : Base de datos
	 * @param colnew : nombre de la Nueva Columna
	 * @param tipo : Tipo de dato (text, numeric etc)
	 * @param nombreTabla : Destino donde se agregara la columna 
	 */
	public String agregarColum(SQLiteDatabase db, String COLNew, String tipo, String nombreTabla, boolean isPrimaryKey, String tablaFK){
			
		String mensaje;
			try{
				mensaje=null;
				// SQLite's ALTER TABLE cannot add a PRIMARY KEY column, so a key field is added as a
				// plain column and the table keeps the key it was created with.
				String sql = "ALTER TABLE "+quoteIdentifier(nombreTabla)+"  ADD COLUMN "+quoteIdentifier(COLNew)+"  "+tipo;
				if(tablaFK!=null && !tablaFK.equals("")){
					sql = sql +" REFERENCES "+quoteIdentifier(tablaFK)+"(id); ";
				}else{
					sql = sql +"; "; 
				}
				db.execSQL(sql);
				}
			catch(Exception e)
				{
					// Any failure is turned into a message instead of an exception, so the caller
					// keeps going with the remaining columns; null means the ALTER succeeded.
					mensaje= "Error al intentar agregar una columna a la tabla "+nombreTabla;
				}
			return mensaje;	
	}
	
	
	
	@SuppressWarnings("rawtypes")
	private void actualizarTablaXenti(Hashtable atributos, boolean esTablaMaestra, SQLiteDatabase db) throws DKDBException {		
		String nombreEntidad = (String) atributos.get(DKDBConstantes.XENTI_NOMBRE);
		// This modifies the caller's attribute map, which insertRowXentidad
		// then reads.
		atributos.put(DKDBConstantes.XENTI_TABLAMAESTRA, esTablaMaestra ? DKDBConstantes.XENTI_TABLAMAESTRA_SI : DKDBConstantes.XENTI_TABLAMAESTRA_NO);
		// Deletes the row before inserting, so a repeated sync replaces the entity's XENTI row
		// instead of adding a second one.
		getCommonsDB().deleteRow(DKDBConstantes.XENTI, DKDBConstantes.XENTI_NOMBRE, nombreEntidad, db);
		insertRowXentidad(atributos, db);
	}

	
	
	@SuppressWarnings({ "rawtypes"})
	private void insertRowXentidad(Hashtable atributos, SQLiteDatabase db) throws DKDBException {
		
		try{
		
			try{
				ContentValues cv = new ContentValues();	
				
				cv.put(DKDBConstantes.XENTI_NOMBRE, (String) atributos.get(DKDBConstantes.XENTI_NOMBRE));
				cv.put(DKDBConstantes.XENTI_DESCRIP, (String) atributos.get(DKDBConstantes.XENTI_DESCRIP));
				cv.put(DKDBConstantes.XENTI_LASTUPDATEDDATE, (String) atributos.get(DKDBConstantes.XENTI_LASTUPDATEDDATE));
				cv.put(DKDBConstantes.XENTI_LOADORDER, (String) atributos.get(DKDBConstantes.XENTI_LOADORDER));
				cv.put(DKDBConstantes.XENTI_SYNCMODE, (String) atributos.get(DKDBConstantes.XENTI_SYNCMODE));
				cv.put(DKDBConstantes.XENTI_TABLAMAESTRA, (String)  atributos.get(DKDBConstantes.XENTI_TABLAMAESTRA));
				cv.put(DKDBConstantes.XENTI_SERVERTOMOBILE, (String)  atributos.get(DKDBConstantes.XENTI_SERVERTOMOBILE));
				cv.put(DKDBConstantes.XENTI_SERVERTOMOBILENEW, (String)  atributos.get(DKDBConstantes.XENTI_SERVERTOMOBILENEW));
				
				cv.put(DKDBConstantes.XENTI_WIZARDONLINE, (String)  atributos.get(DKDBConstantes.XENTI_WIZARDONLINE));
				cv.put(DKDBConstantes.XENTI_ALERTONLINE, (String)  atributos.get(DKDBConstantes.XENTI_ALERTONLINE));
	
			    db.insert(DKDBConstantes.XENTI, null, cv);
			    Log.d("DKCORE", "Se va a tirar el siguiente INSERT : entidad " + atributos.get(DKDBConstantes.XENTI_NOMBRE));
				
			}catch(SQLiteException e){
				Log.e("DKCORE", "ERROR : Durante el INSERT en la tabla XENTI : " + e.getMessage());
				e.printStackTrace();
				// Wrapping in DKDBException lets actualizarEntidadPorEstructura catch it before
				// setTransactionSuccessful, which rolls the whole entity back.
				throw new DKDBException("ERROR : Durante el INSERT en la tabla XENTI.", e);
			}catch(SQLException e){
				Log.e("DKCORE", "ERROR : Durante el INSERT en la tabla XENTI : " + e.getMessage());
				e.printStackTrace();
				throw new DKDBException("ERROR : Durante el INSERT en la tabla XENTI.", e);
			}
		
		}finally{
			
		}
	}
	
	
	
	/**
	 * Busca  la estructura de la entidad y, si es necesario crea la tabla, 
	 * @param userToken : Token del usuario
	 * @param tabla : columna
	 * @return true: si hubo error en creacion, actualizacion o borrado de la tabla.
	 * @throws RemoteException
	 */
	public boolean  actualizarEntidadPorEstructura(String userToken, Hashtable<String, String> tabla) throws RemoteException {
		
		String EntityName = tabla.get(EstructuraDataManager.ENTITY_NAME);
		String serverToMobile = tabla.get(EstructuraDataManager.SERVERTOMOBILE);
		String wizardOnLine = tabla.get(DKDBConstantes.XENTI_WIZARDONLINE);
		String alertOnLine = tabla.get(DKDBConstantes.XENTI_ALERTONLINE);
		String serverToMobileNew = tabla.get(EstructuraDataManager.SERVERTOMOBILENEW);
		String syncmode = tabla.get(DKDBConstantes.XENTI_SYNCMODE);
		String loadOrder = tabla.get(DKDBConstantes.XENTI_LOADORDER);
			
		Log.d("DKCORE", "Entidad solicitada: " + EntityName);
		
		
		SQLiteDatabase db = null;
		EntidadDS entidad;
		String mensajeLog = null;
		
		boolean error = false;
		try{
			// The download and parse happen before getDatabase, so a network or XML failure never
			// opens the database and db stays null in the finally block.
			String xmlEstructura = HttpSender.getInstance().directGetEntityStructure(userToken, EntityName);
			
			//Una parser para tomar el XML y obtener los datos. Entidad, Estructura y Perspectiva
			entidad = parserXmlEstructura(xmlEstructura);
			
			//Agrego a Hashtable Faltante
			
			
			if(alertOnLine == null) {
				// Hashtable rejects null values, so missing flags are stored as empty strings. The
				// other values put below are stored as they come from tabla.
				alertOnLine = "";
			}
			entidad.getAtributos().put(DKDBConstantes.XENTI_ALERTONLINE, alertOnLine);
			
			
			if(wizardOnLine == null) {
				wizardOnLine = "";
			}
			entidad.getAtributos().put(DKDBConstantes.XENTI_WIZARDONLINE, wizardOnLine);
			
			entidad.getAtributos().put(DKDBConstantes.XENTI_SYNCMODE, syncmode);
			entidad.getAtributos().put(DKDBConstantes.XENTI_SERVERTOMOBILE, serverToMobile);
			entidad.getAtributos().put(DKDBConstantes.XENTI_SERVERTOMOBILENEW, serverToMobileNew);
			entidad.getAtributos().put(DKDBConstantes.XENTI_LOADORDER, loadOrder);
			
			db = getDatabase();
			
			db.beginTransaction();
			
			//Crear una entidad en XENTI
			actualizarTablaXenti(entidad.getAtributos(), isTablaMaestra(entidad), db);
			
			// mensajeLog grows step by step, so the text shows the last step that completed; any
			// exception replaces it with the error text.
			mensajeLog = " OK: actualización XENTI ";
			
			agregarRowsTablasPorFlowStatus(entidad, db);
			mensajeLog += " OK: actualización Flow Status ";
			
			// This step writes the relation value for matching fields into ESTRUCTURA_TABREL of
			// the same Hashtables that the DDL step below reads, so it has to run before
			// agregarTablasPorEstructuras or the foreign keys would use the server's unmodified
			// value.
			agregarRowsTablasPorEstructuras(entidad, db);
			mensajeLog += " OK: actualización Estructuras ";
			
			agregarRowsTablasPorPerspectivas(entidad, db);
			mensajeLog += " OK: actualización Perspectivas ";
			
			String mensaje = agregarTablasPorEstructuras(entidad, db);
			if(mensaje!= null){
				mensajeLog += " - " + mensaje;
				error = true;
			}
			
			// Only reached when no exception was thrown; a message returned by
			// agregarTablasPorEstructuras still sets error, but the catalog rows written above are
			// committed anyway.
			db.setTransactionSuccessful();
			
			
		}catch (IOException e) {
			mensajeLog = ("ERROR - IOException : Exception durante la ejecucion de actualizarEntidadPorEstructura : " + e.getMessage());
			
			Log.e("DKCORE", mensajeLog);
			error = true;
			e.printStackTrace();
			
		} catch(DKDBException e){
			mensajeLog = ("ERROR - DKDBException : Exception durante la ejecucion de actualizarEntidadPorEstructura : " + e.getMessage());
			
			Log.e("DKCORE", mensajeLog);
			error = true;
			e.printStackTrace();
			
		} catch (Exception e) {
			mensajeLog = "ERROR - Exception : Exception durante la ejecucion de actualizarEntidadPorEstructura : " + e.getMessage();
			Log.e("DKCORE", mensajeLog);
			error = true;
			e.printStackTrace();
		}finally{
			
			//db queda en null si fallo antes de abrir la base
			if(db != null){
				// Commits if setTransactionSuccessful ran and rolls back otherwise, so a
				// DKDBException from any insert helper undoes every catalog change made for this
				// entity.
				db.endTransaction();
				
				closeDatabase(db);
			}
		
			// Exactly one sync-log entry is written per call, and it is written even after a
			// caught exception.
			if(error){
				LogSynManager.writeLog(EntityName, DKDBConstantes.DKLOGSYNC_TYPE_ESTRUCTURA, "Error actualizarEntidadPorEstructura ", mensajeLog);
			}else{
				LogSynManager.writeLog(EntityName + " - Actualizacion Correcta", DKDBConstantes.DKLOGSYNC_TYPE_ESTRUCTURA, null, null);
			}
		}
		
		if(DEBUG) mostrarTablas();
		
		// true means some step failed or reported a message; false means the whole update
		// succeeded.
		return error;
	}

	/**
	 * Prepara los Datos de Flow status para una entidad.
	 * Borra las filas que tienen el mismo Nombre
	 * Llama insertentidadstatus
	 * @param entidad : clase que contiene los datos de la entidad seleccionada
	 * @param db : BasedeDatos
	 * @throws DKDBException
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void agregarRowsTablasPorFlowStatus(EntidadDS entidad, SQLiteDatabase db) throws DKDBException{
		
		String nombreEntidad = (String) entidad.getAtributos().get(ENTITY_ENTIDAD_NOMBRE);
		// An entity without a Status section has a null flow status and skips this step.
		if(entidad.getFlowStatus()!=null){
			for (Enumeration i = entidad.getFlowStatus().elements(); i.hasMoreElements();) {				
				Hashtable campos = (Hashtable) i.nextElement();
				String nombre = (String) campos.get(DKDBConstantes.ENTIDADSTATUS_INTERNALKEY);
				// Rows are keyed by entity name plus internal key; deleting before inserting keeps
				// one row per status across repeated syncs.
				getCommonsDB().deleteRow(DKDBConstantes.ENTIDADSTATUS, new String[] { DKDBConstantes.ENTIDADSTATUS_NAME, DKDBConstantes.ENTIDADSTATUS_INTERNALKEY },  new String[] { nombreEntidad, nombre }, db);
				insertRowEntidadStatus(nombreEntidad, campos, db);
			}
		}
	}

	
	
	/**
	 * Prepara y arma el sql necesario para guardar los datos de la estructura obtenida desde el servidor
	 * llama a insertRowEstructura
	 * @param entidad : clase que contiene los datos obtenidos desde servicios para la entidad seleccionada
	 * @param db : Base de datos
	 * @throws DKDBException
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void agregarRowsTablasPorEstructuras(EntidadDS entidad, SQLiteDatabase db) throws DKDBException{
		
		String nombreEntidad = (String) entidad.getAtributos().get(ENTITY_ENTIDAD_NOMBRE);
		
		for (Enumeration i = entidad.getEstructuras().elements(); i.hasMoreElements();) {			
			Hashtable campos = (Hashtable) i.nextElement();
		
			String nombre = (String) campos.get(DKDBConstantes.ESTRUCTURA_NOMINT);
			// Deletes by entity and NOMINT before inserting, so each field keeps a single
			// ESTRUCTURA row.
			getCommonsDB().deleteRow(DKDBConstantes.ESTRUCTURA, new String[] { DKDBConstantes.ESTRUCTURA_XENTIDAD, DKDBConstantes.ESTRUCTURA_NOMINT }, new String[] { nombreEntidad, nombre }, db);
			
			//Update del tablaRelacionada
			String valorindicadorrelacion;
			
			// The parent relation is checked after the child one, so when a field matches both,
			// the parent's value is the one stored.
			if(entidad.getEntidadeshijas()!= null){
				valorindicadorrelacion = agregarRelacionEntreTablas_PAH(nombre, entidad.getEntidadeshijas());
				if(valorindicadorrelacion!=null){ //si es padre e hija no se realiza cambio de indicador de relacion.. 
					campos.put(DKDBConstantes.ESTRUCTURA_TABREL, valorindicadorrelacion);
				}
			}
			if(entidad.getEntidadespadres()!=null){
				valorindicadorrelacion = agregarRelacionEntreTablas_HAP(nombre,entidad.getEntidadespadres());
				if(valorindicadorrelacion!=null){//si es padre e hija no se realiza cambio de indicador de relacion.. 
					campos.put(DKDBConstantes.ESTRUCTURA_TABREL, valorindicadorrelacion); 
				}
			}
			
			insertRowEstructura(nombreEntidad, campos, db); //datos, Guarda datos estructura
		}
	}
	
	
	private String agregarRelacionEntreTablas_PAH(String campotabla, Vector vectcampos)
	{
		// Only the first entry of the vector is consulted, so the vector must not be empty. The
		// match ignores case, and an entry without the field name leaves TABREL unchanged.
		Hashtable campos = (Hashtable)vectcampos.elementAt(0);
		String campoindicadorrelacion = (String) campos.get(DKDBConstantes.ESTRUCTURA_ENTIDADHIJA_CHILDFIELDNAME);
		if(campotabla.equalsIgnoreCase(campoindicadorrelacion))
		{
			return (String) campos.get(DKDBConstantes.ESTRUCTURA_ENTIDADHIJA_CHILDNAME);
		}
		return null; //no realizara cambios.
	}
	
	private String agregarRelacionEntreTablas_HAP(String campotabla, Vector vectcampos)
	{
		// Same rule as in the child case: only the first entry is read, and a null result means no
		// change.
		Hashtable campos = (Hashtable)vectcampos.elementAt(0);
		String campoindicadorrelacion = (String) campos.get(DKDBConstantes.ESTRUCTURA_ENTIDADPADRE_CHILDFIELDNAME);
		if(campotabla.equalsIgnoreCase(campoindicadorrelacion))
		{
			return (String) campos.get(DKDBConstantes.ESTRUCTURA_ENTIDADPADRE_FATHERNAME);
		}
		return null; //no realizara cambios.
	}
	
	@SuppressWarnings({ "rawtypes" })
	private void insertRowEstructura(String nombreEntidad, Hashtable campos, SQLiteDatabase db) throws DKDBException {
		
		Log.d("DKCORE", "insertRowEstructura entidad " + nombreEntidad);
		
		try{
		
			try{
				ContentValues cv = new ContentValues();
				
				//Genero una secuencia nueva para el uniqueValue.
				String uvalue = Uvalue.getInstance().getSequence();
				
				cv.put(DKDBConstantes.ESTRUCTURA_UVALUE, uvalue);
				cv.put(DKDBConstantes.ESTRUCTURA_XENTIDAD, nombreEntidad);
				cv.put(DKDBConstantes.ESTRUCTURA_NOMBRE, (String) campos.get(DKDBConstantes.ESTRUCTURA_NOMBRE));
				cv.put(DKDBConstantes.ESTRUCTURA_NOMINT, (String) campos.get(DKDBConstantes.ESTRUCTURA_NOMINT));
				cv.put(DKDBConstantes.ESTRUCTURA_TITULO, (String) campos.get(DKDBConstantes.ESTRUCTURA_TITULO));
				cv.put(DKDBConstantes.ESTRUCTURA_TIPODATO, (String) campos.get(DKDBConstantes.ESTRUCTURA_TIPODATO));
				cv.put(DKDBConstantes.ESTRUCTURA_DECIMALCOUNT, (String) campos.get(DKDBConstantes.ESTRUCTURA_DECIMALCOUNT));
				cv.put(DKDBConstantes.ESTRUCTURA_LONGIT, (String) campos.get(DKDBConstantes.ESTRUCTURA_LONGIT));
				cv.put(DKDBConstantes.ESTRUCTURA_ISDESCRIPCION, (String) campos.get(DKDBConstantes.ESTRUCTURA_ISDESCRIPCION));
				cv.put(DKDBConstantes.ESTRUCTURA_CLAVE, (String) campos.get(DKDBConstantes.ESTRUCTURA_CLAVE));
				cv.put(DKDBConstantes.ESTRUCTURA_REQUER, (String) campos.get(DKDBConstantes.ESTRUCTURA_REQUER));
				cv.put(DKDBConstantes.ESTRUCTURA_RANGEMIN, (String) campos.get(DKDBConstantes.ESTRUCTURA_RANGEMIN));
				cv.put(DKDBConstantes.ESTRUCTURA_RANGEMAX, (String) campos.get(DKDBConstantes.ESTRUCTURA_RANGEMAX));
				cv.put(DKDBConstantes.ESTRUCTURA_TABREL, (String) campos.get(DKDBConstantes.ESTRUCTURA_TABREL));
				cv.put(DKDBConstantes.ESTRUCTURA_READONLY, (String) campos.get(DKDBConstantes.ESTRUCTURA_READONLY));
				cv.put(DKDBConstantes.ESTRUCTURA_ISSTATUSFLOW, (String) campos.get(DKDBConstantes.ESTRUCTURA_ISSTATUSFLOW));
				cv.put(DKDBConstantes.ESTRUCTURA_FORMAT, (String) campos.get(DKDBConstantes.ESTRUCTURA_FORMAT));
				cv.put(DKDBConstantes.ESTRUCTURA_LISTCODE, (String) campos.get(DKDBConstantes.ESTRUCTURA_LISTCODE));
				cv.put(DKDBConstantes.ESTRUCTURA_LISTTEXT, (String) campos.get(DKDBConstantes.ESTRUCTURA_LISTTEXT));
				cv.put(DKDBConstantes.ESTRUCTURA_INITIALVALUE, (String) campos.get(DKDBConstantes.ESTRUCTURA_INITIALVALUE));
				cv.put(DKDBConstantes.ESTRUCTURA_SENTENCE, (String) campos.get(DKDBConstantes.ESTRUCTURA_SENTENCE));
				cv.put(DKDBConstantes.ESTRUCTURA_TRUETEXT, (String) campos.get(DKDBConstantes.ESTRUCTURA_TRUETEXT));
				cv.put(DKDBConstantes.ESTRUCTURA_FALSETEXT, (String) campos.get(DKDBConstantes.ESTRUCTURA_FALSETEXT));	
				
				Log.d("DKCORE", "Se va a tirar el siguiente INSERT : entidad " + nombreEntidad + " campo: " + campos.get(DKDBConstantes.ESTRUCTURA_TITULO));
				
			    db.insert(DKDBConstantes.ESTRUCTURA, null, cv);
			    
			}catch(SQLiteException e){
				Log.e("DKCORE", "ERROR : Durante el INSERT en la tabla ESTRUCTURA." + e.getMessage() );
				e.printStackTrace();
				throw new DKDBException("ERROR : Durante el INSERT en la tabla ESTRUCTURA.", e);
			}catch(SQLException e){
				Log.e("DKCORE", "ERROR : Durante el INSERT en la tabla ESTRUCTURA." + e.getMessage());
				e.printStackTrace();
				throw new DKDBException("ERROR : Durante el INSERT en la tabla ESTRUCTURA.", e);
			}
				
		}finally{

		}
	}
	/**
	 * Preparar Datos de Perspectiva par su guardado.
	 * @param entidad : entidad en la cual se basara
	 * @param db : bd
	 * @throws DKDBException
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void agregarRowsTablasPorPerspectivas(EntidadDS entidad, SQLiteDatabase db) throws DKDBException{
		
		String nombreEntidad = (String) entidad.getAtributos().get(ENTITY_ENTIDAD_NOMBRE);
		
		for (Enumeration i = entidad.getPerspectivas().elements(); i.hasMoreElements();) {				
			Hashtable campos = (Hashtable) i.nextElement();
			String type = (String) campos.get(DKDBConstantes.PERSPECTIVE_TYPE);
			// Perspectives are replaced per entity and type, so the server sends at most one row
			// for each type that is kept.
			getCommonsDB().deleteRow(DKDBConstantes.PERSPECTIVE, new String[] { DKDBConstantes.PERSPECTIVE_XENTIDAD, DKDBConstantes.PERSPECTIVE_TYPE }, new String[] { nombreEntidad, type }, db);		
			insertRowPerspective(nombreEntidad, campos, db);
		}
	}
	
	
	/**
	 * 
	 * @param nombreEntidad : Nombre de la entidad a cargar
	 * @param campos : datos a cargar
	 * @param db : base de datos
	 * @throws DKDBException
	 */
	@SuppressWarnings("rawtypes")
	private void insertRowPerspective(String nombreEntidad, Hashtable campos, SQLiteDatabase db) throws DKDBException {
		
		try{
		
			try{
				ContentValues cv = new ContentValues();
				cv.put(DKDBConstantes.PERSPECTIVE_UVALUE, Uvalue.getInstance().getSequence());
				cv.put(DKDBConstantes.PERSPECTIVE_XENTIDAD, nombreEntidad);
				cv.put(DKDBConstantes.PERSPECTIVE_DEFINITION, (String) campos.get(DKDBConstantes.PERSPECTIVE_DEFINITION));
				cv.put(DKDBConstantes.PERSPECTIVE_TYPE, (String) campos.get(DKDBConstantes.PERSPECTIVE_TYPE));
				
				Log.d("DKCORE", "Se va a tirar el siguiente INSERT : entidad " + nombreEntidad);
				
			    db.insert(DKDBConstantes.PERSPECTIVE, null, cv);
				
			}catch(SQLiteException e){
				Log.e("DKCORE", "ERROR : Durante el INSERT en la tabla PERSPECTIVE." + e.getMessage());
				e.printStackTrace();
				throw new DKDBException("ERROR : Durante el INSERT en la tabla PERSPECTIVE.", e);
			}catch(SQLException e){
				Log.e("DKCORE", "ERROR : Durante el INSERT en la tabla PERSPECTIVE." + e.getMessage());
				e.printStackTrace();
				throw new DKDBException("ERROR : Durante el INSERT en la tabla PERSPECTIVE.", e);
			}
				
		}finally{

		}
	}
	
	
	/**
	 * Inserta un registro de flow status de la entidad obtenida desde remoto.
	 * @param nombreEntidad
	 * @param campos
	 * @param db
	 * @throws DKDBException
	 */
	@SuppressWarnings({ "rawtypes" })
	private void insertRowEntidadStatus(String nombreEntidad, Hashtable campos, SQLiteDatabase db) throws DKDBException {
		
		Log.d("DKCORE", "insertRowEstructura entidad " + nombreEntidad);
		
		try{
		
			try{
				ContentValues cv = new ContentValues();
				
				cv.put(DKDBConstantes.ENTIDADSTATUS_ID, (String) campos.get(DKDBConstantes.ENTIDADSTATUS_ID));
				// The name comes from the entity, not from the status data.
				cv.put(DKDBConstantes.ENTIDADSTATUS_NAME, nombreEntidad);//auxiliar
				cv.put(DKDBConstantes.ENTIDADSTATUS_INTERNALKEY, (String) campos.get(DKDBConstantes.ENTIDADSTATUS_INTERNALKEY));
				cv.put(DKDBConstantes.ENTIDADSTATUS_TITLE, (String) campos.get(DKDBConstantes.ENTIDADSTATUS_TITLE));
				cv.put(DKDBConstantes.ENTIDADSTATUS_ACTION, (String) campos.get(DKDBConstantes.ENTIDADSTATUS_ACTION));
				cv.put(DKDBConstantes.ENTIDADSTATUS_NEXTSTATUS, (String) campos.get(DKDBConstantes.ENTIDADSTATUS_NEXTSTATUS));
				cv.put(DKDBConstantes.ENTIDADSTATUS_EXTERNALACTION, (String) campos.get(DKDBConstantes.ENTIDADSTATUS_EXTERNALACTION));
				cv.put(DKDBConstantes.ENTIDADSTATUS_ERRORSTATUS, (String) campos.get(DKDBConstantes.ENTIDADSTATUS_ERRORSTATUS));
				
				Log.d("DKCORE", "Se va a tirar el siguiente INSERT : entidad " + nombreEntidad + " campo: " + campos.get(DKDBConstantes.ENTIDADSTATUS_INTERNALKEY));
				
			    db.insert(DKDBConstantes.ENTIDADSTATUS, null, cv);
			    
			}catch(SQLiteException e){
				Log.e("DKCORE", "ERROR : Durante el INSERT en la tabla ENTIDADSTATUS." + e.getMessage() );
				e.printStackTrace();
				throw new DKDBException("ERROR : Durante el INSERT en la tabla ENTIDADSTATUS.", e);
			}catch(SQLException e){
				Log.e("DKCORE", "ERROR : Durante el INSERT en la tabla ENTIDADSTATUS." + e.getMessage());
				e.printStackTrace();
				throw new DKDBException("ERROR : Durante el INSERT en la tabla ENTIDADSTATUS.", e);
			}
				
		}finally{

		}
	}
	
	
	
	/**
	 * Procesamiento de la respuesta obtenida desde el servidor, 1- Entidad : Datos de la entidad
	 *                                                           2- Estructura :  El conjunto de Campos de la entidad
	 *                                                           3-Perspectivas :
	 * @param xmlEstructura
	 * @return
	 */
	@SuppressWarnings({ "rawtypes" })
	private EntidadDS parserXmlEstructura(String xmlEstructura)  throws IOException {
		
		Log.d("DKCORE", "ENTITY_ENTIDAD);    " + xmlEstructura );
		
		//Recupero la entidad
		Vector error = null;
		Vector infoentidad=null;
		
		DKLeerXML dkLeerXML= new DKLeerXML();
		dkLeerXML.prepararDocument(xmlEstructura); //preparar documento en leerXml
		
		Hashtable parse= dkLeerXML.getXML(ENTITY_ENTIDAD, error); //busca ENTITY_ENTIDAD "Entidad"
		if (parse.get("vector") != null) {
			infoentidad = (Vector) parse.get("vector");
		}	
		
		//acciones campo statusflow
		Vector flowStatus=null;			
		parse= dkLeerXML.getXML(ENTITY_STATUS, error);
		if (parse.get("vector") != null) {
			flowStatus = (Vector) parse.get("vector");
		}	
				
		//Recupero los campos de la entidad
		Vector estructuraCampos=null;			
		parse= dkLeerXML.getXML(ENTITY_ESTRUCTURA, error);
		if (parse.get("vector") != null) {
			estructuraCampos = (Vector) parse.get("vector");
		}	

		//recupero las perspectivas
		Vector perspectiva = null;
		parse = dkLeerXML.getXML(ENTITY_PERSPECTIVE, error);
		if (parse.get("vector") != null) {
			perspectiva = (Vector) parse.get("vector");
		}
		
		Vector entidadeshijas = null;

		// The parent and child lookups use fresh readers over the raw XML, so they do not depend
		// on the prepared document released below. error is updated only by these two lookups.
		parse = new DKLeerXML().getXML(xmlEstructura, ENTITY_ENTIDADESHIJAS, error);		
		if(parse.get("vector")!=null){
			entidadeshijas = (Vector) parse.get("vector");
			error = (Vector) parse.get("error");
		}		
		
		Vector entidadespadres=null;
		parse = new DKLeerXML().getXML(xmlEstructura, ENTITY_ENTIDADPADRE, error);
		if(parse.get("vector") != null){
			entidadespadres = (Vector) parse.get("vector");
			error = (Vector) parse.get("error");
		}
		dkLeerXML.liberarDocument();
		
		//Seteo los datos en el EntityData 
		EntidadDS entidad = new EntidadDS();
		// When the Entidad section is present but empty, the returned EntidadDS has none of its
		// fields set.
		if(infoentidad.size()>0){
			entidad.setAtributos( (Hashtable) infoentidad.elementAt(0));
			entidad.setEstructuras(estructuraCampos);
			entidad.setFlowStatus(flowStatus);
			entidad.setPerspectivas(perspectiva);
			
			if(entidadeshijas!=null){
				entidad.setEntidadeshijas(entidadeshijas);
			}
			if(entidadespadres!=null){
				entidad.setEntidadespadres(entidadespadres);
			}
		}
	
		// These null checks only guard the logging.
		if(infoentidad!=null) Log.d("DKCORE", "Cantidad de registros endidad: "  + infoentidad.size());
		if(estructuraCampos!=null) Log.d("DKCORE", "Cantidad de registros estructura: "  + estructuraCampos.size());
		if(perspectiva!=null) Log.d("DKCORE", "Cantidad de registros perspectiva: "  + perspectiva.size());
		
		return entidad;
	}


	/**
	 * toma la estructura de la entidad y arma el DDL
	 * obtiene informacion de la entidad para armar el sql que realizara el crear la tabla
	 * @param entidad
	 * @return
	 */
	private String entidadDSToSqlDDL(EntidadDS entidad) {
		
		StringBuffer sqlForeingKey = new StringBuffer();
		StringBuffer sql = new StringBuffer();		
		
		String nombreTabla = (String) entidad.getAtributos().get(ENTITY_ENTIDAD_NOMBRE);
		
		// IF NOT EXISTS keeps the statement harmless if the table appears between the existence
		// check and this statement.
		sql.append("CREATE TABLE IF NOT EXISTS ").append(quoteIdentifier(nombreTabla)).append(" (");
		//columna por defecto recordguid
		sql.append("'").append(DKDBConstantes.TABLA_CAMPO_RECORDGUID).append("' TEXT NOT NULL DEFAULT '', ");
		
		for(int i=0; i<entidad.getEstructuras().size();i++){
			
			Hashtable estruct = (Hashtable) entidad.getEstructuras().elementAt(i);
			// ESTRUCTURA_CLAVE must be present in every field; only the exact text "true" marks a
			// primary key.
			boolean isPrimaryKey = ((((String) estruct.get(DKDBConstantes.ESTRUCTURA_CLAVE)).equals("true")) ? true : false);		
			String tipodato = (String) estruct.get(DKDBConstantes.ESTRUCTURA_TIPODATO);
			String tipo_dato;
			// Only the numeric type, compared without regard to case, becomes NUMERIC; every other
			// type, including dates and images, becomes TEXT.
			if(tipodato.equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_NUMERICO)){
				tipo_dato = " NUMERIC ";
			}else{
				tipo_dato= " TEXT ";
			}
			String nombreColumna =(String) estruct.get(ENTITY_ESTRUCTURA_NOMINT);
			String tablaFK=(String) estruct.get(DKDBConstantes.ESTRUCTURA_TABREL);
			if(isPrimaryKey)
				sql.append(quoteIdentifier(nombreColumna)).append(" " + tipo_dato + " PRIMARY KEY, ");
			else
				sql.append(quoteIdentifier(nombreColumna)).append(" " + tipo_dato + ", ");
			
			// Foreign keys are gathered in a separate buffer because SQLite requires table
			// constraints to come after every column definition.
			if(tablaFK!=null && !tablaFK.equals("")){
				sqlForeingKey
					.append("FOREIGN KEY(").append(quoteIdentifier(nombreColumna)).append(") ")
					.append(" REFERENCES ").append(quoteIdentifier(tablaFK)).append("(id), ");
			}
		}
			
		//columna por defecto
		sql.append("'").append(DKDBConstantes.TABLA_CAMPO_DATOEXTRAAPP).append("' TEXT, ");
		
		String result;
		if (sqlForeingKey.toString().equals("")) {
			// Drops the trailing ", " left after the last column. Example: "... 'DATOEXTRA' TEXT,
			// " becomes "... 'DATOEXTRA' TEXT" and then ");" is appended.
			sql.delete(sql.length()-2, sql.length());	
			result = sql.append(");").toString();
			
		} else {
			// When foreign keys exist, the column list keeps its trailing ", " as the separator
			// before the constraints, and only the last ", " of the constraint list is removed.
			sqlForeingKey.delete(sqlForeingKey.length()-2, sqlForeingKey.length());	
			result = sql.append(sqlForeingKey).append(");").toString();
		}		
		
		Log.d("DKCORE", "El SQL-DDL armado para la creacion de la tabla '" + nombreTabla + "' es : " + result);
		return result;
	}

	
	
	/**
	 * Determina si es posible crear y enviar la tabla al celular, segun el algoritmo
	 * 	 
	 * @param entidad
	 * @return 
	 * falso si alguno cumple,
	 * verdadero en cualquier otro caso
	 */	
	private boolean isTablaMaestra(EntidadDS entidad){
		
		boolean tabMaestra = true;
		
		boolean isSyncMobileToServer = false;
		
		// SERVERTOMOBILENEW must be present in the attributes; NO or AMBOS means the entity also
		// syncs from mobile to server, so it is not a master table.
		if(entidad.getAtributos().get(DKDBConstantes.XENTI_SERVERTOMOBILENEW).equals(DKDBConstantes.XENTI_SERVERTOMOBILENEW_NO) 
				|| entidad.getAtributos().get(DKDBConstantes.XENTI_SERVERTOMOBILENEW).equals(DKDBConstantes.XENTI_SERVERTOMOBILENEW_AMBOS) ){
			isSyncMobileToServer = true;
		}
		if(isSyncMobileToServer){
			tabMaestra = false;
		}
				
		ConfigDataManager config= new ConfigDataManager();
		String[] tablas = config.getRegistroTablasServerToMobile(); //Tabla de configuracion
			
		if(tablas!= null){
			for(int i=0; i<tablas.length;i++){ //lo recorre
				for(int j=0; j<entidad.getEstructuras().size();j++){
				Hashtable estruct = (Hashtable) entidad.getEstructuras().elementAt(j);
				if(estruct.get(DKDBConstantes.ESTRUCTURA_NOMBRE).toString().equalsIgnoreCase(tablas[i])){
					return false;
				}				
			}
			}
			return tabMaestra;
		}
		return tabMaestra; 
	}
	
	private void mostrarTablas(){
	}

	//Encierra un nombre de tabla o columna entre comillas dobles para usarlo en sentencias SQL
	private static String quoteIdentifier(String name){
		// Doubles any embedded double quote, so a"b becomes "a""b". A null name becomes the quoted
		// text "null" through String.valueOf.
		return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
	}

	//Se instancia el objeto solo cuando sea necesario
	private DKImageDataManager getDkImageDataManager(){
		if(imageDataManager== null){
			imageDataManager= new DKImageDataManager();
		}
		return imageDataManager;
	}
	
 	//Se instancia el objeto solo cuando sea necesario
	private DkRelationManager getDkRelationManager(){
		if(relacionesManager== null){
			relacionesManager= new DkRelationManager();
		}
		return relacionesManager;
	}
	
 
	
	
	//Se instancia el objeto solo cuando sea necesario
	private DKStructureRealManager getDKStructureRealManager(){
		if(structureRealManager == null){
			structureRealManager = new DKStructureRealManager();
		}
		return structureRealManager;
	}

	
	//Se instancia el objeto solo cuando sea necesario
	private CommonsDB getCommonsDB(){
		if(commonsDB == null){
			commonsDB = new CommonsDB();
		}
		return commonsDB;
	}
	
	
	/**
	 * Devuelve la conexion a la bd
	 * 
	 * 
	 * @return
	 */
	private SQLiteDatabase getDatabase() throws DKDBException{
		return DBManager.getInstance().getDataBase();
	}
	
	
	/**
	 * Cierra la conexion a la bd
	 * 
	 * 
	 * @param database
	 */
	private void closeDatabase(SQLiteDatabase database){
		DBManager.getInstance().closeDataBase(database);
	}
	
	
	/**
	 * Cierra el cursor
	 * 
	 * 
	 * @param cursor
	 */
	private void closeCursor(Cursor cursor){
		// A null cursor is ignored, and a SQLiteException on close is logged and swallowed.
		if(cursor != null){
			try{
				cursor.close();
			}catch(SQLiteException e){
				Log.e("DKCORE", "ERROR (ignorado) : Exception de tipo DatabaseException al cerrar el cursor : " + e.getMessage());
				e.printStackTrace();
			}
		}	
	}
	
	
}
