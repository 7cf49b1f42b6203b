package ar.com.branonix.core.db.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import ar.com.branonix.core.auth.CredencialesBO;
import ar.com.branonix.core.db.CommonsDB;
import ar.com.branonix.core.db.DBManager;
import ar.com.branonix.core.db.storage.flow.DKCrudRealManager;
import ar.com.branonix.core.db.storage.flow.DKStructureRealManager;
import ar.com.branonix.core.db.sync.DKDBConstantes;
import ar.com.branonix.core.manager.LoginManager;
import ar.com.branonix.core.util.DkStringTokenizer;

import com.crashlytics.android.Crashlytics;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * El dkRelationManager maneja las relaciones entre las tablas.
 * 
 */
public class DkRelationManager {

	private static boolean DEBUG = true;

	/**
	 * Caches de relaciones
	 */
	private static Map<String, Map<String, Vector<Hashtable<String, String>>>> cacheGetTablasHijasParaUnPadre = new HashMap<String, Map<String, Vector<Hashtable<String, String>>>>();
	private static Map<String, Vector<Hashtable<String, String>>> cacheFindRelaciones = new HashMap<String, Vector<Hashtable<String, String>>>();
	private static Vector cacheAllRelations = new Vector();
	private static Map<String, Vector<Hashtable<String, String>>> cacheFindRelacionesByTipoAndTable = new HashMap<String, Vector<Hashtable<String, String>>>();

	private CommonsDB commonsDB = null;

	/**
	 * Enumerador de caches
	 */
	public static enum TIPO_CACHE {
		cacheGetTablasHijasParaUnPadre, cacheFindRelaciones, cacheAllRelations, cacheFindRelacionesByTipoAndTable
	}

	/**
	 * Inicializa un cache con el elemento pasado en cache, basandose en el tipo de cache pasado en
	 * tipoCache:
	 * 
	 * @param tipoCache
	 * @param cache
	 */
	public static void inicializarCaches(TIPO_CACHE tipoCache, Map cache) {
		switch (tipoCache) {
		case cacheGetTablasHijasParaUnPadre:
			cacheGetTablasHijasParaUnPadre.putAll(cache);
			break;
		case cacheFindRelaciones:
			cacheFindRelaciones.putAll(cache);
			break;
		case cacheFindRelacionesByTipoAndTable:
			cacheFindRelacionesByTipoAndTable.putAll(cache);
			break;
		default:
			break;
		}
	}

	/**
	 * Elimina todos los caches
	 */
	private synchronized void limpiarCaches() {
		synchronized (cacheGetTablasHijasParaUnPadre) {
			cacheGetTablasHijasParaUnPadre.clear();
		}
		synchronized (cacheFindRelaciones) {
			cacheFindRelaciones.clear();
		}
		synchronized (DkRelationManager.class) {
			cacheAllRelations.clear();
		}
		synchronized (cacheFindRelacionesByTipoAndTable) {
			cacheFindRelacionesByTipoAndTable.clear();
		}
	}

	/**
	 * Dado un entidad, insert todas las relaciones a partir de una relacion parte entidad
	 * 
	 * @param entidad
	 * @throws DKDBException
	 */
	public void insertRelaciones(String entidad) throws DKDBException {
		Hashtable listaTablas = getListaTablasRelacionadas(entidad);
		// No related tables means nothing is written and the caches stay as they are.
		if (listaTablas != null && listaTablas.size() > 0)
			completarTablaRelacion(entidad, listaTablas, false);
	}

	/**
	 * Dado un entidad, actualiza todas las relaciones a partir de una relacion parte entidad
	 * 
	 * @param entidad
	 * @throws DKDBException
	 */
	public void updateRelaciones(String entidad) throws DKDBException {
		Hashtable listaTablas = getListaTablasRelacionadas(entidad);
		if (listaTablas != null && listaTablas.size() > 0)
			completarTablaRelacion(entidad, listaTablas, true);
	}

