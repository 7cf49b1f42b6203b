/*
 * Keeps a local SQLite log of sync documents in the SYNCDOCS table, where each row ties an entity
 * and a record id or GUID to a status flow, dates, a direction flag and a parent id. It also
 * answers questions about the ESTRUCTURA dictionary and about entity tables. The class is a lazily
 * built singleton. Each public method gets its own connection from DBManager, runs one query or
 * one write, and releases the connection in its finally block. Errors are logged and swallowed, so
 * callers see only null, -1, false or an empty collection. crearTablaSyncDocumentos must have run
 * before any SYNCDOCS access.
 */
package ar.com.branonix.core.db.sync.syncDocumentos;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ar.com.branonix.core.db.DBManager;
import ar.com.branonix.core.db.storage.DkRelationManager;
import ar.com.branonix.core.db.sync.DKDBConstantes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SyncDocumentosSQL {

	private static final String		_VERSION			= "$Id: DatosSQL.java 2897 2015-07-27 18:08:30Z usuario $";

	/**
	 * Read only by saveSyncDocumento, where it gates the debug log lines after the insert or
	 * update.
	 */
	private static final boolean		DEBUG				= true;

	/**
	 * Created on first use by getDkRelationManager, which only entidadUsaDocumentos calls.
	 */
	private DkRelationManager 			dkRelationManager ;

	/**
	 * Built by the first getInstance call and returned by every later call.
	 */
	private static SyncDocumentosSQL		instance;

	/**
	 * These names must stay in step with the literal column names in the CREATE TABLE statement in
	 * crearTablaSyncDocumentos, which spells them out on its own.
	 */
	private static final String				TABLE_NAME					= "SYNCDOCS";
	// Columnas de la tabla =======================//
	private static final String				columna_id					= "ID";
	private static final String				columna_idregistro			= "IDREGISTRO";
	private static final String				columna_recordguid			= "RECORDGUID";
	private static final String				columna_entidad				= "ENTIDAD";
	private static final String				columna_campoStatusFlow		= "CAMPOSTATUSFLOW";
	private static final String				columna_statusFlow			= "STATUSFLOW";
	private static final String				columna_fechaAlta			= "FECHAALTA";
	private static final String				columna_fechaSync			= "FECHASYNC";
	private static final String				columna_isHaciaServidor		= "ISHACIASERVIDOR";
	private static final String				columna_idPadre				= "IDPADRE";

	public static SyncDocumentosSQL getInstance() {
		if (instance == null) {
			instance = new SyncDocumentosSQL();
		}
		return instance;
	}
	
	/**
	 * IF NOT EXISTS makes repeated calls harmless. ID is AUTOINCREMENT, which is what gives
	 * saveSyncDocumento its new ids on insert. A failure is only logged, so the caller gets no
	 * signal that the table is missing.
	 */
	public void crearTablaSyncDocumentos() {
		SQLiteDatabase db = null;
		try {
			String tabla = "CREATE TABLE IF NOT EXISTS 'SYNCDOCS' ('ID' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, 'ENTIDAD' TEXT, 'IDREGISTRO' TEXT, 'RECORDGUID' TEXT, 'FECHAALTA' TEXT, 'FECHASYNC' TEXT, 'CAMPOSTATUSFLOW' TEXT, 'STATUSFLOW' TEXT, 'ISHACIASERVIDOR' INTEGER, 'IDPADRE' TEXT );";
			
			// DDL needs the writable connection, so isread is false here.
			db = getDatabase(false);
			db.execSQL(tabla);
		} catch (Exception e) {
			Log.e("DKCORE", "Error intentando crear tabla : " + SyncDocumentosSQL.TABLE_NAME + " . Mensaje de Error : " + e.toString());
		} finally {
			Log.i("EncabezadosSQL.crearTablaDatos()", "");
			closeDatabase(db);
		}
	}
	
	/**
	 * Constructor de la clase
	 */
	private SyncDocumentosSQL() {

	}

	/**
	 * Busca el registro por idRegistro y entidad
	 * 
	 * @param idRegistro
	 * @param entidad
	 * @return objeto de ValueObject con los datos completar.
	 */
	public SyncDocumentoValue getRegistro(long idRegistro, String entidad) {
		// Stays null when no row matches or the query fails.
		SyncDocumentoValue resultado = null;

		SQLiteDatabase db = null;
		Cursor mCursor = null;
		try {
			db = getDatabase(true);
			// idRegistro is bound as text because IDREGISTRO is a TEXT column, so 42 is matched as
			// "42". With duplicates, the first row of an unordered result is taken.
			mCursor = db.query(true, TABLE_NAME, null, columna_idregistro + "= ?" + " AND " + columna_entidad + " = ?", new String[] { String.valueOf(idRegistro), entidad }, null, null, null, null);
			if (mCursor != null && mCursor.moveToFirst()) {
				resultado = crearSyncDocumento(mCursor);
			}
		} catch (Exception e) {
			Log.e("DKCORE", "Error intentando consultar los datos. Mensaje de Error : " + e.toString());
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			// These read methods never begin a transaction themselves. The guard ends one only if
			// the connection reports one as open, before the connection is handed back.
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
			closeDatabase(db);
		}

		return resultado;
	}
	
	/**
	 * Matches rows by equal RECORDGUID. It returns an empty collection, never null, when nothing
	 * matches or the query fails.
	 */
	public Collection<SyncDocumentoValue> getRegistroshijos(String recordGUID) {
		Collection<SyncDocumentoValue> resultado = new ArrayList<SyncDocumentoValue>();

		SQLiteDatabase db = null;
		Cursor mCursor = null;
		try {
			db = getDatabase(true);
			mCursor = db.query(true, TABLE_NAME, null, columna_recordguid + "=" + "?", new String[] { recordGUID }, null, null, null, null);
			while (mCursor.moveToNext()) {
				resultado.add(crearSyncDocumento(mCursor));
			}
		} catch (Exception e) {
			Log.e("DKCORE", "Error intentando consultar los datos. Mensaje de Error : " + e.toString());
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
			closeDatabase(db);
		}

		return resultado;
	}

	/**
	 * Selecciona la primera tupla que se insertó.
	 * 
	 * @return el primer registro, o null si no hay ninguno
	 */
	public SyncDocumentoValue getFirstRegistro() {
		SyncDocumentoValue resultado = null;
		SQLiteDatabase db = null;
		Cursor mCursor = null;
		try {
			db = getDatabase(true);
			// The query orders by ID with limit "1". Since IDs only grow under AUTOINCREMENT, the
			// lowest ID is the oldest row still present. For example, with rows 3, 7 and 9 left,
			// row 3 is returned.
			mCursor = db.query(true, TABLE_NAME, null, null, null, null, null, columna_id, "1");
			if (mCursor != null && mCursor.moveToFirst()) {
				resultado = crearSyncDocumento(mCursor);
			}
		} catch (Exception e) {
			Log.e("DKCORE", "Error intentando consultar los datos. Mensaje de Error : " + e.toString());
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
			closeDatabase(db);
		}
		return resultado;
	}

	/**
	 * Trae todos los registros de la tabla, ordenados por ID.
	 * 
	 * @return coleccion de registros
	 */
	public Collection<SyncDocumentoValue> getAllSyncDocumentos() {

		Collection<SyncDocumentoValue> registro = new ArrayList<>();

		SQLiteDatabase db = null;
		Cursor mCursor = null;
		try {
			db = getDatabase(true);
			// Ordered by ascending ID, which is the order of insertion. The collection is empty on
			// error.
			mCursor = db.query(true, TABLE_NAME, null, null, null, null, null, columna_id, null);
			while (mCursor.moveToNext()) {
				registro.add(crearSyncDocumento(mCursor));
			}
		} catch (Exception e) {
			Log.e("DKCORE", "Error intentando consultar los datos. Mensaje de Error : " + e.toString());
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
			closeDatabase(db);
		}

		return registro;
	}

	/**
	 * Acts as an upsert keyed on ID. An id below 1 inserts a row and returns the new row id. Any
	 * other id updates that row and returns the id, or returns -1 when no row has it, since no
	 * insert is tried then. Any exception also yields -1.
	 */
	public long saveSyncDocumento(SyncDocumentoValue syncDocumento) {
		SQLiteDatabase db = null;
		long resultado = -1;
		try {

			ContentValues cv = new ContentValues();
			// ID is put first so the update path rewrites every column including the key. The
			// insert path removes it below.
			cv.put(columna_id, syncDocumento.getId());
			cv.put(columna_idregistro, syncDocumento.getIdRegistro());
			cv.put(columna_recordguid, syncDocumento.getRecordguid());
			cv.put(columna_entidad, syncDocumento.getEntidad());
			cv.put(columna_campoStatusFlow, syncDocumento.getCampoStatus());
			cv.put(columna_statusFlow, syncDocumento.getStatusFlow());
			cv.put(columna_fechaAlta, syncDocumento.getFechaAlta());
			cv.put(columna_fechaSync, syncDocumento.getFechaSync());
			// Stored as 1 or 0 in the INTEGER column. intToBoolean reverses this when reading.
			cv.put(columna_isHaciaServidor, booleanToInt(syncDocumento.isHaciaServidor()));
			cv.put(columna_idPadre, syncDocumento.getIdPadre());

			db = getDatabase(false);
			db.beginTransaction();
			if (syncDocumento.getId() < 1) {
				// Sin id propio: se deja que la base asigne uno nuevo
				cv.remove(columna_id);
				// insertOrThrow turns a constraint failure into an exception. The catch logs it
				// and resultado stays -1.
				resultado = db.insertOrThrow(TABLE_NAME, null, cv);
				if (DEBUG)
					Log.d("DKCORE", "Se hizo el INSERT del syncDocumento : " + syncDocumento.getId() + " resultado : " + resultado);
			} else {
				// The id is concatenated into the where clause. For example, id 5 with no matching
				// row gives temp 0, so -1 is returned.
				int temp = db.update(TABLE_NAME, cv, columna_id + "=" + syncDocumento.getId(), null);
				if (temp > 0) {
					resultado = syncDocumento.getId();
				}
				if (DEBUG)
					Log.d("DKCORE", "Se hizo el UPDATE del encabezado : " + syncDocumento.getId() + " resultado : " + resultado);
			}
			// Reached only if no exception was thrown. endTransaction in finally then commits.
			// Otherwise the same call rolls the write back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("DKCORE", "Error intentando insertar/actualizar el syncDocumento con id : " + syncDocumento.getId() + " . Mensaje de Error : " + e.toString(), e);
		} finally {
			if (db != null) {
				Log.d("DKCORE", "saveSyncDocumento OK");
				if (db.inTransaction()) {
					db.endTransaction();
				}
				closeDatabase(db);
			} else {
				Log.d("DKCORE", "saveSyncDocumento DB IS NULL");
			}

		}
		return resultado;
	}

	/**
	 * Deleting an id that does not exist changes nothing. A failure is logged at debug level and
	 * never rethrown.
	 */
	public void deleteSyncDocumento(long id) {
		SQLiteDatabase db = null;
		try {
			db = getDatabase(false);
			db.beginTransaction();
			db.delete(TABLE_NAME, columna_id + "=" + id, null);
			db.setTransactionSuccessful();
			Log.d("DKCORE", "Se hizo el DELETE del syncDocumento cuyo id es : " + id);
		} catch (Exception e) {
			Log.d("DKCORE", "Error al hacer un delete del syncDocumento cuyo id es  : " + id + " . Mensaje de Error : " + e.toString());
		} finally {
			if (db != null && db.inTransaction())
				db.endTransaction();
			closeDatabase(db);
		}
	}

	/**
	 * Empties SYNCDOCS in one transaction but keeps the table itself.
	 */
	public void deleteAllSyncDocumento() {
		SQLiteDatabase db = null;
		try {
			db = getDatabase(false);
			db.beginTransaction();
			db.delete(TABLE_NAME, null, null);
			db.setTransactionSuccessful();
			Log.d("DKCORE", "Se hizo el DELETE de toda los syncDocumento: " + TABLE_NAME);
		} catch (Exception e) {
			Log.d("DKCORE", "Error al hacer un delete de la tabla : " + TABLE_NAME + " . Mensaje de Error : " + e.toString());
		} finally {
			if (db != null && db.inTransaction())
				db.endTransaction();
			closeDatabase(db);
		}
	}

	/**
	 * Maps the row the cursor is on, so the caller must have positioned it. Every column is looked
	 * up by name. The queries above pass a null projection so that all columns are present.
	 * IDREGISTRO comes back as a String even though getRegistro takes a long.
	 */
	private SyncDocumentoValue crearSyncDocumento(Cursor mCursor) {
		SyncDocumentoValue result = new SyncDocumentoValue();
		result.setId(mCursor.getLong(mCursor.getColumnIndex(columna_id)));
		result.setIdRegistro(mCursor.getString(mCursor.getColumnIndex(columna_idregistro)));
		result.setRecordguid(mCursor.getString(mCursor.getColumnIndex(columna_recordguid)));
		result.setEntidad(mCursor.getString(mCursor.getColumnIndex(columna_entidad)));
		result.setCampoStatus(mCursor.getString(mCursor.getColumnIndex(columna_campoStatusFlow)));
		result.setStatusFlow(mCursor.getString(mCursor.getColumnIndex(columna_statusFlow)));
		result.setFechaAlta(mCursor.getString(mCursor.getColumnIndex(columna_fechaAlta)));
		result.setFechaSync(mCursor.getString(mCursor.getColumnIndex(columna_fechaSync)));
		// Any positive value reads as true. A NULL column reads as 0, so it becomes false.
		result.setHaciaServidor(intToBoolean(mCursor.getInt(mCursor.getColumnIndex(columna_isHaciaServidor))));
		result.setIdPadre(mCursor.getString(mCursor.getColumnIndex(columna_idPadre)));
		return result;
	}

	
	/**
	 * Este método lo usamos para saber si una entidad usa o no imagenes o firmas.
	 * 
	 * Para saber si una entidad usa o no imagenes, primero buscamos las relaciones que tiene,
	 * en todas esas relaciones veremos si tienen o no imagenes,
	 * 
	 * buscamos por cada tabla relacionada dentro del diccionario para ver si encontramos un campo de tipo fotografia o firma
	 */
	public boolean entidadUsaDocumentos(String entidad) {
		
		// Stays false when the count query fails.
		boolean result = false;
		
		Collection<String> parametros = new ArrayList<>();
		// Starts an IN list with one placeholder for the entity itself. Each related table appends
		// another one, and the list is closed after the loop. For example, an entity with two part
		// relations gives " xentidad IN (? , ? , ? )" with three upper-cased values.
		String whereNombreTabla = " xentidad IN (? ";
		parametros.add(entidad.toUpperCase());
		
		// The relation lookup and the building of the list happen outside the try. Any exception
		// here, for example a relation without a TABRELA_TABLA2 entry, reaches the caller instead
		// of being logged.
		Vector<Hashtable<String, String>> relaciones = getDkRelationManager().findRelaciones(entidad, DKDBConstantes.TABRELA_TIPO_PARTE);
		if (relaciones != null) {
			Enumeration<Hashtable<String, String>> enumeration = relaciones.elements();
			while (enumeration.hasMoreElements()) {
				Hashtable<String, String> relacion = enumeration.nextElement();
				
				String temp = relacion.get(DKDBConstantes.TABRELA_TABLA2);
				whereNombreTabla += ", ? ";
				parametros.add(temp.toUpperCase());
				
			}
		}
		
		whereNombreTabla += ")";
		
		// The two type constants are inlined as quoted literals. Only the table names are bound as
		// parameters.
		String whereTipoDato = " tipoDato IN ('" + DKDBConstantes.ESTRUCTURA_TIPODATO_FIRMADIG + "', '" + DKDBConstantes.ESTRUCTURA_TIPODATO_FOTO + "')";
		
		SQLiteDatabase db = null;
		Cursor mCursor = null;
		
		try {
			final String sqlSelect = "SELECT count(1) as cantidad FROM ESTRUCTURA WHERE " + whereNombreTabla + " AND " + whereTipoDato;
			db = getDatabase(false);
			mCursor = db.rawQuery(sqlSelect, parametros.toArray(new String[0]));
			if (mCursor != null && mCursor.moveToFirst()) {
				
				// Any count above zero counts as using documents, for example 2 fields of type
				// photo give true.
				int cantidad = mCursor.getInt(mCursor.getColumnIndex("cantidad"));
				if(cantidad > 0 )
					result = true;
				else 
					result = false;
			}

		} catch (Exception e) {
			Log.e("DKCORE", "Error intentando consultar los datos. Mensaje de Error : " + e.toString());
		} finally {
			if (mCursor != null)
				mCursor.close();
			if (db != null && db.inTransaction())
				db.endTransaction();
			closeDatabase(db);
		}
		
		return result;
		
	}
	
	
	/**
	 * 
	 * @param entidad
	 * @return una lista con los nombres de los campos (NOMINT) de tipo firma o foto
	 */
	public Collection<String> findListaCamposTipoDocumentos(String entidad) {
		
		// Looks only at the entity's own ESTRUCTURA rows, not at related tables as
		// entidadUsaDocumentos does. The result is empty on no match or on error.
		Collection<String> result = new ArrayList<String>();
		
		String whereNombreTabla = " xentidad = ?";
		String whereTipoDato = " tipoDato IN ('" + DKDBConstantes.ESTRUCTURA_TIPODATO_FIRMADIG + "', '" + DKDBConstantes.ESTRUCTURA_TIPODATO_FOTO + "')";
		
		SQLiteDatabase db = null;
		Cursor mCursor = null;
		try {
			final String sqlSelect = "SELECT nomint FROM ESTRUCTURA WHERE " + whereNombreTabla + " AND " + whereTipoDato;
			db = getDatabase(false);
			mCursor = db.rawQuery(sqlSelect, new String[] { entidad.toUpperCase() });
			while(mCursor.moveToNext()){
				String campo = mCursor.getString(mCursor.getColumnIndex("NOMINT"));
				result.add(campo);
			}

		} catch (Exception e) {
			Log.e("DKCORE", "Error intentando consultar los datos. Mensaje de Error : " + e.toString());
		} finally {
			if (mCursor != null)
				mCursor.close();
			if (db != null && db.inTransaction())
				db.endTransaction();
			closeDatabase(db);
		}
		
		return result;
		
	}
	
	/**
	 * @param entidadHija
	 * @param campoRelacion
	 * @param idPadre
	 * @return una lista con los IDs de los registros hijos de un determinado registro padre
	 * que corresponden a una entidad determinada.
	 */
	public Collection<String> findIDsRegistrosHijos(String entidadHija, String campoRelacion, String idPadre) {
		// Table and column names cannot be bound as placeholders, so they are concatenated into
		// the SQL and only idPadre is bound. For example, "ITEMS", "IDPEDIDO" and "12" give SELECT
		// id FROM ITEMS WHERE IDPEDIDO = ? with "12". IDs are returned as strings.
		Collection<String> result = new ArrayList<>();
		SQLiteDatabase db = null;
		Cursor mCursor = null;
		try {
			final String sqlSelect = "SELECT id FROM " + entidadHija + " WHERE " + campoRelacion + " = ? " ;
			db = getDatabase(false);
			mCursor = db.rawQuery(sqlSelect, new String[] { idPadre });
			
			while(mCursor.moveToNext()){
				String idRegistro = mCursor.getString(mCursor.getColumnIndex("ID"));
				result.add(idRegistro);
			}

		} catch (Exception e) {
			Log.e("DKCORE", "Error intentando consultar los datos. Mensaje de Error : " + e.toString());
		} finally {
			if (mCursor != null)
				mCursor.close();
			if (db != null && db.inTransaction())
				db.endTransaction();
			closeDatabase(db);
		}
		return result;
	}


	private int booleanToInt(boolean value) {
		return value ? 1 : 0;

	}

	private boolean intToBoolean(int value) {
		return value > 0 ? true : false;
	}

	private DkRelationManager getDkRelationManager() {

		// Lazy creation, so a DkRelationManager is built only if entidadUsaDocumentos is ever
		// called.
		if (dkRelationManager == null) {
			dkRelationManager = new DkRelationManager();
		}
		return dkRelationManager;
	}

	/**
	 * isread true gives DBManager's read-only connection and false gives the writable one. Every
	 * caller pairs this with closeDatabase in a finally block.
	 */
	private SQLiteDatabase getDatabase(boolean isread) throws Exception {
		SQLiteDatabase db = null;
		if (isread) {
			Log.i("DatosSQL.getDatabase(boolean isread)", "" + isread);
			db = DBManager.getInstance().getDataBaseReadOnly();
		} else {
			db = DBManager.getInstance().getDataBase();
		}
		return db;
	}

	private void closeDatabase(SQLiteDatabase db) {
		// Called even when getDatabase threw and db is still null.
		DBManager.getInstance().closeDataBase(db);
	}

	
}
