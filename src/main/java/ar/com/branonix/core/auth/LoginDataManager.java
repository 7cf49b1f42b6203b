/*
 * Stores one set of login credentials in the SQLite table CREDENCIALES and reads, writes, deletes
 * and creates that table. Each public method gets a connection from DBManager, runs one operation,
 * and closes the connection in finally, so no connection is held between calls.
 * guardarCredencialesEnDB first checks whether any row exists, closes, then reopens to insert or
 * update. As a result, the table holds at most one row when it is written only through this class.
 * Read and write failures come back as null or as "ERROR:2011" strings, while delete and create
 * failures throw DKDBException.
 */
package ar.com.branonix.core.auth;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ar.com.branonix.core.db.DBManager;
import ar.com.branonix.core.db.storage.DKDBException;

import java.util.Calendar;
import java.util.Date;

/**
 * Manager para interactuar con la DB, a traves de un CredencialesBO
 * Singleton
 */
public class LoginDataManager {	
	
	/**
	 * Table and column names shared by createTable, the queries and the ContentValues keys.
	 * Renaming one changes both schema and readers, but an existing table keeps its old columns
	 * because createTable uses IF NOT EXISTS.
	 */
	private final static String TABLA_CREDENCIALES = "CREDENCIALES";
	private static final String colunma_usuario = "USUARIO";
	private static final String colunma_pw = "PW";
	private static final String colunma_empresa = "EMPRESA";
	private static final String colunma_pack = "PACK";
	private static final String colunma_logindate = "LOGINDATE";
	private static final String colunma_usertoken = "USERTOKEN";
	
	
	
	/**
	 * The manager keeps no data of its own, only this shared instance, so every call reads or
	 * writes the database directly.
	 */
	private static LoginDataManager instance;
	
	public static LoginDataManager getInstance(){
		if (instance == null) instance = new LoginDataManager();
		return instance;
	}
	private LoginDataManager (){};

	/**
	 * Recupera el CredencialesBO almacenado en la DB
	 * @return : el CredencialesBO, nulo si no hay ninguno
	 */
	public CredencialesBO getCredencialesFromDB() {
		// Stays null when the table is empty, the query fails or a column read throws; the caller
		// gets null in all three cases.
		CredencialesBO credencialesBO=null;
		SQLiteDatabase db=null;
        Cursor cur=null;
		try {
            db = getDatabase();
            cur = db.query(TABLA_CREDENCIALES, null, null, null, null,
                    null, null);
            if (cur != null) cur.getCount();
            // Only the first row is read; the query has no ORDER BY, so with several rows the one
            // returned is whatever SQLite yields first.
            if (cur != null && cur.moveToFirst()) {
                String usr = cur.getString(cur.getColumnIndex(colunma_usuario));
                String pas = cur.getString(cur.getColumnIndex(colunma_pw));
                String emp = cur.getString(cur.getColumnIndex(colunma_empresa));
                String pack = cur.getString(cur.getColumnIndex(colunma_pack));
                String usertoken = cur.getString(cur.getColumnIndex(colunma_usertoken));


                credencialesBO = new CredencialesBO(usr,pas,emp,pack);
                credencialesBO.setUsertoken(usertoken);

                  // Defaults to the current time, so the credentials are still returned when the
                  // stored date cannot be read.
                  Calendar logindate = Calendar.getInstance();
                  try {
                      // The column holds epoch milliseconds, written from getTimeInMillis in
                      // guardarCredencialesEnDB; for example, 0 becomes 1970-01-01 00:00 UTC.
                      long fecha= cur.getLong(cur.getColumnIndex(colunma_logindate));
                      logindate.setTime(new Date(fecha));
                  } catch (Exception ex) {
                      String error = "WARN : No se pudo convertir el valor del campo "
                              + TABLA_CREDENCIALES + ".fecha" + ", para colocar"
                              + "lodentro del objeto CredencialesBO. valor : ";
                      Log.i("DKCORE",error);
                      Log.e("DKCORE", this.getClass().getName()
                              + " rowToCredencialBO(Row) " + error);
                  }
                  credencialesBO.setLogindate(logindate);
            }
        } catch (Exception ex) {
			Log.e("DKCORE", this.getClass().getName()
					+ " rowToCredencialBO(Row) " + ex.getMessage());
		}
		finally {
            if (cur != null) cur.close();
            closeDatabase(db);
		}
		return credencialesBO;
	}
	
