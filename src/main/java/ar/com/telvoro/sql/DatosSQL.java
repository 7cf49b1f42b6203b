/*
 * Stores and reads the device's location and event records in the SQLite table DATOS, turning each
 * row into a DatoUDP and back. Callers pass in an open SQLiteDatabase and get one shared instance
 * from getInstance(). crearTablaDatos must run before the other methods can find the table.
 * saveDato writes records with enviado and a shifted date, and getDatoNoEnviados reads back the
 * rows still waiting to be sent, through crearDatos and crearDato. Writes run inside their own
 * transaction, and errors are logged rather than thrown.
 */
package ar.com.telvoro.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import ar.com.telvoro.entity.DatoUDP;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.TimeZone;

public class DatosSQL {

	public static final String TABLE_NAME = "DATOS";
	
	public static final String ID = "id";
	public static final String IMEI = "imei";
	public static final String PAQUETE = "paquete";
	public static final String EVENTO = "evento";
	public static final String ALTITUD = "altitud";
	public static final String VELOCIDAD = "velocidad";
	public static final String RUMBO = "rumbo";
	public static final String LATITUD = "latitud";
	public static final String LONGITUD = "longitud";
	public static final String FIRMWARE = "firmware";
	public static final String FECHA = "fecha";
	public static final String DATOVARIABLE = "datovariable";
	public static final String ENVIADO = "enviado";
	public static final String ERRORENVIO = "errorenvio";
	
	/**
	 * Values stored in the enviado column. Rows whose enviado is 0 or NULL are the ones
	 * getDatoNoEnviados returns.
	 */
	public static final int ENVIADO_NO = 0;
	public static final int ENVIADO_SI = 1;

	private static final String _VERSION = "$Id: DatosSQL.java 2897 2015-07-27 18:08:30Z usuario $";
	
	private static DatosSQL instance;
	
	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static DatosSQL getInstance() {

		if ( instance == null ) {
			instance = new DatosSQL();
		}				
		return instance;
	}	
	
	/**
	 * Uses CREATE TABLE IF NOT EXISTS, so calling it again is harmless. A failure is only logged,
	 * and the table is then missing for every later query.
	 */
	public void crearTablaDatos( SQLiteDatabase db ) {
		
		try {
			
			String sql = "CREATE TABLE IF NOT EXISTS '" + TABLE_NAME 
						+ "' ('" + ID + "' INTEGER PRIMARY KEY NOT NULL UNIQUE, '" 
						+ IMEI + "' TEXT, '" 
						+ PAQUETE + "' INTEGER, '" 
						+ EVENTO + "' INTEGER, '" 
						+ ALTITUD + "' TEXT, '" 
						+ VELOCIDAD + "' TEXT, '" 
						+ RUMBO + "' TEXT, '" 
						+ LATITUD + "' TEXT, '"
						+ LONGITUD + "' TEXT, '"
						+ FIRMWARE + "' TEXT, '" 
						+ FECHA + "' INTEGER, '" 
						+ DATOVARIABLE + "' TEXT, '" 											
						+ ENVIADO + "' INTEGER, '" 
						+ ERRORENVIO + "' TEXT);" ;
				
			db.execSQL( sql );
		}
		catch( Exception e ) {
			Log.e("TELVORO", "Error intentando crear tabla : " + TABLE_NAME + " . Mensaje de Error : " + e.toString());			
		}
		finally {
			Log.i(getClass().getSimpleName(), "DatosSQL.crearTablaDatos()");
		}
	}
	
	private DatosSQL() {}

	/**
	 * Builds the WHERE clause from a long, so no quoting is needed. Returns null when no row has
	 * that id or the query throws.
	 */
	public DatoUDP getDato( SQLiteDatabase db, final long id ) {

		DatoUDP result = null;
		Cursor mCursor = null;
		
		try {

			mCursor = db.query( true,
								TABLE_NAME,
								null, 
								ID + " = " + id,  
								null,
								null,
								null,
								null,
								null);
			
			if ( mCursor != null && mCursor.moveToFirst() ) {    			
				result = crearDato( mCursor );    			
			}
    	}
		catch( Exception e ) {
			Log.e("TELVORO", "Error intentando consultar los datos. Mensaje de Error : " + e.toString());
		}
    	finally {
			if ( mCursor != null ) {
				mCursor.close();
			}			
		}		
		return result;
	}
	
	public void updateDatoEnviado( final long id, final int status ) {
		
	}
	
