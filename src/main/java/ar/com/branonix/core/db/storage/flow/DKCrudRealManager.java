/*
 * Implements create, read, update and delete operations for entity tables in the app's Android
 * SQLite database, with each row passed around as a Hashtable of column name to value. Table
 * metadata comes from the structure manager: the key column, the description column and related
 * tables. Writes run in a transaction on the writable handle from the DBManager singleton, and
 * every method hands its handle back through closeDatabase when it finishes. Most reads build SQL
 * text and go through ejecutarSQL, which turns each cursor row into a Hashtable of strings. Image
 * values (DKImageBO) are stored through the image manager first, and what it returns is bound in
 * their place. Successful inserts and updates send a local broadcast carrying the affected key;
 * validation problems come back as a map of messages, while database failures are thrown as
 * DKDBException with an ErrorKey.
 */
package ar.com.branonix.core.db.storage.flow;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.db.CommonsDB;
import ar.com.branonix.core.db.DBManager;
import ar.com.branonix.core.db.storage.DKDBException;
import ar.com.branonix.core.db.storage.DKImageDataManager;
import ar.com.branonix.core.db.storage.DkEntidadStatusManager;
import ar.com.branonix.core.db.storage.DkStructureManager;
import ar.com.branonix.core.db.storage.ErrorKey;
import ar.com.branonix.core.db.storage.ICrudManager;
import ar.com.branonix.core.db.storage.LogDataBIT;
import ar.com.branonix.core.db.storage.data.DKImageBO;
import ar.com.branonix.core.db.storage.validator.DKValidateData;
import ar.com.branonix.core.db.sync.DKDBConstantes;
import ar.com.branonix.core.db.sync.EntitiesBaseManager;
import ar.com.branonix.core.db.sync.I_DkSync;
import ar.com.branonix.core.db.sync.LogSynManager;
import ar.com.branonix.core.util.BitConverter;
import ar.com.branonix.core.util.DkStringUtil;
import ar.com.branonix.core.util.FileUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Abstraccion del manejador/interface del crud, para libreria de la capa
 * entidades
 */
public class DKCrudRealManager implements ICrudManager {

	/**
	 * Gates the extra image log in armarValuesInsert and the console message in
	 * findAllByTableFilterFormBrowser; being false, those branches are skipped.
	 */
	private static boolean DEBUG = false;

	/**
	 * The collaborators below start as null and are created by their private getters on first use,
	 * then reused for the life of this instance.
	 */
	private DKStructureRealManager structureManager = null;
	private DkEntidadStatusManager entidadStatusManager = null;
	private CommonsDB commonsDB = null;
	private DKImageDataManager imagenManager = null;
	private DBManager dbManager = null; 
	private EntitiesBaseManager entitiesBaseManager = null;
	
	private I_DkSync caller = null;
	
	public DKCrudRealManager(){
	}
	
	/**
	 * Stores the sync caller; every operation otherwise works the same as with the no-argument
	 * constructor.
	 */
	public DKCrudRealManager(I_DkSync caller){
		this.caller = caller;
	}
	
	/**
	 * Returns the validator's error map, or null when the fields pass. A null or empty campos
	 * counts as nothing to check and also returns null, unlike insertRowTabla, which reports empty
	 * input as a GENERAL error.
	 */
	@Override
	public Hashtable validarRegistro(String tableName, Hashtable campos)
			throws DKDBException {
		Hashtable<String, String> error;
		if (campos != null && campos.size() > 0) {
			error = this.validaCampos(tableName, campos);
			if (error != null) {
				return error; 
			}
		}
		return null; 
	}

	/**
	 * Finds the recordGUID of the row whose key column, taken from the table structure, equals
	 * idRegistro. Any exception is logged and turns into a null result, the same as when no row
	 * matches.
	 */
	public String getRecordGUID(String entidad, String idRegistro) { 
		SQLiteDatabase db = null;
		String result = null;
		Cursor mCursor = null;
		try {
			db = getDatabaseReadOnly();
			String campoClave = getCampoClaveTabla(entidad);
			// Distinct query limited to "1", so only the first match is read; idRegistro goes in
			// as a bound selection argument, not concatenated text.
			mCursor = db.query(true, entidad, 
					new String[] { "recordGUID" },
		      		campoClave + " = ?",
		            new String[] { idRegistro },
		            null, null, null,
		            "1");
			
			if (mCursor != null && mCursor.moveToFirst()){
				result = mCursor.getString(mCursor.getColumnIndex("RECORDGUID"));
			}

		} catch (Exception e) {
			Log.e("DKCORE", "Error intentando consultar los datos. Mensaje de Error : " + e.toString());
			result = null;
		} finally {
			if (mCursor != null){
				mCursor.close();
			}

			// Runs in finally so the handle goes back to DBManager whether or not the query
			// failed.
			closeDatabase(db);
		}

		return result;
	}
	
	/**
	 * The order of checks decides the outcome. Empty input returns a map with a GENERAL message,
	 * failed validation returns the validator's map, and a missing table throws DB_TABLE.
	 * Otherwise one row is inserted from ContentValues and the method returns null.
	 */
	@Override
	public Hashtable insertRowTabla(String tableName, Hashtable campos, boolean validar) throws DKDBException {
		SQLiteDatabase db = null;
		Hashtable<String, String> error;

		if (campos != null && campos.size() != 0) { 
			if (validar){
			Log.d("DKCORE", "Hubo errores de validacion"); 
			error = this.validaCampos(tableName, campos);
				if (error != null)
				return error; //fallo xq no valido los campos
			}

			if (!getCommonsDB().isTablaExiste(tableName)) {
				Log.d("DKCORE", "La tabla " + tableName + " NO existe."); 
				throw new DKDBException(ErrorKey.DB_TABLE, new Exception());
			} else {

				// The key column is resolved before inserting so the broadcast can carry that
				// row's key value.
				String campoClave = this.getCampoClaveTabla(tableName);

				// Built before the transaction starts, so a failure while storing an image
				// propagates as the image manager's DKDBException without a transaction to roll
				// back.
				ContentValues cv = armarValuesInsert(tableName, campos);
				

				try {
					db = getDatabase();
					db.beginTransaction();
					
					// insertOrThrow raises an exception on constraint violations instead of
					// returning -1. The catch below then records the error against the row's
					// recordGUID in LogDataBIT and rethrows it as DB_ROWS_INSERT.
					long id = db.insertOrThrow(tableName, null, cv);

					// Marked successful before the rowid is checked; the commit itself happens in
					// endTransaction in the finally block.
					db.setTransactionSuccessful();

					if (id > 0) {
						Log.d("DKCORE", "El INSERT fue exitoso, se tira el commit. El ID fue " + id + " Tabla: " + tableName); 
						// Log tables such as DKLOGSYNC have no key field.
						tirarIntent(DKCrudRealManager.ACTION_REGISTRO_INSERT_FIN, null, campoClave == null ? null : ((String) campos.get(campoClave)));
					} else {
						Log.d("DKCORE", "ERROR EN El INSERT. Tabla: " + tableName);
					}

				} catch (Exception e) {
					Log.e("DKCORE","ERROR durante el insert de datos en la tabla : " + tableName); 
					LogDataBIT.getInstance().setError(tableName,
							(String) campos.get(DKDBConstantes.TABLA_CAMPO_RECORDGUID), e);
					throw new DKDBException(ErrorKey.DB_ROWS_INSERT, e);
				} finally {
					// endTransaction commits when the transaction was marked successful and rolls
					// back otherwise, for example after insertOrThrow threw.
					db.endTransaction();
					
					closeDatabase(db);
				}

			}
		} else {
			Log.d("DKCORE", "No se enviaron datos para procesar. Tabla: " + tableName); 
			error = new Hashtable<String, String>();
			error.put("GENERAL", "No se enviaron datos para procesar. Tabla: " + tableName); //$NON-NLS-1$
			return error;
		}
		return null;

	}

