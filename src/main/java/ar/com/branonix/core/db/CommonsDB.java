package ar.com.branonix.core.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import ar.com.branonix.core.db.storage.DKDBException;

/**
 * Helpers for DDL, existence checks and deletes on the database held by DBManager. Every
 * connection is released through DBManager.closeDataBase, which leaves the two shared connections
 * open, so releasing one of those does nothing.
 */
public class CommonsDB {

	/** Flag para el manejo del DEBUG */
	private static boolean DEBUG = false;

	/**
	 * Destruye(*) la definición de una tabla.
	 * <p>(*) El término <I>destruye</I> se usa por el impacto que tiene sobre la integridad referencial.
	 * <p>A demás borra todas las filas que hubiera en una tabla.
	 * @param nombreTabla El nombre de la tabla que se desea borrar.
	 * @throws DKDBException En caso de falla. 
	 */
	public void dropTabla(final String nombreTabla) throws DKDBException{

		// A null connection makes the other overload obtain and release its own.
		this.dropTabla(nombreTabla, null);
	}
	
	/**
	 * Destruye(*) la definición de una tabla.
	 * <p>(*) El término <I>destruye</I> se usa por el impacto que tiene sobre la integridad referencial.
	 * <p>A demás borra todas las filas que hubiera en una tabla.
	 * @param nombreTabla El nombre de la tabla que se desea borrar.
	 * @param db Conexion a la base de datos.
	 * @throws DKDBException En caso de falla. 
	 */
	public void dropTabla(final String nombreTabla, SQLiteDatabase db) throws DKDBException{
		
		boolean cerrarDB = false;
		String sqlDDL = null;
		String nombreObjeto = null;
		
		if (nombreTabla == null || nombreTabla.trim().equals("") ){
			throw new IllegalArgumentException("El valor del parametro nombreTabla es obligatorio.");
		}
		
		// Trimmed so surrounding spaces never reach the DROP statement.
		nombreObjeto = nombreTabla.trim();		

		// -- Obtiene una referencia a la base de datos, reabierta para el DROP --
		if (db == null){
			// Only a connection obtained here is released; one passed in stays with the caller.
			cerrarDB = true;
			// This closes and reopens the shared read/write connection so later work on it sees
			// the DROP. The release in finally leaves that shared connection open.
			db = DBManager.getInstance().getDataBaseParaDROP();
		}

		// Dropping a table that does not exist makes SQLite reject the statement, which arrives
		// here as DKDBException.
		try{
			// -- Arma el SQL a ejecutar ---------------------------------------
			sqlDDL = "DROP TABLE " + nombreObjeto;

			// -- Ejecuta el DDL -----------------------------------------------
			this.ejecutarDDL(db, sqlDDL, nombreObjeto);

		} finally{
			if (cerrarDB){
				this.closeDatabase(db);
			}
		}
		
	}

	/**
	 * Ejecuta una sentencia DDL sobre la base de datos.
	 * @param db Conexion a la base de datos.
	 * @param sqlDDL El SQL DDL a ejecutar.
	 * @param nombreObjeto El nombre del objeto.
	 * @throws DKDBException En caso de falla. 
	 */
	public void ejecutarDDL(SQLiteDatabase db, String sqlDDL,
			String nombreObjeto) throws DKDBException {
		
		// Same ownership rule as dropTabla: only a connection taken here is released.
		boolean cerrarDB = false;
		
		try {		
			if (db == null){
				cerrarDB = true;
				db = this.getDatabase();
			}
		
			db.execSQL(sqlDDL);
		} catch (android.database.sqlite.SQLiteException e) {
			// Only SQLiteException is translated; the object name and the statement go into both
			// the log and the DKDBException message.
			Log.e( this.getClass().getName(), "Error ejecutando el DDL para el objeto " + nombreObjeto + "[" + sqlDDL + "] : " + e.getMessage() );
			e.printStackTrace();
			throw new DKDBException("Error ejecutando el DDL para el objeto " + nombreObjeto + "[" + sqlDDL + "]", e);
		} finally{
			if (cerrarDB){
				this.closeDatabase(db);
			}
		}
	}

