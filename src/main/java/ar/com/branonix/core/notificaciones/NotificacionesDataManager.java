/*
 * Stores notifications, their categories and survey answers in two local SQLite tables, and keeps
 * each notification's photo as a file on disk whose path is saved in the row. Each write opens a
 * database through DBManager and runs one insert, update or delete inside a transaction; its
 * finally block ends the transaction and passes the database to closeDatabase. Reads follow the
 * same open and close pattern around a cursor. Notifications are read through an inner join with
 * the categories table, and rows become Notificacion objects through getIndicesColumnas,
 * armarNotificaciones and armarNotificacion. The tables exist only after the create methods have
 * run.
 */
package ar.com.branonix.core.notificaciones;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;
import android.util.Log;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.db.CommonsDB;
import ar.com.branonix.core.db.DBManager;
import ar.com.branonix.core.db.storage.DKDBException;
import ar.com.branonix.core.notificaciones.data.Categoria;
import ar.com.branonix.core.notificaciones.data.Encuesta;
import ar.com.branonix.core.notificaciones.data.Notificacion;
import ar.com.branonix.core.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

/**
 * DAO para todo lo relacionado con los datos de las Notificaciones
 * y sus derivados.
 *
 */
public class NotificacionesDataManager
{
	public final static String SEPARADOR_OPCIONES = "|";
	public final static String SEPARADOR_CLAVE_LEYENDA = "=";

	/**
	 * Besides naming the table, this value appears twice in every photo path: as the subfolder
	 * under the image storage folder and as the file name prefix. For id 42 the path is the
	 * storage folder followed by NOTIFICACIONES/NOTIFICACIONES_FOTO_42.
	 */
	public final static String tabla_notificaciones = "NOTIFICACIONES";
	private final static String tabla_notificacionescategorias = "NOTIFICACIONESCATEGORIAS";

	/**
	 * Several names (ID, DESCRI, FECCRE, FECUPD) also exist in the categories table, so the join
	 * queries prefix columns with N. or C. A bare name is used only where one table has that
	 * column, such as FECHA or SUSCRIPTO.
	 */
	private final static String columna_notificacion_id = "ID";
	private final static String columna_notificacion_titulo = "TITULO";
	private final static String columna_notificacion_subtitulo = "SUBTITULO";
	private final static String columna_notificacion_categoria = "CATEGORIA";
	/**
	 * FECHA, FECCRE and FECUPD hold Date.getTime() values, that is, epoch milliseconds in INT
	 * columns. The paging query compares FECHA numerically against such a value.
	 */
	private final static String columna_notificacion_fecha = "FECHA";
	/**
	 * FAVORITA and LEIDA hold 0 or 1, and armarNotificacion turns them back into booleans by
	 * testing for equality with 1.
	 */
	private final static String columna_notificacion_favorita = "FAVORITA";
	private final static String columna_notificacion_leida = "LEIDA";

	/**
	 * FOTO holds only the path of the file that stores the photo string, never the photo content.
	 */
	private final static String columna_notificacion_foto = "FOTO";
	private final static String columna_notificacion_link = "LINK";
	private final static String columna_notificacion_descri = "DESCRI";
	private final static String columna_notificacion_empresa = "EMPRESA";
	private final static String columna_notificacion_doctipo = "DOCTIPO";
	private final static String columna_notificacion_usuario = "USUARIO";
	/**
	 * ESTADO is declared TEXT but armarNotificacion reads it with getInt.
	 */
	private final static String columna_notificacion_estado = "ESTADO";
	private final static String columna_notificacion_feccre = "FECCRE";
	private final static String columna_notificacion_fecupd = "FECUPD";
	private final static String columna_notificacion_encuestatitulo = "ENCUESTATITULO";
	/**
	 * Holds the key (getClave) of the chosen option, or NULL when none is chosen.
	 * getCantidadesNotificaciones counts a survey as unanswered when this is NULL.
	 */
	private final static String columna_notificacion_encuestaopcionseleccionada = "ENCUESTAOPCIONSELECCIONADA";
	/**
	 * Holds the string from Encuesta.getOpcionesString; armarNotificacion passes it back to
	 * NotificacionesParseador.opcionesFromJsonToObject together with the selected key.
	 */
	private final static String columna_notificacion_encuestaopciones = "ENCUESTAOPCIONES";
	private final static String columna_notificacion_encuestaopcionseleccionada_estado = "ENCUESTAOPCIONSELECCIONADAESTADO";


	/**
	 * Values of the ENCUESTAOPCIONSELECCIONADAESTADO column. Within this class only "1" is
	 * queried, by getNotificacionesEncuestaNoEnviada. They are compared as text because the column
	 * is TEXT.
	 */
	public final static String columna_notificacion_encuestaopcionseleccionada_estado_CON_RESPUESTA = "1";
	public final static String columna_notificacion_encuestaopcionseleccionada_estado_RESPUESTA_ENVIADA = "2";
	public final static String columna_notificacion_encuestaopcionseleccionada_estado_SIN_RESPUESTA = "0";

	private final static String columna_categoria_id = "ID";
	private final static String columna_categoria_descri = "DESCRI";
	/**
	 * DESCRIPCION is not a stored column. It is the alias given to C.DESCRI in the join queries,
	 * so the result does not carry two columns named DESCRI, which would make the name-to-index
	 * map in getIndicesColumnas ambiguous.
	 */
	private final static String columna_categoria_descripcion = "DESCRIPCION";
	private final static String columna_categoria_feccre = "FECCRE";
	private final static String columna_categoria_fecupd = "FECUPD";
	private final static String columna_categoria_tipo = "TIPO";
	/**
	 * XBAJA is declared TEXT, but the code writes it as the integers 1 and 0 and filters it with =
	 * 0.
	 */
	private final static String columna_categoria_xbaja = "XBAJA";
	private final static String columna_categoria_suscripto = "SUSCRIPTO";
	private final static String columna_categoria_estado_envio = "ESTADOENVIO";
	/**
	 * NOLEIDAS starts at 0 on insert. Only modificarCategoria stores a value from the caller; this
	 * class never computes it from the notifications table.
	 */
	private final static String columna_categoria_no_leidas = "NOLEIDAS";

	/**
	 * Values of ESTADOENVIO; getCategoriasNoEnviadas selects the rows holding MODIFICADA ("1").
	 */
	static final String columna_categoria_estado_envio_SIN_CAMBIO = "0";
	static final String columna_categoria_estado_envio_MODIFICADA = "1";


	private static boolean DEBUG = false;

	/**
	 * Single shared instance, created on the first getInstancia call. The CommonsDB and DBManager
	 * references below are also filled lazily by their getters.
	 */
	private static NotificacionesDataManager instancia = null;
	private CommonsDB commonsDB = null;
	private DBManager dbManager = null;

	/**
	 * Private so that instances are obtained only through getInstancia.
	 */
	private NotificacionesDataManager()
	{
		super();
	}

	public static NotificacionesDataManager getInstancia()
	{
		if (instancia == null)
		{
			instancia = new NotificacionesDataManager();
		}
		return instancia;
	}