	/**
	 * Inserta varios registros en una unica transaccion. Los errores de cada
	 * registro se acumulan y se guardan en el log de sincronizacion.
	 * 
	 * @param tableName
	 * @param datos
	 * @param validar
	 * @return
	 * @throws DKDBException
	 */
	public Hashtable<String, String> insertRowTabla(String tableName, Vector datos, boolean validar) throws DKDBException {
		// The table is checked once for the whole batch, so a missing table throws DB_TABLE before
		// any database handle is opened.
		if (!getCommonsDB().isTablaExiste(tableName)) {
			Log.d("DKCORE", "La tabla " + tableName + " NO existe."); 
			throw new DKDBException(ErrorKey.DB_TABLE, new Exception());
		} else {
			SQLiteDatabase db = null;
			SQLiteStatement st = null;
			Hashtable<String, String> error = null;
			String campoClave = this.getCampoClaveTabla(tableName);
			// Collects the key values of rows whose executeInsert returned a rowid; they are sent
			// together in one broadcast after the loop.
			ArrayList<String> idInsertado = new ArrayList<String>();
			try {

				String sql = "";
				Hashtable camposRow;

				db = getDatabase();
				// One transaction covers every row. Per-row exceptions are caught inside the loop,
				// so a failing row is skipped while the others are still committed.
				db.beginTransaction();

				for (int i = 0; i < datos.size(); i++) {
					camposRow = (Hashtable) datos.elementAt(i);

					try {

						// A row without recordGUID is skipped without any error entry. An empty
						// row has no recordGUID either, so it is skipped here too.
						if (camposRow.get(DKDBConstantes.TABLA_CAMPO_RECORDGUID) == null) //no inserto el registro
							continue;
						
						if (camposRow == null || camposRow.size() == 0) {
							Log.d("DKCORE", "No se enviaron datos para procesar"); //$NON-NLS-1$
							error = new Hashtable<String, String>();
							error.put("GENERAL", "No se enviaron datos para procesar"); //$NON-NLS-1$
							// Returning inside the try runs the finally without
							// setTransactionSuccessful, so rows already inserted in this call are
							// rolled back and the error logging after the finally is not reached.
							return error;
						}

						if (validar) {
							Log.d("DKCORE", "Hubo errores de validacion");
							error = this.validaCampos(tableName, camposRow);
							// Failed validation on any row rolls back the whole batch in the same
							// way, and only that row's validation map is returned.
							if (error != null)
								return error;
						}

						// Column order comes from this row's own keys, so rows with different
						// fields compile different statements. The binding loop below walks keys()
						// again, and on an unmodified Hashtable that yields the same order,
						// keeping each ? matched to its column.
						sql = this.armarSQLInsert(tableName, camposRow.keys());
						Log.d("DKCORE", "La consulta SQL de INSERT es : " + sql); //$NON-NLS-1$
						st = db.compileStatement(sql);

						int j = 1;
						Object o;
						String nombreCampo;
						for (Enumeration enu = camposRow.keys(); enu.hasMoreElements();) {
							nombreCampo = (String) enu.nextElement();
							o = camposRow.get(nombreCampo);

							// The image is stored first, and the value returned by insertImagen is
							// bound in place of the DKImageBO.
							if (o instanceof DKImageBO) { // si es una imagen
								Log.d("DKCORE", "Imagen encontrada para el campo : " + nombreCampo); //$NON-NLS-1$ //$NON-NLS-2$
								o = this.getImagenManager().insertImagen(tableName, (DKImageBO) o);
							}

							// Non-image values are cast to String, so a value of another type
							// throws ClassCastException; the catch records that against the row
							// and moves on to the next row.
							if (o == null) 
								st.bindNull(j++);
							else
								st.bindString(j++, (String) o);

							Log.d("DKCORE", "binding : " + nombreCampo + " : " + o); //$NON-NLS-1$ //$NON-NLS-2$
						}

						// executeInsert returns the new rowid or -1; only rows with a rowid add
						// their key to idInsertado.
						Long id = st.executeInsert();

						if (id == -1) {
							Log.d("DKCORE", "ERROR EN El INSERT " + j); //$NON-NLS-1$
						} else {
							Log.d("DKCORE", "INSERT EXITOSO " + j); //$NON-NLS-1$
							idInsertado.add((String) camposRow.get(campoClave));
						}

					} catch (Exception e) {
						// Messages are keyed by the row's recordGUID, so a later failing row with
						// the same recordGUID replaces the earlier message.
						Log.e("DKCORE","ERROR durante el insert de datos en la tabla : " + tableName + " Registro: " + e); 
						if (error == null)
							error = new Hashtable<String, String>();
						error.put((String) camposRow.get(DKDBConstantes.TABLA_CAMPO_RECORDGUID), "ERROR durante el insert de datos en la tabla : " + tableName + " Registro: " + e);
					}
				}

				if (st != null)
					st.close();

				// Committed even when some rows failed; the failed rows are simply absent from the
				// table.
				db.setTransactionSuccessful();
				Log.d("DKCORE", "El INSERT fue exitoso, se tira el commit."); //$NON-NLS-1$

				if (idInsertado.size() > 0)
					tirarIntent(DKCrudRealManager.ACTION_REGISTRO_INSERT_FIN, null, idInsertado);

			} catch (Exception e) {
				// Reached only by failures outside the per-row handling, such as opening the
				// database or closing the statement, and rethrown as DB_ROWS_INSERT.
				Log.e("DKCORE","ERROR durante el insert de datos en la tabla : " + tableName); 
				throw new DKDBException(ErrorKey.DB_ROWS_INSERT, e);
			} finally {

				db.endTransaction();
				
				closeDatabase(db);
			}
			
			//Guardar el log de los errores
			if(error != null){
				String idRegistros = "";
				String strError = "";
				Enumeration<String> enuError = error.keys();
				while(enuError.hasMoreElements()){
					idRegistros = enuError.nextElement();
					strError = error.get(idRegistros);
					LogSynManager.writeLog(tableName, DKDBConstantes.DKLOGSYNC_TYPE_DATOS, idRegistros, strError);
				}
			}
			return error;
		}

	}

	@Override
	public Hashtable updateRowTabla(String tableName, Hashtable campos, boolean validar) throws DKDBException {
		// Delegates with usarRecordGui false, so the WHERE clause always uses the table's key
		// column.
		return updateRowTabla(tableName, campos, false, validar);
	}

	/**
	 * Metodo para el update de datos en una tabla. El booleano usarRecordGui
	 * indica si se debe usar el campo recordGUID en la clausula where del update,
	 * o la clave propiamente dicha. Este parametro solo es aplicable si la tabla
	 * tiene el recordGUI, en otro caso no se debe usar,
	 * dado que se usara la clave de la tabla si o si para el where del UPDATE
	 * 
	 * @param tableName
	 * @param campos
	 * @param usarRecordGui
	 * @param validar
	 * @return
	 * @throws DKDBException
	 */
	public Hashtable updateRowTabla(String tableName, Hashtable campos, boolean usarRecordGui, boolean validar)
			throws DKDBException {

		SQLiteDatabase db = null;
		SQLiteStatement st = null;
		Hashtable<String, String> error;

		// Empty input is checked before validation and before the table check, and is returned as
		// a GENERAL message instead of thrown.
		if (campos == null || campos.size() == 0) {
			Log.d("DKCORE", "No se enviaron datos para procesar"); //$NON-NLS-1$
			error = new Hashtable<String, String>();
			error.put("GENERAL", "No se enviaron datos para procesar"); //$NON-NLS-1$
			return error;
		}
		if (validar) {
			Log.d("DKCORE", "Hubo errores de validacion"); //$NON-NLS-1$
			error = this.validaCampos(tableName, campos);
			if (error != null)
				return error;
		}
		if (!getCommonsDB().isTablaExiste(tableName)) {
			Log.e("DKCORE","La tabla " + tableName + " NO existe."); //$NON-NLS-1$
			throw new DKDBException(ErrorKey.DB_TABLE, new Exception());
		} else {

			String campoClave = this.getCampoClaveTabla(tableName);
			String valorCampoClave;
			// The statement gets one ? per entry in campos plus a final ? for the WHERE. Because
			// the key usually sits in campos too, it is also set to its own value. For example,
			// {ID:"7", NOMBRE:"x"} gives UPDATE T SET ID = ?, NOMBRE = ? WHERE ID = ? (SET order
			// follows key enumeration), with "7" bound third.
			String sql = this.armarSQLUpdate(tableName, campoClave, campos.keys(), usarRecordGui);

			Log.d("DKCORE", "La consulta SQL de UPDATE es : " + sql); //$NON-NLS-1$

			try {
				db = getDatabase();
				db.beginTransaction();
				st = db.compileStatement(sql);

				int i = 1;
				Object o;
				String nombreCampo;

				for (Enumeration enu = campos.keys(); enu.hasMoreElements();) {
					nombreCampo = (String) enu.nextElement();
					o = campos.get(nombreCampo);

					if (o instanceof DKImageBO) { // si es una imagen
						Log.d("DKCORE", "Imagen encontrada para el campo : " + nombreCampo); //$NON-NLS-1$ //$NON-NLS-2$
						// An image the user marked for deletion is removed through the image
						// manager and its column set to NULL; otherwise updateImagen stores the
						// new image and its return value is bound.
						if (((DKImageBO) o).isBorrar()) { // si la lo borro el
															// usuario
							this.getImagenManager().deleteImagen(tableName, nombreCampo, ((DKImageBO) o).getId());
							o = null;
						} else {
							// guardo un db la nueva imagen
							o = this.getImagenManager().updateImagen(tableName, (DKImageBO) o);
						}
					}

					if (o == null)
						st.bindNull(i++);
					else
						st.bindString(i++, (String) o);

					Log.d("DKCORE", "binding : " + nombreCampo + " : " + o); //$NON-NLS-1$ //$NON-NLS-2$
				}

				// The WHERE value is read from recordGUID or from the key column to match
				// armarSQLUpdate. If it is missing, trim throws NullPointerException, which the
				// catch rethrows as DB_ROWS_UPDATE.
				if (usarRecordGui)
					valorCampoClave = (String) campos.get(DKDBConstantes.TABLA_CAMPO_RECORDGUID);
				else
					valorCampoClave = (String) campos.get(campoClave);

				// After the loop, i equals campos.size() + 1, which is exactly the position of the
				// WHERE placeholder.
				st.bindString(i, valorCampoClave.trim());

				if (usarRecordGui)
					Log.d("DKCORE", "binding : RecordGUI : " + valorCampoClave); //$NON-NLS-1$ 
				else
					Log.d("DKCORE", "binding : " + campoClave + " : " + valorCampoClave); //$NON-NLS-1$ //$NON-NLS-2$

				st.execute();

				// The statement is closed and cleared before the commit is marked, so nothing
				// holds it once the transaction ends.
				st.close();
				st = null;

				db.setTransactionSuccessful();
				Log.d("DKCORE", "El UPDATE fue exitoso, se tira el commit."); //$NON-NLS-1$

				// The broadcast carries the key column's value even when the row was matched by
				// recordGUID; it is null if campos lacks the key.
				tirarIntent(DKCrudRealManager.ACTION_REGISTRO_UPDATE_FIN, null, (String) campos.get(campoClave));

			} catch (Exception e) {
				Log.e("DKCORE","ERROR durante el update de datos en la tabla : " + tableName); 
				throw new DKDBException(ErrorKey.DB_ROWS_UPDATE, e);
			} finally {
				db.endTransaction();
				
				closeDatabase(db);
			}

		}
		return null;

	}

