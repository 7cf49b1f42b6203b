/*
 * Reads and writes sync timestamps stored as rows of the DKAPPCONFIG key/value table. The NAME
 * column selects the entry (FECSYN, FECSYNSTR, FECSYNNOTIFICACION, FECSYNNOTIFICACIONCATEGORIAS)
 * and VALOR holds the date as a string that BitConverter turns into a Calendar. Every public
 * method gets a database from the DBManager singleton, does its work and releases the cursor and
 * database in a finally block, so no handle outlives the call. Each save method deletes the old
 * row and inserts the new one inside one transaction, so a failed insert also undoes the delete.
 * Failures are logged and swallowed: readers return a fallback value and save methods return a
 * non-empty error key instead of the empty string.
 */
package ar.com.branonix.core.db.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import ar.com.branonix.core.db.CommonsDB;
import ar.com.branonix.core.db.DBManager;
import ar.com.branonix.core.db.storage.DKDBException;
import ar.com.branonix.core.util.BitConverter;

import java.util.Calendar;

public class DateSynManager {

	/**
	 * Only the year is overwritten on Calendar.getInstance(), so the fallback date keeps the
	 * current month, day and time of day, moved to this year.
	 */
	public static final int ANIO_FECHA_SYN_DEFAULT = 2001;

	private static final String TABLA_DKAPPCONFIG = "DKAPPCONFIG";

	/**
	 * When true, the methods write their progress to the debug log, including the raw date strings
	 * read or saved.
	 */
	private static final boolean DEBUG = true;
	/**
	 * Created on first use by getCommonsDB and then reused for every later row delete made through
	 * this instance.
	 */
	private CommonsDB commonsDB = null;

	/**
	 * Devuelve la fecha de la ultima sincronizacion
	 * 
	 * @return fecha de ultima sincronizacion
	 */
	public Calendar getFechaDeSynFromDB() {

		SQLiteDatabase db = null;
		Cursor cursor = null;
		// Fallback returned when no FECSYN row exists or when the query fails.
		Calendar result = Calendar.getInstance();
		result.set(Calendar.YEAR, ANIO_FECHA_SYN_DEFAULT);

		try {
			db = getDatabase();

			String table = TABLA_DKAPPCONFIG;
			String[] columns = new String[]{ "VALOR" };
			// The key is a literal in the selection, so no selection arguments are passed. If
			// several rows matched, only the first would be read because of moveToFirst.
			String selection = "NAME='FECSYN'";
			cursor = db.query( table, columns, selection, null, null, null, null );
			
			// moveToFirst returns false on an empty result, which leaves the fallback date in
			// place.
			if( cursor != null && cursor.moveToFirst() ){
				String fechaString = cursor.getString(0);
				// Unlike the two notification readers, this method does not check fechaString for
				// null before converting it.
				result = BitConverter.convertDefaultStringToDate( fechaString );
				if(DEBUG) Log.d("DKCORE", "Se encontro una fecha de sincronizacion guardada : " + fechaString );
			} 
			
			
		} catch (SQLiteException e) {
			// android.database.sqlite.SQLiteException is a subclass of
			// android.database.SQLException, so it must be caught before the SQLException clause.
			// Reversing the order would make this clause unreachable and fail to compile.
			Log.e("DKCORE", "ERROR (ignorado) : DateSynManager.guardarFechaSyncEnDB(Calendar) : No se pudo consultar la fecha de sincronizacion. DatabaseException " + e.getMessage() );
			e.printStackTrace();
		} catch (DKDBException e) {
			Log.e("DKCORE", "ERROR (ignorado) : DateSynManager.guardarFechaSyncEnDB(Calendar) : No se pudo consultar la fecha de sincronizacion. DKDBException " + e.getMessage() );
			e.printStackTrace();
		} catch (SQLException e) {
			Log.e("DKCORE", "ERROR (ignorado) : DateSynManager.guardarFechaSyncEnDB(Calendar) : No se pudo consultar la fecha de sincronizacion. DataTypeException " + e.getMessage() );
			e.printStackTrace();
		} finally {
			// The cursor is closed before its database is handed back to DBManager. Both helpers
			// accept null, which is what remains when getDatabase or query threw.
			this.closeCursor(cursor);
			this.closeDatabase(db);
		}
		if(DEBUG) Log.d("DKCORE", "Fecha de sincronizacion devuelta : " );
		return result;
	}