	/**
	 * Every statement uses IF NOT EXISTS, so calling this again is harmless. For the same reason,
	 * a column added to the statement is not added to a table that already exists. Each statement
	 * goes to ejecutarDDL on its own. The FECHA index serves the ORDER BY FECHA paging query, and
	 * the CATEGORIA indexes serve the join with the categories table.
	 */
	void createTablaNotificaciones() throws DKDBException
	{
		String sql = "";

		sql = sql + "CREATE TABLE IF NOT EXISTS '" + tabla_notificaciones + "' " +
				" ('" + columna_notificacion_id + "' TEXT PRIMARY KEY, " +
				"  '" + columna_notificacion_categoria + "' TEXT, " +
				"  '" + columna_notificacion_empresa + "' TEXT, " +
				"  '" + columna_notificacion_titulo + "' TEXT, " +
				"  '" + columna_notificacion_subtitulo + "' TEXT, " +
				"  '" + columna_notificacion_descri + "' TEXT, " +
				"  '" + columna_notificacion_fecha + "' INT, " +
				"  '" + columna_notificacion_favorita + "' INT, " +
				"  '" + columna_notificacion_leida + "' INT, " +
				"  '" + columna_notificacion_foto + "' TEXT, " +
				"  '" + columna_notificacion_link + "' TEXT, " +
				"  '" + columna_notificacion_doctipo + "' TEXT, " +
				"  '" + columna_notificacion_usuario + "' TEXT, " +
				"  '" + columna_notificacion_estado + "' TEXT, " +
				"  '" + columna_notificacion_feccre + "' INT, " +
				"  '" + columna_notificacion_fecupd + "' INT, " +
				"  '" + columna_notificacion_encuestatitulo + "' TEXT, " +
				"  '" + columna_notificacion_encuestaopcionseleccionada + "' TEXT, " +
				"  '" + columna_notificacion_encuestaopciones + "' TEXT, " +
				"  '" + columna_notificacion_encuestaopcionseleccionada_estado + "' TEXT);";

		getCommonsDB().ejecutarDDL(null, sql, tabla_notificaciones);

		sql = "" +
				"  CREATE INDEX IF NOT EXISTS " +
				"  '" + "IDX_NOTIFICACIONES_FECHA" + "'" +
				"  ON '" + tabla_notificaciones + "' " +
				" ('" + columna_notificacion_fecha + "' " +
				" );";
		getCommonsDB().ejecutarDDL(null, sql, tabla_notificaciones);

		sql = "" +
				"  CREATE INDEX IF NOT EXISTS " +
				"  '" + "IDX_NOTIFICACIONES_CATEGORIA" + "'" +
				"  ON '" + tabla_notificaciones + "' " +
				" ('" + columna_notificacion_categoria + "' " +
				" );";
		getCommonsDB().ejecutarDDL(null, sql, tabla_notificaciones);

		sql = "" +
				"  CREATE INDEX IF NOT EXISTS " +
				"  '" + "IDX_NOTIFICACIONES_FAVORITA" + "'" +
				"  ON '" + tabla_notificaciones + "' " +
				" ('" + columna_notificacion_favorita + "' " +
				" );";
		getCommonsDB().ejecutarDDL(null, sql, tabla_notificaciones);

		sql = "" +
				"  CREATE INDEX IF NOT EXISTS " +
				"  '" + "IDX_NOTIFICACIONES_LEIDA" + "'" +
				"  ON '" + tabla_notificaciones + "' " +
				" ('" + columna_notificacion_leida + "' " +
				" );";
		getCommonsDB().ejecutarDDL(null, sql, tabla_notificaciones);

		sql = "" +
			"  CREATE INDEX IF NOT EXISTS " +
			"  '" + "IDX_NOTIFICACIONES_CATEGORIA_LEIDA" + "'" +
			"  ON '" + tabla_notificaciones + "' " +
			" ('" + columna_notificacion_categoria + "', " +
			" '" + columna_notificacion_leida + "' " +
			" );";

		getCommonsDB().ejecutarDDL(null, sql, tabla_notificaciones);

		// The index name is built from the column constant, giving
		// IDX_NOTIFICACIONES_ENCUESTAOPCIONSELECCIONADAESTADO. It supports the equality filter in
		// getNotificacionesEncuestaNoEnviada.
		sql = "" +
			"  CREATE INDEX IF NOT EXISTS " +
			"  '" + "IDX_NOTIFICACIONES_" + columna_notificacion_encuestaopcionseleccionada_estado + "'" +
			"  ON '" + tabla_notificaciones + "' " +
			" ('" + columna_notificacion_encuestaopcionseleccionada_estado + "' " +
			" );";

		getCommonsDB().ejecutarDDL(null, sql, tabla_notificaciones);

	}

	/**
	 * Drops the whole notifications table through CommonsDB, using a database taken from
	 * getDatabase.
	 */
	void dropTablaNotificaciones() throws DKDBException
	{
		getCommonsDB().dropTabla(tabla_notificaciones,
				getDatabase());
	}

	void dropTablaNotificacionesCategorias() throws DKDBException
	{
		getCommonsDB().dropTabla(tabla_notificacionescategorias,
				getDatabase());
	}


	/**
	 * ID is the primary key, so a second insert with the same id makes agregarCategoria fail
	 * rather than overwrite the row.
	 */
	void createTablaNotificacionesCategorias() throws DKDBException
	{
		String sql = "";

		sql = sql + "CREATE TABLE IF NOT EXISTS '" + tabla_notificacionescategorias + "' " +
				" ('" + columna_categoria_id + "' TEXT PRIMARY KEY, " +
				"  '" + columna_categoria_descri + "' TEXT, " +
				"  '" + columna_categoria_tipo + "' TEXT, " +
				"  '" + columna_categoria_feccre + "' INT, " +
				"  '" + columna_categoria_fecupd + "' INT, " +
				"  '" + columna_categoria_suscripto + "' INT, " +
				"  '" + columna_categoria_xbaja + "' TEXT, " +
				"  '" + columna_categoria_estado_envio + "' TEXT, " +
				"  '" + columna_categoria_no_leidas + "' INT);";

		getCommonsDB().ejecutarDDL(null, sql, tabla_notificacionescategorias);
	}



