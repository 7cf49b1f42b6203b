package ar.com.branonix.core.db.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.db.CommonsDB;
import ar.com.branonix.core.db.DBManager;
import ar.com.branonix.core.db.storage.data.DKImageBO;
import ar.com.branonix.core.db.storage.flow.DKCrudRealManager;
import ar.com.branonix.core.db.storage.flow.DKStructureRealManager;
import ar.com.branonix.core.db.sync.DKDBConstantes;
import ar.com.branonix.core.db.sync.data.EntidadDS;
import ar.com.branonix.core.util.FileUtil;
import ar.com.branonix.core.util.ImagenUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * ABM que permite el manejo de la informacion referente a Imagenes
 */
public class DKImageDataManager {

	private static final String columna_idrowlocal = "IDROWLOCAL";
	private static final String columna_path = "PATH";
	private static final String columna_source = "SOURCE";
	private static final String columna_alto = "ALTO";
	private static final String columna_ancho = "ANCHO";
	private static final String columna_mime = "MIME";
	private static final String columna_statusSync = "STATUSSYNC";
	private static final String columna_fecha = "FECHA";
	private static final String columna_field = "FIELD";

	private CommonsDB commonsDB = null;
	private DBManager dbManager = null;

	private static boolean DEBUG = false;

	/**
	 * Permite insertar la imagen en el almacenamiento interno verificando el
	 * tamaño en base 64
	 * 
	 * @param entidad
	 * @param valor
	 *            valor con el nombre completo del archivo o el token
	 * @return
	 * @throws DKDBException
	 */
	public String insertImagen(String entidad, DKImageBO valor) throws DKDBException {
		String uvalue = null;
		SQLiteDatabase db = null;
		String nombreTabla = DKDBConstantes.PREF_TABLA_IMAGENES + entidad;
		try {
			if (getCommonsDB().isTablaExiste(nombreTabla)) {
				// Called for its side effect: older image tables may lack FIELD, and this adds it
				// so the FIELD value put below can be stored. The return value is not used.
				isColumnExiste(nombreTabla, columna_field);
				// A caller-supplied id is kept, so the insert that updateImagen falls back to
				// stores the row under the same id it checked.
				if (valor.getId() == null)
					uvalue = Uvalue.getInstance().getSequence();
				else
					uvalue = valor.getId();

				ContentValues cv = new ContentValues();
				cv.put(columna_idrowlocal, uvalue);

				// Image file path pattern: folder + table name + "/" + entity + "_" + field + "_"
				// + id. For entity CLIENTE, field FOTO and id 15 the file is
				// <folder><prefix>CLIENTE/CLIENTE_FOTO_15. deleteImagen, updateImagen and
				// getImagenById rebuild this same string, so all four must change together.
				String pathImagen = DkCoreConstants.getCarpetaAlmacenamientoImagenes() + nombreTabla + "/" + entidad
						+ "_" + valor.getField() + "_" + uvalue;
				cv.put(columna_path, pathImagen);
				// The image content is written to disk before the row exists. The database keeps
				// only the path and metadata.
				FileUtil.saveStringToFile(pathImagen, verificarImagenBase64(valor.getSource()));

				// SOURCE is left null. Readers load the content from the file at PATH, not from
				// this column.
				cv.putNull(columna_source);

				cv.put(columna_alto, "" + valor.getAlto());
				cv.put(columna_ancho, "" + valor.getAncho());
				cv.put(columna_field, valor.getField());
				cv.put(columna_mime, valor.getMime());
				cv.put(columna_statusSync, valor.getStatusSync());
				cv.put(columna_fecha, valor.getFecha());

				// insert the data in the table
				db = getDatabase();
				// The transaction covers only the row insert. The file written above is outside
				// it.
				db.beginTransaction();
				if (db.insert(nombreTabla, null, cv) == -1) {
					new File(pathImagen).delete();
					throw new SQLException("El insert de la imagen no se pudo realizar.");
				}
				db.setTransactionSuccessful();

				Log.d("DKCORE", "** El insert de la imagen finalizo existosamente.");
			} else {
				Log.d("DKCORE", "** El insert de la imagen fallo. La tabla " + nombreTabla + " no existe.");
			}
		} catch (Exception e) {
			Log.e("DKCORE", "** El insert de la imagen fallo. " + e.getMessage());
			throw new DKDBException("ERROR:2011 Error insert imagen", e);
		} finally {
			if (db != null) {
				db.endTransaction();
				closeDatabase(db);
			}
		}

		// When the table does not exist, nothing is written and null is returned instead of an
		// exception.
		return uvalue;
	}