	/**
	 * Guarda un CredencialesBO a la DB, insertandolo o actualizando el existente.
	 * @param credBO : el CredencialesBO que sera almacenado
	 */
	public String guardarCredencialesEnDB(CredencialesBO credBO) {

        // Ends as an empty string when the insert or update runs without an exception, or as a
        // message starting with "ERROR:2011".
        String result=null;
        boolean todoOk=false;
        boolean existenCredenciales = false;

        SQLiteDatabase db=null;
        Cursor cur=null;
        try {
            // This existence check opens and closes its own connection, and the write below opens
            // another, so check and write do not share a transaction.
            db = getDatabase();
            cur = db.query(TABLA_CREDENCIALES, null, null, null, null, null, null);

            if (cur!=null && cur.moveToFirst()) {
                existenCredenciales = true;
            }
            // Set only after the query succeeds; if the query fails, nothing is written and the
            // query error is returned.
            todoOk = true;

        } catch (Exception ex) {
            Log.e("DKCORE","Error intentando consultar al credencial con nombre : " + credBO.getUsuario() + " . Mensaje de Error : " + ex.toString() );
            result = "ERROR:2011 Error consultando credenciales en DB" + ex.getMessage();
        }
        finally {
            if(cur!=null) cur.close();
            closeDatabase(db);
        }

        if (todoOk) {
            try {
                ContentValues cv=new ContentValues();
                cv.put(colunma_usuario, credBO.getUsuario());
                cv.put(colunma_pw, credBO.getPw());
                cv.put(colunma_empresa, credBO.getEmpresa());
                cv.put(colunma_pack, credBO.getPack());
                // getLogindate must not be null, or the call throws here and the method returns an
                // "ERROR:2011 Error guardando" result.
                cv.put(colunma_logindate, credBO.getLogindate().getTimeInMillis());
                cv.put(colunma_usertoken, credBO.getUsertoken());

                // Inserts only into an empty table; otherwise the update has no WHERE clause and
                // overwrites every existing row.
                if (!existenCredenciales) {  //insert
                    result = guardarCredenciales(cv);
                }
                else { //Update
                    result = actualizarCredenciales(cv);
                }
            }
            catch(Exception ex) {
                result = "ERROR:2011 Error guardando credenciales en DB" + ex.getMessage();
            }
        }

		return result.toString();
	}
	
	/**
	 * Inserts one row inside a transaction and returns an empty string unless an exception is
	 * caught.
	 */
	private String guardarCredenciales(ContentValues cv){

        SQLiteDatabase db=null;
        StringBuffer result = new StringBuffer();
        try {
            db = getDatabase();
            db.beginTransaction(); //start transaction
            db.insert(TABLA_CREDENCIALES, null, cv);
            db.setTransactionSuccessful(); //set Transaction Successful

        } catch (Exception ex) {
            result.append("ERROR:2011 Error guardando credenciales ne DB" + ex.getMessage());
        } finally {
            // endTransaction commits when setTransactionSuccessful was reached, otherwise it rolls
            // back the insert.
            if (db.inTransaction())
                db.endTransaction();
            closeDatabase(db);
        }
		return result.toString();
	}
	/**
	 * Updates with a null WHERE clause, so every row takes the new values; the affected-row count
	 * in ret is not used.
	 */
	private String actualizarCredenciales(ContentValues cv){
        SQLiteDatabase db=null;
        StringBuffer result = new StringBuffer();
        try {
            db = getDatabase();
            db.beginTransaction(); //start transaction
            long ret= db.update(TABLA_CREDENCIALES, cv, null, null );
            db.setTransactionSuccessful(); //set Transaction Successful
        }
        catch (Exception ex) {
            Log.e("DKCORE",this.getClass().getName()+"ERROR:2011 Error actualizando credenciales en DB"+ex.getMessage());
            result.append("ERROR:2011 Error actualizando credenciales en DB" + ex.getMessage());
        }
        finally {
            if(db.inTransaction())
                db.endTransaction();
            closeDatabase(db);
        }
		return result.toString();		
	}
	/**
	 * Borra las credenciales de la DB
	 * @throws DKDBException
	 */
	public void borrarCredencialesDB() throws DKDBException {

        SQLiteDatabase db=null;
        String error=null;
        try {
            db = getDatabase();
            // A null WHERE clause deletes every row.
            db.delete(TABLA_CREDENCIALES, null, null);
        }
        catch (Exception ex) {
            error = "ERROR:20112 delete.table.credentials " + ex.getMessage();
        }
        finally {
            closeDatabase(db);
        }
        // The error is thrown only after closeDatabase, so the connection is released before the
        // caller sees the exception.
        if (error!=null) throw new DKDBException(error, new Exception(error));

	}
	
	/**
	 * Crea la tabla CREDENCIALES.
	 * @throws DKDBException : la excepcion DKDBException
	 */
	public void createTable() throws DKDBException {
        SQLiteDatabase db=null;
        String error=null;
        try {
            // Builds the schema with quoted identifiers; LOGINDATE is INTEGER because it stores
            // milliseconds, and IF NOT EXISTS makes repeated calls harmless.
            String sql = "CREATE TABLE IF NOT EXISTS '" +TABLA_CREDENCIALES
                    +"' ('" +colunma_usuario +"' TEXT, '"
                    +colunma_pw +"' TEXT, '"
                    +colunma_empresa +"' TEXT, '"
                    +colunma_pack +"' TEXT,'"
                    +colunma_logindate +"' INTEGER, '"
                    +colunma_usertoken +"' TEXT);";
            db = getDatabase();
            db.execSQL(sql);
        }
        catch (Exception ex) {
            error = "ERROR:20113 create.table.credentials " + ex.getMessage();
        }
        finally {
            closeDatabase(db);
        }
        if (error!=null) throw new DKDBException(error, new Exception(error));
	}

    /**
     * getDatabase and closeDatabase both go through the DBManager singleton, and each caller pairs
     * them in a try/finally.
     */
    private SQLiteDatabase getDatabase () throws DKDBException{
        DBManager manager= DBManager.getInstance();
        return manager.getDataBase();
    }
    private void closeDatabase(SQLiteDatabase database) {
        DBManager manager= DBManager.getInstance();
        manager.closeDataBase(database);
    }
}