	/**
	 * Elimina las fechas de sincronizacion guardadas
	 */
	public void resetFecha() {

		SQLiteDatabase db = null;
		try {
			db = getDatabase();
			String table = TABLA_DKAPPCONFIG;
			String column = "NAME";
			String value = "FECSYN";

			// All three deletes share one transaction, so they are committed together or not at
			// all. The FECSYNSTR row is not touched by the reset.
			db.beginTransaction();
			
			getCommonsDB().deleteRow(table, column, value, db);
			getCommonsDB().deleteRow(table, column, "FECSYNNOTIFICACION", db);
			getCommonsDB().deleteRow(table, column, "FECSYNNOTIFICACIONCATEGORIAS", db);
			db.setTransactionSuccessful();
			
			if(DEBUG) Log.d("DKCORE", "Fecha de sincronizacion RESETEADA." );
			
		} catch (SQLiteException e) {
			Log.e("DKCORE", "ERROR (ignorado) : DateSynManager.resetFecha() : No se pudo eliminar la fecha de sincronizacion. DatabaseException " + e.getMessage() );
			e.printStackTrace();
		} catch (DKDBException e) {
			Log.e("DKCORE", "ERROR (ignorado) : DateSynManager.resetFecha() : No se pudo eliminar la fecha de sincronizacion. DKDBException " + e.getMessage() );
			e.printStackTrace();
		} finally {

			// endTransaction commits only if setTransactionSuccessful was reached. Otherwise it
			// rolls back any deletes already made. A plain SQLException from a delete is not
			// caught here; it propagates to the caller after this block runs.
			if(db != null && db.inTransaction()) db.endTransaction();
			this.closeDatabase(db);
		}
	}