	/**
	 * Verifica si la columna FIELD existe en la tabla y, si no existe, la
	 * agrega
	 * 
	 * @param nombreTabla
	 *            Nombre de la tabla
	 * @param column
	 *            Nombre de la columna
	 * @return siempre false
	 * @throws DKDBException
	 */
	public boolean isColumnExiste(String nombreTabla, String column) throws DKDBException {
		boolean result = false;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getDatabase();
			// The cursor is opened only to read the table's column set. Its rows are never read.
			cursor = db.rawQuery("select * from " + nombreTabla, null);
			int deleteStateColumnIndex = cursor.getColumnIndex(columna_field);
			if (deleteStateColumnIndex < 0) {
				// FIELD is added as nullable TEXT, so rows that already exist get null in FIELD.
				db.execSQL("ALTER TABLE " + nombreTabla + " ADD COLUMN " + columna_field + " TEXT null;");
			}
		} catch (SQLiteException e) {
			Log.e(getClass().getName(), "ERROR : Error al preguntar si la columna FIELD existe." + e.getMessage());
			e.printStackTrace();
			throw new DKDBException("Error al preguntar si la columna FIELD existe.", e);
		} catch (SQLException e) {
			Log.e(getClass().getName(), "ERROR : Error al preguntar si la columna FIELD existe." + e.getMessage());
			e.printStackTrace();
			throw new DKDBException("Error al preguntar si la columna FIELD existe.", e);
		} finally {
			closeCursor(cursor);
			closeDatabase(db);
		}
		return result;
	}

	/**
	 * Permite borrar el archivo de imagen y el registro
	 * 
	 * @param entidad
	 *            Nombre de la entidad
	 * @param campo
	 *            Nombre del campo de la imagen
	 * @param id
	 *            IDROWLOCAL de la imagen
	 * @throws DKDBException
	 */
	public int deleteImagen(String entidad, String campo, String id) throws DKDBException {
		int result = 0;
		String nombreTabla = DKDBConstantes.PREF_TABLA_IMAGENES + entidad;
		// A null or blank argument returns 0 without touching the database or the disk.
		if (id == null || id.trim().equals(""))
			return result;
		if (campo == null || campo.trim().equals(""))
			return result;
		if (entidad == null || entidad.trim().equals(""))
			return result;

		if (!getCommonsDB().isTablaExiste(nombreTabla)) {
			Log.d("DKCORE", "** El update de la imagen fallo. La tabla " + nombreTabla + " no existe.");
		} else {

			SQLiteDatabase db = null;
			try {
				db = getDatabase();
				db.beginTransaction();
				// sentencia SQL de borrado
				String where = columna_idrowlocal + "=? AND " + columna_field + "=?";
				result = db.delete(nombreTabla, where, new String[] { id, campo });
				File file = new File(DkCoreConstants.getCarpetaAlmacenamientoImagenes() + nombreTabla + "/" + entidad
						+ "_" + campo + "_" + id);
				// File.delete reports failure by returning false, so a missing file does not stop
				// the row delete.
				file.delete();
				db.setTransactionSuccessful();
				Log.d("DKCORE", "** El delete de la imagen finalizo existosamente.");
			} catch (Exception e) {
				Log.e("DKCORE", "ERROR durante el delete de la imagen : " + e.getMessage());
				throw new DKDBException("Error delete imagen", e);
			} finally {
				if (db != null) {
					db.endTransaction();
					closeDatabase(db);
				}
			}
		}
		// Number of rows removed. It is 0 when the table is missing or no row matched.
		return result;
	}

	/**
	 * Permite actualizar la imagen. Si no existe el registro, la inserta.
	 * 
	 * @param entidad
	 * @param valor
	 * @return
	 * @throws DKDBException
	 */

	public String updateImagen(String entidad, DKImageBO valor) throws DKDBException {
		String result = null;
		String nombreTabla = DKDBConstantes.PREF_TABLA_IMAGENES + entidad;
		if (!getCommonsDB().isTablaExiste(nombreTabla)) {
			Log.d("DKCORE", "** El update de la imagen fallo. La tabla " + nombreTabla + " no existe.");
		} else {

			// A row is identified by the (IDROWLOCAL, FIELD) pair, the same pair used in the
			// update's where clause.
			if (!getCommonsDB().isRowExiste(nombreTabla, new String[] { columna_idrowlocal, columna_field },
					new String[] { valor.getId(), valor.getField() })) {

				return insertImagen(entidad, valor);

			} else {

				SQLiteDatabase db = null;
				try {
					result = valor.getId();
					ContentValues cv = new ContentValues();
					cv.put(columna_idrowlocal, valor.getId());

					String pathImagen = DkCoreConstants.getCarpetaAlmacenamientoImagenes() + nombreTabla + "/"
							+ entidad + "_" + valor.getField() + "_" + valor.getId();
					cv.put(columna_path, pathImagen);
					File fileImagen = new File(pathImagen);
					// File.delete does not throw on failure, so the file's existence is checked
					// again. If the old file is still there, the update stops before new content
					// is written.
					fileImagen.delete();
					if (fileImagen.exists()) {
						throw new IllegalStateException(
								"La imagen no pudo se borrada del sistema de archivos.");
					}
					FileUtil.saveStringToFile(pathImagen, verificarImagenBase64(valor.getSource()));
					cv.putNull(columna_source);

					cv.put(columna_alto, "" + valor.getAlto());
					cv.put(columna_ancho, "" + valor.getAncho());
					cv.put(columna_field, valor.getField());
					cv.put(columna_mime, valor.getMime());
					cv.put(columna_statusSync, valor.getStatusSync());
					cv.put(columna_fecha, valor.getFecha());

					db = getDatabase();
					db.beginTransaction();
					// sentencia SQL de actualizacion
					String where = columna_idrowlocal + "=? AND " + columna_field + "=?";
					db.update(nombreTabla, cv, where, new String[] { valor.getId(), valor.getField() });
					db.setTransactionSuccessful();
					Log.d("DKCORE", "** El update de la imagen finalizo existosamente.");
				} catch (Exception e) {
					Log.e("DKCORE", "ERROR durante el update de la imagen : " + e.getMessage());
					throw new DKDBException("Error insert imagen", e);
				} finally {
					if (db != null) {
						db.endTransaction();
						closeDatabase(db);
					}
				}
			}
		}
		// Returns valor's id after an update, or null when the table does not exist.
		return result;
	}

	/**
	 * Permite crear en la base de datos las tablas de imagenes sin verificar los
	 * campos de imagenes que existen
	 * 
	 * @param entidad
	 *            Entidad a la que se le crearan las tablas
	 * @throws DKDBException
	 */
	public void agregarTablasImagenesSyncSimple(EntidadDS entidad) throws DKDBException {
		// Unlike agregarTablasImagenes, this creates the table even when the entity has no photo
		// or signature field. CREATE TABLE IF NOT EXISTS makes a repeated call harmless.
		String sentencia = getSQLCreateTablaImg(entidad);
		String nombreTabla = DKDBConstantes.PREF_TABLA_IMAGENES
				+ entidad.getAtributos().get(DKDBConstantes.XENTI_NOMBRE);
		getCommonsDB().ejecutarDDL(null, sentencia, nombreTabla);
		// insertImagen and updateImagen write image files into this folder.
		new File(DkCoreConstants.getCarpetaAlmacenamientoImagenes() + nombreTabla).mkdirs();
		Log.d("DKCORE", "La creacion de la tabla " + nombreTabla + " fue correcta.");
	}

	/**
	 * Permite crear en la base de datos las tablas de imagenes
	 * 
	 * @param entidad
	 *            Entidad a la que se le crearan las tablas
	 * @throws DKDBException
	 */
	public void agregarTablasImagenes(EntidadDS entidad) throws DKDBException {

		String sqlDDL = getSqlDDLTablaImagen(entidad);
		if (sqlDDL != null) {
			String nombreTabla = DKDBConstantes.PREF_TABLA_IMAGENES
					+ entidad.getAtributos().get(DKDBConstantes.XENTI_NOMBRE);
			getCommonsDB().ejecutarDDL(null, getSqlDDLTablaImagen(entidad), nombreTabla);
			new File(DkCoreConstants.getCarpetaAlmacenamientoImagenes() + nombreTabla).mkdirs();
			Log.d("DKCORE", "La creacion de la tabla " + nombreTabla + " fue correcta.");
		}
	}

	/**
	 * Si encuentra un campo de firma o imagen, retorna el DDL de la tabla de
	 * imagenes de la entidad. Si no lo encuentra retorna null.
	 * 
	 * @param entidad
	 * @return
	 */
	private String getSqlDDLTablaImagen(EntidadDS entidad) {
		String result = null;
		boolean crearTabla = false;
		for (int i = 0; i < entidad.getEstructuras().size(); i++) {
			Hashtable estruct = (Hashtable) entidad.getEstructuras().elementAt(i);
			// Every structure entry must carry ESTRUCTURA_TIPODATO; a missing value throws
			// NullPointerException here. The first photo or signature field is enough to create
			// the table.
			boolean tipoDatoFirmaDigital = estruct.get(DKDBConstantes.ESTRUCTURA_TIPODATO)
					.equals(DKDBConstantes.ESTRUCTURA_TIPODATO_FIRMADIG);
			boolean tipoDatoImagen = estruct.get(DKDBConstantes.ESTRUCTURA_TIPODATO)
					.equals(DKDBConstantes.ESTRUCTURA_TIPODATO_FOTO);
			if (tipoDatoFirmaDigital || tipoDatoImagen) {
				Log.d("DKCORE", "Se encontro un campo de tipo firma o imagen.");
				crearTabla = true;
				break;
			}
		}
		if (crearTabla)
			result = getSQLCreateTablaImg(entidad);
		else
			Log.d("DKCORE", "NO se creara una tabla de imagenes para la entidad : "
					+ entidad.getAtributos().get(DKDBConstantes.XENTI_NOMBRE));
		return result;
	}

	/**
	 * Permite obtener la String de DDL
	 * 
	 * @param entidad
	 *            Entidad para la cual obtendremos la String de DDL
	 */
	private String getSQLCreateTablaImg(EntidadDS entidad) {
		String nombreTabla = DKDBConstantes.PREF_TABLA_IMAGENES
				+ entidad.getAtributos().get(DKDBConstantes.XENTI_NOMBRE);
		// 'id' is the table's own key. IDROWLOCAL has no unique constraint, so uniqueness of the
		// (IDROWLOCAL, FIELD) pair depends on the insert and update paths. FIELD is part of new
		// tables; isColumnExiste adds it to older ones.
		String result = "CREATE TABLE IF NOT EXISTS '" + nombreTabla + "'  ( 'id' INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "'" + columna_idrowlocal + "' TEXT,  " + "'" + columna_field + "' TEXT,  " + "'" + columna_source
				+ "' BLOB,  " + "'" + columna_alto + "' INT,  " + "'" + columna_ancho + "' INT,  " + "'" + columna_path
				+ "' TEXT,  " + "'" + columna_mime + "' TEXT,  " + "'" + columna_statusSync + "' TEXT,  " + "'"
				+ columna_fecha + "' TEXT " + ");";
		Log.d("DKCORE",
				"Se armo el sql-DDL para la entidad : " + entidad.getAtributos().get(DKDBConstantes.XENTI_NOMBRE)
						+ " La sqlDDL es : " + result);
		return result;
	}

	/**
	 * Only photo fields are returned; signature fields are not. The result is null when the lookup
	 * returns null or throws.
	 */
	public String[] getFieldsImagenFromEstructure(String entidad) {
		String[] result = null;

		Hashtable<String, String> filtro = new Hashtable<String, String>();
		filtro.put(DKDBConstantes.ESTRUCTURA_XENTIDAD, entidad);
		filtro.put(DKDBConstantes.ESTRUCTURA_TIPODATO, DKDBConstantes.ESTRUCTURA_TIPODATO_FOTO);
		try {
			Vector<Hashtable<String, String>> estructura = new DKCrudRealManager()
					.findAllByTableFilter(DKDBConstantes.ESTRUCTURA, filtro, DKDBConstantes.OPERADOR_AND, false);
			if (estructura != null) {
				int j = 0;
				result = new String[estructura.size()];
				for (Enumeration<Hashtable<String, String>> i = estructura.elements(); i.hasMoreElements();) {
					Hashtable<String, String> datoCampo = i.nextElement();
					result[j] = datoCampo.get(DKDBConstantes.ESTRUCTURA_NOMINT);
					j++;
				}
			}
		} catch (DKDBException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Permite obtener un tipo object con todo el contenido de la fila. Si no
	 * encuentra el registro con el recordguid pasado como parametro se retorna
	 * null
	 * 
	 * @param recordguid
	 *            Identificador del registro de la entidad
	 */

	public DKImageBO getImagenByRecordGUID(String entidad, String recordguid, String field, boolean incluirImagen)
			throws DKDBException {
		DKImageBO result = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String nombreTabla = DKDBConstantes.PREF_TABLA_IMAGENES + entidad;
		if (!getCommonsDB().isTablaExiste(nombreTabla)) {
			throw new DKDBException(ErrorKey.DB_TABLE, new Exception());
		}
		if ((recordguid == null) || (recordguid.trim().equals("")))
			throw new IllegalArgumentException("El parametro recordguid es obligatorio.");

		try {
			db = getDatabase();
			// The entity's own row stores the image id in the column named by field. That id is
			// then used to look up the image table. Only recordguid is bound; entidad and field
			// are placed directly into the SQL.
			cursor = db.rawQuery("SELECT " + field + " FROM " + entidad + " WHERE recordguid = ?",
					new String[] { recordguid });
			if (cursor != null && cursor.moveToFirst()) {
				Log.d("DKCORE", "Se encontro la fila con recordguid " + recordguid);

				String id = cursor.getString(cursor.getColumnIndex(field));
				result = getImagenById(entidad, id, field, incluirImagen);
			} else {
				Log.d("DKCORE", "NO se encontro la fila con recordguid " + recordguid);
			}
		} catch (SQLiteException e) {
			Log.e("DKCORE", "ERROR : Exception de tipo DataTypeException : " + e.getMessage());
			e.printStackTrace();
			throw new DKDBException("Error al obtener la imagen.", e);
		} catch (SQLException e) {
			Log.e("DKCORE", "ERROR : Exception de tipo DatabaseException : " + e.getMessage());
			e.printStackTrace();
			throw new DKDBException("Error al obtener la imagen.", e);
		} catch (Exception e) {
			Log.e("DKCORE", "ERROR : Exception de tipo DatabaseException : " + e.getMessage());
			e.printStackTrace();
			throw new DKDBException("Error al obtener la imagen.", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase(db);
		}
		return result;
	}

	/**
	 * Defaults to loading the image content from disk.
	 */
	public DKImageBO getImagenById(String entidad, String id, String field) throws DKDBException {
		return getImagenById(entidad, id, field, true);
	}

	/**
	 * Permite obtener un tipo object con todo el contenido de la fila. Si no
	 * encuentra el registro con el id pasado como parametro se retorna null
	 * 
	 * @param entidad
	 *            Nombre de la entidad
	 * @param id
	 *            Identificador del objeto
	 */
	public DKImageBO getImagenById(String entidad, String id, String field, boolean incluirImagen) throws DKDBException {
		return getImagenById(entidad, id, field, incluirImagen, null);
	}

	/**
	 * When imageBO is given, it is filled in place and returned. If the row is not found, null is
	 * returned even though imageBO was passed. Database errors are logged and thrown as
	 * DKDBException.
	 */
	public DKImageBO getImagenById(String entidad, String id, String field, boolean incluirImagen, DKImageBO imageBO)
			throws DKDBException {
		DKImageBO result = imageBO;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String nombreTabla = DKDBConstantes.PREF_TABLA_IMAGENES + entidad;
		if (!getCommonsDB().isTablaExiste(nombreTabla)) {
			throw new DKDBException(ErrorKey.DB_TABLE, new Exception());
		}
		if ((id == null) || (id.trim().equals("")))
			throw new IllegalArgumentException("El parametro id es obligatorio.");

		try {
			db = getDatabase();
			String[] listaCampos = null;
			if (incluirImagen) {
				listaCampos = new String[] { columna_idrowlocal, columna_source, columna_alto, columna_ancho,
						columna_path, columna_field, columna_mime, columna_statusSync, columna_fecha };
			} else {
				// Without the image, SOURCE is not selected and the file is not read.
				listaCampos = new String[] { columna_idrowlocal, columna_alto, columna_ancho, columna_path,
						columna_field, columna_mime, columna_statusSync, columna_fecha };
			}

			cursor = db.query(true, nombreTabla,
					listaCampos,
					columna_idrowlocal + "=? AND " + columna_field + "=?", new String[] { id, field }, null, null,
					null, null);

			if (cursor != null && cursor.moveToFirst()) {
				Log.d("DKCORE", "Se encontro la fila con id " + id);
				if (result == null) {
					result = new DKImageBO();
				}
				result.setId(id);
				result.setAlto(cursor.getInt(cursor.getColumnIndex(columna_alto)));
				result.setAncho(cursor.getInt(cursor.getColumnIndex(columna_ancho)));
				if (incluirImagen) {
					// The content is read from the file whose path is built from this method's
					// arguments, which must match the pattern used in insertImagen.
					result.setSource(FileUtil.getStringFromFile(DkCoreConstants.getCarpetaAlmacenamientoImagenes()
							+ nombreTabla + "/" + entidad + "_" + field + "_" + id));
				}
				result.setField(cursor.getString(cursor.getColumnIndex(columna_field)));
				result.setMime(cursor.getString(cursor.getColumnIndex(columna_mime)));
				result.setStatusSync(cursor.getString(cursor.getColumnIndex(columna_statusSync)));
				result.setFecha(cursor.getString(cursor.getColumnIndex(columna_fecha)));

			} else {
				result = null;
				Log.d("DKCORE", "NO se encontro la fila con id " + id);
			}
		} catch (SQLiteException e) {
			Log.e("DKCORE", "ERROR : Exception de tipo DataTypeException : " + e.getMessage());
			e.printStackTrace();
			throw new DKDBException("Error al obtener la imagen.", e);
		} catch (SQLException e) {
			Log.e("DKCORE", "ERROR : Exception de tipo DatabaseException : " + e.getMessage());
			e.printStackTrace();
			throw new DKDBException("Error al obtener la imagen.", e);
		} catch (Exception e) {
			Log.e("DKCORE", "ERROR : Exception de tipo DatabaseException : " + e.getMessage());
			e.printStackTrace();
			throw new DKDBException("Error al obtener la imagen.", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			closeDatabase(db);
		}
		return result;
	}

	/**
	 * Permite obtener los id de las imagenes que tiene la fila de la tabla
	 * padre
	 * 
	 * @param nombreTablaPadre
	 * @param filaPadre
	 * @return
	 */
	public Vector getImagenesPorRow(String nombreTablaPadre, Hashtable filaPadre) {
		Vector result = new Vector();
		Hashtable estruc = new DKStructureRealManager().getEstructuraByEntity(nombreTablaPadre);
		for (Enumeration i = estruc.keys(); i.hasMoreElements();) {
			String key = (String) i.nextElement();

			Hashtable h = (Hashtable) estruc.get(key);
			if (h.get(DKDBConstantes.ESTRUCTURA_TIPODATO).equals(DKDBConstantes.ESTRUCTURA_TIPODATO_FOTO)
					|| h.get(DKDBConstantes.ESTRUCTURA_TIPODATO).equals(DKDBConstantes.ESTRUCTURA_TIPODATO_FIRMADIG)) {

				// Null or empty ids are added too, so the vector has one entry per photo or
				// signature field. Only the logging skips them.
				String imgID = (String) filaPadre.get(key);
				if ((imgID != null) && (!imgID.equalsIgnoreCase(""))) {
					Log.d("DKCORE", "ID de imagen encontrado : " + imgID);
				}
				result.addElement(imgID);
			}
		}
		return result;
	}

	/**
	 * Permite borrar una cantidad determinada de imagenes
	 * 
	 * @param tablaPadre
	 *            Nombre de la tabla padre
	 * @param idImagenes
	 *            Vector con cada uno de los id a borrar
	 * @throws DKDBException
	 */
	public void deleteImagenes(String tablaPadre, Vector<String> idImagenes) throws DKDBException {
		SQLiteDatabase db = null;
		String nombreTabla = DKDBConstantes.PREF_TABLA_IMAGENES + tablaPadre;
		if (!getCommonsDB().isTablaExiste(nombreTabla)) {
			Log.e("DKCORE", "La tabla " + nombreTabla + " no existe.");
			throw new DKDBException(ErrorKey.DB_TABLE, new Exception());
		}
		// An empty vector is rejected. The placeholder trimming below needs at least one "?".
		if ((idImagenes == null) || (idImagenes.size() == 0)) {
			Log.e("DKCORE", "El parametro idImagenes es null o no contienen elementos.");
			throw new IllegalArgumentException("El parametro idImagenes no puede ser null o no tener elementos.");
		}

		// preparar el IN
		String filtroIN = "";
		for (int i = 0; i < idImagenes.size(); i++) {
			filtroIN += "?, ";
		}
		// For 3 ids, "?, ?, ?, " becomes "?, ?, ?".
		filtroIN = filtroIN.substring(0, filtroIN.lastIndexOf(','));

		String s = "DELETE FROM " + nombreTabla + " WHERE idRowLocal IN (" + filtroIN + ")";
		try {
			db = getDatabase();
			db.beginTransaction();
			// Matches by IDROWLOCAL alone, so every field's row with those ids is removed. The
			// image files on disk are not deleted here.
			db.delete(nombreTabla, columna_idrowlocal + " IN (" + filtroIN + ")",
					idImagenes.toArray(new String[idImagenes.size()]));
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("DKCORE", "ERROR al ejecutar el delete sobre las imagenes : " + e.getMessage());
			throw new DKDBException(ErrorKey.DB_TABLE, e);
		} finally {
			if (db != null) {
				db.endTransaction();
				closeDatabase(db);
			}
		}
	}

	/**
	 * Verifica el tamaño del string en base64 para generar el archivo con un
	 * tamaño adecuado<br>
	 * Si el string supera los 1266668 caracteres se reduce la imagen
	 * 
	 * @param imagen64
	 * @return
	 */
	private String verificarImagenBase64(String imagen64) {
		// source must be non-null. 1266668 base64 characters decode to about 950001 bytes (1266668
		// × 3 / 4); longer strings are reduced with ImagenUtils before being saved.
		return imagen64.length() > 1266668 ? ImagenUtils.reducirImagen(imagen64) : imagen64;
	}

	private CommonsDB getCommonsDB() {
		if (commonsDB == null)
			commonsDB = new CommonsDB();
		return commonsDB;
	}

	private DBManager getDBManager() {
		if (dbManager == null)
			dbManager = DBManager.getInstance();
		return dbManager;
	}

	/**
	 * Every getDatabase in this class is paired with closeDatabase in a finally block.
	 */
	private SQLiteDatabase getDatabase() throws DKDBException {
		return DBManager.getInstance().getDataBase();
	}

	private void closeDatabase(SQLiteDatabase database) {
		DBManager.getInstance().closeDataBase(database);
	}

	/**
	 * Close errors are logged and swallowed so they do not replace an exception already in flight.
	 */
	private void closeCursor(Cursor cursor) {
		if (cursor != null) {
			try {
				cursor.close();
			} catch (SQLException e) {
				Log.e("DKCORE", "ERROR (ignorado) : Exception de tipo DataTypeException al cerrar el cursor : "
						+ e.getMessage());
				e.printStackTrace();
			}
		}
	}

}