	/**
	 * Inserts one notification and, if it has a photo, writes the photo file in the same
	 * transaction. FECCRE, FECHA and FECUPD are read with getTime(), so all three dates must be
	 * non-null; otherwise the NullPointerException reaches the catch. Every failure, including a
	 * duplicate id, is logged and rethrown as DKDBException with the original exception as its
	 * cause.
	 */
	void agregarNotificacion(Notificacion notificacion)
	throws DKDBException
	{
		SQLiteDatabase db = null;
		try
		{
			ContentValues cv = new ContentValues();

			// The read flag comes from the object, while favourite is forced to 0 on insert.
			cv.put(columna_notificacion_leida, notificacion.isLeido() ? 1 : 0);
			cv.put(columna_notificacion_favorita, 0);     // no favoritas en los inserts

			cv.put(columna_notificacion_categoria, notificacion.getCategoria());
			cv.put(columna_notificacion_descri, notificacion.getDescri());
			cv.put(columna_notificacion_empresa, notificacion.getEmpresa());
			cv.put(columna_notificacion_estado, notificacion.getEstado());
			cv.put(columna_notificacion_feccre, notificacion.getFeccre().getTime());
			cv.put(columna_notificacion_fecha, notificacion.getFecha().getTime());
			cv.put(columna_notificacion_fecupd, notificacion.getFecupd().getTime());
			cv.put(columna_notificacion_id, notificacion.getId());
			cv.put(columna_notificacion_link, notificacion.getLink());
			cv.put(columna_notificacion_titulo, notificacion.getTitulo());
			cv.put(columna_notificacion_subtitulo, notificacion.getSubtitulo());

			// usuario and doctipo are stored as explicit NULL when absent.
			if (notificacion.getUsuario() != null)
				cv.put(columna_notificacion_usuario, notificacion.getUsuario());
			else
				cv.putNull(columna_notificacion_usuario);

			if (notificacion.getDoctipo() != null)
				cv.put(columna_notificacion_doctipo, notificacion.getDoctipo());
			else
				cv.putNull(columna_notificacion_doctipo);

			// Without a survey, all four survey columns are NULL. Both armarNotificacion and the
			// survey counts treat a row as having a survey only when ENCUESTATITULO is not NULL.
			if (notificacion.getEncuesta() != null)
			{
				cv.put(columna_notificacion_encuestaopciones, notificacion.getEncuesta().getOpcionesString());

				if (notificacion.getEncuesta().getOpcionSeleccionada() != null)
					cv.put(columna_notificacion_encuestaopcionseleccionada, notificacion.getEncuesta().getOpcionSeleccionada().getClave());
				else
					cv.putNull(columna_notificacion_encuestaopcionseleccionada);

				cv.put(columna_notificacion_encuestaopcionseleccionada_estado, notificacion.getEncuesta().getOpcionSeleccionadaEstado());
				cv.put(columna_notificacion_encuestatitulo, notificacion.getEncuesta().getTitulo());
			}
			else
			{
				cv.putNull(columna_notificacion_encuestaopciones);
				cv.putNull(columna_notificacion_encuestaopcionseleccionada);
				cv.putNull(columna_notificacion_encuestaopcionseleccionada_estado);
				cv.putNull(columna_notificacion_encuestatitulo);
			}

			// pathImagen stays null when there is no photo. FOTO is then left out of the values,
			// and the insert stores NULL, so armarNotificacion never tries to read a file for this
			// row.
			String pathImagen = null;

			if (notificacion.getFoto() != null)
			{
				// grabar la imagen en el sistema de archivos
				pathImagen= DkCoreConstants.getCarpetaAlmacenamientoImagenes() +
								   tabla_notificaciones + "/" +
								   tabla_notificaciones + "_" + "FOTO_" + notificacion.getId();


				cv.put(columna_notificacion_foto, pathImagen);
			}

			// The database is opened only after all values are built. A failure while building
			// them leaves db null, so the finally block skips endTransaction and closeDatabase.
			db = getDatabase();
			db.beginTransaction();

			if (db.insert(tabla_notificaciones, null, cv) == -1)
				throw new SQLException("No se pudo insertar la notificacion " + notificacion.getId());

			// The photo file is written after the insert but before setTransactionSuccessful. If
			// the write throws, endTransaction rolls the row back, so no row points to a file that
			// was never written. A duplicate ID makes insert return -1, which is thrown before the
			// file is written.
			if (pathImagen != null)
				FileUtil.saveStringToFile(pathImagen, notificacion.getFoto());

			db.setTransactionSuccessful();
			Log.d("DKCORE", "** El insert de la notificacion finalizo existosamente.");

		} catch (Exception e)
		{
			Log.e("DKCORE", "** El insert de la notificacion fallo. " +
					e.getMessage());
			throw new DKDBException("ERROR:2012 Error insert notificacion", e);
		} finally
		{
			// db is null only when the failure happened before getDatabase returned. Otherwise
			// endTransaction commits if setTransactionSuccessful was reached and rolls back if it
			// was not.
			if (db != null)
			{
				db.endTransaction();
				closeDatabase(db);
			}
		}
	}

	/**
	 * Overwrites every column of the row with the given id, then rewrites its photo file. The file
	 * step runs before the database is opened. If the old file is still present after delete,
	 * IllegalStateException is thrown, wrapped as DKDBException, and the update is never
	 * attempted. An id with no matching row updates nothing and still completes without error.
	 */
	void modificarNotificacion(Notificacion notificacion)
	throws DKDBException
	{
		SQLiteDatabase db = null;
		try
		{
			ContentValues cv = new ContentValues();

			cv.put(columna_notificacion_leida, false);
			cv.put(columna_notificacion_favorita, false);
			cv.put(columna_notificacion_categoria, notificacion.getCategoria());
			cv.put(columna_notificacion_descri, notificacion.getDescri());
			cv.put(columna_notificacion_doctipo, notificacion.getDoctipo());
			cv.put(columna_notificacion_empresa, notificacion.getEmpresa());
			// A missing survey or selected option is stored as NULL, as in agregarNotificacion.
			if (notificacion.getEncuesta() != null)
			{
				cv.put(columna_notificacion_encuestaopciones, notificacion.getEncuesta().getOpcionesString());

				if (notificacion.getEncuesta().getOpcionSeleccionada() != null)
					cv.put(columna_notificacion_encuestaopcionseleccionada, notificacion.getEncuesta().getOpcionSeleccionada().getClave());
				else
					cv.putNull(columna_notificacion_encuestaopcionseleccionada);

				cv.put(columna_notificacion_encuestaopcionseleccionada_estado, notificacion.getEncuesta().getOpcionSeleccionadaEstado());
				cv.put(columna_notificacion_encuestatitulo, notificacion.getEncuesta().getTitulo());
			}
			else
			{
				cv.putNull(columna_notificacion_encuestaopciones);
				cv.putNull(columna_notificacion_encuestaopcionseleccionada);
				cv.putNull(columna_notificacion_encuestaopcionseleccionada_estado);
				cv.putNull(columna_notificacion_encuestatitulo);
			}
			cv.put(columna_notificacion_estado, notificacion.getEstado());
			cv.put(columna_notificacion_feccre, notificacion.getFeccre().getTime());
			cv.put(columna_notificacion_fecha, notificacion.getFecha().getTime());
			cv.put(columna_notificacion_fecupd, notificacion.getFecupd().getTime());
			cv.put(columna_notificacion_id, notificacion.getId());
			cv.put(columna_notificacion_link, notificacion.getLink());
			cv.put(columna_notificacion_titulo, notificacion.getTitulo());
			cv.put(columna_notificacion_subtitulo, notificacion.getSubtitulo());
			cv.put(columna_notificacion_usuario, notificacion.getUsuario());

			// Unlike agregarNotificacion, the photo path is computed and stored in FOTO whether or
			// not getFoto() is null.
			String pathImagen = DkCoreConstants.getCarpetaAlmacenamientoImagenes() +
					   tabla_notificaciones + "/" +
					   tabla_notificaciones + "_" + "FOTO_" + notificacion.getId();

			cv.put(columna_notificacion_foto, pathImagen);

			File fileImagen = new File(pathImagen);
			fileImagen.delete();

			if (fileImagen.exists())
				throw new IllegalStateException("La imagen no pudo ser borrada del sistema de archivos : " + pathImagen);

			FileUtil.saveStringToFile(pathImagen, notificacion.getFoto());

			db = getDatabase();
			db.beginTransaction();

			long filasActualizadas = db.update(tabla_notificaciones, cv,
					columna_notificacion_id	+ "=?", new String[] { String.valueOf(notificacion.getId()) });

			db.setTransactionSuccessful();
			Log.d("DKCORE", "** El update de la notificacion finalizo existosamente.");
		} catch (Exception e)
		{
			Log.e("DKCORE", "** El update de la notificacion fallo. " +
					e.getMessage());
			throw new DKDBException("ERROR:2013 Error update notificacion", e);
		} finally
		{
			if (db != null)
			{
				db.endTransaction();
				closeDatabase(db);
			}
		}
	}


	/**
	 * Removes the row and its photo file. A null or blank id throws IllegalArgumentException
	 * before the try, so that exception reaches the caller. Any later failure is only logged, and
	 * the method returns normally.
	 */
	void borrarNotificacion(String idNotificacion)
	{
		Log.d("DKCORE", "** Delete de la notificacion " + idNotificacion);
		if (idNotificacion == null || idNotificacion.trim().equals(""))
			throw new IllegalArgumentException("El parametro idNotificacion es obligatorio.");

		SQLiteDatabase db = null;
		try
		{

			db = getDatabase();
			db.beginTransaction();

			db.delete(tabla_notificaciones, columna_notificacion_id	+ "=?", new String[] { idNotificacion });

			String pathImagen = DkCoreConstants.getCarpetaAlmacenamientoImagenes() +
					   tabla_notificaciones + "/" +
					   tabla_notificaciones + "_" + "FOTO_" + idNotificacion;

			File fileImagen = new File(pathImagen);
			// If no file existed, delete returns false but exists is also false, so the method
			// goes on to commit. If the file survives delete, the exception is thrown before
			// setTransactionSuccessful, and endTransaction rolls back the row delete, keeping the
			// row and the file together.
			fileImagen.delete();

			if (fileImagen.exists())
				throw new IllegalStateException("La imagen no pudo ser borrada del sistema de archivos : " + pathImagen);


			db.setTransactionSuccessful();

			Log.d("DKCORE", "** El delete de la notificacion finalizo existosamente.");

		} catch (Exception e)
		{
			Log.e("DKCORE", "ERROR durante el delete de la notificacion : " + e.getMessage());
			// The finally block still runs after this return, so the transaction is ended and the
			// database closed.
			return;
		} finally
		{
			if (db != null)
			{
				db.endTransaction();
				closeDatabase(db);
			}
		}
	}