	/**
	 * Chequea si la tabla existe o no.
	 * @param nombreTabla El nombre de la tabla que se desea chequear.
	 * @return El valor <code>true</code> La tabla existe, de lo contrario se retornara el valor <code>false</code>.
	 * @throws DKDBException En caso de falla. 
	 */
	public boolean isTablaExiste(final String nombreTabla) throws DKDBException {

		Cursor cursor = null;
		SQLiteDatabase db = null;
		int cantidad = 0;
		boolean existe = false;

		try{
			// -- Obtiene un referencia hacia la base de datos ------------------
			db = this.getDatabase();

			// sqlite_master holds one row per schema object. The name is bound as a parameter, and
			// String.valueOf turns a null name into the text "null".
			cursor = db.query(
					true,
					"sqlite_master",
					new String[] {"count(1) cantidad "},
					" type = 'table' AND name = ?",
					new String[] {String.valueOf(nombreTabla)},
					null,
					null,
					null,
					null);

			if (cursor != null){
				// count(1) returns a single row, so cantidad stays 0 only when no table matched.
				if (cursor.moveToFirst() && cursor != null){
					cantidad = cursor.getInt( cursor.getColumnIndex("cantidad") );
				}
				if (cantidad > 0){
					existe = true;
				}
			}
			return existe;

		} catch (android.database.sqlite.SQLiteException e) {
			Log.e( this.getClass().getName(), "ERROR : Error al preguntar si la tabla " + nombreTabla + " existe." + e.getMessage() );
			e.printStackTrace();
			throw new DKDBException("Error al preguntar si la tabla " + nombreTabla + " existe.", e);
		} catch (android.database.SQLException e){
			Log.e( this.getClass().getName(), "ERROR : Error al preguntar si la tabla " + nombreTabla + " existe." + e.getMessage() );
			e.printStackTrace();
			throw new DKDBException("Error al preguntar si la tabla " + nombreTabla + " existe.", e);
		} finally{
			this.closeCursor(cursor);
			this.closeDatabase(db);
		}
	}
	
	
	/**
	 * Retorna una valor boolean indicando si una COLUMNA de una TABLA existe o no.
	 * @param nombreTabla El nombre de la tabla.
	 * @param nombreColumna El nombre de la columna. 
	 * @return El valor boolean indicando si una COLUMNA de una TABLA existe o no.
	 * @throws DKDBException En caso de error.
	 */
	public boolean isColumnaExiste(final String nombreTabla, String nombreColumna) throws DKDBException {

		boolean resultado = false;
		SQLiteDatabase db = null;
		final String TAG = "DKCORE";

		Cursor cursor = null;
		String cname = null;

		try {


			/* Si no existe la tabla no va hacer un select de la tabla */
			if ( this.isTablaExiste(nombreTabla) == false ){
				return false;
			}


			db = this.getDatabase();
			cursor = db.rawQuery( "PRAGMA table_info('" + nombreTabla + "')" , null );

			while (cursor.moveToNext()) {
				cname = cursor.getString( cursor.getColumnIndex("name") );
				// Case-insensitive match; a null nombreColumna never matches and gives false.
				if ( cname.equalsIgnoreCase(nombreColumna) ){
					resultado = true;
					break;
				}
			}

			Log.d(TAG, "? La columna '" + nombreTabla + "." + nombreColumna + "' existe ? " + resultado );

		} catch (android.database.sqlite.SQLiteException e) {
			Log.e(this.getClass().getName(), "ERROR : Error al preguntar si la columna " + nombreTabla + "." + nombreColumna + " existe." + e.getMessage() );
			e.printStackTrace();
			throw new DKDBException("Error al preguntar si la columna " + nombreTabla + "." + nombreColumna + " existe.", e);
		} catch (android.database.SQLException e) {
			Log.e(this.getClass().getName(), "ERROR : Error al preguntar si la columna " + nombreTabla + "." + nombreColumna + " existe." + e.getMessage() );
			e.printStackTrace();
			throw new DKDBException("Error al preguntar si la columna " + nombreTabla + "." + nombreColumna + " existe.", e);
		} finally{
			this.closeCursor(cursor);
			this.closeDatabase(db);
		}

		return resultado;
	}