	/**
	 * Asociado a insertRelaciones y a updateRelaciones. Dado un entidad, genera todas las relaciones
	 * a partir de una relacion parte entidad. Esto lo guarda en la tabla TABRELA
	 * 
	 * @param entidad
	 * @param listaTablas
	 * @throws DKDBException
	 */
	private void completarTablaRelacion(String entidad, Hashtable listaTablas, boolean update)
			throws DKDBException {

		Enumeration i = listaTablas.keys();
		while (i.hasMoreElements()) {
			String tabla = (String) i.nextElement();

			DKStructureRealManager dkstrManager = new DKStructureRealManager();
			Hashtable atributosEntidad = dkstrManager.getEntidad(tabla);
			// Only related tables marked XENTI_SERVERTOMOBILE_NO (case ignored) get a TABRELA row;
			// the others are skipped.
			if (atributosEntidad.get(DKDBConstantes.XENTI_SERVERTOMOBILE).toString().equalsIgnoreCase(
					DKDBConstantes.XENTI_SERVERTOMOBILE_NO)) {
				Hashtable attTabRela = (Hashtable) listaTablas.get(tabla);
				if (!update) {
					nuevaRelacion(tabla, entidad, (String) attTabRela.get(DKDBConstantes.TABRELA_TIPO),
							(String) attTabRela.get(DKDBConstantes.TABRELA_REFTABLA1), (String) attTabRela
									.get(DKDBConstantes.TABRELA_REFTABLA2));
				} else {
					updateRelacion(tabla, entidad, (String) attTabRela.get(DKDBConstantes.TABRELA_TIPO),
							(String) attTabRela.get(DKDBConstantes.TABRELA_REFTABLA1), (String) attTabRela
									.get(DKDBConstantes.TABRELA_REFTABLA2));
				}
				// Esto es para "refrescar" el modelo
				limpiarCaches();
			}
		}
	}

	/**
	 * Asociado a insertRelaciones. Genera la relacion entre tabla1 y tabla2 y la guarda en la
	 * tabla TABRELA
	 * 
	 * @param tabla1
	 * @param tabla2
	 * @param tipo
	 * @param refTabla1
	 * @param refTabla2
	 * @throws DKDBException
	 */
	private void nuevaRelacion(String tabla1, String tabla2, String tipo, String refTabla1,
			String refTabla2) throws DKDBException {
		// Because updateRelacion deletes the (tabla1, tabla2) row before inserting, calling this
		// again for the same pair replaces the row instead of adding a duplicate.
		updateRelacion(tabla1, tabla2, tipo, refTabla1, refTabla2);
	}

	/**
	 * Asociado a insertRelaciones y a updateRelaciones. Reemplaza la relacion entre tabla1 y
	 * entidad en la tabla TABRELA
	 * 
	 * @param tabla1
	 * @param entidad
	 * @param tipo
	 * @param refTabla1
	 * @param refTabla2
	 * @throws DKDBException
	 */
	private void updateRelacion(String tabla1, String entidad, String tipo, String refTabla1,
			String refTabla2) throws DKDBException {
		// Si no existe una relacion para el padre -> hijo se crea,
		// si existe, se va a updatear.
		SQLiteDatabase db = null;
		try {
			db = getDatabase();
			// INICIALIZACION
			db.beginTransaction();
			// Borro el registro anterior con todos sus valores y genero uno nuevo con todos los
			// nuevos valores.
			getCommonsDB().deleteRow(DKDBConstantes.TABRELA,
					new String[] { DKDBConstantes.TABRELA_TABLA1, DKDBConstantes.TABRELA_TABLA2 },
					new String[] { tabla1, entidad }, db);

			insertarRelacion(tabla1, entidad, tipo, refTabla1, refTabla2, db);

			// FINALIZACION
			db.setTransactionSuccessful();
		} catch (SQLiteException e) {
			Log
					.e(
							"DKCORE",
							"ERROR : Durante la ejecucion del metodo updateRelacion(String, String, String, String, String) : "
									+ e.getMessage());
			// Any SQLite failure during delete or insert is raised as DB_ROWS_INSERT.
			throw new DKDBException(ErrorKey.DB_ROWS_INSERT, e);
		} finally {
			// If an exception skips setTransactionSuccessful, endTransaction rolls back the delete
			// as well, so the previous TABRELA row is kept.
			if (db != null)
				db.endTransaction();
			closeDatabase(db);
		}
	}