	/**
	 * Guarda la fecha de la ultima sincronizacion completa
	 * 
	 * @param fechaString - fecha de la ultima sincronizacion
	 */
	public String guardarFechaSyncEnDB(String fechaString) {
		
		// The return value is the empty string on success and an error key on any failure, so
		// callers test it for emptiness instead of catching exceptions.
		String nombreValorGuardado = "";
		
		SQLiteDatabase db = null;
		// This statement text appears only in the debug log. The actual write goes through
		// db.insert with the ContentValues built below.
		String sql = "INSERT INTO DKAPPCONFIG ( name, caption, readonly, toserver, \t\t\t\t\t\t   dtype,  format, identity,    valor)  VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
	
		try {
			db = getDatabase();

			//borro la fecha guardada anteriormente:
			db.beginTransaction();
		    // Deleting first keeps at most one FECSYN row from this writer, which the reader then
		    // finds with moveToFirst.
		    getCommonsDB().deleteRow( TABLA_DKAPPCONFIG, "NAME", "FECSYN", db );
		    
		    if(DEBUG) Log.d( "DKCORE", "Se va a tirar el siguiente INSERT : " + sql + "/n Valores a ser insertados : /nname          = FECSYN" + 
		    																							"/ncaption       = Fecha de la ultima syncronizacion completa" + 
		    																							"/nreadOnly      = false" + 
		    																							"/ntoServer      = false" + 
		    																							"/ndType         = S" + 
		    																							"/nformat        = " + 
		    																							"/nidentity      = false" +
		    																							"/nvalor         = " + fechaString +
		    																							"/n" 
		    												);
			// Every column is written as a string, including the flag columns holding "false".
			ContentValues cv = new ContentValues();

			cv.put("NAME", "FECSYN");
			cv.put("CAPTION", "Fecha de la ultima syncronizacion completa");
			cv.put("READONLY", "false");
			cv.put("TOSERVER", "false");
			cv.put("DTYPE", "s");
			cv.put("FORMAT", "");
			cv.put("IDENTITY", "false");
			cv.put("VALOR", fechaString);
			
			// insert reports a database failure by returning -1 rather than throwing, so that case
			// is turned into an exception here and the delete is rolled back.
			if( db.insert( TABLA_DKAPPCONFIG, null, cv ) == -1 ) throw new SQLException( "No se pudo insertar FECSYN" );
			
			db.setTransactionSuccessful();
			
			if(DEBUG) Log.d("DKCORE", "Fecha de sincronizacion GUARDADA CORRECTAMENTE." );
			
		} catch (SQLiteException e) {
			Log.e("DKCORE", "ERROR (ignorado) : DateSynManager.guardarFechaSyncEnDB(Calendar) : No se pudo guardar la fecha de sincronizacion. DatabaseException " + e.getMessage() );
			e.printStackTrace();
			// Any failure, whether from getDatabase, the delete or the insert, sets this key. The
			// transaction is left unmarked, so the finally block rolls back the delete.
			nombreValorGuardado = "fechasync.error.guardarschedule";
		} catch (DKDBException e) {
			Log.e("DKCORE", "ERROR (ignorado) : DateSynManager.guardarFechaSyncEnDB(Calendar) : No se pudo guardar la fecha de sincronizacion. DKDBException " + e.getMessage() );
			e.printStackTrace();
			nombreValorGuardado = "fechasync.error.guardarschedule";
		} catch (Exception e) {
			Log.e("DKCORE", "ERROR (ignorado) : DateSynManager.guardarFechaSyncEnDB(Calendar) : No se pudo guardar la fecha de sincronizacion. DKDBException " + e.getMessage() );
			e.printStackTrace();
			nombreValorGuardado = "fechasync.error.guardarschedule";
		} finally {
			// The inTransaction check skips endTransaction when getDatabase failed before
			// beginTransaction ran.
			if(db != null && db.inTransaction()) db.endTransaction();			
			this.closeDatabase(db);
		}
		return nombreValorGuardado;
	}
	