	/**
	 * Stores "1" or "0" as strings. SQLite's integer affinity on the INT column converts them to 1
	 * or 0, which armarNotificacion's equality test with 1 expects. A blank id throws; any
	 * database error is only logged.
	 */
	void modificarEstadoFavorita(String idNotificacion, boolean isFavorita)
	{
		Log.d("DKCORE", "** Actulizar la notificacion " + idNotificacion + " con favorita = " + isFavorita);
		if (idNotificacion == null || idNotificacion.trim().equals(""))
			throw new IllegalArgumentException("El parametro idNotificacion es obligatorio.");

		SQLiteDatabase db = null;
		try
		{
			ContentValues cv = new ContentValues();

			cv.put(columna_notificacion_favorita, isFavorita ? "1" : "0");

			db = getDatabase();
			db.beginTransaction();

			db.update(tabla_notificaciones, cv,
					columna_notificacion_id	+ "=?", new String[] { idNotificacion });

			db.setTransactionSuccessful();
			Log.d("DKCORE", "** El update de la notificacion finalizo existosamente.");
		} catch (Exception e)
		{
			Log.e("DKCORE", "ERROR durante el update de la notificacion : " + e.getMessage());
			return;
		} finally
		{
			if (db != null)
			{
				db.endTransaction();
				closeDatabase(db);
			}
		}

	}

	/**
	 * Same pattern as modificarEstadoFavorita, applied to LEIDA. An id that matches no row updates
	 * nothing and raises no error.
	 */
	void modificarEstadoLeida(String idNotificacion, boolean isLeida)
	{
		Log.d("DKCORE", "** Actulizar la notificacion " + idNotificacion + " con leida = " + isLeida);
		if (idNotificacion == null || idNotificacion.trim().equals(""))
			throw new IllegalArgumentException("El parametro idNotificacion es obligatorio.");

		SQLiteDatabase db = null;
		try
		{
			ContentValues cv = new ContentValues();

			cv.put(columna_notificacion_leida, isLeida ? "1" : "0");

			db = getDatabase();
			db.beginTransaction();

			db.update(tabla_notificaciones, cv,
					columna_notificacion_id	+ "=?", new String[] { idNotificacion });

			db.setTransactionSuccessful();
			Log.d("DKCORE", "** El update de la notificacion finalizo existosamente.");
		} catch (Exception e)
		{
			Log.e("DKCORE", "ERROR durante el update de la notificacion : " + e.getMessage());
			return;
		} finally
		{
			if (db != null)
			{
				db.endTransaction();
				closeDatabase(db);
			}
		}
	}


	/**
	 * Writes the chosen option key and its state together, in a single update on the row with the
	 * given id.
	 */
	void modificarRespuestaEncuesta(String idNotificacion, String respuestaEncuesta, String estadoRespuesta)
	{
		Log.d("DKCORE", "** Actulizar la notificacion " + idNotificacion + " con respuestaEncuesnta = " + respuestaEncuesta);
		if (idNotificacion == null || idNotificacion.trim().equals(""))
			throw new IllegalArgumentException("El parametro idNotificacion es obligatorio.");

		// A blank answer becomes NULL, so the row reads as unanswered: armarNotificacion sees no
		// selected key, and getCantidadesNotificaciones counts it through its IS NULL test.
		if (respuestaEncuesta != null && respuestaEncuesta.trim().equals(""))
			respuestaEncuesta = null;

		SQLiteDatabase db = null;
		try
		{
			ContentValues cv = new ContentValues();

			cv.put(columna_notificacion_encuestaopcionseleccionada, respuestaEncuesta);
			// estadoRespuesta is stored exactly as given. Only rows where it equals "1" are later
			// picked up by getNotificacionesEncuestaNoEnviada.
			cv.put(columna_notificacion_encuestaopcionseleccionada_estado, estadoRespuesta);

			db = getDatabase();
			db.beginTransaction();

			db.update(tabla_notificaciones, cv,
					columna_notificacion_id	+ "=?", new String[] { idNotificacion });

			db.setTransactionSuccessful();
			Log.d("DKCORE", "** El update de la notificacion finalizo existosamente.");
		} catch (Exception e)
		{
			Log.e("DKCORE", "ERROR durante el update de la notificacion : " + e.getMessage());
			return;
		} finally
		{
			if (db != null)
			{
				db.endTransaction();
				closeDatabase(db);
			}
		}
	}

