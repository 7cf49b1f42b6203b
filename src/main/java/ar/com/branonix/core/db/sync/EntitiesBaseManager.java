/*
 * Creates and drops the fixed set of base tables the sync layer relies on. crearTablasBase opens
 * one connection and passes it to crearTablaBase for each table name. crearTablaBase picks the DDL
 * builder by matching the trimmed, upper-cased name against the known names, and each builder runs
 * its SQL through CommonsDB.ejecutarDDL. The DDL written here uses CREATE ... IF NOT EXISTS, so
 * running it again leaves existing tables and indexes in place. Connections come from DBManager
 * and are closed in finally blocks.
 */
package ar.com.branonix.core.db.sync;

import android.database.sqlite.SQLiteDatabase;

import ar.com.branonix.core.db.CommonsDB;
import ar.com.branonix.core.db.DBManager;
import ar.com.branonix.core.db.storage.DKDBException;
import ar.com.branonix.core.db.sync.syncDocumentos.SyncDocumentosSQL;
import ar.com.branonix.core.notificaciones.NotificacionesManager;

public class EntitiesBaseManager {

	private static boolean DEBUG = false;
	
	private CommonsDB commonsDB = null;
	
	public void crearTablasBase() throws DKDBException {
		SQLiteDatabase db = null;
		
		try {
			// One shared connection, so crearTablaBase does not open its own for each table; the
			// finally block closes it even if a DDL call throws.
			db = getDatabase();
			
			crearTablaBase("CREDENCIALES", db);
			crearTablaBase(DKDBConstantes.ERRORSERVER, db);
			crearTablaBase(DKDBConstantes.XENTI, db);
			crearTablaBase(DKDBConstantes.ENTIDADSTATUS, db);
			crearTablaBase(DKDBConstantes.ESTRUCTURA, db);
			crearTablaBase(DKDBConstantes.PERSPECTIVE, db);
			crearTablaBase(DKDBConstantes.TABRELA, db);
			crearTablaBase(DKDBConstantes.DKLOGSYNC, db);
			crearTablaBase("DKSEMIC", db);
			crearTablaBase("DKAPPCONFIG", db);
			crearTablaBase("SYNCDOCS", db);
			
			NotificacionesManager.getInstancia().crearTablas();
			crearTablaBase("SYNCDOCS", db);
		} finally {
			closeDatabase(db);
		}
	}
	
	/**
	 * Requires a non-blank name, or it throws IllegalArgumentException. A name that matches none
	 * of the checks does nothing. For example, " dksemic " is trimmed and upper-cased to "DKSEMIC"
	 * and runs crearTabla_DkSemic.
	 */
	public boolean crearTablaBase(String nombreTablaBase, SQLiteDatabase db) throws DKDBException {
		boolean result = false;
		boolean cerrarDB = false;
		
		if (nombreTablaBase == null || nombreTablaBase.trim().equals("")) { 
			throw new IllegalArgumentException("El valor del parametro nombreTablaBase es obligatorio.");
		}
		
		nombreTablaBase = nombreTablaBase.trim();

		try {
			// With no connection passed in, the method opens its own and closes it in the finally
			// block; a connection supplied by the caller is left open for the caller to close.
			if (db == null) {
				cerrarDB = true;
				db = getDatabase();
			}
		
			if ("CREDENCIALES".equals(nombreTablaBase == null ? null : nombreTablaBase.trim().toUpperCase())) {
				crearTabla_Credenciales(db);
			}
			
			if (DKDBConstantes.ERRORSERVER.equals(nombreTablaBase == null ? null : nombreTablaBase.trim().toUpperCase())) {
				crearTabla_ErrorServer(db);
			}

			if (DKDBConstantes.XENTI.equals(nombreTablaBase == null ? null : nombreTablaBase.trim().toUpperCase())) {
				crearTabla_XEnti(db);
			}
	
			if (DKDBConstantes.ENTIDADSTATUS.equals(nombreTablaBase == null ? null : nombreTablaBase.trim().toUpperCase())) {
				crearTabla_EntidadStatus(db);
			}
			
			if (DKDBConstantes.ESTRUCTURA.equals(nombreTablaBase == null ? null : nombreTablaBase.trim().toUpperCase())) {
				crearTabla_Estructura(db);
			}
			
			if (DKDBConstantes.PERSPECTIVE.equals(nombreTablaBase == null ? null : nombreTablaBase.trim().toUpperCase())) {
				crearTabla_Perspective(db);
			}
			
			if (DKDBConstantes.TABRELA.equals(nombreTablaBase == null ? null : nombreTablaBase.trim().toUpperCase())) {
				crearTabla_TabRela(db);
			}
	
			if (DKDBConstantes.DKLOGSYNC.equals(nombreTablaBase == null ? null : nombreTablaBase.trim().toUpperCase())) {
				crearTabla_DkLogSync(db);
			}		

			if ("DKSEMIC".equals(nombreTablaBase == null ? null : nombreTablaBase.trim().toUpperCase())) {
				crearTabla_DkSemic(db);
			}
			
			if ("DKAPPCONFIG".equals(nombreTablaBase == null ? null : nombreTablaBase.trim().toUpperCase())) {
				crearTabla_DKappConfig(db);
			}
			
			if ("SYNCDOCS".equals(nombreTablaBase == null ? null : nombreTablaBase.trim().toUpperCase())) {
				crearTabla_SyncDocumentosSQL(db);
			}
		} finally {
			if (cerrarDB) {
				this.closeDatabase(db);
			}
		}
		return result;
	} // crearTablaBase
	