	/**
	 * Reads the FECSYNSTR row written by guardarFechaSyncStructureEnDB, with the same year-2001
	 * fallback and the same error handling as getFechaDeSynFromDB. resetFecha does not clear this
	 * entry, so a reset leaves the stored date in place.
	 */
	public Calendar getFechaDeSynStructureFromDB() {

		SQLiteDatabase db = null;
		Cursor cursor = null;
		// Fallback returned when no FECSYNSTR row exists or when the query fails.
		Calendar result = Calendar.getInstance();
		result.set(Calendar.YEAR, ANIO_FECHA_SYN_DEFAULT );

		try {
			db = getDatabase();

			String table = TABLA_DKAPPCONFIG;
			String[] columns = new String[]{ "VALOR" };
			String selection = "NAME='FECSYNSTR'";
			cursor = db.query( table, columns, selection, null, null, null, null );
			
			if( cursor != null && cursor.moveToFirst() ){
				String fechaString = cursor.getString(0);
				result = BitConverter.convertDefaultStringToDate( fechaString );
				if(DEBUG) Log.d("DKCORE", "Se encontro una fecha de sincronizacion guardada : " + fechaString );
			} 
						
		} catch (SQLiteException e) {
			// Logged and ignored, so the caller receives the fallback date.
			Log.e("DKCORE", "ERROR (ignorado) : DateSynManager.getFechaDeSynStructureFromDB(Calendar) : No se pudo consultar la fecha de sincronizacion. DatabaseException " + e.getMessage() );
			e.printStackTrace();
		} catch (DKDBException e) {
			Log.e("DKCORE", "ERROR (ignorado) : DateSynManager.getFechaDeSynStructureFromDB(Calendar) : No se pudo consultar la fecha de sincronizacion. DKDBException " + e.getMessage() );
			e.printStackTrace();
		} catch (SQLException e) {
			Log.e("DKCORE", "ERROR (ignorado) : DateSynManager.getFechaDeSynStructureFromDB(Calendar) : No se pudo consultar la fecha de sincronizacion. DataTypeException " + e.getMessage() );
			e.printStackTrace();
		} finally {
			// The cursor is released before the database, the same order the other readers use.
			this.closeCursor(cursor);
			this.closeDatabase(db);
		}
		if(DEBUG) Log.d("DKCORE", "Fecha de sincronizacion devuelta : " );
		return result;
	}
	
	
	/**
	 * Devuelve la fecha de la ultima sincronizacion de notificaciones
	 * 
	 * @return fecha de ultima sincronizacion, o null si no hay una guardada
	 */
	public Calendar getFechaDeSynNotificaciones() {

		SQLiteDatabase db = null;
		Cursor cursor = null;
		// The instance created here is discarded on the next line. This method returns null, not a
		// fallback date, when no row exists, when VALOR is null or when any exception occurs.
		Calendar result = Calendar.getInstance();
		result = null;

		try {
			db = getDatabase();

			String table = TABLA_DKAPPCONFIG;
			String[] columns = new String[]{ "VALOR" };
			String selection = "NAME='FECSYNNOTIFICACION'";
			cursor = db.query( table, columns, selection, null, null, null, null );
			
			if( cursor != null && cursor.moveToFirst() ){
				String fechaString = cursor.getString(0);
				
				// A row whose VALOR is null leaves result null instead of reaching the converter.
				if( fechaString != null ) {
					result = BitConverter.convertDefaultStringToDate( fechaString );
				}
				
				if(DEBUG) Log.d("DKCORE", "Se encontro una fecha de sincronizacion de notificaciones guardadas : " + fechaString );
			} 
					
		} catch (Exception e) {
			Log.e("DKCORE", "ERROR (ignorado) : DateSynManager.getFechaDeSynNotificaciones()"
									+ " : No se pudo consultar la fecha de sincronizacion de notificaciones. DataTypeException " + e.getMessage() );
			e.printStackTrace();
		} finally {
			this.closeCursor(cursor);
			this.closeDatabase(db);
		}
		if(DEBUG) Log.d("DKCORE", "Fecha de sincronizacion de notificaciones devuelta : " + result );
		return result;
	}
	
	
	/**
	 * Devuelve la fecha de la ultima sincronizacion de categorias
	 * 
	 * @return fecha de ultima sincronizacion
	 */
	public Calendar getFechaDeSynNotificacionesCategorias() {

		SQLiteDatabase db = null;
		Cursor cursor = null;
		// Unlike getFechaDeSynNotificaciones, this reader falls back to the year-2001 date instead
		// of null when the row is missing, VALOR is null or the query fails.
		Calendar result = Calendar.getInstance();
		result.set(Calendar.YEAR, ANIO_FECHA_SYN_DEFAULT );

		try {
			db = getDatabase();

			String table = TABLA_DKAPPCONFIG;
			String[] columns = new String[]{ "VALOR" };
			String selection = "NAME='FECSYNNOTIFICACIONCATEGORIAS'";
			cursor = db.query( table, columns, selection, null, null, null, null );
			
			if( cursor != null && cursor.moveToFirst() ){
				String fechaString = cursor.getString(0);
				
				// A null VALOR keeps the fallback date rather than being passed to the converter.
				if( fechaString != null ) {
					result = BitConverter.convertDefaultStringToDate( fechaString );
				}
				
				if(DEBUG) Log.d("DKCORE", "Se encontro una fecha de sincronizacion de categorias de notificaciones guardadas : " + fechaString );
			} 
					
		} catch (Exception e) {
			Log.e("DKCORE", "ERROR (ignorado) : DateSynManager.getFechaDeSynNotificacionesCategorias()"
									+ " : No se pudo consultar la fecha de sincronizacion de categorias de  notificaciones. DataTypeException " + e.getMessage() );
			e.printStackTrace();
		} finally {
			this.closeCursor(cursor);
			this.closeDatabase(db);
		}
		if(DEBUG) Log.d("DKCORE", "Fecha de sincronizacion de categorias de notificaciones devuelta : " + result );
		return result;
	}