	/**
	 * Builds a new validator from the table's structure on every call; callers treat a null return
	 * as valid and any map as a list of errors.
	 */
	private Hashtable<String, String> validaCampos(String tableName, Hashtable campos) throws DKDBException {

		Hashtable<String, String> estructura = new DkStructureManager().getEstructuraByEntity(tableName);
		DKValidateData validator = new DKValidateData(tableName, estructura);

		return validator.validarRegistro(campos);
	}

	/**
	 * Each Hashtable in idRows supplies its id under the key column. All deletions share one
	 * transaction, so an exception on any row rolls back every deletion in the call. Returns null
	 * on success.
	 */
	@Override
	public Hashtable deleteRowTabla(String tableName, Vector idRows, boolean validar) throws DKDBException {
		SQLiteDatabase db = null;
		Hashtable<String, String> error = null;
		String clavePrimaria = this.getCampoClaveTabla(tableName);

		try {
			db = getDatabase();
			db.beginTransaction();

			for (int i = 0; i < idRows.size(); i++) {
				Hashtable row = (Hashtable) idRows.elementAt(i);
				String id = (String) row.get(clavePrimaria);
				// The open db is passed along so that deleteRow runs inside this same transaction.
				this.getCommonsDB().deleteRow(tableName, clavePrimaria, id, db);
				Log.d("DKCORE", "Se elimino correctamente la fila con id " + id + ", en la tabla " + tableName); //$NON-NLS-1$ //$NON-NLS-2$
			}

			db.setTransactionSuccessful();

		} catch (Exception e) {
			Log.e("DKCORE", "ERROR durante el proceso de borrado." + e.getMessage()); //$NON-NLS-1$
			e.printStackTrace();
			throw new DKDBException(ErrorKey.DB_ROWS_DELETE, e);
		} finally {
			if (db != null) db.endTransaction();
			closeDatabase(db);
		}

		return error;
	}

	/**
	 * Each element of ids is a plain String matched against campoId. Each one is deleted in its
	 * own transaction through delete, so a failure partway through leaves earlier deletions
	 * committed.
	 */
	public void deleteRowTablaById(String nombreTabla, Vector ids, String campoId) throws DKDBException {
		if (ids == null || ids.size() <= 0) {
			Log.d("DKCORE", "El valor del parametro ids es obligatorio"); //$NON-NLS-1$
			throw new IllegalArgumentException("El valor del parametro ids es obligatorio"); //$NON-NLS-1$
		}

		for (Enumeration i = ids.elements(); i.hasMoreElements();) {

			String valueId = (String) i.nextElement();
			delete(nombreTabla, campoId, valueId); //realizo el borrado de la fila determinada
		}

	}

	/**
	 * Blank arguments throw IllegalArgumentException and a missing table throws DB_TABLE; all
	 * three arguments are trimmed before use.
	 */
	private void delete(String nombreTabla, String campoId, String valueId) throws DKDBException {
		SQLiteDatabase db = null;
		if (nombreTabla == null || nombreTabla.trim().equals("")) { //$NON-NLS-1$
			Log.e("DKCORE", "El valor del parametro nombreTabla es obligatorio"); //$NON-NLS-1$
			throw new IllegalArgumentException("El valor del parametro nombreTabla es obligatorio"); //$NON-NLS-1$
		} else {
			nombreTabla = nombreTabla.trim();
		}

		if (campoId == null || campoId.trim().equals("")) { //$NON-NLS-1$
			Log.e("DKCORE", "El valor del parametro campoId es obligatorio"); //$NON-NLS-1$
			throw new IllegalArgumentException("El valor del parametro campoId es obligatorio"); //$NON-NLS-1$
		} else {
			campoId = campoId.trim();
		}

		if (valueId == null || valueId.trim().equals("")) { //$NON-NLS-1$
			Log.e("DKCORE", "El valor del parametro valueId es obligatorio"); //$NON-NLS-1$
			throw new IllegalArgumentException("El valor del parametro valueId es obligatorio"); //$NON-NLS-1$
		} else {
			valueId = valueId.trim();
		}

		if (!getCommonsDB().isTablaExiste(nombreTabla))
			throw new DKDBException(ErrorKey.DB_TABLE, new Exception());

		else {
			try {
				db = getDatabase();
				db.beginTransaction();
	
				// The row is looked up by the table's key column, not campoId, so its image ids
				// can be collected before it is removed. If no row matches, elementAt(0) throws
				// and the catch rethrows DB_ROWS_DELETE.
				Hashtable<String, String> registro = (Hashtable) this.findByPKey(nombreTabla, valueId).elementAt(0); //obtengo la fila que voy a borrar
				Vector IdImagenes = this.getImagenManager().getImagenesPorRow(nombreTabla, registro);
	
				this.getCommonsDB().deleteRow(nombreTabla, campoId, valueId, db); //realizo el borrado de la fila determinada
				Log.d("DKCORE", "Se elimino en la tabla " + nombreTabla + ", la fila con id : " + valueId); //$NON-NLS-1$ //$NON-NLS-2$
	
				// Images are removed only after the row deletion succeeds; a failure here still
				// rolls back the row deletion, since setTransactionSuccessful has not run yet.
				this.getImagenManager().deleteImagenes(nombreTabla, IdImagenes); //borro todas las imagene de la fila
	
				db.setTransactionSuccessful();
	
			} catch (Exception e) {
				Log.e("DKCORE", "ERROR durante el delete : " + e.getMessage()); //$NON-NLS-1$
				throw new DKDBException(ErrorKey.DB_ROWS_DELETE, e);
			} finally {
				db.endTransaction();
				closeDatabase(db);
			}
		}

	}

	/**
	 * For each status that marks rows to be sent from the device, runs an equality query on
	 * campoStatusFlow and appends the matches. For example, qualifying statuses 1 and 3 run two
	 * queries, one for each value. A failed query is printed and that status adds nothing.
	 */
	public Vector<Hashtable<String, String>> getRegistroEnviarTablaFlow(String tabla, String campoStatusFlow) {
		// obtengo los registros con estados que los identifican como
		// registros que deben enviarse

		Vector<Hashtable<String, String>> result = new Vector<Hashtable<String, String>>();
		Vector<String> listaIdStatus = this.getListaStatusEnvianDatos(tabla);
		String id;
		Hashtable<String, String> filtro = new Hashtable<String, String>();

		for (Iterator<String> iterator = listaIdStatus.iterator(); iterator.hasNext();) {
			id = iterator.next();
			// A single filter map is reused, cleared on each pass, so each query holds only the
			// current status id.
			filtro.clear();
			filtro.put(campoStatusFlow, id);

			Vector<Hashtable<String, String>> registros = null;
			try {
				registros = this.findAllByTableFilter(tabla, filtro, DKDBConstantes.OPERADOR_AND, false);
			} catch (DKDBException e) {
				e.printStackTrace();
			}

			if (registros != null && registros.size() > 0) {
				result.addAll(registros);
			}

		}

		return result;
	}

