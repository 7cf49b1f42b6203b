/*
 * Stores and reads name/value configuration rows in the DKAPPCONFIG SQLite table, taking a
 * database from DBManager for each operation and handing it back through closeDatabase in a
 * finally block. Writes run between beginTransaction and endTransaction and are marked successful
 * only after the work finishes, so an exception leaves the transaction unmarked and endTransaction
 * rolls it back. initTablaConfig seeds the table from Value elements parsed out of a raw XML
 * resource, while inicializarDatosConfiguracion writes the DEPURAR_DIAS and FECULTIMADEP rows.
 * Dates are stored as hyphen-separated strings built by fromCalendarToString and read back by
 * fromStringToCalendar. Database errors are logged and swallowed: readers fall back to defaults or
 * null, and writers return a message key instead of throwing.
 */
package ar.com.branonix.core.db.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.R;
import ar.com.branonix.core.db.CommonsDB;
import ar.com.branonix.core.db.DBManager;
import ar.com.branonix.core.db.storage.DKDBException;
import ar.com.branonix.core.db.storage.DkSemiconstManager;
import ar.com.branonix.core.db.storage.data.DkConfiguracionBO;
import ar.com.branonix.core.util.DkStringTokenizer;
import ar.com.branonix.core.xml.DKXmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ConfigDataManager {

	/**
	 * Table holding one row per configuration entry, keyed by the NAME column.
	 */
	private static final String TABLA_DKAPPCONFIG = "DKAPPCONFIG";
	
	/**
	 * Created lazily by getCommonsDB; use that getter rather than this field, which stays null
	 * until the first delete or existence check.
	 */
	private CommonsDB commonsDB = null;
	
	/**
	 * Returns the row whose NAME equals name, copied into a DkConfiguracionBO, or null when no row
	 * matches or the query fails. Only the first matching row is read.
	 */
	public DkConfiguracionBO getRegistroConfig(String name){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		DkConfiguracionBO result = null;
		try{
			db = getDatabase();
			db.beginTransaction();
			String query = "NAME=?";
			cursor = db.query(TABLA_DKAPPCONFIG, null, query, new String[]{String.valueOf(name)} , null, null, null);
			if(cursor != null && cursor.moveToFirst()){
				result = new DkConfiguracionBO();
				result.setName(cursor.getString(cursor.getColumnIndex("NAME")));
				result.setDescripcion(cursor.getString(cursor.getColumnIndex("CAPTION")));
				result.setToserver(cursor.getInt(cursor.getColumnIndex("TOSERVER")));
				result.setDtype(cursor.getString(cursor.getColumnIndex("DTYPE")));
				result.setValor(cursor.getString(cursor.getColumnIndex("VALOR")));
				Log.d("DKCORE", "El registro con nombre " + name + " SI fue encontrada.");
			}else{
				Log.d("DKCORE", "el registro con nombre "+name+" NO fue encontrada.");
			}
			db.setTransactionSuccessful();
		}catch (SQLiteException e) {
			Log.e("DKCORE", "ERROR (ignorado) : ConfigDataManager.getRegistroConfig() : No se pudo consultar los datos de configuracion. DatabaseException " + e.getMessage());
			e.printStackTrace();
		}catch (DKDBException e) {
			Log.e("DKCORE", "ERROR (ignorado) : ConfigDataManager.getRegistroConfig() : No se pudo consultar los datos de configuracion. DKDBException " + e.getMessage());
			e.printStackTrace();
		}finally{
			closeCursor(cursor);
			// endTransaction must run before the database is handed back, since it belongs to the
			// same connection; the null check covers a failed getDatabase.
			if(db != null) db.endTransaction();
			closeDatabase(db);
		}
		Log.d("DKCORE", "Cantidad de dias a depurar : " + result);
		return result;
	}
	
	/**
	 * Splits the VALOR of the SERVERTOMOBILE row on commas, so "A,B,C" yields {"A","B","C"}.
	 * Returns null when that row is missing or could not be read.
	 */
	public String[] getRegistroTablasServerToMobile(){
		String[] result = null;
		DkConfiguracionBO dkcbo = getRegistroConfig("SERVERTOMOBILE");
		if(dkcbo != null){
			DkStringTokenizer dkst = new DkStringTokenizer(dkcbo.getValor(), ',');
			result = dkst.getAllTokens();
		}
		return result;
	}
	
	/**
	 * Reads the VALOR of the DEPURAR_DIAS row as text and leaves parsing to the caller. Returns
	 * "2" when the row is missing or the query fails; a row whose VALOR is NULL yields null.
	 */
	public String getDiasDepurarFromDB(){
		
		String result = "2";//Por defecto 2 dias.
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = getDatabase();
			String query = "NAME='DEPURAR_DIAS'";
			cursor = db.query(TABLA_DKAPPCONFIG, new String[]{"VALOR"}, query, null , null, null, null);
			if(cursor != null && cursor.moveToFirst()){
				result = cursor.getString(cursor.getColumnIndex("VALOR"));
				Log.d("DKCORE", "El registro con nombre DEPURAR_DIAS SI fue encontrada.");
			}else{
				Log.d("DKCORE", "el registro con nombre DEPURAR_DIAS NO fue encontrada.");
			}
		}catch (SQLiteException e) {
			closeCursor(cursor);
			closeDatabase(db);
			Log.e("DKCORE", "ERROR (ignorado) : ConfigDataManager.getDiasDepurarFromDB() : No se pudo consultar los datos de configuracion. DatabaseException " + e.getMessage());
			e.printStackTrace();
		}catch (DKDBException e) {
			closeCursor(cursor);
			closeDatabase(db);
			Log.e("DKCORE", "ERROR (ignorado) : ConfigDataManager.getDiasDepurarFromDB() : No se pudo consultar los datos de configuracion. DKDBException " + e.getMessage());
			e.printStackTrace();
		}finally{
			closeCursor(cursor);
			closeDatabase(db);
		}
		Log.d("DKCORE", "Cantidad de dias a depurar : " + result);
		return result;
	}

	/**
	 * Returns the stored FECULTIMADEP date, or the current time moved to year 2001 so callers can
	 * tell it is the default. A stored string that does not split into six numeric parts makes
	 * fromStringToCalendar throw an unchecked exception, which these catch blocks do not handle.
	 */
	public Calendar getUltimaFechaDepurada(){
			
		//Poniendo en un anio que no voy a usar para saber que fue por defecto
		Calendar result = Calendar.getInstance();
		result.set(Calendar.YEAR, 2001);
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try{
			db = getDatabase();
			String query = "NAME='FECULTIMADEP'";
			cursor = db.query(TABLA_DKAPPCONFIG, new String[]{"VALOR"}, query, null , null, null, null);
			if(cursor != null && cursor.moveToFirst()){
				String fechaString = cursor.getString(cursor.getColumnIndex("VALOR"));
				result = fromStringToCalendar(fechaString);
				Log.d("DKCORE", "Se encontro una fecha de sincronizacion guardada : " + fechaString);
			}
		}catch (SQLiteException e) {
			Log.e("DKCORE", "ERROR (ignorado) : ConfigDataManager.getDiasDepurarFromDB() : No se pudo consultar los datos de configuracion. DatabaseException " + e.getMessage());
			e.printStackTrace();
		}catch (DKDBException e) {
			Log.e("DKCORE", "ERROR (ignorado) : ConfigDataManager.getDiasDepurarFromDB() : No se pudo consultar los datos de configuracion. DKDBException " + e.getMessage());
			e.printStackTrace();
		}finally{
			closeCursor(cursor);
			closeDatabase(db);
		}
		Log.d("DKCORE", "Cantidad de dias a depurar : " + result);
		return result;
	}
	
	/**
	 * Deletes the row whose NAME equals clave inside a transaction; failures are only logged.
	 */
	public void borrarData(String clave){
		SQLiteDatabase db = null;
		try{
			db = getDatabase();
			db.beginTransaction();
			this.getCommonsDB().deleteRow(TABLA_DKAPPCONFIG, "NAME", clave, db);
			db.setTransactionSuccessful();
			Log.d("DKCORE", "Dato de configuracion BORRADO.");
		}catch (SQLiteException e) {
			Log.e("DKCORE", "ERROR (ignorado) : ConfigDataManager.resetData() : No se pudo eliminar el dato de configuracion. DatabaseException " + e.getMessage());
			e.printStackTrace();
		}catch (DKDBException e) {
			Log.e("DKCORE", "ERROR (ignorado) : ConfigDataManager.resetData() : No se pudo eliminar el dato de configuracion. DKDBException " + e.getMessage());
			e.printStackTrace();
		}finally{
			if(db != null) db.endTransaction();
			closeDatabase(db);
		}
	}
	
	/**
	 * Removes only the DEPURAR_DIAS row; every other configuration row is kept.
	 */
	public void resetData(){
		SQLiteDatabase db = null;
		try{
			db = getDatabase();
			db.beginTransaction();
			this.getCommonsDB().deleteRow(TABLA_DKAPPCONFIG, "NAME", "DEPURAR_DIAS", db);
			db.setTransactionSuccessful();
			Log.d("DKCORE", "Datos de configuracion RESETEADOS.");
		}catch (SQLiteException e) {
			Log.e("DKCORE", "ERROR (ignorado) : ConfigDataManager.resetData() : No se pudo eliminar los datos de configuracion. DatabaseException " + e.getMessage());
			e.printStackTrace();
		}catch (DKDBException e) {
			Log.e("DKCORE", "ERROR (ignorado) : ConfigDataManager.resetData() : No se pudo eliminar los datos de configuracion. DKDBException " + e.getMessage());
			e.printStackTrace();
		}finally{
			if(db != null) db.endTransaction();
			closeDatabase(db);
		}
	}
	
    /**
     * Replaces the row named dkc.getName(): the delete and the insert run inside one transaction
     * on db, so a failed insert rolls back the delete as well. READONLY, IDENTITY, DTYPE and
     * FORMAT are always written as false, false, "S" and "" whatever dkc holds. Returns "" on
     * success or an error key that depends on which exception type was caught.
     */
    public String guardarDatosEnDB(DkConfiguracionBO dkc){
    	String result = "";
		SQLiteDatabase db = null;	
		String sql = "INSERT INTO DKAPPCONFIG ( name, caption, readonly, toserver, " +
                     "\t\t\t\t\t\t   dtype,  format, identity,    valor)  VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
		try{
			db = getDatabase();
			db.beginTransaction();
			//Borrarlo
			getCommonsDB().deleteRow(TABLA_DKAPPCONFIG, "NAME", dkc.getName(), db);
			//Insertar la configuracion elegida.
			ContentValues cv = new ContentValues();
			cv.put("NAME", dkc.getName());
			cv.put("CAPTION", dkc.getDescripcion());
			cv.put("READONLY", false);
			cv.put("TOSERVER", dkc.getToserver());
			cv.put("DTYPE", "S");
			cv.put("FORMAT", "");
			cv.put("IDENTITY", false);
			cv.put("VALOR", dkc.getValor());
			// insert reports failure by returning -1 rather than throwing, so it is turned into an
			// SQLiteException to reach the rollback path.
			if(db.insert(TABLA_DKAPPCONFIG, null, cv) == -1) throw new SQLiteException("No se pudo insertar " + dkc.getName());
			
			Log.d("DKCORE", "Se va a tirar el siguiente INSERT : "+sql+"/n " +
					"Valores a ser insertados : /n" +
					"name          = " + dkc.getName() +"/n" +
					"caption       = " + dkc.getDescripcion()+"/n" +
					"readOnly      = " + false+"/n" +
					"toServer      = " + dkc.getToserver()+"/n" +
					"dType         = " + "S"+"/n" +
					"format        = " + "" +"/n" +
					"identity      = " + false+"/n" +
					"valor         = " + dkc.getValor() + "/n");
			db.setTransactionSuccessful();
			Log.d("DKCORE", "Datos GUARDADADOS CORRECTAMENTE.");
		}catch (SQLiteException e) {
			Log.e("DKCORE", "ERROR (ignorado) : ConfigDataManager.guardarDatosEnDB(campo, valor) : No se pudo guardar los datos de configuracion. DatabaseException " + e.getMessage());
			e.printStackTrace();
			return "fechasync.error.guardarschedule";
		}catch (DKDBException e) {
			Log.e("DKCORE", "ERROR (ignorado) : ConfigDataManager.guardarDatosEnDB(campo, valor) : No se pudo guardar los datos de configuracion. DKDBException " + e.getMessage());
			e.printStackTrace();
			return "configdata.error.guardarschedule";
		}finally{
			if(db != null) db.endTransaction();	
			closeDatabase(db);
		}
    	return result;
    }
	
    /**
     * Actualiza el valor del campo especificado
     */
    public String actualizarDatosEnDB(String campo, String value){
    	String result = "";
		SQLiteDatabase db = null;	
		String sql = "UPDATE DKAPPCONFIG SET " + " valor= '"+value + "' WHERE name = " + " '"+campo+"'";
		try{
			db = getDatabase();
			db.beginTransaction();
			//Actualizar el valor
			ContentValues cv = new ContentValues();
			cv.put("VALOR", value);
			db.update(TABLA_DKAPPCONFIG, cv, "NAME=?", new String[]{String.valueOf(campo)});
			db.setTransactionSuccessful();
			Log.d("DKCORE", "Datos GUARDADADOS CORRECTAMENTE.");
		}catch (SQLiteException e) {
			Log.e("DKCORE", "ERROR (ignorado) : ConfigDataManager.guardarDatosEnDB(campo, valor) : No se pudo guardar los datos de configuracion. DatabaseException " + e.getMessage());
			e.printStackTrace();
			return "fechasync.error.guardarschedule";
		}catch (DKDBException e) {
			Log.e("DKCORE", "ERROR (ignorado) : ConfigDataManager.guardarDatosEnDB(campo, valor) : No se pudo guardar los datos de configuracion. DKDBException " + e.getMessage());
			e.printStackTrace();
			return "configdata.error.guardarschedule";
		}finally{
			if(db != null) db.endTransaction();	
			closeDatabase(db);
		}
    	return result;
    }
    
    /**
     * DEPURAR_DIAS comes from the semiconstant of the same name, falling back to "2" when it is
     * empty.
     */
    public void inicializarDatosConfiguracion(){
    	//Dias a depurar
		DkSemiconstManager sem = new DkSemiconstManager();
		String valorDiasDepuracion = sem.getValorDeSemiconstante("DEPURAR_DIAS", false);
		if(valorDiasDepuracion.equals("")){
			valorDiasDepuracion = "2";//por defecto 2
		}
		DkConfiguracionBO dkcbo = new DkConfiguracionBO();
		dkcbo.setName("DEPURAR_DIAS");
		dkcbo.setDescripcion("Dias a depurar");
		dkcbo.setValor(valorDiasDepuracion);
		dkcbo.setToserver(0);
		guardarDatosEnDB(dkcbo);
		//Ultima fecha depurada.
		String fechaString = this.fromCalendarToString(Calendar.getInstance());		
		// The same object is reused for the second row; this is safe only because guardarDatosEnDB
		// has already written the first one. Return values of both saves are ignored.
		dkcbo.setName("FECULTIMADEP");
		dkcbo.setDescripcion("Ultima depuracion realizada");
		dkcbo.setValor(fechaString);
		dkcbo.setToserver(0);
		guardarDatosEnDB(dkcbo);
    }
    
    /**
     * True only when the table exists and isRowExiste, called with empty column and value arrays,
     * reports a row. Any exception, checked or not, yields false.
     */
    public boolean estaInicializado(){
    	boolean res = false;
    	try{
    		if(getCommonsDB().isTablaExiste(TABLA_DKAPPCONFIG)){
    			if(getCommonsDB().isRowExiste(TABLA_DKAPPCONFIG, new String[]{}, new String[]{})){
    				res = true;
    			}
    		}
    	}catch (DKDBException e) {
    		Log.e("DKCORE", "ERROR (ignorado) : Exception de tipo DKDBException en estaInicializado : " + e.getMessage());
    		e.printStackTrace();
    	}catch (Exception e) {
    		Log.e("DKCORE", "ERROR (ignorado) : Exception de tipo DKDBException en estaInicializado : " + e.getMessage());
    		e.printStackTrace();
		}
    	Log.d("DKCORE", "La tabla de configuracion esta incializada ? : " + res);
    	return res;
    }
    
	/**
	 * Loads every entry of the raw configuracion resource and saves each one, replacing any row
	 * with the same name. Entries go in Hashtable key order, which is unspecified. A failure while
	 * parsing stops the whole load, but the rows already saved stay.
	 */
	public void initTablaConfig( boolean forzar ){
		try{
			//Cargar tabla desde el recurso raw de configuracion
			Hashtable configDesdeXML = getConfigFromXML(R.raw.configuracion);
			//Guardar los valores del xml en la tabla de configuracion.
			Enumeration e = configDesdeXML.keys();
			DkConfiguracionBO cboXML = null;
			String semicName = "";
			while(e.hasMoreElements()){
				semicName = (String) e.nextElement();
				cboXML = (DkConfiguracionBO) configDesdeXML.get(semicName);
				guardarDatosEnDB(cboXML);
				Log.d("DKCORE", "**** registro creado para  la semic. "+ cboXML.getName()+" con valor: "+ cboXML.getValor());
			}		
		}catch (Exception e) {
			Log.e("DKCORE", "ERROR (ignorado) : Ocurrio un problema al inicializar la tabla de configuracion.");
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unchecked")
	private Hashtable getConfigFromXML(int idRawConfiguracion){
		Hashtable result = new Hashtable();
		InputStream ins = ((Context)DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT")).getResources().openRawResource(idRawConfiguracion);  
		if(ins != null){
			try{
			Vector<Element> values = new DKXmlParser().getElementosPorNombreTag(ins, "Value");
			if(values != null && values.size()>0){
				Element config;
				DkConfiguracionBO cbo;
				String semicName;
				String value = "";
				for(int i=0; i<values.size(); i++){
					config = values.elementAt(i);
					if(config != null){
						cbo = new DkConfiguracionBO();
						semicName = config.getAttribute("name");
						cbo.setName(semicName);
						cbo.setDescripcion(config.getAttribute("descripcion"));
						cbo.setToserver(Integer.parseInt(config.getAttribute("toserver")));
						value = "";
						// An element with no children gets "" as its value instead of going
						// through getValorNodo.
						if(config.getChildNodes().getLength() > 0){
							value = getValorNodo(config);
						}
						cbo.setValor(value);
						result.put(semicName, cbo);
					}
				}
			}
			}finally{
				// The stream is closed even when parsing throws.
				closeStream(ins);
			}
		}
		return result;
	}
	
	private void closeStream(InputStream ins){
		try{
			ins.close();
		}catch(IOException e){
			Log.e("DKCORE", "ERROR (ignorado) : Exception de tipo IOException al cerrar el recurso : " + e.getMessage());
		}
	}
	
	/**
	 * Concatenates the node values of all children, so text split across several text or CDATA
	 * nodes is joined. An element child has a null node value and makes the toString call throw.
	 */
	private String getValorNodo(Element elem){
		StringBuilder sb = new StringBuilder("");
		NodeList children = elem.getChildNodes();
		for(int i=0; i<children.getLength(); i++){
			sb.append(children.item(i).getNodeValue().toString());
		}
		return sb.toString();
	}
  
    /**
     * Writes year, zero-based month, day, 24-hour hour, minute and second, joined by hyphens
     * without padding. Year Y, month index 2, day 5, 14:07:09 gives "Y-2-5-14-7-9". Milliseconds
     * and time zone are not stored.
     */
    public String fromCalendarToString(Calendar fecha){
    	String result = "";
    	result += fecha.get(Calendar.YEAR)        + "-"; 
    	result += fecha.get(Calendar.MONTH)       + "-";
    	result += fecha.get(Calendar.DAY_OF_MONTH)+ "-";     
    	result += fecha.get(Calendar.HOUR_OF_DAY) + "-";   
    	result += fecha.get(Calendar.MINUTE)      + "-";
    	result += fecha.get(Calendar.SECOND);
    	Log.d("DKCORE", "Se transformo la fecha del objeto Calendar a String : " + result);
    	return result;
    }
	
    /**
     * Peels off one field per hyphen, front to back: "Y-2-5-14-7-9" sets YEAR=Y, MONTH=2,
     * DAY_OF_MONTH=5, HOUR_OF_DAY=14, MINUTE=7, SECOND=9. MONTH is set as stored, which matches
     * the zero-based value fromCalendarToString writes. Milliseconds keep the current time's value
     * because the Calendar starts from now.
     */
    private Calendar fromStringToCalendar(String fecha){
    	Calendar result = Calendar.getInstance();
    	String dato = "";
    	//Formato: anio-mes-dia-hora-minuto-segundo
    	dato = fecha.substring(0, fecha.indexOf("-"));
    	result.set(Calendar.YEAR, Integer.parseInt(dato));
    	dato = fecha.substring(fecha.indexOf("-")+1, fecha.length());
    	result.set(Calendar.MONTH, Integer.parseInt(dato.substring(0, dato.indexOf("-"))));
    	dato = dato.substring(dato.indexOf("-")+1, dato.length());
    	result.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dato.substring(0, dato.indexOf("-"))));
    	dato = dato.substring(dato.indexOf("-")+1, dato.length());
    	result.set(Calendar.HOUR_OF_DAY, Integer.parseInt(dato.substring(0, dato.indexOf("-"))));
    	dato = dato.substring(dato.indexOf("-")+1, dato.length());
    	result.set(Calendar.MINUTE, Integer.parseInt(dato.substring(0, dato.indexOf("-"))));
    	dato = dato.substring(dato.indexOf("-")+1, dato.length());
    	result.set(Calendar.SECOND, Integer.parseInt(dato));
    	
    	Log.d("DKCORE", "Se transformo la fecha del objeto String a Calendar : " + result);
    	return result;
    }
	
	/**
	 * Lazy creation; the instance is then shared by every later call on this manager.
	 */
	private CommonsDB getCommonsDB(){
		if(this.commonsDB == null){
			this.commonsDB = new CommonsDB();
		}
		return this.commonsDB;
	}
	
    /**
     * Metodo para obtener una referencia a la base de datos.
     * @return SQLiteDatabase - Retorna la referencia de la base de datos.
     */
    private SQLiteDatabase getDatabase() throws DKDBException{
        return DBManager.getInstance().getDataBase();
    }
    /**
     * Pairs with getDatabase; each method calls it in finally so the database is handed back on
     * every path.
     */
    private void closeDatabase(SQLiteDatabase database){
        DBManager.getInstance().closeDataBase(database);
    }
	/**
	 * Null-safe so finally blocks can call it when the query never ran; a close failure is only
	 * logged.
	 */
	private void closeCursor(Cursor cursor){
		if(cursor != null){
			try{
				cursor.close();
			}catch(SQLiteException e){
				Log.e("DKCORE", "ERROR (ignorado) : Exception de tipo DataTypeException al cerrar el cursor : " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
}