	/**
	 * Guarda la fecha de la ultima sincronizacion de estructura
	 * 
	 * @param fechaString - fecha de la ultima sincronizacion
	 */
	public String guardarFechaSyncStructureEnDB(String fechaString) {
		
		// Empty on success and the FECSYNSTR error key on any failure.
		String nombreValorGuardado = "";
		
		SQLiteDatabase db = null;
		String sql = "INSERT INTO DKAPPCONFIG ( name, caption, readonly, toserver, \t\t\t\t\t\t   dtype,  format, identity,    valor)  VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
	
		try {
			db = getDatabase();

			//borro la fecha guardada anteriormente:
			db.beginTransaction();
		    // Replaces the previous FECSYNSTR row within the same transaction as the insert below.
		    getCommonsDB().deleteRow( TABLA_DKAPPCONFIG, "NAME", "FECSYNSTR", db );
		    
		    if(DEBUG) Log.d( "DKCORE", "Se va a tirar el siguiente INSERT : " + sql + "/n Valores a ser insertados : /nname          = FECSYNSTR" + 
		    																							"/ncaption       = Fecha de la ultima syncronizacion de estructura" + 
		    																							"/nreadOnly      = false" + 
		    																							"/ntoServer      = false" + 
		    																							"/ndType         = S" + 
		    																							"/nformat        = " + 
		    																							"/nidentity      = false" +
		    																							"/nvalor         = " + fechaString +
		    																							"/n" 
		    												);
			ContentValues cv = new ContentValues();

			cv.put("NAME", "FECSYNSTR");
			cv.put("CAPTION", "Fecha de la ultima syncronizacion de estructura");
			cv.put("READONLY", "false");
			cv.put("TOSERVER", "false");
			cv.put("DTYPE", "s");
			cv.put("FORMAT", "");
			cv.put("IDENTITY", "false");
			cv.put("VALOR", fechaString);
			
			// insert returns -1 instead of throwing when it fails. Raising an exception here skips
			// setTransactionSuccessful, so the delete above is rolled back.
			if( db.insert( TABLA_DKAPPCONFIG, null, cv ) == -1 ) throw new SQLException( "No se pudo insertar FECSYNSTR" );
			
			db.setTransactionSuccessful();
			
			if(DEBUG) Log.d("DKCORE", "Fecha de sincronizacion de estructura GUARDADA CORRECTAMENTE." );
			
		} catch (SQLiteException e) {
			Log.e("DKCORE", "ERROR (ignorado) : DateSynManager.guardarFechaSyncStructureEnDB(Calendar) : No se pudo guardar la fecha de sincronizacion. DatabaseException " + e.getMessage() );
			e.printStackTrace();
			// All three catch clauses set the same key, so the caller cannot tell which kind of
			// failure occurred.
			nombreValorGuardado = "FECSYNSTR.error.guardarschedule";
		} catch (DKDBException e) {
			Log.e("DKCORE", "ERROR (ignorado) : DateSynManager.guardarFechaSyncStructureEnDB(Calendar) : No se pudo guardar la fecha de sincronizacion. DKDBException " + e.getMessage() );
			e.printStackTrace();
			nombreValorGuardado = "FECSYNSTR.error.guardarschedule";
		} catch (Exception e) {
			Log.e("DKCORE", "ERROR (ignorado) : DateSynManager.guardarFechaSyncStructureEnDB(Calendar) : No se pudo guardar la fecha de sincronizacion. DKDBException " + e.getMessage() );
			e.printStackTrace();
			nombreValorGuardado = "FECSYNSTR.error.guardarschedule";
		} finally {

			if(db != null && db.inTransaction()) db.endTransaction();
			this.closeDatabase(db);
		}
		return nombreValorGuardado;
	}
	