	/**
	 * Dado un entidad, obtiene todas las relaciones
	 *
	 * @return
	 */
	private Hashtable getListaTablasRelacionadas(String tabla1) {
		DKStructureRealManager srm = new DKStructureRealManager();
		Hashtable stTabla = srm.getEstructuraByEntity(tabla1);
		Hashtable tablasRelacionadas = new Hashtable();
		Enumeration i = stTabla.keys();
		while (i.hasMoreElements()) {
			String key = (String) i.nextElement();
			Hashtable structura = (Hashtable) stTabla.get(key);
			String tabrel = (String) structura.get(DKDBConstantes.ESTRUCTURA_TABREL);
			Hashtable regRela = new Hashtable();
			// Fields with no related table, or only blanks, add nothing.
			if (tabrel != null && !tabrel.trim().equals("")) {
				String tipoDato = (String) structura.get(DKDBConstantes.ESTRUCTURA_TIPODATO);
				String tipoRela;
				// A foreign-key field makes a MAESTRO relation, and any other data type makes a
				// PARTE relation.
				if (tipoDato.equalsIgnoreCase(DKDBConstantes.ESTRUCTURA_TIPODATO_FORENKEY))
					tipoRela = DKDBConstantes.TABRELA_TIPO_MAESTRO;
				else
					tipoRela = DKDBConstantes.TABRELA_TIPO_PARTE;

				final LoginManager loginManager = LoginManager.getInstance();
				final CredencialesBO credencialesBO = loginManager.getCredenciales();
				String empresa = null;
				String tabRelacion = null;
				String empresaFormateada = null;
				if(credencialesBO != null){
					empresa = credencialesBO.getEmpresa();
					// Si la tabla relacionada termina con el sufijo "_EMPRESA", se quita
					if (tabrel.toUpperCase().endsWith("_" + empresa.toUpperCase())) {
						empresaFormateada = "_" + (empresa.toUpperCase());
						// Strips "_" plus the company from the end. For example, with empresa "e1"
						// and tabrel "ITEM_E1", the suffix "_E1" has length 3, so substring(0, 7 -
						// 3) gives "ITEM". The result is always uppercase.
						tabRelacion = tabrel.toUpperCase().substring (0, tabrel.length() - empresaFormateada.length());
					}
				}
				if(tabRelacion == null){
					// Without a company match, the name is taken as the first token of tabrel with
					// '_' as the separator, e.g. "ITEM_X" gives "ITEM".
					DkStringTokenizer tokenizer = new DkStringTokenizer(tabrel,'_');
					tabRelacion = tokenizer.nextToken();
				}

				regRela.put(DKDBConstantes.TABRELA_TIPO, tipoRela);
				// An entry is added only when the field has an internal name and the related table
				// has a key field. If several fields point to the same table, the last one read
				// replaces the earlier ones.
				if (structura.get(DKDBConstantes.ESTRUCTURA_NOMINT) != null
						&& srm.findFieldStructureByIdTabla(tabRelacion) != null) {
					regRela.put(DKDBConstantes.TABRELA_REFTABLA2, (String) structura.get(DKDBConstantes.ESTRUCTURA_NOMINT));
					regRela.put(DKDBConstantes.TABRELA_REFTABLA1, srm.findFieldStructureByIdTabla(tabRelacion));
					tablasRelacionadas.put(tabRelacion, regRela);
				}
			}
		}

		return tablasRelacionadas;
	}