	/**
	 * Returns null only if the query throws, and an empty list when nothing is pending. The gmt_0
	 * flag is passed on to crearDato to choose how fecha is rebuilt.
	 */
	public Collection<DatoUDP> getDatoNoEnviados( SQLiteDatabase db, final boolean gmt_0, final int cantidadRegistros ) {
		
		Collection<DatoUDP> result = null;
		Cursor mCursor = null;
    	
    	try {
    		
    		// A null limit means no LIMIT clause, so a count of 0 or less returns every pending
    		// row.
    		String limit = null;
    		if ( cantidadRegistros > 0 ) {
    			limit = Integer.toString(cantidadRegistros);    			
    		}
    		

    		// The IS NULL test also picks up rows whose enviado was never set.
    		mCursor = db.query( true,
								TABLE_NAME,
								null, 
								ENVIADO + " = " + ENVIADO_NO
								+ " OR " + ENVIADO + " IS NULL",  
								null,
								null,
								null,
								null,
								limit);
    		
    		if ( mCursor != null && mCursor.moveToFirst() ) {    			
    			result = crearDatos( mCursor, gmt_0 );
    		}
    		else {
    			result = new ArrayList<DatoUDP>();
    		}
    	}
    	catch( Exception e ) {
			Log.e("TELVORO", "Error intentando consultar los datos. Mensaje de Error : " + e.toString());
		}
    	finally {
			if ( mCursor != null ) {
				mCursor.close();
			}			
		}		
		return result;
	}
	
	/**
	 * Returns -1 only when the query throws or yields no row. Otherwise it returns the MAX of
	 * paquete, read back under the alias paquete.
	 */
	public int getUltimoPaquete( SQLiteDatabase db ) {
		
		int result = -1;
		Cursor mCursor = null;
    	
    	try {
    		
    		mCursor = db.query( true,
								TABLE_NAME,
								new String[] { " MAX(" + PAQUETE + ") " + PAQUETE }, 
								null, 
								null,
								null,
								null,
								null,
								null);
    		
    		if ( mCursor != null && mCursor.moveToFirst() ) {
    			result = mCursor.getInt( mCursor.getColumnIndex( PAQUETE ) );    			
    		}

    	}
    	catch( Exception e ) {
			Log.e("TELVORO", "Error intentando consultar los datos. Mensaje de Error : " + e.toString());
		}
    	finally {
			if ( mCursor != null ) {
				mCursor.close();
			}			
		}		
		return result;
	}
	
	/**
	 * An id below 1 means a new row. Otherwise the row with that id is overwritten with every
	 * column.
	 */
	public void saveDato( SQLiteDatabase db, DatoUDP dato ) {
		
		try {
			ContentValues cv = new ContentValues();

			cv.put( ID, dato.getId() );
			cv.put( IMEI, dato.getImei() );
			cv.put( PAQUETE, dato.getPaquete() );
			cv.put( EVENTO, dato.getEvento() );
			cv.put( ALTITUD, dato.getAltitud() );
			cv.put( VELOCIDAD, dato.getVelocidad() );
			cv.put( RUMBO, dato.getRumbo() );
			cv.put( LATITUD, dato.getLatitud() );
			cv.put( LONGITUD, dato.getLongitud() );
			cv.put( FIRMWARE, dato.getFirmware() );
			// Stores fecha shifted by the phone's raw offset. For a zone of GMT-3 (-10,800,000
			// ms), 10,800,000 ms is added, so the stored millis are three hours past the
			// calendar's instant.
			cv.put( FECHA, convertToGMT0(dato.getFecha()).getTimeInMillis() );		
			cv.put( DATOVARIABLE, dato.getDatovariable() );			
			cv.put( ENVIADO, (dato.isEnviado() ? ENVIADO_SI : ENVIADO_NO) );
			cv.put( ERRORENVIO, dato.getErrorEnvio() );
			
			db.beginTransaction();
            if ( dato.getId() < 1 ) { 
            	// No existe en la base de datos -> INSERT.
            	cv.remove(ID);
            	db.insert( TABLE_NAME, null, cv );
            	Log.d("TELVORO","Se hizo el INSERT de los datos : "+dato.getId());
            } else {
            	// Existe en la base de datos -> UPDATE.
            	db.update( TABLE_NAME, cv, ID + "=" + dato.getId(), null );
            	Log.d("TELVORO","Se hizo el UPDATE de los datos : "+dato.getId());
            }
            // Marks the transaction as successful, so endTransaction in finally commits it. If an
            // exception skips this line, endTransaction rolls the write back.
            db.setTransactionSuccessful();

		}
		catch( Exception e ) {
			Log.e("TELVORO", "Error intentando insertar/actualizar los datos con id : " + dato.getId() + " . Mensaje de Error : " + e.toString(), e);
		}
        finally {
        	if ( db != null ) {
        		Log.d("TELVORO", "saveDato OK");
        		// Checked because an exception thrown before beginTransaction leaves no
        		// transaction to end.
        		if ( db.inTransaction() ) {
    				db.endTransaction();
    			}
        	} else {
        		Log.d("TELVORO", "saveDato DB IS NULL");
        	}
        }
	}
	
	/**
	 * The delete commits only if setTransactionSuccessful is reached. Otherwise endTransaction in
	 * finally rolls it back.
	 */
	public void deleteDato( SQLiteDatabase db, int id ) {
		
		try {
			db.beginTransaction();
			db.delete(TABLE_NAME, ID + "=" + id, null);
			db.setTransactionSuccessful();
			Log.d("TELVORO","Se hizo el DELETE del dato cuyo id es : "+id);

		}
		catch( Exception e ) {
			Log.d( "TELVORO", "Error al hacer un delete del dato cuyo id es  : " + id + " . Mensaje de Error : " + e.toString() );
		}
        finally {
        	db.endTransaction();
        }
	}
	