	/**
	 * Guarda la fecha de la ultima sincronizacion de notificaciones
	 * 
	 * @param fechaString - fecha de la ultima sincronizacion
	 */
	public String guardarFechaSyncNotificaciones(String fechaString) {
		
		// Empty on success. On failure the method returns the same key as the structure save, so
		// callers cannot use it to tell the two apart.
		String nombreValorGuardado = "";
		
		SQLiteDatabase db = null;
		String sql = "INSERT INTO DKAPPCONFIG ( name, caption, readonly, toserver, \t\t\t\t\t\t   dtype,  format, identity,    valor)  VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
	
		try {
			db = getDatabase();

			//borro la fecha guardada anteriormente:
			db.beginTransaction();
		    // Removes the previous FECSYNNOTIFICACION row, the same row resetFecha clears, before
		    // the new value is inserted.
		    getCommonsDB().deleteRow( TABLA_DKAPPCONFIG, "NAME", "FECSYNNOTIFICACION", db );
		    
		    if(DEBUG) Log.d( "DKCORE", "Se va a tirar el siguiente INSERT : " + sql + "/n Valores a ser insertados : /nname          = FECSYNNOTIFICACION" + 
		    																							"/ncaption       = Fecha de la ultima syncronizacion de notificaciones" + 
		    																							"/nreadOnly      = false" + 
		    																							"/ntoServer      = false" + 
		    																							"/ndType         = S" + 
		    																							"/nformat        = " + 
		    																							"/nidentity      = false" +
		    																							"/nvalor         = " + fechaString +
		    																							"/n" 
		    												);
			ContentValues cv = new ContentValues();

			cv.put("NAME", "FECSYNNOTIFICACION");
			cv.put("CAPTION", "Fecha de la ultima syncronizacion "
							+ "de notificaciones");
			cv.put("READONLY", "false");
			cv.put("TOSERVER", "false");
			cv.put("DTYPE", "s");
			cv.put("FORMAT", "");
			cv.put("IDENTITY", "false");
			cv.put("VALOR", fechaString);
			
			// A -1 from insert becomes an exception, which is caught below and leaves the delete
			// uncommitted.
			if( db.insert( TABLA_DKAPPCONFIG, null, cv ) == -1 ) throw new SQLException( "No se pudo insertar FECSYNNOTIFICACION" );
			
			db.setTransactionSuccessful();
			
			if(DEBUG) Log.d( "DKCORE", "Fecha de sincronizacion de notificaciones GUARDADA CORRECTAMENTE." );
			
		} catch (Exception e) {
			Log.e("DKCORE", "ERROR (ignorado) : DateSynManager.guardarFechaSyncNotificaciones(String) : No se pudo guardar la fecha de sincronizacion. DKDBException " + e.getMessage() );
			e.printStackTrace();
			// Every failure returns this key and leaves the transaction unmarked for rollback.
			nombreValorGuardado = "FECSYNSTR.error.guardarschedule";
		} finally {
			if(db != null && db.inTransaction()) db.endTransaction();
			this.closeDatabase(db);
		}
		return nombreValorGuardado;
	}
	