	/**
	 * Chequea si existe alguna fila de una tabla que cumpla con el filtro.
	 * @param nombreTabla El nombre de la tabla.
	 * @param nombreCampo El nombre del campo para el filtro.
	 * @param valorCampo El valor del campo para el filtro.
	 * @return El valor <code>true</code> si existe la fila, de lo contrario <code>false</code>.
	 * @throws DKDBException En caso de error.
	 */
	public boolean isRowExiste(final String nombreTabla, final String nombreCampo, final String valorCampo) throws DKDBException {

		String[] s_nombreCampo = { nombreCampo };
		String[] s_valorCampo = { valorCampo };

		return this.isRowExiste(nombreTabla, s_nombreCampo, s_valorCampo);
	}
	
	
	/**
	 * Chequea si existe alguna fila de una tabla que cumpla con los filtros.
	 * @param nombreTabla El nombre de la tabla.
	 * @param nombreCampo Los nombres de los campos para el filtro.
	 * @param valorCampo Los valores de los campos para el filtro.
	 * @return El valor <code>true</code> si existe la fila, de lo contrario <code>false</code>.
	 * @throws DKDBException En caso de error.
	 */
	public boolean isRowExiste(final String nombreTabla, String[] nombreCampo, String[] valorCampo) throws DKDBException{

		SQLiteDatabase db = null;
		Cursor cursor = null;
		int cantidad = 0;
		boolean existe = false;
		String filtros = null;

		if (nombreTabla == null || nombreTabla.trim().equals("") ){
			throw new IllegalArgumentException("El parametro conteniendo el nombre de la tabla es obligatorio.");
		}

		// -- Reemplaza los valores null de los Arrays por Arrays vacios -------------
		if (nombreCampo == null){ nombreCampo = new String[0]; }
		// Null arrays mean "no filters" rather than an error.
		if (valorCampo == null){ valorCampo = new String[0]; }

		// -- Chequea si tienen el mismo tama¤o, sino lanza una excepcion  ---------
		if (nombreCampo.length != valorCampo.length){
			// Each name pairs with the value at the same index.
			throw new IllegalArgumentException("Los parametros tipo Array, nombreCampo y valorCampo, deben tener el mismo length.");
		}

		// -- Arma los filtros del WHERE ----------------------------------------
		filtros = armarFiltros(nombreCampo, valorCampo);
		// With no filters the WHERE is null, so the count covers the whole table and the result is
		// true when it has any row at all.
		boolean vacio = filtros.equals("");

		try{
			// -- Obtiene un referencia hacia la base de datos ------------------
			if (vacio){
				filtros = null;
			}
			db = this.getDatabase();

			// The filter values are already embedded as literals by armarFiltros, so no selection
			// arguments are passed.
			cursor = db.query(
					true,
					nombreTabla,
					new String[] {"count(1) cantidad "},
					filtros,
					null,
					null,
					null,
					null,
					null);

			if (cursor != null){
				if (cursor.moveToFirst() && cursor != null){
					cantidad = cursor.getInt( cursor.getColumnIndex("cantidad") );
				}
				if (cantidad > 0){
					existe = true;
				}
			}
			return existe;

		} catch (android.database.sqlite.SQLiteException e) {
			Log.e( this.getClass().getName(), "ERROR : Error al preguntar si la tabla " + nombreTabla + " existe." + e.getMessage() );
			e.printStackTrace();
			throw new DKDBException("Error al preguntar si la tabla " + nombreTabla + " existe.", e);
		} catch (android.database.SQLException e){
			Log.e( this.getClass().getName(), "ERROR : Error al preguntar si la tabla " + nombreTabla + " existe." + e.getMessage() );
			e.printStackTrace();
			throw new DKDBException("Error al preguntar si la tabla " + nombreTabla + " existe.", e);
		} finally{
			this.closeCursor(cursor);
			this.closeDatabase(db);
		}
	}