	/**
	 * Drops six base tables and then the notification tables. CREDENCIALES, ENTIDADSTATUS,
	 * DKSEMIC, DKAPPCONFIG and SYNCDOCS are not dropped here. The connection comes from
	 * getDataBaseParaDROP rather than getDatabase and is closed in finally.
	 */
	public void dropTablasBase() throws DKDBException {
		SQLiteDatabase db = null;
		
		try {
			db = DBManager.getInstance().getDataBaseParaDROP();
			
			getCommonsDB().dropTabla(DKDBConstantes.ERRORSERVER, db);
			getCommonsDB().dropTabla(DKDBConstantes.XENTI, db);
			getCommonsDB().dropTabla(DKDBConstantes.ESTRUCTURA, db);
			getCommonsDB().dropTabla(DKDBConstantes.PERSPECTIVE, db);
			getCommonsDB().dropTabla(DKDBConstantes.TABRELA, db);
			getCommonsDB().dropTabla(DKDBConstantes.DKLOGSYNC, db);
			
			NotificacionesManager.getInstancia().dropTablas();
		} finally {
			this.closeDatabase(db);
		}
	}
	
	/**
	 * USUARIO is the primary key, so the table holds at most one credential row per user;
	 * LOGINDATE is stored as INTEGER.
	 */
	private void crearTabla_Credenciales(SQLiteDatabase db) throws DKDBException {
		final String sql = 
	        "CREATE TABLE IF NOT EXISTS \'CREDENCIALES\' " +			       
	        " (\'USUARIO\' TEXT PRIMARY KEY, " +
	        "  \'PW\'        TEXT, " +     
	        "\'EMPRESA\'      TEXT, " +      
	        " \'PACK\' TEXT, " +
	        "  \'USERTOKEN\' TEXT, " +
	        "\'LOGINDATE\' INTEGER);";
		
		getCommonsDB().ejecutarDDL(db, sql, "CREDENCIALES");
	}
	
	/**
	 * Keyed by IDROWLOCAL, so there is at most one server error row per local row id.
	 */
	private void crearTabla_ErrorServer(SQLiteDatabase db) throws DKDBException { 
		final String sql =  "CREATE TABLE IF NOT EXISTS \'ERRORSERVER\' " + 	       
        	" (\'IDROWLOCAL\' TEXT PRIMARY KEY, " +
        	"  \'ENTIDAD\' TEXT, " +     
        	"\'IDREGISTRO\' TEXT, " +      
        	"\'ERROR\' TEXT);";
	
        getCommonsDB().ejecutarDDL(db, sql, "ERRORSERVER");
	}