	/**
	 * Guarda la fecha de la ultima sincronizacion de categorias de notificaciones
	 * 
	 * @param fechaString - fecha de la ultima sincronizacion
	 */
	public String guardarFechaSyncNotificacionesCategorias(String fechaString) {
		
		// Empty on success and the shared FECSYNSTR error key on any failure.
		String nombreValorGuardado = "";
		
		SQLiteDatabase db = null;
		String sql = "INSERT INTO DKAPPCONFIG ( name, caption, readonly, toserver, \t\t\t\t\t\t   dtype,  format, identity,    valor)  VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
	
		try {
			db = getDatabase();

			//borro la fecha guardada anteriormente:
			db.beginTransaction();
		    // Removes the previous FECSYNNOTIFICACIONCATEGORIAS row inside the transaction, so a
		    // failed insert restores it.
		    getCommonsDB().deleteRow( TABLA_DKAPPCONFIG, "NAME", "FECSYNNOTIFICACIONCATEGORIAS", db );
		    
		    if(DEBUG) Log.d( "DKCORE", "Se va a tirar el siguiente INSERT : " + sql 
		    									+ "/n Valores a ser insertados : /nname          = FECSYNNOTIFICACIONCATEGORIAS" 
		    									+ "/ncaption       = Fecha de la ultima syncronizacion de categorias de notificaciones" 
		    									+ "/nreadOnly      = false" 
		    									+ "/ntoServer      = false" 
		    									+ "/ndType         = S" 
		    									+ "/nformat        = " 
		    									+ "/nidentity      = false" +
		    									"/nvalor         = " + fechaString  + "/n" );
			ContentValues cv = new ContentValues();

			cv.put("NAME", "FECSYNNOTIFICACIONCATEGORIAS");
			cv.put("CAPTION", "Fecha de la ultima syncronizacion "
							+ "de categorias de notificaciones");
			cv.put("READONLY", "false");
			cv.put("TOSERVER", "false");
			cv.put("DTYPE", "s");
			cv.put("FORMAT", "");
			cv.put("IDENTITY", "false");
			cv.put("VALOR", fechaString);
			
			// insert reports failure with -1 instead of throwing, so the failure is turned into an
			// exception here. That keeps setTransactionSuccessful from running.
			if( db.insert( TABLA_DKAPPCONFIG, null, cv ) == -1 ) throw new SQLException( "No se pudo insertar FECSYNNOTIFICACIONCATEGORIAS" );
			
			db.setTransactionSuccessful();
			
			if(DEBUG) Log.d( "DKCORE", "Fecha de sincronizacion de notificaciones GUARDADA CORRECTAMENTE." );
			
		} catch (Exception e) {
			Log.e("DKCORE", "ERROR (ignorado) : DateSynManager.guardarFechaSyncNotificacionesCategorias(String) : No se pudo guardar la fecha de sincronizacion. DKDBException " + e.getMessage() );
			e.printStackTrace();
			// The key is the same one the structure and notification saves return.
			nombreValorGuardado = "FECSYNSTR.error.guardarschedule";
		} finally {

			// The inTransaction check covers a failure from getDatabase, which happens before
			// beginTransaction.
			if(db != null && db.inTransaction()) db.endTransaction();
			this.closeDatabase(db);
		}
		return nombreValorGuardado;
	}
	
	/**
	 * Lazily creates the CommonsDB helper on first call and returns the same instance afterwards.
	 * Its deleteRow is always given the caller's open database and so runs inside the caller's
	 * transaction.
	 */
	private CommonsDB getCommonsDB(){
		if( commonsDB == null ){
			commonsDB = new CommonsDB();
		}
		return commonsDB; 
	}
	
	/**
	 * Every public method calls this once at the start and pairs it with closeDatabase in its
	 * finally block. A DKDBException thrown here leaves db null in the caller.
	 */
	private SQLiteDatabase getDatabase() throws DKDBException{
		return DBManager.getInstance().getDataBase();
	}
	
	/**
	 * Hands the database back to the DBManager singleton instead of closing it directly. Callers
	 * may pass null when getDatabase failed.
	 */
	private void closeDatabase( SQLiteDatabase database ){
		DBManager.getInstance().closeDataBase( database );
	}
	
	/**
	 * Tolerates null because the readers call this from finally even when query was never reached.
	 * A close failure is logged so that it cannot hide an earlier exception or skip closeDatabase.
	 */
	private void closeCursor( Cursor cursor ){
		if( cursor != null ){
			try{
				cursor.close();
			} catch( SQLException e ){
				Log.e("DKCORE", "ERROR (ignorado) : Exception de tipo DataTypeException al cerrar el cursor : " + e.getMessage() );
				e.printStackTrace();				
			}
		}
	}

}
