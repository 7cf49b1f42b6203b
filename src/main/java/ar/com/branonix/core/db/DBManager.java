package ar.com.branonix.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.db.storage.DKDBException;

/**
 * Administrador de la base de datos
 */
public class DBManager {
	
	private static final boolean DEBUG = true;

	/** Instancia unica de esta clase */
	private static DBManager instance = null;
	
	/** Una referencia hacia el contexto de la aplicación */
	private  Context ctx = null;

	/** Una referencia hacia la base de datos con modo READ/WRITE*/
	private SQLiteDatabase dbRW = null;
	
	/** El flag libertad de la DBRW */
	private boolean isLibreDbRW = true;

	/** Una referencia hacia la base de datos con modo READ */
	private SQLiteDatabase dbR = null;
	
	/** El flag libertad de la DBR */
	private boolean isLibreDbR = true;

	/**
	 * Constructor.
	 * Obtiene el contexto de la aplicación.
	 */
	private DBManager(){
		// APP_CONTEXT must be in DkCoreContext before the first getInstance call; the context read
		// here is kept for the life of the instance.
		ctx = (Context) DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT");
	}
	
	/**
	 * Acceso a la instacia unica de esta clase.
	 * @return La instancia unica de la clase DBManager.
	 */
	public static DBManager getInstance() {
	
		// Created on the first call and reused afterwards.
		if (instance == null){
			instance = new DBManager();
		}
	
		return instance;
	}

	/**
	 * Destruye la base de datos si esta existe.
	 * @throws DKDBException
	 */
	public void dropDB() throws DKDBException {
		
		String namedb = null;
		
		try {
			// -- Si la base de datos existe -----------------------------------
			if ( this.dbExists() ){
				
				// -- Obtiene el nombre de la base de datos ----------------------
				namedb = (String) DkCoreContext.getInstance().getValueFromAppContext("DATABASE_NAME");
				// -- Borra la base de datos -------------------------------------
				boolean result = ctx.deleteDatabase(namedb);
				// A false result from deleteDatabase also ends up as DKDBException.
				if (result == false) {
					throw new Exception("db.no_existe", null);
				}
			}
		} catch (android.database.sqlite.SQLiteException e) {
			throw new DKDBException( "Al intentar hacer drop la Base de Datos ", e);
		} catch (Exception e) {
			throw new DKDBException( "Al intentar hacer drop la Base de Datos ", e);
		}
	}

		
	/**
	 * Chequea si existe o no una referencia con el mismo nombre que la base datos inicializada.
	 * @return Un valor boolean indicando si la base de datos existe o no.
	 */
	private boolean dbExists(){

		boolean existe = false;
		String namedb = null;
		SQLiteDatabase sqtemp = null;
		
		try {
			namedb = (String) DkCoreContext.getInstance().getValueFromAppContext("DATABASE_NAME");
			
			// -- Trata de abrir una conexion hacia la base de datos ---------------
			sqtemp = ctx.openOrCreateDatabase(namedb, Context.MODE_PRIVATE, null );
			// openOrCreateDatabase creates the file when it is missing, so this returns true
			// whenever the open succeeds and false only when it throws SQLiteException.
			sqtemp.close();

			existe = true;
		}
		catch (SQLiteException e) {
			existe = false;
		}

		return existe;
	}


	/**
	 * Abre una conexion contra la base de datos ya sea abriendola o creandola.
	 */
	public void initDB() throws DKDBException {
		
		String namedb = null;
		
		try{
			// -- Obtiene el nombre de la base de datos ------------------
			namedb = (String) DkCoreContext.getInstance().getValueFromAppContext("DATABASE_NAME");
			// -- Obtiene la referencia con modo de lectura y escritura --------------
			if ( this.dbRW == null ||  !this.dbRW.isOpen()){
				// Two separate connections to the same file. Each is reopened only when it is null
				// or closed, so repeated calls leave open connections alone.
				this.dbRW = ctx.openOrCreateDatabase(namedb, Context.MODE_PRIVATE, null );
			}
	
			// -- Obtiene la referencia con modo de lectura que es uan nueva-----------
			if ( this.dbR == null ||  !this.dbR.isOpen()){
				this.dbR = ctx.openOrCreateDatabase(namedb, Context.MODE_PRIVATE, null );
			}
		}
		catch (SQLiteException e) {
			throw new DKDBException("dktrackdb.can_not_init", e);
		}
		
	}