	/**
	 * Empties the table but keeps its structure, committing through the same transaction pattern
	 * as deleteDato.
	 */
	public void deleteAllDatos( SQLiteDatabase db ) {
		
		try {
			db.beginTransaction();
			db.delete(TABLE_NAME, null, null);
			db.setTransactionSuccessful();
			Log.d("TELVORO","Se hizo el DELETE de toda la tabla: "+TABLE_NAME);

		}
		catch( Exception e ) {
			Log.d("TELVORO","Error al hacer un delete de la tabla : " + TABLE_NAME + " . Mensaje de Error : " + e.toString() );
		}
        finally {
        	db.endTransaction();
        }
	}
	
	private Collection<DatoUDP> crearDatos( Cursor mCursor ) {
		return crearDatos( mCursor, false );
	}
	
	/**
	 * Collects every row of the cursor, starting again from its first row, even if the caller has
	 * already moved it.
	 */
	private Collection<DatoUDP> crearDatos( Cursor mCursor, final boolean gmt_0 ) {
		Collection<DatoUDP> result= new ArrayList<DatoUDP>();
		// Se recorre desde el primer registro para no saltearlo.
		if (mCursor != null && mCursor.moveToFirst()) {
			do {
				result.add(crearDato(mCursor, gmt_0));
			} while (mCursor.moveToNext());
		}
		return result;
	}
	
	private DatoUDP crearDato( Cursor mCursor ) {
		return crearDato( mCursor, false );
	}
	
	/**
	 * Reads every column by name, so column order in the table does not matter.
	 */
	private DatoUDP crearDato( Cursor mCursor, final boolean gtm_0  ) {
		
		DatoUDP result = new DatoUDP();
		result.setId( mCursor.getLong( mCursor.getColumnIndex( ID ) ) );
		result.setImei( mCursor.getString( mCursor.getColumnIndex( IMEI ) ) );
		result.setPaquete( mCursor.getInt( mCursor.getColumnIndex( PAQUETE ) ) );
		result.setEvento( mCursor.getInt( mCursor.getColumnIndex( EVENTO ) ) );
		result.setFirmware( mCursor.getString( mCursor.getColumnIndex( FIRMWARE ) ) );
		result.setLatitud( mCursor.getString( mCursor.getColumnIndex( LATITUD ) ) );
		result.setLongitud( mCursor.getString( mCursor.getColumnIndex( LONGITUD ) ) );
		result.setAltitud( mCursor.getString( mCursor.getColumnIndex( ALTITUD ) ) );
		result.setVelocidad( mCursor.getString( mCursor.getColumnIndex( VELOCIDAD ) ) );
		result.setRumbo( mCursor.getString( mCursor.getColumnIndex( RUMBO ) ) );
		
		// With gtm_0 the stored millis are used unchanged in a GMT calendar. Without it,
		// convertToGMTDefault moves them back by the device's raw offset.
		if ( gtm_0 ) {
			// Pide la fecha en GMT/UTC. La fecha persistida está en GMT/UTC.
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+0:00"));
			calendar.setTimeInMillis( mCursor.getLong( mCursor.getColumnIndex( FECHA )) );
			result.setFecha( calendar );
		} else {
			// Nosotros la convertimos al huso horario del dispositivo.
			result.setFecha( convertToGMTDefault( mCursor.getLong( mCursor.getColumnIndex( FECHA ) ) ) );
		}
		
		result.setDatovariable( mCursor.getString( mCursor.getColumnIndex( DATOVARIABLE ) ) );
		// Any stored value other than 1 reads as not sent.
		int enviado = mCursor.getInt( mCursor.getColumnIndex( ENVIADO ) );
		result.setEnviado( (ENVIADO_SI == enviado ) );
		result.setErrorEnvio( mCursor.getString( mCursor.getColumnIndex( ERRORENVIO ) ) );
		
		return result;
	}
	
	/**
	 * Works on a clone, so the caller's Calendar is not changed. getRawOffset ignores daylight
	 * saving, so the shift is the same all year.
	 */
	private Calendar convertToGMT0( Calendar calendar ) {
		final Calendar calendarTemp = (Calendar)calendar.clone();
		// Restamos a la fecha el valor del offset de la TimeZone del teléfono.
		calendarTemp.add( Calendar.MILLISECOND, calendarTemp.getTimeZone().getRawOffset()*-1 );
		// Ponemos la TimeZone en GMT+0.
		calendarTemp.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
		return calendarTemp;
	}
	
	/**
	 * Adds the raw offset, undoing the shift made in convertToGMT0. For GMT-3, a stored 18:00 UTC
	 * comes back as 15:00 UTC, the original instant.
	 */
	private Calendar convertToGMTDefault( long tiempoEnMillis ) {	
		final Calendar calendarTemp = Calendar.getInstance();
		calendarTemp.setTimeInMillis(tiempoEnMillis);
		calendarTemp.add( Calendar.MILLISECOND, calendarTemp.getTimeZone().getRawOffset() );
		return calendarTemp;
	}

}