	/**
	 * Devuelve el listado de tablas padres
	 * 
	 * @return
	 */
	public Vector getListaTablasPadres() {

		Vector result = new Vector();
		Vector valoresYaProcesados = new Vector();

		DkStructureManager structureManager = new DkStructureManager();

		// Obtener todos los padres
		Vector<Hashtable<String, String>> relaciones = findRelacionesByTipo(DKDBConstantes.TABRELA_TIPO_PARTE);

		for (int i = 0; relaciones != null && i < relaciones.size(); i++) {
			Hashtable<String, String> registro = relaciones.elementAt(i);
			String tabla1 = registro.get(DKDBConstantes.TABRELA_TABLA1);

			// valido que no se haya procesado
			if (!valoresYaProcesados.contains(tabla1)) {
				valoresYaProcesados.addElement(tabla1);

				// Verifico si el valor del padre no es el hijo de nadie
				boolean isTabla1NodoRaiz = true;
				// tabla1 is a root only when it never appears as TABLA2 in any PARTE relation. The
				// comparison here is case-sensitive.
				for (int j = 0; j < relaciones.size(); j++) {
					Hashtable<String, String> hashtable = relaciones
							.elementAt(j);
					String tabla2 = hashtable.get(DKDBConstantes.TABRELA_TABLA2);

					if (tabla1.equals(tabla2)) {
						isTabla1NodoRaiz = false;
						break;
					}
				}

				if (isTabla1NodoRaiz) {
					result.addElement(structureManager.getEntidad(tabla1));
				}
			}
		}

		return result;
	}

	/**
	 * Devuelve la primera relación de tipo parte que tiene como hijo a entidadHija, o null si no
	 * hay ninguna
	 * 
	 * @param entidadHija
	 *            - entidad que será la parte
	 * @return
	 */
	public Hashtable<String, String> isTablaHija(String entidadHija) {
		Hashtable<String, String> result = null;

		// Obtengo todos los hijos
		Vector<Hashtable<String, String>> relaciones = findRelacionesByTipo(DKDBConstantes.TABRELA_TIPO_PARTE);
		for (int j = 0; relaciones != null && j < relaciones.size(); j++) {
			Hashtable<String, String> registro = relaciones
					.elementAt(j);
			String tabla2 = registro.get(DKDBConstantes.TABRELA_TABLA2);

			// si el valor es hijo de alguien, lo devuelvo
			if (tabla2.equalsIgnoreCase(entidadHija)) {
				result = registro;
				break;
			}
		}

		return result;
	}

	/**
	 * Devuelve el listado de tablas hijas
	 * 
	 * @return
	 */
	public Vector<String> getListaTablasHijas() {

		Vector<String> result = new Vector<String>();

		DkStructureManager structureManager = new DkStructureManager();

		// Obtengo todos los hijos
		Vector<Hashtable<String, String>> relaciones = findRelacionesByTipo(DKDBConstantes.TABRELA_TIPO_PARTE);

		for (int j = 0; relaciones != null && j < relaciones.size(); j++) {
			Hashtable<String, String> registro = relaciones
					.elementAt(j);
			String tabla2 = registro.get(DKDBConstantes.TABRELA_TABLA2);
			// Duplicates are dropped while the first-seen order is kept.
			if (!result.contains(tabla2)) {
				result.add(tabla2);
			}
		}

		return result;
	}

	/**
	 * Dado mediante la tablaHija todas las relaciones a partir de una relacion parte entidad,
	 * devuelve las entidades padres
	 * 
	 * @param tablaHija
	 * @return
	 */
	public Vector<String> getListaTablasPadres(String tablaHija) {

		Vector<String> result = new Vector<String>();

		final DkStructureManager structureManager = new DkStructureManager();

		// Obtengo todos los hijos
		final Vector<Hashtable<String, String>> relaciones = findRelacionesByTipo(DKDBConstantes.TABRELA_TIPO_PARTE);

		for (int j = 0; relaciones != null && j < relaciones.size(); j++) {
			Hashtable<String, String> registro = relaciones
					.elementAt(j);
			String tabla2 = registro.get(DKDBConstantes.TABRELA_TABLA2);

			if (tabla2.equalsIgnoreCase(tablaHija)) {
				String tabla1 = registro.get(DKDBConstantes.TABRELA_TABLA1);
				// Each parent is listed once, even if it has several PARTE rows toward the child.
				if (!result.contains(tabla1)) {
					result.add(tabla1);
				}
			}
		}

		return result;
	}