	/**
	 * One row per entity NOMBRE; every column, including LOADORDER and LASTUPDATEDDATE, is stored
	 * as TEXT.
	 */
	private void crearTabla_XEnti(SQLiteDatabase db) throws DKDBException { 
		final String sql =  "CREATE TABLE IF NOT EXISTS \'XENTI\' " + 	       
        	" (\'NOMBRE\'       TEXT PRIMARY KEY, " +
        	"  \'DESCRIP\'      TEXT, " +     
        	"\'LASTUPDATEDDATE\' TEXT, " +      
        	"\'LOADORDER\'      TEXT, " +      
        	"  \'SYNCMODE\'     TEXT, " +      
        	"\'TABLAMAESTRA\'    TEXT, " +      
        	"\'SERVERTOMOBILE\' TEXT, " +      
        	"\'SERVERTOMOBILENEW\' TEXT, " +      
        	"  \'WIZARDONLINE\' TEXT, " +      
        	"\'ALERTONLINE\'     TEXT" +
        	"); ";
	
        getCommonsDB().ejecutarDDL(db, sql, "XENTI");
	}

	/**
	 * Status definitions keyed by ID, with every column stored as TEXT.
	 */
	private void crearTabla_EntidadStatus(SQLiteDatabase db) throws DKDBException { 
		final String sql =  "CREATE TABLE IF NOT EXISTS \'ENTIDADSTATUS\' " + 	       
        	" (\'ID\'       TEXT PRIMARY KEY, " +
        	"  \'NAME\'      TEXT, " +     
        	"\'INTERNALKEY\' TEXT, " +      
        	"\'TITLE\'      TEXT, " +      
        	"  \'ACTION\'     TEXT, " +      
        	"\'NEXTSTATUS\'    TEXT, " +      
        	"\'EXTERNALACTION\' TEXT, " +      
        	"  \'ERRORSTATUS\' TEXT" +
        	"); ";
        	
        getCommonsDB().ejecutarDDL(db, sql, "ENTIDADSTATUS");
	}
	
	/**
	 * Field descriptions keyed by the integer UVALUE, with one row per field of an entity.
	 */
	private void crearTabla_Estructura(SQLiteDatabase db) throws DKDBException {
		final String sql = 
			"CREATE TABLE IF NOT EXISTS \'ESTRUCTURA\' " + 	       
	        " (\'UVALUE\' INT PRIMARY KEY, " +
	        "  \'XENTIDAD\'  TEXT, " +     
	        "\'NOMBRE\'       TEXT, " +      
	        "\'NOMINT\'       TEXT, " +      
	        "\'TITULO\'    TEXT, " +      
	        "  \'TIPODATO\'  TEXT, " +      
	        "\'DECIMALCOUNT\' TEXT, " +      
	        "\'LONGIT\'       TEXT, " +      
	        "\'ISDESC\'    TEXT, " +      
	        "  \'CLAVE\'     TEXT, " +      
	        "\'REQUER\'       TEXT, " +      
	        "\'RANGEMIN\'     TEXT, " +      
	        "\'RANGEMAX\'  TEXT, " +      
	        "  \'TABREL\'    TEXT, " +      
	        "\'READONLY\'     TEXT, " +      
	        "\'ISSTATUSFLOW\' TEXT, " +      
	        "\'FORMAT\'    TEXT, " +      
	        "  \'LISTCODE\'  TEXT, " +      
	        "\'LISTTEXT\'     TEXT, " +      
	        "\'INITIALVALUE\' TEXT, " +      
	        "\'SENTENCE\'  TEXT, " +      
	        "  \'TRUETEXT\'  TEXT, " +      
	        "\'FALSETEXT\'    TEXT " +      
			"\t\t\t\t\t\t\t\t\t   );";  
		
		String indiceXentidadNombre = "\'IDX"
		+"_ESTRUCTURA"+"_XENTIDAD"
		+"_NOMBRE\'";
		
		// The unique index on (XENTIDAD, NOMINT) lets each entity hold at most one field per
		// internal name; inserting a second such row fails.
		String create = "  CREATE UNIQUE INDEX IF NOT EXISTS "
		+ indiceXentidadNombre
		+ " ON \'ESTRUCTURA\'"
		+ " (\'XENTIDAD\', \'NOMINT\');" ;
        
        // Table and index SQL are joined into one string with the CREATE TABLE first, because the
        // index refers to the table.
        getCommonsDB().ejecutarDDL(db, sql + create, "ESTRUCTURA");
	} // crearTabla_Estructura
	