	/**
	 * Retorna los ids de los estados cuyos registros deben enviarse desde el
	 * dispositivo
	 * 
	 * @return
	 */
	private Vector<String> getListaStatusEnvianDatos(String entidad) {
		Vector<String> result = new Vector<String>();

		Vector<Hashtable<String, String>> listaStatus = this.getDkEntidadStatusManager().getListaStatus(entidad);
		Hashtable<String, String> status;
		String action;
		for (int i = 0; i < listaStatus.size(); i++) {
			status = listaStatus.elementAt(i);
			action = status.get(DKDBConstantes.ENTIDADSTATUS_ACTION);

			if (action.equals(DKDBConstantes.ENTIDADSTATUS_ACTION_AMBOS)
					|| action.equals(DKDBConstantes.ENTIDADSTATUS_ACTION_D2S))
				result.add(status.get(DKDBConstantes.ENTIDADSTATUS_ID));
		}

		return result;
	}

	/**
	 * Returns the value of campo for every row where it appears in listaValores, one entry per
	 * matching row, so duplicates in the table show up repeatedly. Only SQLite errors are
	 * converted to DB_ROWS_FIND.
	 */
	public Collection<String> findAllByCampo(String tableName, String campo, String[] listaValores) throws DKDBException {

		Collection<String> result = new ArrayList<String>();
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = getDatabaseReadOnly();

			// Each value has its single quotes doubled before being wrapped in quotes. For
			// example, ["a", "o'b"] becomes ( 'a', 'o''b').
			String[] valoresEscapados = listaValores;
			if (listaValores != null) {
				valoresEscapados = new String[listaValores.length];
				for (int k = 0; k < listaValores.length; k++) {
					valoresEscapados[k] = escaparComillas(listaValores[k]);
				}
			}

			String lista = "( '" + DkStringUtil.join(valoresEscapados, "', '") + "')";

			String sql = "SELECT " + campo + " FROM " + tableName + " WHERE " + campo + " IN " + lista;
			Log.d("DKCORE", "Ejecutar el sql : " + sql);

			cursor = db.rawQuery(sql, null);

			while (cursor.moveToNext()) {
				result.add(cursor.getString(cursor.getColumnIndex(campo)));

			}

		} catch (SQLiteException e) {
			Log.e("DKCORE", "ERROR al leer los valores de los campos durante la consulta a la tabla " + tableName); //$NON-NLS-1$
			throw new DKDBException(ErrorKey.DB_ROWS_FIND, new Exception());
		} catch (SQLException e) {
			Log.e("DKCORE", "ERROR al leer ejecutar la consulta sobre la tabla " + tableName); //$NON-NLS-1$
			throw new DKDBException(ErrorKey.DB_ROWS_FIND, new Exception());

		} finally {

			closeCursor(cursor);
				
			closeDatabase(db);
		}