	/**
	 * Devuelve el listado representa un vector con hashtables de entidades que no estan relacionadas.
	 * 
	 * @return
	 */
	public Vector getListaTablasNoRelacionadas() {
		final Vector relaciones = findRelacionesAll();
		DKStructureRealManager dKStructureRealManager = new DKStructureRealManager();
		Vector<Hashtable<String, String>> entidades = dKStructureRealManager.getInfoEntidades();

		// With no relations, or a null entity list, every entity is returned as unrelated.
		if (relaciones != null && relaciones.size() > 0 && entidades != null) {
			// Se recorre una copia porque se eliminan elementos de entidades
			Enumeration<Hashtable<String, String>> j = new Vector<Hashtable<String, String>>(entidades).elements();
			while (j.hasMoreElements()) {
				String tabla = null;
				Hashtable<String, String> entidad = null;

				entidad = j.nextElement();
				tabla = entidad.get(DKDBConstantes.XENTI_NOMBRE);
				Enumeration i = relaciones.elements();

				while (i.hasMoreElements()) {
					String tabla1 = null, tabla2 = null, tipo = null;
					Hashtable relacion = (Hashtable) i.nextElement();
					tabla1 = (String) relacion.get(DKDBConstantes.TABRELA_TABLA1);
					tabla2 = (String) relacion.get(DKDBConstantes.TABRELA_TABLA2);
					tipo = (String) relacion.get(DKDBConstantes.TABRELA_TIPO);

					// A MAESTRO relation excludes only its TABLA1, while a PARTE relation excludes
					// both sides. Removing an entity that is already gone has no effect.
					if (tipo.equalsIgnoreCase(DKDBConstantes.TABRELA_TIPO_MAESTRO) && tabla.equalsIgnoreCase(tabla1)) {
						entidades.removeElement(entidad);
					}
					if (tipo.equalsIgnoreCase(DKDBConstantes.TABRELA_TIPO_PARTE)) {
						if (tabla.equalsIgnoreCase(tabla1)) {
							entidades.removeElement(entidad);
						}
						if (tabla.equalsIgnoreCase(tabla2)) {
							entidades.removeElement(entidad);
						}
					}
				}
			}
		}

		return entidades;
	}

	/**
	 * Devuelve el listado representa un vector con hashtables de entidades que no estan relacionadas.
	 * definido la direccion de sincronizacion
	 * 
	 * @return
	 */
	public Vector getListaTablasNoRelacionadas(boolean isSincronizaUsuarioServidor) {
		Vector result = new Vector();
		Vector listaTablas = getListaTablasNoRelacionadas();
		for (int i = 0; i < listaTablas.size(); i++) {
			Hashtable entidad = (Hashtable) listaTablas.elementAt(i);
			boolean isSyncServerToMobile = entidad.get(DKDBConstantes.XENTI_SERVERTOMOBILE).equals(
					DKDBConstantes.XENTI_SERVERTOMOBILE_SI);
			boolean isSyncMobileToServer = entidad.get(DKDBConstantes.XENTI_SERVERTOMOBILE).equals(
					DKDBConstantes.XENTI_SERVERTOMOBILE_NO);
			// When isSincronizaUsuarioServidor is true, only entities marked
			// XENTI_SERVERTOMOBILE_NO pass; when false, only those marked SI. These checks are
			// case-sensitive, so any other value passes in neither direction.
			boolean isDirectionSyncOk = (isSincronizaUsuarioServidor && isSyncMobileToServer)
					|| (!isSincronizaUsuarioServidor && isSyncServerToMobile);
			boolean isNotTablaMaestra = entidad.get(DKDBConstantes.XENTI_TABLAMAESTRA).equals(
					DKDBConstantes.XENTI_TABLAMAESTRA_NO);
			if (isNotTablaMaestra && isDirectionSyncOk){
				result.addElement(listaTablas.elementAt(i));
			}
		}
		return result;
	}

