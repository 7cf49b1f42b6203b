package ar.com.branonix.core.db.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.R;
import ar.com.branonix.core.db.CommonsDB;
import ar.com.branonix.core.db.DBManager;
import ar.com.branonix.core.db.sync.DKDBConstantes;
import ar.com.branonix.core.db.sync.EntitiesBaseManager;
import ar.com.branonix.core.util.BitFormat;
import ar.com.branonix.core.xml.DKXmlParser;

import java.io.InputStream;

import org.w3c.dom.Element;

/**
 * Esta clase es la encargada de bajar a la base de datos la información de las
 * semiconstantes. Si el valor fue modificado por el usuario entonces no sera
 * pisado por el valor del XML.
 */
public class DkSemiconstManager {
	/**
	 * When true, each read, replace and insert writes a debug line to the log with the
	 * semiconstant name and value.
	 */
	private static final boolean DEBUG = true;

	private static final String TABLA_SEMICONS = "DKSEMIC";

	private static final String colunma_caption = "CAPTION";
	private static final String colunma_dtype = "DTYPE";
	private static final String colunma_format = "FORMAT";
	private static final String colunma_identity = "IDENTITY";
	private static final String colunma_name = "NAME";
	private static final String colunma_readonly = "READONLY";
	private static final String colunma_toserver = "TOSERVER";
	private static final String colunma_userchanged = "USERCHANGED";
	private static final String colunma_valor = "VALOR";

	private CommonsDB commonsDB = null;

	private EntitiesBaseManager entitiesBaseManager = null;

	/**
	 * Maps name to value. It holds only non-identity values that were read with cachear set to
	 * true. A hit is returned without querying the database.
	 */
	private java.util.Hashtable<String, String> cache = new java.util.Hashtable<String, String>();

	/**
	 * Este metodo devuelve true si la tabla de semiconstantes existe y fue
	 * incializada al menos 1 vez.
	 * 
	 * @return
	 */
	public boolean estaInicializado() {
		// The result is true only when the table exists and at least one row check succeeds. A
		// DKDBException is logged and reported as false.
		boolean result = false;

		try {
			if (getCommonsDB().isTablaExiste(TABLA_SEMICONS)
					&& getCommonsDB()
							.isRowExiste(TABLA_SEMICONS, new String[] {},
									new String[] {})) {
				result = true;
			}
		} catch (DKDBException e1) {
			Log.d("DKCORE",
					"ERROR (ignorado) : Exception de tipo DKDBException en estaInicializado : "
							+ e1.getMessage());
			e1.printStackTrace();
		}
		Log.d("DKCORE",
				"La tabla de semiconstante esta incializada ? : " + result);

		return result;
	}

	/**
	 * Este metodo limpia el cache interno que mantiene la clase.
	 * 
	 */
	public void limpiarCache() {
		// A new map is assigned, so later reads go back to the database.
		cache = new java.util.Hashtable<String, String>();
	}