	/**
	 * The unique index on (XENTIDAD, TYPE) allows one DEFINITION blob per entity and type; the
	 * table statement comes first in the string so the index can refer to it.
	 */
	private void crearTabla_Perspective(SQLiteDatabase db) throws DKDBException {
		final String sql = 
		"CREATE TABLE IF NOT EXISTS \'PERSPECTIVE\' " + 	       
        " (\'UVALUE\' INT PRIMARY KEY, " +
        "  \'XENTIDAD\' TEXT, " +     
        "\'TYPE\' TEXT, " +      
        "\'DEFINITION\' BLOB);" +      
        "                                                                " +
        "CREATE UNIQUE INDEX IF NOT EXISTS \'IDX" +
        "_PERSPECTIVE" + 
        "_XENTIDAD" +
        "_TYPE\'" +    
        "                       ON \'PERSPECTIVE\' (\'XENTIDAD\', \'TYPE\');";
		
        getCommonsDB().ejecutarDDL(db, sql, "PERSPECTIVE");
	} // crearTabla_Perspective
		
	private void crearTabla_TabRela(SQLiteDatabase db) throws DKDBException { 	
		// Besides a single-column index on each of TABLA1, TABLA2 and TIPO, the unique index on
		// (TABLA1, TABLA2) allows one relation per ordered pair of tables.
		final String indices = " /* INDICES -  INDICES -  INDICES -  INDICES -  INDICES -  INDICES */" +  
			  "   CREATE INDEX IF NOT EXISTS \'IDX_TABRELA_TABLA1\' ON \'TABRELA\' (\'TABLA1\');" +     
			  "   CREATE INDEX IF NOT EXISTS \'IDX_TABRELA_TABLA2\' ON \'TABRELA\' (\'TABLA2\');" +      
			  "   CREATE INDEX IF NOT EXISTS \'IDX_TABRELA_TIPO\' ON \'TABRELA\' (\'TIPO\');" +      
			  "   CREATE UNIQUE INDEX IF NOT EXISTS \'IDX_TABRELA_TABLA1_TABLA2\' " +
			  "ON \'TABRELA\' (\'TABLA1\', \'TABLA2\'); ";
			  
		// TABRELA has no primary key, so the unique index is the only duplicate guard; the index
		// SQL is appended after the CREATE TABLE.
		final String sql =  "CREATE TABLE IF NOT EXISTS \'TABRELA\' " + 	       
        	" (\'TABLA1\' TEXT, " +
        	"\'TABLA2\' TEXT, " +     
        	"\'TIPO\' TEXT, " +      
        	"\'REFTABLA1\' TEXT, " +      
        	"\'REFTABLA2\' TEXT" +      
        	");" + indices;
	
        getCommonsDB().ejecutarDDL(db, sql, "TABRELA");
	}
	