	/**
	 * Borra una fila de una tabla.
	 * Este metododo abre su propia conexion hacia la base de datos, y la cierra al final, ver {@link #deleteRow(String, String, String, SQLiteDatabase)}.
	 * @param nombreTabla El nombre de la tabla.
	 * @param nombreCampo El nombre del campo para el filtro del borrado.
	 * @param valorCampo El valor del campo para el filtro del borrado.
	 * @throws DKDBException En caso de error.
	 */
	public void deleteRow(final String nombreTabla, final String nombreCampo, final String valorCampo) throws DKDBException{
		
		// getDatabase returns the shared read/write connection, so the release after the delete
		// leaves it open.
		SQLiteDatabase db = this.getDatabase();
		
		deleteRow(nombreTabla, nombreCampo, valorCampo, db);
		
		this.closeDatabase(db);
	}

	/**
	 * Borra una fila de una tabla.
	 * @param nombreTabla El nombre de la tabla.
	 * @param nombreCampo El nombre del campo para el filtro del borrado.
	 * @param valorCampo El valor del campo para el filtro del borrado.
	 * @param db La conexion a la base de datos.
	 * @throws DKDBException En caso de error.
	 */
	public void deleteRow(final String nombreTabla, final String nombreCampo, final String valorCampo, SQLiteDatabase db) throws DKDBException{
		
		String[] s_nombreCampo = { nombreCampo };
		String[] s_valorCampo = { valorCampo };
		
		this.deleteRow(nombreTabla, s_nombreCampo, s_valorCampo, db);
		
	}

	/**
	 * Borra una fila de una tabla.
	 * @param nombreTabla El nombre de la tabla.
	 * @param nombreCampo El nombre del campo para el filtro del borrado.
	 * @param valorCampo El valor del campo para el filtro del borrado.
	 * @param db La conexion a la base de datos.
	 * @throws DKDBException En caso de error.
	 */
	public void deleteRow(final String nombreTabla, String[] nombreCampo, String[] valorCampo, SQLiteDatabase db) throws DKDBException{

		// Empty filter arrays produce no WHERE, so the statement deletes every row. Example: names
		// {"id","baja"} with values {"7", null} give "DELETE FROM t WHERE id = '7'  AND baja IS
		// NULL ".
		StringBuffer sql = new StringBuffer();
		StringBuffer where = null;

		// -- Chequeo de parametros obligatorios --------------------------------
		if(db == null){
			// Unlike the lookups, this overload never opens a connection of its own.
			throw new NullPointerException("El parametro conteniendo la conexion a la base de datos es obligatorio.");
		}
		if (nombreTabla == null || nombreTabla.trim().equals("") ){
			throw new IllegalArgumentException("El parametro conteniendo el nombre de la tabla es obligatorio.");
		}

		// -- Reemplaza los valores null de los Arrays por Arrays vacios -------------
		if (nombreCampo == null){ nombreCampo = new String[0]; }
		if (valorCampo == null){ valorCampo = new String[0]; }

		// -- Chequea si tienen el mismo tama¤o, sino lanza una excepcion  ---------
		if (nombreCampo.length != valorCampo.length){
			throw new IllegalArgumentException("Los parametros tipo Array, nombreCampo y valorCampo, deben tener el mismo length.");
		}

		// -- Arma los filtros del WHERE ----------------------------------------
		where = (new StringBuffer()).append(this.armarFiltros(nombreCampo, valorCampo));

		// -- Si hay filtros hay que ponerle un WHERE -------------------------------
		if (where.length() != 0 ){
			where.insert(0, " WHERE ");
		}

		// -- Arma el SQL ------------------------------------------------------
		sql.append("DELETE FROM ").append(nombreTabla).append( where.toString() );

		// -- Ejecuta el DELETE --------------------------------------------
		try {
			db.execSQL( sql.toString() );
		} catch (android.database.sqlite.SQLiteException e) {
			Log.e( this.getClass().getName(), "ERROR : Exception durante la ejecucion del DELETE : " + sql + ". " + e.getMessage() );
			e.printStackTrace();
			throw new DKDBException("ERROR : Exception durante la ejecucion del DELETE : " + sql, e);
		} finally {
			// A connection other than the shared ones is closed here whether the delete succeeds
			// or fails, so a private connection passed in cannot be reused afterwards.
			this.closeDatabase(db);
		}

	}