	/**
	 * Este metodo reemplaza el valor de las semicosntantes que no fueron
	 * seteadas por el usuario por la informacion que llega en el xml de
	 * semiconstantes. Si el atributo userchanged es true para una semiconstante
	 * entonces no lo reemplaza por el valor del xml de semiconstantes.
	 * 
	 * @param forzar
	 *            Si es true entonces borra la tabla de semiconstantes y las
	 *            recrea desde cero.
	 */
	public void initTablaSemic(boolean forzar) {
		// Rows marked USERCHANGED keep their stored value. Every other XML entry is written,
		// either deleting the existing row first or inserting a new one.
		SQLiteDatabase db = null;
		try {
			if (forzar) {
				getCommonsDB().dropTabla(TABLA_SEMICONS);
			}

			// The table is dropped first when forzar is true, so every XML entry is inserted fresh
			// and user changes are lost.
			getEntitiesBaseManager().crearTablaBase(TABLA_SEMICONS, null);

			// buscar en xml, recorrer
			java.util.Hashtable<String, SemiConsBO> semicsDesdeXML = getSemiconstantesFromXML();

			java.util.Enumeration<String> e = semicsDesdeXML.keys();

			db = this.getDatabase();
			db.beginTransaction();
			while (e.hasMoreElements()) {
				String nombre = e.nextElement();
				SemiConsBO sboXML = semicsDesdeXML.get(nombre);

				SemiConsBO semiDB = findSemiconstante(sboXML.getName());
				// buscar en base, si no esta lo crea
				if (semiDB != null) {
					// si la dejaron como dice la base, entonces la reemplazo,
					// sino no hago nada
					if (!semiDB.isUserChanged()) {
						// The row is deleted and then inserted, rather than updated, so caption,
						// format and flags are also taken from the XML.
						getCommonsDB().deleteRow(TABLA_SEMICONS,
								"name",
								sboXML.getName(), db);
						insertarValorSemic(sboXML, db);
						if (DEBUG)
							Log.d("DKCORE",
									"**** el valor de la semic. "
											+ sboXML.getName()
											+ " fue reemplazado por el del XML:"
											+ sboXML.getValor());
					} else {
						if (DEBUG)
							Log.d("DKCORE",
									"**** el valor de la semic. "
											+ sboXML.getName()
											+ " fue cambiado por el usuario "
											+ "y no se actualizara ");
					}
				} else {
					insertarValorSemic(sboXML, db);
					if (DEBUG)
						Log.d("DKCORE",
								"**** registro creado para  la semic. "
										+ sboXML.getName()
										+ " con valor: " + sboXML.getValor());

				}

			}
			// This is reached only if the whole loop finished. On any exception, endTransaction
			// below rolls back every delete and insert of this pass.
			db.setTransactionSuccessful();

		} catch (Exception e) {
			Log.e("DKCORE",
					"ERROR (ignorado) : Ocurrio un problema al inicializar la tabla de semiconstantes.");
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				closeDatabase(db);
			}
		}
	}

	/**
	 * This only inserts. Unlike initTablaSemic, it does not delete an existing row with the same
	 * name first.
	 */
	public void saveSemicons(SemiConsBO semiDB) {
		SQLiteDatabase db = null;
		try {
			db = this.getDatabase();
			db.beginTransaction();
			insertarValorSemic(semiDB, db);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("DKCORE",
					"ERROR (ignorado) : Ocurrio un problema al inicializar la tabla de semiconstantes.");
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				closeDatabase(db);
			}
		}
	}

	/**
	 * Busca la semic. con nombre key en el XML, la guarda en la base de datos
	 * y la devuelve parseada.
	 * 
	 * @param key
	 * @return
	 */
	private SemiConsBO cargarValorSemiCons(String key) {
		// Returns null, and writes nothing, when key is not present in the XML.
		SemiConsBO result = null;
		SQLiteDatabase db = null;
		try {
			// buscar en xml, recorrer
			java.util.Hashtable<String, SemiConsBO> semicsDesdeXML = getSemiconstantesFromXML();

			java.util.Enumeration<String> e = semicsDesdeXML.keys();

			db = this.getDatabase();
			db.beginTransaction();
			while (e.hasMoreElements()) {
				String nombre = e.nextElement();
				SemiConsBO sboXML = semicsDesdeXML.get(nombre);
				if (sboXML.getName().equals(key)) {
					result = sboXML;
					insertarValorSemic(sboXML, db);
					break;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("DKCORE",
					"ERROR (ignorado) : Ocurrio un problema al inicializar la tabla de semiconstantes.");
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				closeDatabase(db);
			}
		}

		return result;
	}

	/**
	 * Este metodo devuelve el valor de la semiconstante con nombre semiName. Si
	 * cachear es true entonces guarda en memoria este valor y en las sig. luces
	 * lo devuelve desde ese cache.
	 * 
	 * @param semiName
	 * @param cachear
	 * @return
	 */
	public String getValorDeSemiconstante(String semiName, boolean cachear) {
		// Stays empty when the name is not found or the lookup fails.
		String result = "";

		// The cache is checked first. Identity values are never stored there, so each identity
		// read reaches the database.
		if (cache.containsKey(semiName)) {
			result = cache.get(semiName);
		} else {

			try {
				SemiConsBO semiBuscada = findSemiconstante(semiName);
				if (semiBuscada != null) {
					result = semiBuscada.getValor();
					boolean identity = semiBuscada.isIdentity();

					// si se pide que se cache y no es identity entonces
					// guardarlo.
					if (cachear && !identity) {
						cache.put(semiName, result);
					}

					// The row is advanced by one, but semiBuscada still holds the value read
					// before the increment. The caller receives that older value, formatted.
					// Example: stored 41 returns 41 formatted, and the row now holds 42.
					if (identity) {
						// si es identity entonces a partir de este valor
						// actualizarlo en la base
						// con el valor sumado en 1
						try {
							// If this parse fails, result is still the raw stored value.
							Long longRes = Long.parseLong(result);
							longRes++;
							result = String.valueOf(longRes);

							// modifByUser is false, so the increment does not mark the row as
							// user-changed. A readonly identity is not advanced at all.
							actualizarValorSemic(semiName, result, true, false);
							// This throws NumberFormatException for a value that fits a long but
							// not an int. At that point the row is already advanced, and the
							// unformatted incremented value is returned.
							result = formatearValor(semiBuscada);
							if (DEBUG)
								Log.d("DKCORE",
										"*** valor de semic.:" + semiName
												+ " incrementado a " + result);
						} catch (NumberFormatException e1) {
							Log.e("DKCORE",
									"ERROR (ignorado) : Ocurrio un problema en getValorDeSemiconstante(String, boolean) al parsear un numero : "
											+ e1.getMessage());
							e1.printStackTrace();
						}
					}
				}
			} catch (DKDBException ex) {
				Log.e("DKCORE",
						"ERROR (ignorado) : Ocurrio un problema en getValorDeSemiconstante(String, boolean) : "
								+ ex.getMessage());
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Only numeric types are formatted, and any other DTYPE yields "". The width passed is the
	 * length of FORMAT, for example "00000" gives "5".
	 */
	private String formatearValor(SemiConsBO semicons) {
		String result = "";

		if (semicons.getDtype().equalsIgnoreCase(
				DKDBConstantes.ESTRUCTURA_TIPODATO_NUMERICO)) {
			result = BitFormat.formatedNumeric(
					(semicons.getFormat().length()) + "", new Integer(
							semicons.getValor()));
		}

		return result;
	}

	/**
	 * Devuelve la informacion de las semiconstantes en la base de datos.
	 * 
	 * @return
	 */
	public java.util.Hashtable<String, SemiConsBO> getSemiconstantesFromDB() {
		// Rows are keyed by NAME, so a later row with the same name replaces an earlier one. An
		// exception while reading returns the rows collected so far.
		java.util.Hashtable<String, SemiConsBO> result = new java.util.Hashtable<String, SemiConsBO>();

		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = this.getDatabase();
			SemiConsBO sbo = null;

			// obtener la informacion de las constantes desde la base de datos.
			db = this.getDatabase();
			cursor = db.query(TABLA_SEMICONS, null, null, null, null, null,
					null);

			if (cursor == null) {
				// The finally block still closes the cursor and the connection on this early
				// return.
				return null;
			}

			while (cursor.moveToNext()) {
				sbo = new SemiConsBO();
				sbo.setCaption(cursor.getString(cursor
						.getColumnIndex(colunma_caption)));

				sbo.setDtype(cursor.getString(cursor
						.getColumnIndex(colunma_dtype)));

				sbo.setFormat(cursor.getString(cursor
						.getColumnIndex(colunma_format)));
				// Flags are stored as integers, and only 1 counts as true.
				sbo.setIdentity((cursor.getInt(cursor
						.getColumnIndex(colunma_identity)) == 1 ? new Boolean(
						true) : new Boolean(false)));

				sbo.setName(cursor.getString(cursor
						.getColumnIndex(colunma_name)));

				sbo.setReadonly((cursor.getInt(cursor
						.getColumnIndex(colunma_readonly)) == 1 ? new Boolean(
						true) : new Boolean(false)));

				sbo.setToserver((cursor.getInt(cursor
						.getColumnIndex(colunma_toserver)) == 1 ? new Boolean(
						true) : new Boolean(false)));

				sbo.setUserChanged((cursor.getInt(cursor
						.getColumnIndex(colunma_userchanged)) == 1 ? new Boolean(
						true) : new Boolean(false)));
				sbo.setValor(cursor.getString(cursor
						.getColumnIndex(colunma_valor)));

				result.put(sbo.getName(), sbo);
			}
		} catch (SQLiteException e) {
			Log.e("DKCORE",
					"ERROR (ignorado) : Exception de tipo DataTypeException en getSemiconstantesFromDB : "
							+ e.getMessage());
			e.printStackTrace();
		} catch (DKDBException e) {
			Log.e("DKCORE",
					"ERROR (ignorado) : Exception de tipo DKDBException en getSemiconstantesFromDB : "
							+ e.getMessage());
			e.printStackTrace();
		} finally {
			closeCursor(cursor);
			closeDatabase(db);
		}
		if (DEBUG)
			Log.d("DKCORE",
					"*** getSemiconstantesFromDB devuelve->" + result.size());

		return result;
	}

	/**
	 * Actualiza en la base la información de la semiconstante con nombre
	 * semiName. Si la semiconstante es readonly no se actualiza. Si la
	 * semiconstante existe es actualizada con el nuevo valor semiValor. El
	 * atributo userChanged se setea en true en este caso
	 * 
	 * @param semiName
	 * @param semiValor
	 */
	public void actualizarValorSemic(String semiName, String semiValor) {
		// Sets USERCHANGED, so initTablaSemic will no longer overwrite this value from the XML.
		actualizarValorSemic(semiName, semiValor, false, true);
	}

	/**
	 * Actualiza en la base la información de la semiconstante con nombre
	 * semiName. Si la semiconstante es readonly no se actualiza. Si la
	 * semiconstante existe es actualizada con el nuevo valor semiValor. El
	 * atributo userChanged se setea con el valor de modifByUser
	 * 
	 * @param semiName
	 * @param semiValor
	 * @param forzar
	 *            si es true no se registra en el log que la semic. es
	 *            readonly
	 */
	private void actualizarValorSemic(String semiName, String semiValor,
			boolean forzar, boolean modifByUser) {
		// Readonly or missing rows are left unchanged. forzar only suppresses the readonly log
		// line.
		SemiConsBO semiBuscada;
		ContentValues cv;

		SQLiteDatabase db = null;
		try {
			semiBuscada = this.findSemiconstante(semiName);
			if (semiBuscada != null) {
				if (!semiBuscada.isReadonly()) {
					cv = new ContentValues();
					cv.put(colunma_valor, semiValor);
					// ContentValues binds a Boolean as 1 or 0, which matches the == 1 checks on
					// read.
					cv.put(colunma_userchanged, modifByUser);

					db = this.getDatabase();
					db.beginTransaction();

					db.update(TABLA_SEMICONS, cv,
							colunma_name + "=?",
							new String[] { semiName });
					if (DEBUG)
						Log.d("DKCORE", "** la semic : "
								+ semiName
								+ " se actualizo en la DB con el valor : "
								+ semiValor);

					// sincronizar el cache (actualizar)
					if (cache != null) {
						// Only a name that is already cached is refreshed, so an uncached name
						// does not become cached here.
						if (cache.containsKey(semiName)) {
							cache.remove(semiName);
							cache.put(semiName, semiValor);
							if (DEBUG)
								Log.d("DKCORE",
										" *** cache actualizado para la semic : "
												+ semiName);
						}
					}
					db.setTransactionSuccessful();
				} else {
					if (!forzar) {
						if (DEBUG)
							Log.d("DKCORE", "** la semic "
									+ semiName
									+ " es readonly y no se puede actualizar");
					}
				}
			} else {
				if (DEBUG)
					Log.d("DKCORE",
							"** no se pudo encontrar la semic:" + semiName
									+ " en la DB para actualizar");
			}
		} catch (SQLiteException e) {
			Log.e("DKCORE",
					"ERROR (ignorado) : Exception de tipo DatabaseBindingException en actualizarValorSemic : "
							+ e.getMessage());
			e.printStackTrace();
			e.printStackTrace();
		} catch (DKDBException e) {
			Log.e("DKCORE",
					"ERROR (ignorado) : Exception de tipo DKDBException en actualizarValorSemic : "
							+ e.getMessage());
			e.printStackTrace();
		} finally {

			if (db != null) {
				db.endTransaction();
				closeDatabase(db);
			}
		}
	}

	/**
	 * Inserta los datos del objeto recibido por parametro en la base de datos
	 * y cierra la conexion recibida. En caso de error relanza la
	 * SQLiteException.
	 * 
	 * @param semiCons
	 * @param db
	 * @throws SQLiteException
	 */
	private void insertarValorSemic(SemiConsBO semiCons, SQLiteDatabase db) {
		String sqlInsert;
		ContentValues cv;
		try {
			// This string is used only in the log. The row is written by db.insert below.
			sqlInsert = " INSERT INTO DKsemic  "
					+ " (name, caption, readOnly, toServer,"
					+ " dType, format, identity, valor, userChanged)  VALUES"
					+ " (?, ?, ?, ?, ?, ?, ?, ?, ?)";

			cv = new ContentValues();
			cv.put(colunma_name, semiCons.getName());
			cv.put(colunma_caption, semiCons.getCaption());
			cv.put(colunma_readonly, semiCons.isReadonly());
			cv.put(colunma_toserver, semiCons.isToserver());
			cv.put(colunma_dtype, semiCons.getDtype());
			cv.put(colunma_format, semiCons.getFormat());
			cv.put(colunma_identity, semiCons.isIdentity());
			cv.put(colunma_valor, semiCons.getValor());
			cv.put(colunma_userchanged,
					semiCons.isUserChanged());

			if (DEBUG)
				Log.d("DKCORE",
						"Se va a tirar el siguiente INSERT : "
								+ sqlInsert
								+ "/n Valores a ser insertados : "
								+ "/nname          = " + semiCons.getName()
								+ "/ncaption       = " + semiCons.getCaption()
								+ "/nreadOnly      = " + semiCons.isReadonly()
								+ "/ntoServer      = " + semiCons.isToserver()
								+ "/ndType         = " + semiCons.getDtype()
								+ "/nformat        = " + semiCons.getFormat()
								+ "/nidentity      = " + semiCons.isIdentity()
								+ "/nvalor         = " + semiCons.getValor()
								+ "/nuserChanged   = "
								+ semiCons.isUserChanged());

			db.beginTransaction();
			// insert returns -1 on a failed row instead of throwing, so that case does not reach
			// the catch below.
			db.insert(TABLA_SEMICONS, null, cv);
			db.setTransactionSuccessful();
			if (DEBUG)
				Log.d("DKCORE", "** la semic "
						+ semiCons.getName() + " se inserto en la DB");

		} catch (SQLiteException e) {
			Log.e("DKCORE", "** ERROR : la semic "
					+ semiCons.getName() + " NO se inserto en la DB");

			e.printStackTrace();
			// Rethrown so that a caller's outer transaction is not marked successful.
			// initTablaSemic then rolls the whole pass back.
			throw e;
		} finally {
			db.endTransaction();
			closeDatabase(db);
		}
	}

	/**
	 * realiza la consulta a la base de datos para extraer todos los valores de
	 * la semiconstante con nombre semiName
	 * 
	 * @param semiName
	 * @return
	 * @throws DKDBException
	 */
	private SemiConsBO findSemiconstante(String semiName) throws DKDBException {
		// Returns null when no row matches. If several rows match, the last one read wins.
		SemiConsBO result = null;
		SQLiteDatabase db = null;
		Cursor cursorSelect = null;

		try {
			db = this.getDatabase();
			// A null or blank name throws IllegalArgumentException. It is unchecked and passes
			// through the catches below unwrapped.
			if (semiName != null && !semiName.trim().equals("")) {

				// This string is used only in the log. The lookup is made by db.query below.
				final String sqlSelect = " SELECT name, caption, readonly, toserver,"
						+ " dtype, format, identity, valor, userchanged " + "" + "   FROM DKsemic WHERE name = ?";

				if (DEBUG)
					Log.d("DKCORE",
							"Buscar la semiconstante con " + semiName
									+ " con la consulta " + sqlSelect);

				db = this.getDatabase();
				cursorSelect = db.query(TABLA_SEMICONS, null,
						colunma_name + "=?",
						new String[] { semiName }, null, null, null);

				if (cursorSelect != null) {

					while (cursorSelect.moveToNext()) {
						result = new SemiConsBO();

						result.setName(cursorSelect.getString(cursorSelect
								.getColumnIndex(colunma_name)));
						result.setCaption(cursorSelect.getString(cursorSelect
								.getColumnIndex(colunma_caption)));

						result.setReadonly((cursorSelect
								.getInt(cursorSelect
										.getColumnIndex(colunma_readonly)) == 1 ? new Boolean(
								true) : new Boolean(false)));
						result.setToserver((cursorSelect
								.getInt(cursorSelect
										.getColumnIndex(colunma_toserver)) == 1 ? new Boolean(
								true) : new Boolean(false)));

						result.setDtype(cursorSelect.getString(cursorSelect
								.getColumnIndex(colunma_dtype)));

						result.setFormat(cursorSelect.getString(cursorSelect
								.getColumnIndex(colunma_format)));

						result.setIdentity((cursorSelect
								.getInt(cursorSelect
										.getColumnIndex(colunma_identity)) == 1 ? new Boolean(
								true) : new Boolean(false)));

						result.setValor(cursorSelect.getString(cursorSelect
								.getColumnIndex(colunma_valor)));

						result.setUserChanged((cursorSelect
								.getInt(cursorSelect
										.getColumnIndex(colunma_userchanged)) == 1 ? new Boolean(
								true) : new Boolean(false)));

						if (DEBUG)
							Log.d("DKCORE",
									"La semiconstante con nombre " + semiName
											+ " SI fue encontrada.");
					}
				} else {
					if (DEBUG)
						Log.d("DKCORE",
								"La semiconstante con nombre " + semiName
										+ " NO fue encontrada.");
				}
			} else {
				throw new IllegalArgumentException(
						"El valor del parametro semiName no puede ser null o cadena vacia.");
			}
		} catch (SQLiteException ex) {
			Log.e("DKCORE",
					"ERROR (ignorado) : Exception de tipo DataTypeException en findSemiconstante : "
							+ ex.getMessage());

			ex.printStackTrace();
			// SQLite errors are rethrown as DKDBException, so callers handle a single checked
			// type.
			throw new DKDBException(ex.getMessage(), ex);
		} catch (DKDBException e) {
			Log.e("DKCORE",
					"ERROR (ignorado) : Exception de tipo DKDBException en findSemiconstante : "
							+ e.getMessage());
			e.printStackTrace();
			throw new DKDBException(e.getMessage(), e);
		} finally {
			closeCursor(cursorSelect);
			closeDatabase(db);
		}

		return result;
	}

	/**
	 * Este metodo se conecta con el XML de semiconstantes y devuelve la
	 * información leida en el XML de las semiconstantes
	 * 
	 * @return
	 */
	private java.util.Hashtable<String, SemiConsBO> getSemiconstantesFromXML() {
		SemiConsBO sbo;
		java.util.Hashtable<String, SemiConsBO> result = new java.util.Hashtable<String, SemiConsBO>();
		// Requires DkCoreContext to hold an Android Context under "APP_CONTEXT". The entries come
		// from the raw resource semiconstantes.
		InputStream ins = ((Context) DkCoreContext.getInstance()
				.getValueFromAppContext("APP_CONTEXT"))
				.getResources().openRawResource(
						R.raw.semiconstantes);
		if (ins != null) {
			DKXmlParser parser = new DKXmlParser();

			java.util.Vector values = parser
					.getElementosPorNombreTag(ins, "Value");
			try {
				ins.close();
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
			if (values != null && values.size() > 0) {
				for (int i = 0; i < values.size(); i++) {
					Element semic = (Element) values.elementAt(i);
					if (semic != null) {
						sbo = new SemiConsBO();

						// XML attribute names are the column names in lower case, for example NAME
						// becomes "name".
						String semicName = semic
								.getAttribute(colunma_name
										.toLowerCase());
						if (DEBUG)
							Log.d("DKCORE",
									"2 semiconstante encontrada en XML ->"
											+ semicName);

						sbo.setName(semicName);
						sbo.setCaption(semic
								.getAttribute(colunma_caption
										.toLowerCase()));
						sbo.setDtype(semic
								.getAttribute(colunma_dtype
										.toLowerCase()));
						sbo.setFormat(semic
								.getAttribute(colunma_format
										.toLowerCase()));
						// A missing attribute reads as "" under DOM, so a flag is true only for
						// "true" in any case.
						sbo.setIdentity(semic
								.getAttribute(
										colunma_identity
												.toLowerCase()).toString()
								.equalsIgnoreCase("true"));
						sbo.setReadonly(semic
								.getAttribute(
										colunma_readonly
												.toLowerCase()).toString()
								.equalsIgnoreCase("true"));
						sbo.setToserver(semic
								.getAttribute(
										colunma_toserver
												.toLowerCase()).toString()
								.equalsIgnoreCase("true"));

						String value = "";
						if (semic.getChildNodes().getLength() > 0) {
							value = getValorNodo(semic);
						}

						sbo.setValor(value);

						// Entries are keyed by name, so a later Value element with the same name
						// replaces an earlier one.
						result.put(semicName, sbo);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Joins the text of every direct child, including nested elements. Example:
	 * <Value>ab<x>c</x></Value> gives "abc".
	 */
	private String getValorNodo(Element elem) {
		String value = "";
		for (int i = 0; i < elem.getChildNodes().getLength(); i++) {
			value = value
					+ elem.getChildNodes().item(i).getTextContent().toString();
		}
		return value;
	}

	/**
	 * Checks the database first and falls back to the XML, which also inserts the row. Returns
	 * null if the name is in neither, or if the database read returned null.
	 */
	public SemiConsBO getSemiContsBO(String key) {
		java.util.Hashtable<String, SemiConsBO> h = getSemiconstantesFromDB();

		SemiConsBO bo;
		if (h != null) {
			bo = h.get(key);
			if (bo == null) {
				bo = cargarValorSemiCons(key);
			}
		} else {
			bo = null;
		}
		return bo;
	}

	private CommonsDB getCommonsDB() {
		if (commonsDB == null) {
			commonsDB = new CommonsDB();
		}
		return commonsDB;
	}

	private EntitiesBaseManager getEntitiesBaseManager() {
		if (entitiesBaseManager == null) {
			entitiesBaseManager = new EntitiesBaseManager();
		}
		return entitiesBaseManager;
	}

	/**
	 * Each operation takes a connection from DBManager and returns it through closeDatabase.
	 */
	private SQLiteDatabase getDatabase() throws DKDBException {
		return DBManager.getInstance().getDataBase();
	}

	private void closeDatabase(SQLiteDatabase database) {
		DBManager.getInstance().closeDataBase(database);
	}

	private void closeCursor(Cursor cursor) {
		try {
			if (cursor != null) {
				cursor.close();
			}
		} catch (SQLiteException ex) {
			Log.e("DKCORE",
					"ERROR (ignorado) : Exception de tipo DataTypeException al cerrar el cursor : "
							+ ex.getMessage());
			ex.printStackTrace();
		}
	}
}