	private void crearTabla_DkLogSync(SQLiteDatabase db) throws DKDBException { 	
		// DKLOGSYNC has no key or unique index, so duplicate log rows are allowed. The indexes
		// serve lookups by local row, by entity, by type, and by entity and type together.
		final String indices = " /* INDICES -  INDICES -  INDICES -  INDICES -  INDICES -  INDICES */" +  
			  "   CREATE INDEX IF NOT EXISTS \'IDX_DKLOGSYNC_IDROWLOCAL\' ON \'DKLOGSYNC\' (\'IDROWLOCAL\');" +     
			  "   CREATE INDEX IF NOT EXISTS \'IDX_DKLOGSYNC_XENTIDAD\' ON \'DKLOGSYNC\' (\'XENTIDAD\');" +      
			  "   CREATE INDEX IF NOT EXISTS \'IDX_DKLOGSYNC_TYPE\' ON \'DKLOGSYNC\' (\'TYPE\');" +      
			  "   CREATE INDEX IF NOT EXISTS \'IDX_DKLOGSYNC_XENTIDAD_TYPE\' " +
			  "ON \'DKLOGSYNC\' (\'XENTIDAD\', \'TYPE\'); ";
			  
		final String sql =  "CREATE TABLE IF NOT EXISTS \'DKLOGSYNC\' " + 	       
        	" (\'XENTIDAD\' TEXT, " +
        	"\'FECHA\' TEXT, " +      
        	"\'TYPE\' TEXT, " +      
        	"\'IDROWLOCAL\' TEXT, " +      
        	"\'ERROR\' TEXT, " +      
        	"\'DESCRIPCION\' TEXT" +      
        	");" + indices;
	
        getCommonsDB().ejecutarDDL(db, sql, "DKLOGSYNC");
	}
	
	private void crearTabla_DkSemic(SQLiteDatabase db) throws DKDBException { 	
		// Settings keyed by NAME; READONLY, TOSERVER, IDENTITY and USERCHANGED are NUMERIC(1)
		// flags.
		final String sql =  " CREATE TABLE IF NOT EXISTS \'DKSEMIC\' " + 	       
        	" (\'NAME\' TEXT PRIMARY KEY, " +
        	"  \'CAPTION\' TEXT, " +     
        	"   \'READONLY\' NUMERIC(1), " +      
        	"\'TOSERVER\' NUMERIC(1), " +     
        	"    \'DTYPE\' TEXT, " +    
        	"           \'FORMAT\' TEXT, " +      
        	"\'IDENTITY\' NUMERIC(1), " +     
        	"    \'VALOR\' TEXT, " +    
        	"\'USERCHANGED\' NUMERIC(1) " +    
        	");";
	
        getCommonsDB().ejecutarDDL(db, sql, "DKSEMIC");
	}
	
	/**
	 * Unlike the other builders, which run their DDL on db through ejecutarDDL, this one hands
	 * SYNCDOCS creation to SyncDocumentosSQL.crearTablaSyncDocumentos.
	 */
	private void crearTabla_SyncDocumentosSQL(SQLiteDatabase db) throws DKDBException { 
        SyncDocumentosSQL.getInstance().crearTablaSyncDocumentos();
	}
	
	private void crearTabla_DKappConfig(SQLiteDatabase db) throws DKDBException { 	
		// Same shape as DKSEMIC but without USERCHANGED, and with FORMAT declared NUMERIC(1) here
		// instead of TEXT.
		final String sql =  " CREATE TABLE IF NOT EXISTS \'DKAPPCONFIG\' " + 	       
        	" (\'NAME\' TEXT PRIMARY KEY, " +
        	"  \'CAPTION\' TEXT, " +     
        	"   \'READONLY\' NUMERIC(1), " +      
        	"\'TOSERVER\' NUMERIC(1), " +     
        	"    \'DTYPE\' TEXT, " +    
        	"     \'FORMAT\' NUMERIC(1), " +      
        	"\'IDENTITY\' NUMERIC(1), " +     
        	"    \'VALOR\' TEXT " +    
        	" );";
	
        getCommonsDB().ejecutarDDL(db, sql, "DKAPPCONFIG");
	}
		
	protected CommonsDB getCommonsDB() {
		// Lazy creation: one CommonsDB per manager instance; protected so subclasses share it.
		if (commonsDB == null) { commonsDB = new CommonsDB(); }
		return commonsDB;
	}

	// -------------- connections methods -------------------
	
	protected SQLiteDatabase getDatabase() throws DKDBException {
		// Every connection this class opens goes through this protected hook, except
		// dropTablasBase's, and every close goes through closeDatabase, so a subclass can redirect
		// both.
		return DBManager.getInstance().getDataBase();
	}
	
	protected void closeDatabase(SQLiteDatabase database) {
		DBManager.getInstance().closeDataBase(database);
	}
	
} // class EntitiesBaseManager