	/**
	 * Metodo de conveniencia para mapear valores boolean a integer.<br>
	 * Si el argumento es <code>true</code> entonces se retornara el valor <b>1</b>, de lo contrario se retorna <b>0</b>.
	 * @param valor El valor {@link Boolean} a mapear a int.
	 * @return Un valor int.
	 */
	public int fromBooleanToInt(final boolean valor){
		int retorno = 0;
		
		if (valor){ retorno = 1; }
		
		return retorno;
	}

	/**
	 * Metodo de conveniencia para mapear valores integer a boolean.<br>
	 * Los valores mayores a <b>0</b> se mapearan a <code>true</code>, de lo contrario se mapeara a <code>false</code>.
	 * @param valor El valor int a mapear a boolean.
	 * @return El valor boolean.
	 */
	public boolean fromIntToBoolean(final int valor){
		boolean retorno = true;
		
		// Only positive values map to true; 0 and negatives such as -1 map to false.
		if (valor > 0){ retorno = true; } else { retorno = false; };
		
		return retorno;
	}
	
	// -------------------------------------------------------------------------
	// Metodos privados
	// -------------------------------------------------------------------------
	/**
	 * Retorna una conexion hacia la base de datos.
	 * @return Una referencia a la base de datos.
	 */
	private SQLiteDatabase getDatabase() throws DKDBException {
		DBManager dbm = DBManager.getInstance();
		// Opens the shared connections on first use.
		return dbm.getDataBase();
	}

	/**
	 * Cierra la referencia la base de datos que se pasa como argumento.
	 * @param database La referencia hacia la base de datos a cerrar.
	 */
	private void closeDatabase(final SQLiteDatabase database){
		DBManager dbm = DBManager.getInstance();
		dbm.closeDataBase(database);
	}

	/**
	 * Metodo de utilidad para el cierre de un {@link Cursor}.<br>
	 * Este metodo se encarga de verificar si el objeto no es <code>null</code> para
	 * proceder con el cierre, de lo contrario ignora la instruccion.<br>
	 * Se encarga igualmente de atrapar la SQLiteException en caso de que se produzca y la ignora.
	 * @param cursor El {@link Cursor} a cerrar.
	 */
	private void closeCursor(final Cursor cursor){
		try {
			// A null cursor is skipped, and a failing close is only logged, so the database
			// release that follows in the callers still runs.
			if (cursor != null){ cursor.close(); }
		} catch (SQLiteException e) {
			Log.e( this.getClass().getName(), "ERROR (ignorado) : Exception de tipo DataTypeException al cerrar el cursor : " + e.getMessage() );
			e.printStackTrace();
		}
	}

	/**
	 * Metodo de conveniencia para armar el contenido del SQL a continuacion del WHERE.<br>
	 * En este metodo se toman como filtro la condicion de concatenar todos los argumentos como:
	 * <i>nombreCampo[0] = 'valorCampo[0]'</i> 
	 * @param nombreCampo El nombre del campo para el filtro.
	 * @param valorCampo El valor del campo para el filtro.
	 * @return El SQL para la clausula WHERE.
	 */
	private String armarFiltros(String[] nombreCampo, String[] valorCampo){
		
		// Values are compared as text literals with single quotes doubled, e.g. O'Neil becomes
		// 'O''Neil'. Field names go in as given. The loop runs over nombreCampo, so valorCampo
		// must be at least as long; the public callers require equal lengths. Empty arrays give
		// "".
		StringBuffer where = new StringBuffer();
		
		// -- Reemplaza los valores null de los Arrays por Arrays vacios -------------
		if (nombreCampo == null){ nombreCampo = new String[0]; }
		if (valorCampo == null){ valorCampo = new String[0]; }
		
		// -- Arma los filtros del WHERE ----------------------------------------
		for (int k = 0; k < nombreCampo.length; k++){
			// " AND " only goes between conditions, never before the first.
			if (k > 0){
				where.append(" AND ");			
			}
			
			// -- Si el valor es null, se va por la condición "is null" -------------
			if (valorCampo[k] != null){
				// -- Se escapan las comillas simples del valor literal -------------
				where.append(  nombreCampo[k] ).append(" = '").append( valorCampo[k].replace("'", "''") ).append("' ");
			} else{
				where.append(  nombreCampo[k] ).append(" IS NULL ");
			}
		}
		
		return where.toString();
	}	
}