		return result;

	}

	/**
	 * Busca todos los registros de una tabla en particular; si no lo encuentra
	 * devuelve un vector vacio. Si no existe la tabla exeption
	 * 
	 * @param tableName
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public Vector findAllByTable(String tableName) throws DKDBException {
		// An empty filter makes getFiltros return "", so no WHERE is added and every row is
		// returned.
		return this.findAllByTableFilter(tableName, new Hashtable<String, String>(), DKDBConstantes.OPERADOR_AND, false);
	}

	/**
	 * Rejects a blank field name and a null value; an empty string value is allowed and matches
	 * rows whose upper-cased field equals ''.
	 */
	public Vector<Hashtable<String, String>> findAllByTable(String tableName, String nombreCampo, String valorCampo, boolean isPorLike) throws DKDBException {
		if (nombreCampo == null || nombreCampo.trim().equals("")) { 
			Log.e("DKCORE", "El parametro nombreCampo no puede ser null o ser una cadena vacia. Tabla: " + tableName);
			throw new IllegalArgumentException( "El parametro nombreCampo no puede ser null o ser una cadena vacia. Tabla: "
					+ tableName );
		} else if (valorCampo == null) {
			Log.e("DKCORE",	"El parametro valorCampo no puede ser null. Tabla: " + tableName + " Nombre del Campo: " + nombreCampo); 
			throw new IllegalArgumentException("El parametro valorCampo no puede ser null. Tabla: " + tableName + " Nombre del Campo: " + nombreCampo);
		} else {
			Hashtable<String, String> filtros = new Hashtable<String, String>();
			filtros.put(nombreCampo, valorCampo);
			return this.findAllByTableFilter(tableName, filtros, DKDBConstantes.OPERADOR_AND, isPorLike);
		}
	}

	/**
	 * Busca todos los Registros de una tabla con un campo a filtrar
	 * agrupandolos por el campo enviado en el groupby
	 * 
	 * @param tableName
	 * @param camposFiltro: Map con los valores a identificar en las clausulas WHERE. [Nombre_campo, valor]
	 * @param operador
	 * @param isPorLike
	 * @return
	 * @throws DKDBException
	 */
	public Vector<Hashtable<String, String>> findAllByTableFilterGroupBy(String tableName, Hashtable<String, String> camposFiltro, String operador, boolean isPorLike, String groupby)
			throws DKDBException {

		String filtro;
		if (!getCommonsDB().isTablaExiste(tableName)) {
			Log.e("DKCORE", "El nombre de la tabla " + tableName + "no existe"); //$NON-NLS-1$
			throw new DKDBException(ErrorKey.DB_TABLE, new Exception());
		} else {
			// A null filter map is treated as empty, giving a query with no WHERE clause.
			filtro = getFiltros(camposFiltro == null ? new Hashtable<String, String>() : camposFiltro, operador, isPorLike);

			String sql = " SELECT * FROM " + tableName;
			if (!filtro.equals("")) {
				sql += " WHERE " + filtro;
			}
			// groupby is appended as raw text after the WHERE, so the caller passes the whole
			// clause, for example "GROUP BY X".
			sql = sql + " " + groupby;

			return this.ejecutarSQL(sql, tableName, false);
		}
	}
	
	
	/**
	 * Busca todos los Registros de una tabla con un campo a filtrar por 'like'
	 * 
	 * @param tableName
	 * @param camposFiltro: Map con los valores a identificar en las clausulas WHERE. [Nombre_campo, valor]
	 * @param operador
	 * @param isPorLike
	 * @return
	 * @throws DKDBException
	 */
	@Override
	public Vector<Hashtable<String, String>> findAllByTableFilter(String tableName, Hashtable<String, String> camposFiltro, String operador, boolean isPorLike)
			throws DKDBException {

		String filtro;
		if (!getCommonsDB().isTablaExiste(tableName)) {
			Log.e("DKCORE", "El nombre de la tabla " + tableName + "no existe"); //$NON-NLS-1$
			throw new DKDBException(ErrorKey.DB_TABLE, new Exception());
		} else {
			// Same filter building as the group-by variant; rows come back from ejecutarSQL
			// without date reformatting.
			filtro = getFiltros(camposFiltro == null ? new Hashtable<String, String>() : camposFiltro, operador, isPorLike);

			String sql = " SELECT * FROM " + tableName;
			if (!filtro.equals("")) {
				sql += " WHERE " + filtro;
			}

			return this.ejecutarSQL(sql, tableName, false);
		}
	}

	@Override
	public Hashtable findAllByTableFilterFormBrowser(String tableName, Hashtable camposFiltro,
			HashMap<String, String> condiciones, String operador, boolean isPorLike, String[] columnas, int[] orderBy)
			throws DKDBException {

		String filtro;
		if (!getCommonsDB().isTablaExiste(tableName)) {
			if (DEBUG)
				System.out.println("El nombre de la tabla " + tableName + "no existe"); //$NON-NLS-1$
			throw new DKDBException(ErrorKey.DB_TABLE, new Exception());
		} else {
			// Filter keys get the "tb." alias because this query joins other tables, and
			// unqualified names could be ambiguous.
			if (camposFiltro == null) {
				camposFiltro = new Hashtable();
			} else {
				Hashtable filtro1 = new Hashtable();
				for (Enumeration enu = camposFiltro.keys(); enu.hasMoreElements();) {
					Object clave = enu.nextElement();
					Object valor = camposFiltro.get(clave);
					filtro1.put("tb." + clave, valor); //$NON-NLS-1$
				}
				camposFiltro = filtro1;
			}

			filtro = getFiltros(camposFiltro, operador, isPorLike); //$NON-NLS-1$ //$NON-NLS-2$

			// Each entry in condiciones is a column plus raw operator text. For example, {"EDAD":
			// " > 5"} adds " tb.EDAD > 5 AND ". Cutting at the last 'A', which is the A of that
			// trailing AND, leaves " tb.EDAD > 5 ".
			if (condiciones != null) {
				if (filtro != null && !filtro.equalsIgnoreCase(""))
					filtro += " AND "; //$NON-NLS-1$

				Object clave, valor;
				Map.Entry<String, String> elem;
				Iterator<Map.Entry<String, String>> it;
				for (it = condiciones.entrySet().iterator(); it.hasNext();) {
					elem = it.next();
					clave = elem.getKey();
					valor = elem.getValue();
					filtro += " tb." + clave + valor + " AND "; //$NON-NLS-1$
				}

				int indice_and = filtro.lastIndexOf('A');
				filtro = filtro.substring(0, indice_and);
			}

			String sql_select = " SELECT DISTINCT ";
			String from_tablas = " FROM " + tableName + " tb ";
			String sql_inner_join = "";
			String leftjoin = " LEFT JOIN ";
			// The structure is read once; each requested column's entry supplies its related table
			// and nominal field name.
			DKStructureRealManager _dksrm = new DKStructureRealManager();
			Hashtable estruct = _dksrm.getEstructuraByEntity(tableName);

			Hashtable valueCampo;
			String[] camposcolum = new String[columnas.length];

			String keycolu = null;
			String nombretablrela = null;
			String nominit = null;
			String orderStrings = " ORDER BY ";
			for (int j = 0; j < columnas.length; j++) {
				keycolu = columnas[j];
				camposcolum[j] = keycolu;
				valueCampo = (Hashtable) estruct.get(keycolu);
				if (valueCampo != null) {
					nombretablrela = (String) valueCampo.get(DKDBConstantes.ESTRUCTURA_TABREL);
					nominit = (String) valueCampo.get(DKDBConstantes.ESTRUCTURA_NOMINT);
				} else
					nombretablrela = null;
				sql_select += " tb." + keycolu + ", ";

				// orderBy runs parallel to columnas. A negative value sorts DESC, 0 to 99 sorts
				// ascending, and 100 or more, or no entry, leaves the column out. For example, {1,
				// -1, 100} on A, B, C gives ORDER BY tb.A, tb.B DESC.
				if (orderBy != null && !(j >= orderBy.length) && orderBy[j] < 100) {
					if (orderBy[j] < 0) {
						orderStrings += " tb." + keycolu + " DESC , ";
					} else {
						orderStrings += " tb." + keycolu + ", ";
					}
				}

				if (nombretablrela != null && !nombretablrela.equalsIgnoreCase("")) {
					String campoClaveTabRela = getCampoClaveTabla(nombretablrela);

					// When a column is the nominal field of a related table, that table's
					// description column is selected through a LEFT JOIN on its key. The header
					// for that position is renamed to the description column, with j appended if
					// an earlier header already has that name.
					if (nominit != null && keycolu.equalsIgnoreCase(nominit)) {
						String descripcionTabRela = getCampoDescripcionEntidad(nombretablrela);
						sql_select += " " + nombretablrela + "." + descripcionTabRela + ", ";
						for (int x = 0; x < j; x++) {
							if (camposcolum[x].equalsIgnoreCase(descripcionTabRela)) {
								descripcionTabRela = descripcionTabRela + j;
								break;
							}
						}
						camposcolum[j] = descripcionTabRela;
						sql_inner_join += leftjoin + nombretablrela + " " + nombretablrela + " on tb." + keycolu + "="
								+ nombretablrela + "." + campoClaveTabRela;
					}
				}
			}

			// A clause with no columns added is dropped; otherwise the trailing ", " is cut off,
			// since any added column makes it longer than 10 characters.
			if (orderStrings.equalsIgnoreCase(" ORDER BY "))
				orderStrings = "";
			if (orderStrings.equalsIgnoreCase(" ORDER BY "))
				orderStrings = "";
			if (orderStrings.length() > 10)
				orderStrings = orderStrings.substring(0, orderStrings.length() - 2);

			String campoClave = getCampoClaveTabla(tableName);
			// Added last, after the ", " that follows the final column. SINCRONIZANDO is 1 when
			// the row's key appears in SYNCDOCS as either idRegistro or idPadre.
			sql_select += " CASE WHEN (SY.IDREGISTRO IS NOT NULL OR SY.IDPADRE IS NOT NULL) THEN 1 ELSE 0 END SINCRONIZANDO ";
			sql_inner_join += " LEFT JOIN SYNCDOCS SY ON tb." + campoClave + " = SY.idRegistro OR tb." + campoClave + " = SY.idPadre ";
			String sql = sql_select + from_tablas + sql_inner_join;
			if (!filtro.equals("")) {
				sql += " WHERE " + filtro;
			}

			sql += orderStrings;

			Log.d("DKCORE", sql);

			// formatoFecha is true here, so XFECHA values come back reformatted for display.
			Vector<Hashtable<String, String>> values = this.ejecutarSQL(sql, tableName, true);

			// COLUMNA holds the header names and VALOR the rows. VALOR is left out entirely when
			// nothing matched, so callers must check for its absence.
			Hashtable result = new Hashtable();
			result.put("COLUMNA", camposcolum); //$NON-NLS-1$
			if (values != null && values.size() > 0)
				result.put("VALOR", values); //$NON-NLS-1$

			return result;
		}
	}
	
	/**
	 * Busca la ultima modificación de la entidad enviada.
	 * 
	 * @param tableName
	 * @param campos
	 * @param orderBy
	 * @return
	 * @throws DKDBException
	 */
	public Hashtable<String, String> findTopOne(String tableName, Vector campos, Vector orderBy) throws DKDBException {
		// Selects the non-null fields in campos, ordered by the non-null fields in orderBy with
		// DESC applied to the last one only. For example, [A, B] and [F1, F2] give SELECT A, B
		// FROM T ORDER BY F1, F2 DESC LIMIT 1. Returns that row or null when the table is empty.
		String sql = " SELECT ";

		String str_campos = "";
		Object elem;
		for (Enumeration i = campos.elements(); i.hasMoreElements();) {
			elem = i.nextElement();
			if (elem != null)
				str_campos += elem + ", "; //$NON-NLS-1$
		}

		// An empty or all-null vector leaves str_campos empty, and this substring then throws
		// StringIndexOutOfBoundsException.
		str_campos = str_campos.substring(0, str_campos.length() - 2);

		String order_campos = "";
		Object elemo;
		for (Enumeration i = orderBy.elements(); i.hasMoreElements();) {
			elemo = i.nextElement();
			if (elemo != null)
				order_campos += elemo + ", "; //$NON-NLS-1$
		}

		order_campos = order_campos.substring(0, order_campos.length() - 2);

		sql += str_campos + " FROM " + tableName + " ORDER BY " + order_campos + " DESC LIMIT 1"; //$NON-NLS-1$

		Vector<Hashtable<String, String>> result = this.ejecutarSQL(sql, tableName, false);
		return result.size() > 0 ? result.elementAt(0) : null;
	}

	/**
	 * Runs the SQL on the read-only handle and returns one Hashtable per row, or an empty vector
	 * when nothing matches. SQLite failures become DB_ROWS_FIND.
	 */
	private Vector<Hashtable<String, String>> ejecutarSQL(String sql, String tableName, boolean formatoFecha)
			throws DKDBException {

		Vector<Hashtable<String, String>> result = new Vector<Hashtable<String, String>>();

		Hashtable<String, String> hashtable;
		String valor;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {

			db = getDatabaseReadOnly();

			cursor = db.rawQuery(sql, null);
			String campo;

			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					hashtable = new Hashtable<String, String>();

					for (int i = 0; i < cursor.getColumnCount(); i++) {
						campo = cursor.getColumnName(i);

						try {
							// If getString fails, the value is read again as an int and converted
							// to text.
							valor = cursor.getString(i);
						} catch (Exception e) {
							valor = Integer.toString(cursor.getInt(cursor.getColumnIndex(campo)));
						}

						// Only when formatoFecha is set, a non-null XFECHA value is parsed and
						// rewritten through BitConverter's date format.
						if (formatoFecha && campo.equalsIgnoreCase("XFECHA") && valor != null) {
							valor = BitConverter
									.convertFechaToString(BitConverter.convertFixDateStringtoCal(valor.toString(), true), 0);
						}
						// si la clave ya existe tengo que forzar la distincion
						// agregandole el indice al nombre del campo
						// ejemplo : campo + indice
						if (hashtable.containsKey(campo))
							campo = campo + i;

						// Hashtable cannot hold null values, so SQL NULL is stored as an empty
						// string.
						if (valor == null)
							valor = ""; //$NON-NLS-1$

						hashtable.put(campo, valor);

					}

					result.addElement(hashtable);
				}

			}

		} catch (SQLiteException e) {
			Log.e("DKCORE", "ERROR al leer los valores de los campos durante la consulta a la tabla " + tableName); //$NON-NLS-1$
			throw new DKDBException(ErrorKey.DB_ROWS_FIND, new Exception());
		} catch (SQLException e) {
			Log.e("DKCORE", "ERROR al leer ejecutar la consulta sobre la tabla " + tableName); //$NON-NLS-1$
			throw new DKDBException(ErrorKey.DB_ROWS_FIND, new Exception());

		} finally {

			closeCursor(cursor);
				
			closeDatabase(db);
		}

		return result;
	}

	/**
	 * Busca la cantidad de registros que hay en una tabla determinada
	 * 
	 * @throws DKDBException
	 */
	public int getCountRowsByTabla(String entidad) throws DKDBException {
		int result = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		if (!getCommonsDB().isTablaExiste(entidad)) {
			Log.e("DKCORE", "La tabla '" + entidad + "' NO EXISTE."); //$NON-NLS-1$
			throw new DKDBException(ErrorKey.DB_TABLE, new Exception());
		} else {
			// count(1) returns a single row, read from column 0; the result stays 0 if the cursor
			// has no row.
			String sql = "SELECT count(1) cantidad " + "  FROM " + entidad; //$NON-NLS-1$ //$NON-NLS-2$
			Log.d("DKCORE", "Preguntar cuantos registros tiene la tabla '" + entidad + "' : " + sql); //$NON-NLS-1$
			try {
				db = getDatabase();

				cursor = db.rawQuery(sql, null);

				if (cursor != null && cursor.moveToFirst()){
					result = cursor.getInt(0);
				}

				Log.d("DKCORE", "La tabla '" + entidad + "' tiene " + result + " filas."); //$NON-NLS-1$
			} catch (SQLiteException e) {
				Log.e("DKCORE", "ERROR : Exception de tipo DatabaseException : " + e.getMessage()); //$NON-NLS-1$
				e.printStackTrace();
				throw new DKDBException(ErrorKey.DB_ROWS_FIND, new Exception());
			} catch (SQLException e) {
				Log.e("DKCORE", "ERROR : Exception de tipo DataTypeException : " + e.getMessage());
				e.printStackTrace();
				throw new DKDBException(ErrorKey.DB_ROWS_FIND, new Exception());
			} finally {
				
				closeCursor(cursor);

				closeDatabase(db);
			}
			return result;
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Vector findByTable(String entidad, String idCampo, String valorCampo) throws DKDBException {
		return this.findByTable(entidad, idCampo, valorCampo, false);
	}
	
	/**
	 * @param entidad
	 * @param idCampo
	 * @param valorCampo
	 * @param isPorLike
	 * @return
	 * @throws DKDBException
	 */
	@SuppressWarnings("rawtypes")
	public Vector findByTable(String entidad, String idCampo, String valorCampo, boolean isPorLike) throws DKDBException {
		Vector result = null;
		// A null idCampo ignores valorCampo and returns every row in the table.
		if (idCampo != null) {
			result = this.findAllByTable(entidad, idCampo, valorCampo, isPorLike);
		} else {
			result = this.findAllByTable(entidad);
		}

		return result;
	}

	/**
	 * Busco la tabla relacionada con el campo id, si es que tiene !=
	 * 
	 * @param entidad
	 * @param idCampo
	 * @return
	 */
	public String findTablaRelacionada(String entidad, String idCampo) throws DKDBException {
		// A field missing from the structure makes estruCampo null, and the call then throws
		// NullPointerException.
		Hashtable estructura = new DkStructureManager().getEstructuraByEntity(entidad);
		Hashtable estruCampo = (Hashtable) estructura.get(idCampo);

		return (String) estruCampo.get(DKDBConstantes.ESTRUCTURA_TABREL);
	}

	/**
	 * Busca todos los registros de una tabla dado el valor de su clave primaria
	 * 
	 * @param entidad
	 * @param valorCampo
	 * @return
	 * @throws DKDBException
	 */
	@Override
	public Vector<Hashtable<String, String>> findByPKey(String entidad, String valorCampo) throws DKDBException {
		return this.findByPKey(entidad, valorCampo, false);
	}

	/**
	 * Busco los registros que tienen esa determinada clave primaria
	 * 
	 * @param entidad
	 * @param valorCampo
	 * @param isPorLike
	 * @return
	 * @throws DKDBException
	 */
	public Vector<Hashtable<String, String>> findByPKey(String entidad, String valorCampo, boolean isPorLike) throws DKDBException {
		// If no field is flagged as key, the column name is null and findAllByTable throws
		// IllegalArgumentException.
		return this.findAllByTable(entidad, this.getCampoClaveTabla(entidad), valorCampo, isPorLike);
	}

	/**
	 * Busco el nombre del campo clave de la tabla recibida
	 * 
	 * @param tabla
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public String getCampoClaveTabla(String tabla) {
		// si no esta definida la PK es porque no esta definida en la estructura
		Hashtable estructura = new DkStructureManager().getEstructuraByEntity(tabla);

		// Returns the first field whose clave flag equals "true" exactly, or null when none does.
		// Hashtable enumeration order is not defined, so if several fields are flagged, any of
		// them may be returned.
		for (Enumeration i = estructura.keys(); i.hasMoreElements();) {

			String s = (String) i.nextElement();
			Hashtable t = (Hashtable) estructura.get(s);
			if (t.get(DKDBConstantes.ESTRUCTURA_CLAVE).equals("true")) { //$NON-NLS-1$
				return s;
			}
		}

		return null;
	}

	/**
	 * Retorno todos los campos foto de entidad
	 * 
	 * @param entidad
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public Vector getCamposFoto(String entidad) {
		Hashtable<String, String> filtro = new Hashtable<String, String>();
		filtro.put(DKDBConstantes.ESTRUCTURA_XENTIDAD, entidad);
		filtro.put(DKDBConstantes.ESTRUCTURA_TIPODATO, DKDBConstantes.ESTRUCTURA_TIPODATO_FOTO);
		Vector result = null;
		try {
			// Queries the structure table for this entity's photo-type fields. The result is null,
			// not an empty vector, when there are none or the query fails.
			Vector<Hashtable<String, String>> estructura = new DKCrudRealManager().findAllByTableFilter(
					DKDBConstantes.ESTRUCTURA, filtro, DKDBConstantes.OPERADOR_AND, false);
			if (estructura != null && estructura.size() > 0) {
				result = new Vector<String>();
				Hashtable<String, String> campos;
				String nom;
				for (int i = 0; i < estructura.size(); i++) { 
					campos = estructura.elementAt(i);
					nom = campos.get(DKDBConstantes.ESTRUCTURA_NOMINT).toString();
					result.addElement(nom);
				}
			}
		} catch (DKDBException e) {
			e.printStackTrace();
		}

		return result;

	}

	@SuppressWarnings("rawtypes")
	private String getValorCampoClave(String tabla, Hashtable camposReg) {
		return (String) camposReg.get(this.getCampoClaveTabla(tabla));
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Hashtable changeStatus(String tabla, Vector rows, String sttsAntes, String sttsDespues) throws DKDBException {
		// For each row, reads the stored status and updates it to sttsDespues only when it equals
		// sttsAntes, ignoring case. Other rows are skipped silently, and each update commits on
		// its own. A key with no stored row makes elementAt(0) throw.
		String clavePrimaria = this.getCampoClaveTabla(tabla);

		for (Enumeration i = rows.elements(); i.hasMoreElements();) {
			Hashtable ids = (Hashtable) i.nextElement();
			String id = (String) ids.get(clavePrimaria);

			Vector<Hashtable<String, String>> v = this.findByPKey(tabla, id);

			Hashtable<String, String> result = (Hashtable) v.elementAt(0);
			String statusAnterior = result.get(DKDBConstantes.STATUS); //$NON-NLS-1$

			// compruebo que el status actual sea igual al status enviado como
			// status anterior al actual (comparacion)
			if (statusAnterior.equalsIgnoreCase(sttsAntes)) {
				Hashtable t = new Hashtable();
				t.put(clavePrimaria, id);
				t.put(DKDBConstantes.STATUS, sttsDespues); //$NON-NLS-1$
				this.updateRowTabla(tabla, t, false);
			}

		}
		return null;
	}

	public void dropDB() throws DKDBException {
		// Obtains the database through DBManager before asking it to drop the database; any
		// failure is rethrown under the key "fallo.dropdb".
		getDatabase();
		try {
			Log.d("DKCORE", "Eliminar la base de datos."); 
			this.getDBManager().dropDB();

		} catch (Exception ex) {
			throw new DKDBException("fallo.dropdb", ex);
		} 
	}

	@Override
	public DKImageBO getImagenById(String entidad, String id, String field)
			throws DKDBException { 
		// Uses a fresh DKImageDataManager for each lookup instead of the cached one.
		return new DKImageDataManager().getImagenById(entidad, id, field);
	}

	/**
	 * Elimina las tablas de las entidades recibidas, sus tablas de imagenes y
	 * las tablas base, para una sincronizacion completa.
	 * 
	 * @param entidades
	 * @throws DKDBException
	 */
	public void deleteTablasParaSyncCompleta(Vector entidades) throws DKDBException {

		// Each entity table is dropped. If an image table named with PREF_TABLA_IMAGENES plus the
		// entity name exists, it is dropped and its folder under the image storage directory is
		// deleted. The base tables are dropped last.
		for (Enumeration i = entidades.elements(); i.hasMoreElements();) {
			Hashtable entidad = (Hashtable) i.nextElement();
			String name = (String) entidad.get(DKDBConstantes.XENTI_NOMBRE);
			Log.d("DKCORE", "Intentar drop de la tabla : " + name); //$NON-NLS-1$ //$NON-NLS-2$
			getCommonsDB().dropTabla(name);

			// Borrado de las tablas que guardan las imagenes.
			String tablaImagen = DKDBConstantes.PREF_TABLA_IMAGENES + name;
			if (getCommonsDB().isTablaExiste(tablaImagen)) {
				Log.d("DKCORE", "Intentar drop de la tabla : " + tablaImagen); 
				getCommonsDB().dropTabla(tablaImagen);
				FileUtil.delete(DkCoreConstants.getCarpetaAlmacenamientoImagenes() + tablaImagen);
			}
		}

		Log.d("DKCORE", "Drop de las tablas base."); 
		this.getEntitiesBaseManager().dropTablasBase();
	}

	/**
	 * Busca el registro de la entidad cuya clave coincide con la del parent y
	 * retorna el valor del campo indicado.
	 * 
	 * @param entidad
	 * @param campo
	 * @param parent
	 * @param paramCampoFormula
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public String resolverFuncionByDB(String entidad, Hashtable campo, Hashtable parent, String paramCampoFormula) {
		Vector<Hashtable<String, String>> registros;
		String s = null;
		try {
			// The key column comes from entidad as passed, while the query uses the upper-cased
			// name. A DKDBException returns null, but a parent key with no matching row makes
			// elementAt(0) throw, and that exception is not caught here.
			String clave = getCampoClaveTabla(entidad);
			registros = this.findAllByTable(entidad.toUpperCase(), clave, 
					(String) parent.get(clave), false);
			Hashtable<String, String> registro = registros.elementAt(0);

			s = registro.get(paramCampoFormula);
		} catch (DKDBException e) {
			Log.e("DKCORE","dkcredrealmanager.resolverFuncionByDB()" + e.getMessage()); 
			s = null;
		}

		return s;
	}

	/**
	 * Emits one column and one ? per key, then cuts the trailing ", " from both lists. For
	 * example, keys A, B give INSERT INTO T (A, B) VALUES (?, ?).
	 */
	@SuppressWarnings("rawtypes")
	private String armarSQLInsert(String nombreTabla, Enumeration campos) {

		StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO ").append(nombreTabla).append(" ("); //$NON-NLS-1$

		StringBuffer signosPregunta = new StringBuffer();
		signosPregunta.append(" VALUES ("); //$NON-NLS-1$

		String campo;

		while (campos.hasMoreElements()) {
			campo = (String) campos.nextElement();
			sql.append(campo).append(", "); //$NON-NLS-1$
			signosPregunta.append("?, "); //$NON-NLS-1$
		}

		sql.delete(sql.length() - 2, sql.length());
		sql.append(")"); //$NON-NLS-1$

		signosPregunta.delete(signosPregunta.length() - 2, signosPregunta.length());
		signosPregunta.append(")"); //$NON-NLS-1$

		sql.append(signosPregunta);

		return sql.toString();
	}
	
	/**
	 * Every value ends up as its toString text; Hashtable holds no null values, so each key has a
	 * value. An image is replaced by the return of insertImagen, and a failure there is logged and
	 * rethrown.
	 */
	private ContentValues armarValuesInsert(String tableName, Hashtable<String,String> campos) throws DKDBException {
		
		ContentValues cv = new ContentValues();

		Enumeration<String> enu = campos.keys();
		while (enu.hasMoreElements()) {
			String key = enu.nextElement();
			Object o = campos.get(key);

			if (o instanceof DKImageBO) { 
				if (DEBUG)
					Log.d("DKCORE", "Imagen encontrada para el campo : " + key); 
				try {
					o = this.getImagenManager().insertImagen(tableName, (DKImageBO) o);
				} catch (DKDBException e) {
					Log.e("DKCORE", e.getMessage()); e.printStackTrace();
					throw e;
				}
			}
			cv.put(key, o.toString());

		}
		

		return cv;
	}

	/**
	 * For example, keys A, B with key column ID give UPDATE T SET A = ?, B = ? WHERE ID = ?. With
	 * usarRecordGui, the WHERE uses the recordGUID column instead.
	 */
	private String armarSQLUpdate(String nombreTabla, String nombreCampoClave, Enumeration campos, boolean usarRecordGui) {
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE ").append(nombreTabla).append(" SET "); //$NON-NLS-1$

		String campo;

		while (campos.hasMoreElements()) {
			campo = (String) campos.nextElement();
			sql.append(campo).append(" = ?, "); //$NON-NLS-1$
		}
		sql.delete(sql.length() - 2, sql.length()); //borro la ultima (,)

		if (usarRecordGui)
			sql.append(" WHERE ").append(DKDBConstantes.TABLA_CAMPO_RECORDGUID).append(" = ?"); //$NON-NLS-1$
		else
			sql.append(" WHERE ").append(nombreCampoClave).append(" = ?"); //$NON-NLS-1$

		return sql.toString();
	}

	/**
	 * Both sides are upper-cased, so matching ignores case. For example, {NOMBRE: "o'b"} with AND
	 * builds " Upper(NOMBRE) = 'O''B' AND ", and cutting at the last 'A' leaves " Upper(NOMBRE) =
	 * 'O''B' ". With LIKE, the value is wrapped in % on both sides.
	 */
	public String getFiltros(Hashtable<String, String> camposFiltro, String operador, boolean isPorLike) {
		String filtro = "";
		if (camposFiltro != null && camposFiltro.size() != 0) {
			Object clave, valor;
			String operadorComparacion;
			if (isPorLike) {
				operadorComparacion = "LIKE";
			} else {
				operadorComparacion = "=";
			}

			Enumeration<String> enumeration = camposFiltro.keys();
			while (enumeration.hasMoreElements()) {

				clave = enumeration.nextElement();
				valor = camposFiltro.get(clave);

				if (valor == null) {
					filtro += clave + " IS NULL AND "; //$NON-NLS-1$
				} else {
					if (isPorLike) {
						filtro += " Upper(" + clave + ") " + operadorComparacion + " '%" + escaparComillas(valor.toString().toUpperCase()) + "%' " + operador + " "; //$NON-NLS-1$
					} else {
						filtro += " Upper(" + clave + ") " + operadorComparacion + " '" + escaparComillas(valor.toString().toUpperCase()) + "' " + operador + " ";
					}
				}
			}

			// The trailing operator always comes after the last value, so its A or O is the last
			// one in the string. This cut therefore removes only the trailing operator.
			if (operador.equalsIgnoreCase(DKDBConstantes.OPERADOR_AND)) {
				int posicionUltimaLetraA = filtro.lastIndexOf('A');
				filtro = filtro.substring(0, posicionUltimaLetraA);
			} else {
				int posicionUltimaLetraO = filtro.lastIndexOf('O');
				filtro = filtro.substring(0, posicionUltimaLetraO);
			}

			Log.d("DKCORE", "Cadena de filtros armada : " + filtro); 
		}
		return filtro;
	}

	/**
	 * Duplica las comillas simples para usar el valor dentro de un literal SQL.
	 * 
	 * @param valor
	 * @return
	 */
	private String escaparComillas(String valor) {
		return valor == null ? null : valor.replace("'", "''");
	}

	/**
	 * Busco el campo de descripcion de una tabla
	 * 
	 * @param tabla
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public String getCampoDescripcionEntidad(String tabla) {

		// Returns the first field whose description flag is "true", ignoring case, or null when no
		// field has it.
		Hashtable estructura = new DkStructureManager().getEstructuraByEntity(tabla);
		Hashtable t;
		for (Enumeration hashEnumeration = estructura.keys(); hashEnumeration.hasMoreElements();) {
			String s = (String) hashEnumeration.nextElement();
			t = (Hashtable) estructura.get(s);
			if (((String) t.get(DKDBConstantes.ESTRUCTURA_ISDESCRIPCION)).equalsIgnoreCase("true")) { //$NON-NLS-1$
				return s;
			}
		}
		return null;
	}

	/**
	 * Busco datos de coordenadas para un determinado campo
	 * 
	 * @param tableName
	 * @param field_id
	 * @param ids
	 * @return
	 */
	public Vector<Hashtable<String, String>> findCoordenadasForRegistro(String tableName, String field_id, String[] ids)
			throws DKDBException {

		if (!getCommonsDB().isTablaExiste(tableName)) {
			Log.e("DKCORE", "El nombre de la tabla " + tableName + "no existe"); //$NON-NLS-1$//$NON-NLS-1$
			throw new DKDBException(ErrorKey.DB_TABLE, new Exception());
		}
		String list_id = "";
		ids.toString();
		// Each id is escaped and quoted, with commas between them except after the last. For
		// example, ["1", "2"] becomes '1', '2'.
		for (int i = 0; i < ids.length; i++) {

			String id = ids[i];

			if (i + 1 == ids.length) {
				list_id += "'" + escaparComillas(id) + "'";
			} else {
				list_id += "'" + escaparComillas(id) + "', ";
			}
		}

		// Returns the id column together with the GPS latitude/longitude and street columns for
		// each listed row.
		String sql = " SELECT " + field_id + ", " + DKDBConstantes.ENTIDAD_FIELD_XGPSLATLON + ", " + DKDBConstantes.ENTIDAD_FIELD_XGPSSTREET + " FROM " + tableName;

		sql += " WHERE " + field_id + " in  ( " + list_id + " )";

		return this.ejecutarSQL(sql, tableName, false);
	}

	/**
	 * Busco si en la tabla definida dentro del parametro existe la columna enviada
	 * 
	 * @param inTable
	 * @param columnToCheck
	 * @return
	 */
	public boolean existsColumnInTable(String inTable, String columnToCheck) {

		SQLiteDatabase db = null;
		boolean existe = false;
		try {
			db = getDatabase();
			db.beginTransaction();

			Cursor mCursor = null;
			// LIMIT 0 returns no rows, but the cursor still exposes the column names, so
			// getColumnIndex can tell whether the upper-cased column exists. Any error, such as a
			// missing table, leaves the result false.
			mCursor = db.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);

			if (mCursor.getColumnIndex(columnToCheck.toUpperCase()) != -1) //-1: Si no existe la columna
				existe = true;
			else
				existe = false;

		} catch (Exception Exp) {
			Log.d("... - existsColumnInTable", "When checking whether a column exists in the table, an error occurred: " + Exp.getMessage());
			
			Log.e("DKCORE","ERROR durante la consulta  existeColumn: " + Exp.getMessage()); //$NON-NLS-1$
		} finally {

			if (db != null) {
				db.endTransaction();
				
				closeDatabase(db);
			}
		}

		return existe;
	}

	/**
	 * Envio un intent con informacion de algun registro que se dio de alta, fue modificado o se elimino.
	 * 
	 * @param action
	 * @param registro
	 * @param idRegistro
	 */
	private void tirarIntent(String action, Serializable registro, Serializable idRegistro) {
		// Sent through LocalBroadcastManager, so only receivers registered in this app process get
		// it.
		Intent temp = new Intent(action);
		temp.putExtra(DKCrudRealManager.EXTRA_REGISTRO_DATOS, registro);
		temp.putExtra(DKCrudRealManager.EXTRA_REGISTRO_ID, idRegistro);

		getLocalBroadcastManager().sendBroadcast(temp);
	}

	private EntitiesBaseManager getEntitiesBaseManager() {
		if (this.entitiesBaseManager == null) {
			this.entitiesBaseManager = new EntitiesBaseManager();
		}
		return this.entitiesBaseManager;
	}

	/**
	 * @return the DB Manager
	 */
	private DBManager getDBManager() {
		if (this.dbManager == null){
			this.dbManager = DBManager.getInstance(); 
		}
		return this.dbManager;
	}
	
	private CommonsDB getCommonsDB(){
		if(commonsDB == null){
			commonsDB = new CommonsDB();
		}
		return commonsDB;
	}
	
	private DKStructureRealManager getDkStructureManager() {
		if (this.structureManager == null) {
			this.structureManager = new DKStructureRealManager();
		}
		return this.structureManager;
	}

	private DkEntidadStatusManager getDkEntidadStatusManager() {
		if (this.entidadStatusManager == null) {
			this.entidadStatusManager = new DkEntidadStatusManager();
		}
		return this.entidadStatusManager;
	}

	private DKImageDataManager getImagenManager() {
		if (this.imagenManager == null) {
			this.imagenManager = new DKImageDataManager(); 
		}
		return this.imagenManager;
	}
	
	private SQLiteDatabase getDatabase() throws DKDBException {
		// Each call asks the DBManager singleton for a handle, and every method that opens one
		// returns it through closeDatabase in a finally block.
		return DBManager.getInstance().getDataBase(); 
	}
	
	private SQLiteDatabase getDatabaseReadOnly() throws DKDBException {
		return DBManager.getInstance().getDataBaseReadOnly();
	}
	
	private void closeDatabase(SQLiteDatabase database) {
		DBManager.getInstance().closeDataBase(database);
	}
	
	/**
	 * Close failures are logged and swallowed so that the finally blocks still go on to close the
	 * database.
	 */
	private void closeCursor(Cursor cursor){
		try {
			if(cursor != null)
				cursor.close();
		} catch (SQLiteException e) {
			Log.e("DKCORE", "ERROR (ignorado) : Exception de tipo DataTypeException al cerrar el cursor : " + e.getMessage());
			e.printStackTrace();
		}
	}

	private LocalBroadcastManager localBroadcastManager;

	private LocalBroadcastManager getLocalBroadcastManager() {
		if (this.localBroadcastManager == null) {
			// Needs the Android Context stored in DkCoreContext under "APP_CONTEXT" before the
			// first broadcast.
			Context context = (Context) DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT");
			this.localBroadcastManager = LocalBroadcastManager.getInstance(context);
		}
		return this.localBroadcastManager;
	}
	
	/**
	 * Action names for the record broadcasts; inserts use the value "ACTION_REGISTRO_ALTA_FIN"
	 * under the constant INSERT_FIN.
	 */
	public static final String ACTION_REGISTRO_INSERT_INICIO = "ACTION_REGISTRO_ALTA_INICIO"; //$NON-NLS-1$
	public static final String ACTION_REGISTRO_INSERT_FIN = "ACTION_REGISTRO_ALTA_FIN"; //$NON-NLS-1$
	public static final String ACTION_REGISTRO_INSERT_ERROR = "ACTION_REGISTRO_ALTA_ERROR"; //$NON-NLS-1$

	public static final String ACTION_REGISTRO_UPDATE_INICIO = "ACTION_REGISTRO_UPDATE_INICIO"; //$NON-NLS-1$
	public static final String ACTION_REGISTRO_UPDATE_FIN = "ACTION_REGISTRO_UPDATE_FIN"; //$NON-NLS-1$
	public static final String ACTION_REGISTRO_UPDATE_ERROR = "ACTION_REGISTRO_UPDATE_ERROR"; //$NON-NLS-1$

	public static final String ACTION_REGISTRO_DELETE_INICIO = "ACTION_REGISTRO_DELETE_INICIO"; //$NON-NLS-1$
	public static final String ACTION_REGISTRO_DELETE_FIN = "ACTION_REGISTRO_DELETE_FIN"; //$NON-NLS-1$
	public static final String ACTION_REGISTRO_DELETE_ERROR = "ACTION_REGISTRO_DELETE_ERROR"; //$NON-NLS-1$

	/**
	 * Every broadcast here puts null under EXTRA_REGISTRO_DATOS. The key goes under
	 * EXTRA_REGISTRO_ID: a String for a single insert or update, an ArrayList of keys for the
	 * batch insert.
	 */
	public static final String EXTRA_REGISTRO_DATOS = "EXTRA_REGISTRO_DATOS"; //$NON-NLS-1$
	public static final String EXTRA_REGISTRO_ID = "EXTRA_REGISTRO_ID"; //$NON-NLS-1$
}