	/**
	 * Collects the survey answers whose state column is "1". Each Encuesta carries only the
	 * notification id and an Opcion holding the selected key; title and options are not loaded.
	 * Errors, including a failure to open the database, are logged and not rethrown, so the result
	 * may be empty or partial.
	 */
	Collection<Encuesta> getNotificacionesEncuestaNoEnviada()
	throws DKDBException
	{
		Log.d("DKCORE", "Obtener la lista de notificaciones cuya encuesta fue respondida pero no enviada.");
		Collection<Encuesta> result = new ArrayList<Encuesta>();
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try
		{
			db = getDatabase();

			String[] listaCampos = {columna_notificacion_id,
					columna_notificacion_encuestaopcionseleccionada};

			// The first argument requests SELECT DISTINCT. The state value is placed in the SQL as
			// the text literal '1', which matches the strings written to this TEXT column.
			cursor = db.query(
					true,
					NotificacionesDataManager.tabla_notificaciones,
					listaCampos,
					columna_notificacion_encuestaopcionseleccionada_estado + "='" +
							columna_notificacion_encuestaopcionseleccionada_estado_CON_RESPUESTA + "'",
					null,
					null,
					null,
					null,
					null);


			while (cursor.moveToNext())
			{
				Log.d("DKCORE", "Se encontraron respuestas de encuestas no enviadas al servidor.");
				Encuesta encuesta = new Encuesta();
				// Opcion is an inner class, so it is created through the Encuesta instance it
				// belongs to.
				Encuesta.Opcion opcion = encuesta.new Opcion();

				encuesta.setIdNotificacion(cursor.getString(cursor.getColumnIndex(columna_notificacion_id)));
				opcion.setClave(cursor.getString(cursor.getColumnIndex(columna_notificacion_encuestaopcionseleccionada)));
				encuesta.setOpcionSeleccionada(opcion);

				result.add(encuesta);
			}

		} catch (Exception e)
		{
			Log.e("DKCORE", "ERROR : Exception de tipo DatabaseException : " + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (cursor != null)
				cursor.close();

			closeDatabase(db);
		}

		return result;
	}

	/**
	 * Returns one page of notifications whose FECHA is strictly earlier than fecha, newest first,
	 * at most cantidad rows. Only notifications in categories with XBAJA = 0 and SUSCRIPTO = 1 are
	 * included. For the next page, pass the FECHA of the last item returned; any other row with
	 * that exact millisecond is skipped because the comparison is strict. A null fecha or a
	 * cantidad of 0 or less throws. Otherwise the result is never null: no rows, cancellation or
	 * any error all give an empty list.
	 */
	ArrayList<Notificacion> getNotificaciones(Date fecha,
											  int cantidad,
											  boolean notificacionLight,
											  CancellationSignal cancellationSignal)
	{
		ArrayList<Notificacion> result = null;

		SQLiteDatabase db = null;
		Cursor cursor = null;

		if (fecha == null)
			throw new IllegalArgumentException("El parametro fecha es obligatorio.");

		if (!(cantidad > 0))
			throw new IllegalArgumentException("El parametro cantidad, debe ser mayor o igual a cero.");

		try
		{
			db = getDatabase();

			StringBuilder sql = new StringBuilder("SELECT ");
			// Light mode selects eight columns and full mode selects twenty-one. armarNotificacion
			// must receive the same flag, because it looks columns up by name. A name missing from
			// the SELECT gives a null index, which fails when unboxed.
			if (notificacionLight)
			{
				sql.append("N.").append(columna_notificacion_id).append(",").
						append("N.").append(columna_notificacion_titulo).append(",").
						append("N.").append(columna_notificacion_subtitulo).append(",").
						append("N.").append(columna_notificacion_categoria).append(",").
						append("N.").append(columna_notificacion_fecha).append(",").
						append("N.").append(columna_notificacion_leida).append(",").
						append("N.").append(columna_notificacion_favorita).append(",").
						append("C.").append(columna_categoria_descri).
						append(" AS ").append(columna_categoria_descripcion);
			}
			else
			{
				sql.append("N.").append(columna_notificacion_id).append(",").
						append("N.").append(columna_notificacion_titulo).append(",").
						append("N.").append(columna_notificacion_subtitulo).append(",").
						append("N.").append(columna_notificacion_categoria).append(",").
						append("N.").append(columna_notificacion_fecha).append(",").
						append("N.").append(columna_notificacion_leida).append(",").
						append("N.").append(columna_notificacion_favorita).append(",").
						append("N.").append(columna_notificacion_descri).append(",").
						append("N.").append(columna_notificacion_foto).append(",").
						append("N.").append(columna_notificacion_link).append(",").
						append("N.").append(columna_notificacion_encuestatitulo).append(",").
						append("N.").append(columna_notificacion_encuestaopciones).append(",").
						append("N.").append(columna_notificacion_encuestaopcionseleccionada).append(",").
						append("N.").append(columna_notificacion_encuestaopcionseleccionada_estado).append(",").
						append("N.").append(columna_notificacion_empresa).append(",").
						append("N.").append(columna_notificacion_doctipo).append(",").
						append("N.").append(columna_notificacion_usuario).append(",").
						append("N.").append(columna_notificacion_estado).append(",").
						append("N.").append(columna_notificacion_feccre).append(",").
						append("N.").append(columna_notificacion_fecupd).append(",").
						append("C.").append(columna_categoria_descri).
						append(" AS ").append(columna_categoria_descripcion);
			}

			// fecha and cantidad are appended as plain numbers. FECHA needs no prefix because only
			// the notifications table has it.
			sql.append(" FROM " + tabla_notificaciones + " N INNER JOIN " + tabla_notificacionescategorias + " C ").
			append("        ON N.").append(columna_notificacion_categoria).append(" = ").
									append("C.").append(columna_categoria_id).append(" ").
			append(" WHERE FECHA < " + fecha.getTime()).
						  append("   AND C.").append(columna_categoria_xbaja).
						  append(" = 0 ").
						  append("   AND C.").append(columna_categoria_suscripto).
						  append(" = 1 ").
			append(" ORDER BY FECHA desc ").
			append(" LIMIT " + cantidad);

			Log.d("DKCORE",	"Consulta de notificaciones : " + sql.toString());

			// The CancellationSignal lets a caller abort the query. Cancellation surfaces as
			// OperationCanceledException, which is logged as a warning and leaves result null.
			cursor = db.rawQuery(sql.toString(), null, cancellationSignal);

			// getCount runs the query without moving the cursor, so armarNotificaciones still
			// starts before the first row and its moveToNext loop sees every row.
			if (cursor != null && cursor.getCount() > 0)
			{
				Log.d("DKCORE", "SI se encontraron registros para la fecha mayor a " + fecha.toString());

				result = armarNotificaciones(cursor, notificacionLight);
			}
			else
			{
				result = null;
				Log.d("DKCORE", "NO se encontraron registros para la fecha mayor a " + fecha.toString());
			}

		} catch (OperationCanceledException e)
		{
			Log.w("DKCORE", "La consulta fue cancelada.", e);
		} catch (Exception e)
		{
			Log.e("DKCORE", "ERROR : Exception de tipo DatabaseException : " + e.getMessage(), e);
		} finally
		{
			if (cursor != null)
				cursor.close();

			closeDatabase(db);

			// Converting null to an empty list here covers the empty-result, cancelled and error
			// paths in one place.
			if (result == null)
				result = new ArrayList<Notificacion>();
		}

		return result;
	}


	/**
	 * Looks up one notification by id through the same join. It returns null when the id is
	 * absent, when the category row is missing, or when any error occurs; errors are logged rather
	 * than thrown. Only the first row is used.
	 */
	Notificacion getNotificacion(String idNotificacion, boolean notificacionLight)
	{
		Log.d("DKCORE", "** Obtener los datos de la notificacion " + idNotificacion + " en modo light = " + notificacionLight);
		Notificacion result = null;

		SQLiteDatabase db = null;
		Cursor cursor = null;

		if (idNotificacion == null || idNotificacion.trim().equals(""))
			throw new IllegalArgumentException("El parametro idNotificacion es obligatorio.");

		try
		{

			db = getDatabase();

			StringBuilder sql = new StringBuilder("SELECT ");
			if (notificacionLight)
			{
				sql.append("N.").append(columna_notificacion_id).append(",").
						append("N.").append(columna_notificacion_titulo).append(",").
						append("N.").append(columna_notificacion_subtitulo).append(",").
						append("N.").append(columna_notificacion_categoria).append(",").
						append("N.").append(columna_notificacion_fecha).append(",").
						append("N.").append(columna_notificacion_leida).append(",").
						append("N.").append(columna_notificacion_favorita).append(",").
						append("C.").append(columna_categoria_descri).
						append(" AS ").append(columna_categoria_descripcion);
			}
			else
			{
				sql.append("N.").append(columna_notificacion_id).append(",").
						append("N.").append(columna_notificacion_titulo).append(",").
						append("N.").append(columna_notificacion_subtitulo).append(",").
						append("N.").append(columna_notificacion_categoria).append(",").
						append("N.").append(columna_notificacion_fecha).append(",").
						append("N.").append(columna_notificacion_leida).append(",").
						append("N.").append(columna_notificacion_favorita).append(",").
						append("N.").append(columna_notificacion_descri).append(",").
						append("N.").append(columna_notificacion_foto).append(",").
						append("N.").append(columna_notificacion_link).append(",").
						append("N.").append(columna_notificacion_encuestatitulo).append(",").
						append("N.").append(columna_notificacion_encuestaopciones).append(",").
						append("N.").append(columna_notificacion_encuestaopcionseleccionada).append(",").
						append("N.").append(columna_notificacion_encuestaopcionseleccionada_estado).append(",").
						append("N.").append(columna_notificacion_empresa).append(",").
						append("N.").append(columna_notificacion_doctipo).append(",").
						append("N.").append(columna_notificacion_usuario).append(",").
						append("N.").append(columna_notificacion_estado).append(",").
						append("N.").append(columna_notificacion_feccre).append(",").
						append("N.").append(columna_notificacion_fecupd).append(",").
						append("C.").append(columna_categoria_descri).
						append(" AS ").append(columna_categoria_descripcion);
			}

			sql.append(" FROM " + tabla_notificaciones + " N INNER JOIN " + tabla_notificacionescategorias + " C ").
			append("        ON N.").append(columna_notificacion_categoria).append(" = ").
									append("C.").append(columna_categoria_id).append(" ").
			append(" WHERE N.").append(columna_notificacion_id).append(" = ?");

			Log.d("DKCORE",	"Consulta de notificaciones : " + sql.toString());

			// The id is bound as a parameter rather than concatenated into the SQL.
			cursor = db.rawQuery(sql.toString(), new String[] { idNotificacion });

			if (cursor != null && cursor.moveToNext())
			{
				Log.d("DKCORE", "Se encontro la fila con id " + idNotificacion);

				result = armarNotificacion(cursor, notificacionLight, getIndicesColumnas(cursor));
			}
			else
			{
				result = null;
				Log.d("DKCORE", "NO se encontro la fila con id " + idNotificacion);
			}

		} catch (SQLiteException e)
		{
			Log.e("DKCORE", "ERROR : Exception de tipo DataTypeException : " + e.getMessage());
			e.printStackTrace();
		} catch (SQLException e)
		{
			Log.e("DKCORE", "ERROR : Exception de tipo DatabaseException : " + e.getMessage());
			e.printStackTrace();
		} catch (Exception e)
		{
			Log.e("DKCORE", "ERROR : Exception de tipo DatabaseException : " + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (cursor != null)
				cursor.close();

			closeDatabase(db);
		}


		return result;
	}


	/**
	 * Inserts a category with NOLEIDAS set to 0 regardless of the object. The boolean fields are
	 * stored as 1 or 0. A duplicate id makes insert return -1, which is turned into an exception
	 * and rethrown as DKDBException.
	 */
	void agregarCategoria(Categoria categoria)
	throws DKDBException
	{
		SQLiteDatabase db = null;
		try
		{
			ContentValues cv = new ContentValues();

			cv.put(columna_categoria_id, categoria.getId());
			cv.put(columna_categoria_descri, categoria.getDescri());
			cv.put(columna_categoria_estado_envio, categoria.getEstadoEnvio());
			cv.put(columna_categoria_feccre, categoria.getFeccre().getTime());
			cv.put(columna_categoria_fecupd, categoria.getFecupd().getTime());
			cv.put(columna_categoria_suscripto, categoria.isSuscripto() ? 1 : 0);
			cv.put(columna_categoria_tipo, categoria.getTipo());
			cv.put(columna_categoria_xbaja, categoria.isXbaja() ? 1 : 0);
			cv.put(columna_categoria_no_leidas, 0);

			db = getDatabase();
			db.beginTransaction();

			if (db.insert(tabla_notificacionescategorias, null, cv) == -1)
				throw new SQLException("No se pudo insertar la categoria " + categoria.getId());

			db.setTransactionSuccessful();
			Log.d("DKCORE", "** El insert de la categoria finalizo existosamente.");

		} catch (Exception e)
		{
			Log.e("DKCORE", "** El insert de la categoria fallo. " +
					e.getMessage());
			throw new DKDBException("ERROR:2013 Error insert categoria", e);
		} finally
		{
			if (db != null)
			{
				db.endTransaction();
				closeDatabase(db);
			}
		}
	}

	/**
	 * Overwrites every category column, including NOLEIDAS, for the row with the same id. An id
	 * with no row updates nothing without error. Null FECCRE or FECUPD dates fail and are rethrown
	 * as DKDBException.
	 */
	void modificarCategoria(Categoria categoria)
	throws DKDBException
	{
		SQLiteDatabase db = null;
		try
		{
			ContentValues cv = new ContentValues();

			cv.put(columna_categoria_id, categoria.getId());
			cv.put(columna_categoria_descri, categoria.getDescri());
			cv.put(columna_categoria_estado_envio, categoria.getEstadoEnvio());
			cv.put(columna_categoria_feccre, categoria.getFeccre().getTime());
			cv.put(columna_categoria_fecupd, categoria.getFecupd().getTime());
			cv.put(columna_categoria_suscripto, categoria.isSuscripto() ? 1 : 0);
			cv.put(columna_categoria_tipo, categoria.getTipo());
			cv.put(columna_categoria_xbaja, categoria.isXbaja() ? 1 : 0);
			cv.put(columna_categoria_no_leidas, categoria.getNoLeidas());

			db = getDatabase();
			db.beginTransaction();

			long filasActualizadas = db.update(tabla_notificacionescategorias, cv,
					columna_categoria_id	+ "=?", new String[] { String.valueOf(categoria.getId()) });

			db.setTransactionSuccessful();
			Log.d("DKCORE", "** El update de la categoria finalizo existosamente.");
		} catch (Exception e)
		{
			Log.e("DKCORE", "** El update de la categoria fallo. " +
					e.getMessage());
			throw new DKDBException("ERROR:2014 Error update categoria", e);
		} finally
		{
			if (db != null)
			{
				db.endTransaction();
				closeDatabase(db);
			}
		}
	}

	/**
	 * Writes the subscription flag and the send state together. Passing "1" (MODIFICADA) as
	 * estadoEnvio makes the category appear in getCategoriasNoEnviadas. A blank id throws;
	 * database errors are only logged.
	 */
	void modificarEstadoSuscriptaCategoria(String idCategoria, boolean isSuscripta, String estadoEnvio)
	{
		Log.d("DKCORE", "** Actulizar la categoria " + idCategoria + " con suscripta = " + isSuscripta);
		if (idCategoria == null || idCategoria.trim().equals(""))
			throw new IllegalArgumentException("El parametro idCategoria es obligatorio.");

		SQLiteDatabase db = null;
		try
		{
			ContentValues cv = new ContentValues();

			cv.put(columna_categoria_suscripto, isSuscripta ? 1 : 0);
			cv.put(columna_categoria_estado_envio, estadoEnvio);

			db = getDatabase();
			db.beginTransaction();

			db.update(tabla_notificacionescategorias, cv,
					columna_categoria_id	+ "=?", new String[] { idCategoria });

			db.setTransactionSuccessful();
			Log.d("DKCORE", "** El update de la categoria finalizo existosamente.");
		} catch (Exception e)
		{
			Log.e("DKCORE", "ERROR durante el update de la categoria : " + e.getMessage());
			return;
		} finally
		{
			if (db != null)
			{
				db.endTransaction();
				closeDatabase(db);
			}
		}

	}


	/**
	 * Returns true when a row with this id exists. It also returns false when the query fails, so
	 * false does not tell the two cases apart. String.valueOf turns a null id into the text
	 * "null", which is then searched as an ordinary id.
	 */
	boolean existeCategoria(String idCategoria)
	{
		Log.d("DKCORE", "verificar si existe la categoria id = " + idCategoria);
		boolean result = false;

		SQLiteDatabase db = null;
		Cursor cursor = null;

		try
		{
			db = getDatabase();

			String[] listaCampos = {columna_categoria_id};

			cursor = db.query(
					true,
					tabla_notificacionescategorias,
					listaCampos,
					columna_categoria_id + "=?",
					new String[] { String.valueOf(idCategoria) },
					null,
					null,
					null,
					null);

			if (cursor.getCount() > 0)
				result = true;

			else
				result = false;

			Log.d("DKCORE", "La categoria existe ? " + result);

		} catch (Exception e)
		{
			Log.e("DKCORE", "ERROR : Exception de tipo DatabaseException : " + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (cursor != null)
				cursor.close();

			closeDatabase(db);
		}

		return result;
	}


	/**
	 * Obtiene los datos de una Categoria en particular
	 */
	Categoria getCategoria(String idCategoria)
	{
		Log.d("DKCORE", "Obtener una Categoria en particular : id = " + idCategoria);
		Categoria result = null;

		SQLiteDatabase db = null;
		Cursor cursor = null;
		try
		{
			db = getDatabase();

			String[] listaCampos = {columna_categoria_id, columna_categoria_descri, columna_categoria_feccre,
					columna_categoria_fecupd, columna_categoria_tipo, columna_categoria_xbaja,
					columna_categoria_suscripto, columna_categoria_estado_envio,
					columna_categoria_no_leidas};

			cursor = db.query(
					true,
					tabla_notificacionescategorias,
					listaCampos,
					columna_categoria_id + "= ?",
					new String[] { String.valueOf(idCategoria) },
					null,
					null,
					null,
					null);

			if (cursor.moveToFirst())
			{
				Log.d("DKCORE", "Se encontro la categoria deseada.");

				result = new Categoria();

				result.setId(cursor.getString(cursor.getColumnIndex(columna_categoria_id)));
				result.setDescri(cursor.getString(cursor.getColumnIndex(columna_categoria_descri)));
				result.setFeccre(new Date(cursor.getLong(cursor.getColumnIndex(columna_categoria_feccre))));
				result.setFecupd(new Date(cursor.getLong(cursor.getColumnIndex(columna_categoria_fecupd))));
				result.setTipo(cursor.getString(cursor.getColumnIndex(columna_categoria_tipo)));
				result.setXbaja(cursor.getInt(cursor.getColumnIndex(columna_categoria_xbaja)) == 1);
				result.setEstadoEnvio(cursor.getString(cursor.getColumnIndex(columna_categoria_estado_envio)));
				result.setSuscripto(cursor.getInt(cursor.getColumnIndex(columna_categoria_suscripto)) == 1);
				result.setNoLeidas(cursor.getInt(cursor.getColumnIndex(columna_categoria_no_leidas)));

			}

		} catch (Exception e)
		{
			Log.e("DKCORE", "ERROR : Exception de tipo DatabaseException : " + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (cursor != null)
				cursor.close();

			closeDatabase(db);
		}

		return result;
	}


	/**
	 * Obtiene la lista de Categorias de la base de datos local
	 */
	Collection<Categoria> getCategorias(boolean soloSuscriptas, boolean xbaja)
	{
		Log.d("DKCORE", "Obtener la lista de categorias.");
		Collection<Categoria> result = new ArrayList<Categoria>();
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try
		{
			db = getDatabase();

			String[] listaCampos = {columna_categoria_id, columna_categoria_descri, columna_categoria_feccre,
									columna_categoria_fecupd, columna_categoria_tipo, columna_categoria_xbaja,
									columna_categoria_suscripto, columna_categoria_estado_envio,
									columna_categoria_no_leidas};

			String filtro = "";

			if (soloSuscriptas)
				filtro = filtro + columna_categoria_suscripto + " = 1 AND ";

			if (xbaja)
				filtro = filtro + columna_categoria_xbaja + " = 0 AND ";

			// Removes the trailing "AND " left by the last condition. With both flags set,
			// "SUSCRIPTO = 1 AND XBAJA = 0 AND " becomes "SUSCRIPTO = 1 AND XBAJA = 0 ".
			if (filtro.length() > 0)
				filtro = filtro.substring(0, filtro.length() - "AND ".length());

			cursor = db.query(
					true,
					tabla_notificacionescategorias,
					listaCampos,
					filtro,
					null, null, null, null, null);


			while (cursor.moveToNext())
			{
				Log.d("DKCORE", "Se encontraron categorias.");
				Categoria categoria = new Categoria();

				categoria.setId(cursor.getString(cursor.getColumnIndex(columna_categoria_id)));
				categoria.setDescri(cursor.getString(cursor.getColumnIndex(columna_categoria_descri)));
				categoria.setFeccre(new Date(cursor.getLong(cursor.getColumnIndex(columna_categoria_feccre))));
				categoria.setFecupd(new Date(cursor.getLong(cursor.getColumnIndex(columna_categoria_fecupd))));
				categoria.setTipo(cursor.getString(cursor.getColumnIndex(columna_categoria_tipo)));
				categoria.setXbaja(cursor.getInt(cursor.getColumnIndex(columna_categoria_xbaja)) == 1);
				categoria.setEstadoEnvio(cursor.getString(cursor.getColumnIndex(columna_categoria_estado_envio)));
				categoria.setSuscripto(cursor.getInt(cursor.getColumnIndex(columna_categoria_suscripto)) == 1);
				categoria.setNoLeidas(cursor.getInt(cursor.getColumnIndex(columna_categoria_no_leidas)));

				result.add(categoria);
			}

		} catch (Exception e)
		{
			Log.e("DKCORE", "ERROR : Exception de tipo DatabaseException : " + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (cursor != null)
				cursor.close();

			closeDatabase(db);
		}

		return result;
	}

	/**
	 * Obtiene la lista de categorias cuyo estado es no enviadas
	 * al servidor
	 */
	Collection<Categoria> getCategoriasNoEnviadas()
	throws DKDBException
	{
		Log.d("DKCORE", "Obtener la lista de categorias cuyo estado es no enviado.");
		Collection<Categoria> result = new ArrayList<Categoria>();
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try
		{
			db = getDatabase();

			String[] listaCampos = { columna_categoria_id,
									 columna_categoria_suscripto };

			cursor = db.query(
					true,
					tabla_notificacionescategorias,
					listaCampos,
					columna_categoria_estado_envio  + "='" + columna_categoria_estado_envio_MODIFICADA + "'",
					null, null, null, null, null);


			while (cursor.moveToNext())
			{
				Log.d("DKCORE", "Se encontraron categorias no enviadas al servidor.");
				Categoria categoria = new Categoria();

				categoria.setId(cursor.getString(cursor.getColumnIndex(columna_categoria_id)));
				categoria.setSuscripto(cursor.getInt(cursor.getColumnIndex(columna_categoria_suscripto)) == 1);

				result.add(categoria);
			}

		} catch (Exception e)
		{
			Log.e("DKCORE", "ERROR : Exception de tipo DatabaseException : " + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (cursor != null)
				cursor.close();

			closeDatabase(db);
		}

		return result;
	}

	/**
	 * Obtiene las cantidades de :
	 * - notificaciones
	 * - notificaciones_no leidas
	 * - encuestas
	 * - encuestas_no respondidas
	 *
	 * @return (int [4])
	 */
	int[] getCantidadesNotificaciones()
	{
		Log.d("DKCORE", "** Obtener los datos de las cantidades de las notificaciones : " +
				"cantidad recibida, cantidad no leida, cantidad con encuesta, cantidad no encuesta no respondidas.");

		int[] result = new int[4];

		SQLiteDatabase db = null;
		Cursor cursor = null;

		try
		{

			db = getDatabase();

			String sql = "" +
				" SELECT SUM(1) " + "cantidadNotificaciones, " +
						"        SUM(" + columna_notificacion_leida + ") " + "notificacionesLeidas, " +
						"        SUM( CASE WHEN " + columna_notificacion_encuestatitulo + " IS NOT NULL THEN 1 END) " + "cantidadEncuestas, " +
						"        SUM( CASE WHEN " + columna_notificacion_encuestatitulo + " IS NOT NULL AND " +
										   columna_notificacion_encuestaopcionseleccionada + " IS NULL THEN 1 END) " + "encuestasNORespondida " +
						" FROM " + tabla_notificaciones + " N INNER JOIN " + tabla_notificacionescategorias + " C " +
						"        ON N." + columna_notificacion_categoria + " = C." + columna_categoria_id + " " +
						" WHERE SUSCRIPTO = 1";

			Log.d("DKCORE", "Consulta de datos de cantidades de notificaciones, encuestas, etc : " + sql);

			cursor = db.rawQuery(sql, null);

			if (cursor != null && cursor.moveToNext())
			{
				result[0] = cursor.getInt(cursor.getColumnIndex("cantidadNotificaciones"));
				// Unread is the total minus the sum of LEIDA, which is 0 or 1 per row. With 10
				// notifications of which 3 are read, this is 10 − 3 = 7.
				result[1] = cursor.getInt(cursor.getColumnIndex("cantidadNotificaciones")) -
						    cursor.getInt(cursor.getColumnIndex("notificacionesLeidas"));
				result[2] = cursor.getInt(cursor.getColumnIndex("cantidadEncuestas"));
				result[3] = cursor.getInt(cursor.getColumnIndex("encuestasNORespondida"));

				Log.d("DKCORE", "Los valores devueltos son ;\\n " +
						"cantidad de notificaciones : " + result[0] + "\\n " +
						"cantidad de notificaciones no leidas: " + result[1] + "\\n " +
						"cantidad de encuestas : " + result[2] + "\\n " +
						"cantidad de encuestas no respondidas : " + result[3]);
			}

		} catch (SQLiteException e)
		{
			Log.e("DKCORE", "ERROR : Exception de tipo DataTypeException : " + e.getMessage());
			e.printStackTrace();
		} catch (SQLException e)
		{
			Log.e("DKCORE", "ERROR : Exception de tipo DatabaseException : " + e.getMessage());
			e.printStackTrace();
		} catch (Exception e)
		{
			Log.e("DKCORE", "ERROR : Exception de tipo DatabaseException : " + e.getMessage());
			e.printStackTrace();
		} finally
		{
			if (cursor != null)
				cursor.close();

			closeDatabase(db);
		}


		return result;
	}

	/**
	 * Maps each result column name to its index once, so building many rows does not repeat the
	 * name lookups. Names must be unique in the result, which is why the category description is
	 * aliased as DESCRIPCION.
	 */
	private HashMap<String, Integer> getIndicesColumnas(Cursor cursor)
	{
		HashMap<String, Integer> result = new HashMap<String, Integer>();
		String[] columnasNombres = cursor.getColumnNames();

		for (int i = 0; i < columnasNombres.length; i++)
		{
			result.put(columnasNombres[i], cursor.getColumnIndex(columnasNombres[i]));
		}
		return result;
	}

	/**
	 * Iterates from the cursor's current position with moveToNext, so it expects a cursor that has
	 * not yet been advanced. The index map is built once and shared by all rows.
	 */
	private ArrayList<Notificacion> armarNotificaciones(Cursor cursor, boolean notificacionLight)
	{
		ArrayList<Notificacion> result = new ArrayList<Notificacion>();

		HashMap<String, Integer> columnas = getIndicesColumnas(cursor);

		while (cursor.moveToNext())
		{
			result.add(armarNotificacion(cursor, notificacionLight, columnas));
		}

		return result;
	}

	/**
	 * Fills the object from the cursor's current row. In light mode only the list fields and the
	 * category description are set. In full mode, a survey is attached only when ENCUESTATITULO is
	 * not NULL and its options parse. The photo is loaded from the path in FOTO. A failure in
	 * either step is logged, and the notification is returned without that part.
	 */
	private Notificacion armarNotificacion(Cursor cursor,
										   boolean notificacionLight,
										   HashMap<String, Integer> indicesColumnas)
	{
		Notificacion result = new Notificacion();
		result.setId(cursor.getString(indicesColumnas.get(columna_notificacion_id)));
		result.setTitulo(cursor.getString(indicesColumnas.get(columna_notificacion_titulo)));
		result.setSubtitulo(cursor.getString(indicesColumnas.get(columna_notificacion_subtitulo)));
		result.setCategoria(cursor.getString(indicesColumnas.get(columna_notificacion_categoria)));
		result.setFecha(new Date(cursor.getLong(indicesColumnas.get(columna_notificacion_fecha))));
		result.setFavorito(cursor.getInt(indicesColumnas.get(columna_notificacion_favorita)) == 1);
		result.setLeido(cursor.getInt(indicesColumnas.get(columna_notificacion_leida)) == 1);
		result.setCategoriadesc(cursor.getString(indicesColumnas.get(columna_categoria_descripcion)));

		if (!notificacionLight)
		{
			result.setDescri(cursor.getString(indicesColumnas.get(columna_notificacion_descri)));
			result.setLink(cursor.getString(indicesColumnas.get(columna_notificacion_link)));
			if (cursor.getString(indicesColumnas.get(columna_notificacion_encuestatitulo)) != null)
			{
				Encuesta encuesta = new Encuesta();
				encuesta.setTitulo(cursor.getString(indicesColumnas.get(columna_notificacion_encuestatitulo)));
				encuesta.setOpcionSeleccionadaEstado(cursor.getString(indicesColumnas.get(columna_notificacion_encuestaopcionseleccionada_estado)));
				String opcionSeleccionadaTemp = cursor.getString(indicesColumnas.get(columna_notificacion_encuestaopcionseleccionada));
				String opcionesJSON = cursor.getString(indicesColumnas.get(columna_notificacion_encuestaopciones));
				try
				{
					NotificacionesParseador.opcionesFromJsonToObject(encuesta, opcionesJSON, opcionSeleccionadaTemp);
					result.setEncuesta(encuesta);
				} catch (Exception e)
				{
					Log.w("DKCORE", "Algo malo paso durante la consulta de los datos de la encuesta. " +
							"Entonces la notificacion no mostrara la encuesta", e);
				}
			}

			if (cursor.getString(indicesColumnas.get(columna_notificacion_foto)) != null)
			{
				try {
					result.setFoto(FileUtil.getStringFromFile(cursor.getString(indicesColumnas.get(columna_notificacion_foto))));
				}catch(Exception e)
				{
					Log.w("DKCORE", "Algo malo paso durante la consulta de la foto. " +
							"Entonces la notificacion no mostrara la foto", e);
				}
			}
			result.setEmpresa(cursor.getString(indicesColumnas.get(columna_notificacion_empresa)));
			result.setDoctipo(cursor.getString(indicesColumnas.get(columna_notificacion_doctipo)));
			result.setUsuario(cursor.getString(indicesColumnas.get(columna_notificacion_usuario)));
			// ESTADO is declared TEXT in the schema but is read with getInt here.
			result.setEstado(cursor.getInt(indicesColumnas.get(columna_notificacion_estado)));
			result.setFeccre(new Date(cursor.getLong(indicesColumnas.get(columna_notificacion_feccre))));
			result.setFecupd(new Date(cursor.getLong(indicesColumnas.get(columna_notificacion_fecupd))));
		}
		return result;
	}


	/**
	 * Created on first use and kept for the life of the singleton; it is used for DDL and table
	 * drops.
	 */
	private CommonsDB getCommonsDB()
	{
		if (commonsDB == null)
		{
			commonsDB = new CommonsDB();
		}
		return commonsDB;
	}

	/**
	 * Caches the DBManager singleton in a field on first use.
	 */
	private DBManager getDBManager()
	{
		if (dbManager == null)
		{
			dbManager = DBManager.getInstance();
		}
		return dbManager;
	}


	/**
	 * Obtains a database from DBManager on every call. The query and data-change methods pair each
	 * call with closeDatabase in their finally blocks.
	 */
	private SQLiteDatabase getDatabase()
	throws DKDBException
	{
		return DBManager.getInstance().getDataBase();
	}

	private void closeDatabase(SQLiteDatabase database)
	{
		DBManager.getInstance().closeDataBase(database);
	}


	/**
	 * Closes a non-null cursor; a SQLException during close is logged and not rethrown.
	 */
	private void closeCursor(Cursor cursor)
	{
		if (cursor != null)
			try
			{
				cursor.close();
			} catch (SQLException e)
			{
				Log.e("DKCORE", "ERROR (ignorado) : Exception de tipo DataTypeException al cerrar el cursor : " + e.getMessage());
				e.printStackTrace();
			}
	}


}