	/**
	 * Devuelve el tipo de la relacion entre dos entidades
	 * 
	 * @param tabla1
	 * @param tabla2
	 * @return
	 */
	public String findTipoRelacion(String tabla1, String tabla2) {
		String result = null;

		Hashtable relacion = findRelacion(tabla1, tabla2);
		// An empty row is treated the same as no relation, so null is returned.
		if (relacion != null && relacion.size() > 0) {
			result = (String) relacion.get(DKDBConstantes.TABRELA_TIPO);
		}
		return result;
	}

	/**
	 * Devuelve la primera relacion entre tabla1 y tabla2
	 * 
	 * @param tabla1
	 * @param tabla2
	 * @return
	 */
	public Hashtable findRelacion(String tabla1, String tabla2) {
		Hashtable result = null;

		Hashtable<String, String> camposFiltro = new Hashtable<String, String>();
		camposFiltro.put(DKDBConstantes.TABRELA_TABLA1, tabla1);
		camposFiltro.put(DKDBConstantes.TABRELA_TABLA2, tabla2);

		try {
			DKCrudRealManager persister = new DKCrudRealManager();

			Vector<Hashtable<String, String>> v = persister.findAllByTableFilter(DKDBConstantes.TABRELA,
					camposFiltro, DKDBConstantes.OPERADOR_AND, false);

			if (v != null && v.size() > 0) {
				// Only the first matching row is used, even if several exist for the pair.
				result = v.firstElement();
			}

		} catch (DKDBException e) {
			Crashlytics.logException(e);
			Log.e("DKCORE", e.getMessage());
		}
		return result;
	}

	/**
	 * Devuelve las relaciones cuyo tipo es tipo
	 * 
	 * @param tipo
	 * @return
	 */
	public Vector<Hashtable<String, String>> findRelacionesByTipo(String tipo) {
		Vector<Hashtable<String, String>> result = null;

		Hashtable<String, String> camposFiltro = new Hashtable<String, String>();
		camposFiltro.put(DKDBConstantes.TABRELA_TIPO, tipo);

		try {
			result = new DKCrudRealManager().findAllByTableFilter(DKDBConstantes.TABRELA, camposFiltro,
					DKDBConstantes.OPERADOR_AND, false);

		} catch (DKDBException e) {
			Crashlytics.logException(e);
			Log.e("DKCORE", e.getMessage());
		}
		// Null on a query error; the result is not cached, so every call reads TABRELA.
		return result;
	}

	/**
	 * Devuelve las relaciones cuyo tipo es tipo, agrupadas por tabla padre
	 *
	 * @param tipo
	 * @return
	 */
	public Vector<Hashtable<String, String>> findRelacionesByTipoAndTable(String tipo) {

		Vector<Hashtable<String, String>> result = null;

		synchronized (cacheFindRelacionesByTipoAndTable) {

			// Keys are uppercased, so types that differ only in case share one cache entry. After
			// a query error nothing is stored and the get below returns null.
			if (cacheFindRelacionesByTipoAndTable.containsKey(tipo.toUpperCase())) {
				result = cacheFindRelacionesByTipoAndTable.get(tipo.toUpperCase());
			} else {

				Hashtable<String, String> camposFiltro = new Hashtable<String, String>();
				camposFiltro.put(DKDBConstantes.TABRELA_TIPO, tipo);

				try {
					// GROUP BY on TABLA1 returns one row per parent table for this type.
					cacheFindRelacionesByTipoAndTable.put(tipo.toUpperCase(), new DKCrudRealManager()
							.findAllByTableFilterGroupBy(DKDBConstantes.TABRELA, camposFiltro, DKDBConstantes.OPERADOR_AND,
									false, " GROUP BY " + DKDBConstantes.TABRELA_TABLA1));

				} catch (DKDBException e) {
					Crashlytics.logException(e);
					Log.e("DKCORE", e.getMessage());
				}

				result = cacheFindRelacionesByTipoAndTable.get(tipo.toUpperCase());
			}
			return result;
		}
	}