	/**
	 * Determina si la base de datos fue o no inicializada.
	 * @return Un valor boolean indicando si la base de datos ha si inicializada o no.
	 */
	public boolean isBaseDatosInicializada() {

		// Only a non-null dbRW counts. A closed dbRW still reports initialized, and getDataBase
		// then returns it without reopening.
		return (this.dbRW != null);
	}

	/**
	 * Abre una conexion hacia la base de datos.
	 * @return La conexion a la base de datos.
	 */
	public SQLiteDatabase getDataBase() throws DKDBException{
		
		// -- Si no hay una base de datos abierta, se abre --------------
		if (!this.isBaseDatosInicializada()){
			this.initDB();
		}
		
		// -- Si sigue sin haber una base de datos abierta, se lanza una excepcion --
		if (!this.isBaseDatosInicializada()){
			throw new IllegalStateException("La base de datos aun no fue inicializada, invoke al metodo initDB()");
		}
		
		return this.dbRW;
	}

	/**
	 * Abre una conexion hacia la base de datos.<br>
	 * @return La conexion a la base de datos, que sera no null si la base de datos estaba inicializada o no.
	 */
	public SQLiteDatabase getDataBaseReadOnly() throws DKDBException{
		// Returns the same read/write connection as getDataBase; dbR is not handed out here.
		return this.getDataBase();
	}

	/**
	 * Abre una conexion hacia la base de datos.
	 * Se cierra la conexion abierta y se vuelve a abrir. Esto es para refrezcar los cambios hechos por un DROP.
	 * @return La conexion a la base de datos.
	 */
	public SQLiteDatabase getDataBaseParaDROP() throws DKDBException {
		
		try{
			// -- Si no hay una base de datos abierta, se lanza una excepcion --
			if (!this.isBaseDatosInicializada()){
				throw new IllegalStateException("La base de datos aun no fue inicializada, invoke al metodo initDB(String, String)");
			}

			// -- Cierra y vuelve a abrir la base de datos ---------------
			try{
				// -- Cierra la conexion de lectura/escritura ---------------
				this.dbRW.close();
			} catch (SQLiteException e){
				Log.e(this.getClass().getName(), "WARN : Error al intentar cerrar la conexion hacia la base de datos. " + e.getMessage());
				e.printStackTrace();
			}
			
			// initDB reopens dbRW because it is now closed; dbR is left as it was.
			this.initDB();
		} catch (SQLiteException e){
			Log.e(this.getClass().getName(), "WARN : Error al intentar cerrar la conexion hacia la base de datos. " + e.getMessage());
			e.printStackTrace();
			throw new DKDBException("Al intentar abrir una conexion hacia la base de datos. ", e);
		}

		return this.dbRW;
	}

	/**
	 * Metodo de utilidad para el cierre de una conexion hacia la base de datos.<br>
	 * Este metodo se encarga de verificar si el objeto no es <code>null</code> ni una de las
	 * conexiones compartidas para proceder con el cierre, de lo contrario ignora la instruccion.<br>
	 * Se encarga igualmente de atrapar la SQLiteException en caso de que se produzca y la ignora.
	 * @param database El objeto {@link SQLiteDatabase} a cerrar.
	 */
	public void closeDataBase(final SQLiteDatabase database) {
		try {
			// The shared connections are never closed here, so callers can release any connection
			// they got without tracking who owns it.
			if ( database != dbRW && database != dbR && database != null){ database.close(); }
		} catch (SQLiteException e) {
			Log.e(this.getClass().getName(), "ERROR al intentar cerrar la referencia a la base de datos : " + e.getMessage());
			e.printStackTrace();
		}
	}
	
}