	/**
	 * Devuelve las relaciones que tienen como padre a padre y cuyo tipo es tipo
	 * 
	 * @param tipo
	 * @param padre
	 *            - entidad padre
	 * @return
	 */
	public Vector<Hashtable<String, String>> getTablasHijasParaUnPadre(String tipo, String padre) {
		synchronized (cacheGetTablasHijasParaUnPadre) {

			Vector<Hashtable<String, String>> result = null;

			String keyTipo = tipo.toUpperCase();
			String keyPadre = padre.toUpperCase();
			// It is a cache miss if either the type map or the parent entry is absent. On a query
			// error nothing is stored and null is returned.
			if (cacheGetTablasHijasParaUnPadre.get(keyTipo) != null
					&& cacheGetTablasHijasParaUnPadre.get(keyTipo).get(keyPadre) != null) {
				result = cacheGetTablasHijasParaUnPadre.get(keyTipo).get(keyPadre);
			} else {

				Hashtable<String, String> camposFiltro = new Hashtable<String, String>();
				// The filter uses the uppercased type and parent, the same values used as cache
				// keys.
				camposFiltro.put(DKDBConstantes.TABRELA_TIPO, keyTipo);
				camposFiltro.put(DKDBConstantes.TABRELA_TABLA1, keyPadre);

				try {
					result = new DKCrudRealManager().findAllByTableFilter(DKDBConstantes.TABRELA, camposFiltro,
							DKDBConstantes.OPERADOR_AND, false);

					if (cacheGetTablasHijasParaUnPadre.get(keyTipo) == null) {
						cacheGetTablasHijasParaUnPadre.put(keyTipo,
								new Hashtable<String, Vector<Hashtable<String, String>>>());
					}

					cacheGetTablasHijasParaUnPadre.get(keyTipo).put(keyPadre, result);

				} catch (DKDBException e) {
					Crashlytics.logException(e);
					Log.e("DKCORE", e.getMessage());
				}
			}
			return result;
		}
	}

	/**
	 * Devuelve las relaciones del tipo dado en las que tabla es TABLA2 (tipo=MAESTRO) o
	 * TABLA1 (otro tipo). Devuelve null si no hay ninguna.
	 * 
	 * @param tabla
	 * @param tipo
	 * @return
	 */
	public Vector<Hashtable<String, String>> findRelaciones(String tabla, String tipo) {
		synchronized (cacheFindRelaciones) {

			// Table and type are uppercased and joined with no separator, e.g. tabla "item" and
			// tipo "p" give the key "ITEMP".
			final String key = tabla.toUpperCase() + tipo.toUpperCase();
			Vector result = null;

			if (cacheFindRelaciones.containsKey(key)) {
				result = cacheFindRelaciones.get(key);
			} else {

				result = findRelacionesByTipo(tipo);

				if (result != null) {

					boolean isTipoMaestro = tipo.equalsIgnoreCase(DKDBConstantes.TABRELA_TIPO_MAESTRO);

					for (int i = 0; i < result.size(); i++) {
						Hashtable<String, String> relacion = (Hashtable<String, String>) result.elementAt(i);
						if (isTipoMaestro) {
							if (!relacion.get(DKDBConstantes.TABRELA_TABLA2).equalsIgnoreCase(tabla)) {
								// Removing at i and then decrementing keeps the index on the
								// element that shifted into slot i, so no relation is skipped.
								result.removeElementAt(i--);
							}
						} else {
							if (!relacion.get(DKDBConstantes.TABRELA_TABLA1).equalsIgnoreCase(tabla)) {
								result.removeElementAt(i--);
							}
						}
					}

					// An empty match is stored as null under its key, and later calls return that
					// null without querying again. A null from findRelacionesByTipo is not cached,
					// so the next call queries again.
					if (result.size() == 0) {
						result = null;
					}

					cacheFindRelaciones.put(key, result);
				}
			}
			return result;
		}
	}

	/**
	 * Devuelve todas las relaciones
	 * 
	 * @return
	 */
	public Vector findRelacionesAll() {
		synchronized (DkRelationManager.class) {

			try {
				// The cache is loaded only while it is empty. An empty TABRELA is therefore
				// queried again on every call.
				if (cacheAllRelations.size() == 0) {
					cacheAllRelations = new DKCrudRealManager().findAllByTableFilter(DKDBConstantes.TABRELA, null,
							DKDBConstantes.OPERADOR_AND, false);
				}
			} catch (DKDBException e) {
				Crashlytics.logException(e);
				Log.e("DKCORE", e.getMessage());
			}

			return cacheAllRelations;
		}
	}

	/**
	 * accion que inserta una relacion en la tabla Tablarela
	 * 
	 * @param tabla1
	 * @param tabla2
	 * @param tipo
	 * @param refTabla1
	 * @param refTabla2
	 * @param db
	 */
	private void insertarRelacion(String tabla1, String tabla2, String tipo, String refTabla1,
			String refTabla2, SQLiteDatabase db) throws SQLiteException {
		ContentValues cv = new ContentValues();
		cv.put(DKDBConstantes.TABRELA_TABLA1, tabla1);
		cv.put(DKDBConstantes.TABRELA_TABLA2, tabla2);
		cv.put(DKDBConstantes.TABRELA_TIPO, tipo);
		cv.put(DKDBConstantes.TABRELA_REFTABLA1, refTabla1);
		cv.put(DKDBConstantes.TABRELA_REFTABLA2, refTabla2);

		Log.d("DKCORE",
				"Se va a tirar el siguiente INSERT : /n" + "Valores a ser insertados : /n"
						+ "tabla1       = " + tabla1 + "/n" + "tabla2       = " + tabla2 + "/n"
						+ "tipo         = " + tipo + "/n" + "refTabla1    = " + refTabla1 + "/n"
						+ "refTabla2    = " + refTabla2);

		if (db.insert(DKDBConstantes.TABRELA, null, cv) == -1) {
			Log.d("DKCORE", "** ERROR creando la relacion " + tabla1 + "-" + tabla2 + "-" + tipo
					+ " en la DB");
			throw new SQLiteException("ERROR creando la relacion " + tabla1 + "-" + tabla2 + "-" + tipo
					+ " en la DB");
		} else {
			Log.d("DKCORE", "** la relacion " + tabla1 + "-" + tabla2 + "-" + tipo
					+ " se inserto en la DB");
		}
	}

	/**
	 * Instancia del CommonsDB.
	 */
	private CommonsDB getCommonsDB() {
		// Created on first use and reused for the life of this instance.
		if (commonsDB == null) {
			commonsDB = new CommonsDB();
		}
		return commonsDB;
	}

	/**
	 * Obtengo una instancia a la DB.
	 */
	private SQLiteDatabase getDatabase() throws DKDBException {
		DBManager dbManager = DBManager.getInstance();
		return dbManager.getDataBase();
	}

	/**
	 * Libera el recurso.
	 */
	private void closeDatabase(SQLiteDatabase database) {
		DBManager dbManager = DBManager.getInstance();
		dbManager.closeDataBase(database);
	}

	/**
	 * Libera el recurso.
	 */
	private void closeCursor(Cursor cursor) {
		// Errors on close are logged and swallowed, so releasing a cursor never throws.
		try {
			if (cursor != null)
				cursor.close();
		} catch (SQLiteException e) {
			Log.e("DKCORE", "ERROR (ignorado) : "
					+ "Exception de tipo DataTypeException al cerrar el cursor : " + e.getMessage());
		}
	}
}
