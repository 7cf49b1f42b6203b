package ar.com.branonix.core.ui.custom.screen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.Vector;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.Threads;
import ar.com.branonix.core.db.DBManager;
import ar.com.branonix.core.db.storage.DkRelationManager;
import ar.com.branonix.core.db.sync.EntitiesBaseManager;
import ar.com.branonix.core.db.sync.SyncModoAutomatico;
import ar.com.branonix.core.util.Version;

/**
 * Support of the form/browser tests (not a test): a catalogue written straight into the app's
 * database as the structure download leaves it (XENTI, ESTRUCTURA, PERSPECTIVE, ENTIDADSTATUS,
 * TABRELA, entity and IMG tables), semiconstants, and the reset of the app's singletons, which
 * Robolectric keeps from one test to the next in the same JVM.
 *
 * Catalogue: ACTA (form with one field of each type, a formula, a panel and two "parte"
 * children: ITEMACTA, inline table per raw/botoneshijos, and NOTA, child browser), CLIENTE (master of
 * the foreign key) and TAREA (status flow 1 Pendiente -> 2 En curso -> 3 Cerrada).
 */
public class FormsPrueba {

	/** The app's Application with the singletons of a previous test cleared first. */
	public static class App extends ar.com.FormsApplication {
		@Override
		public void onCreate() {
			resetear();
			contextoYa(getApplicationContext());
			super.onCreate();
		}
	}

	/**
	 * The app context at once, so that a thread left by a previous test finds it, and no DBManager
	 * that such a thread made before the context was there.
	 */
	public static void contextoYa(Context contexto) {
		DkCoreContext.getInstance().addToContext("APP_CONTEXT", contexto);
		try {
			Field f = DBManager.class.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static final String[] SINGLETONS = {
			"ar.com.branonix.core.DkCoreContext", "ar.com.branonix.core.db.DBManager",
			"ar.com.branonix.core.http.HttpSender", "ar.com.branonix.core.db.sync.SyncManager",
			"ar.com.branonix.core.push.PushManager", "ar.com.branonix.core.manager.LoginManager",
			"ar.com.branonix.core.auth.LoginDataManager", "ar.com.branonix.core.util.Session",
			"ar.com.branonix.core.ui.custom.screen.SingletonFormPanel",
			"ar.com.branonix.core.ui.custom.screen.DekaForm",
			"ar.com.branonix.core.notificaciones.NotificacionesManager",
			"ar.com.branonix.core.notificaciones.NotificacionesDataManager",
			"ar.com.branonix.core.db.sync.syncDocumentos.SyncDocumentosManager",
			"ar.com.branonix.core.tracking.ManagerTrackService", "ar.com.telvoro.main.ManagerDB",
			"ar.com.telvoro.main.DBAdapter", "ar.com.telvoro.sql.DatosSQL",
			"ar.com.telvoro.utils.ConfigFileManager", "ar.com.telvoro.service.ConfiguracionManager",
			// roots of the external storage of a previous test
			"android.support.v4.content.FileProvider" };

	/** Clears the static instances (and static caches) the app builds once per process. */
	public static void resetear() {
		try {
			// the automatic sync timer of an earlier test stops, and a sync it started ends first
			Field f = SyncModoAutomatico.class.getDeclaredField("instance");
			f.setAccessible(true);
			SyncModoAutomatico previo = (SyncModoAutomatico) f.get(null);
			if (previo != null) {
				Field t = SyncModoAutomatico.class.getDeclaredField("engineRefresh");
				t.setAccessible(true);
				if (t.get(previo) != null) ((Timer) t.get(previo)).cancel();
			}
			f.set(null, null);
			Field hilos = Threads.class.getDeclaredField("threads");
			hilos.setAccessible(true);
			Vector<?> enCurso = (Vector<?>) hilos.get(null);
			for (int i = 0; i < 200 && !enCurso.isEmpty(); i++) Thread.sleep(50);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		for (String nombre : SINGLETONS) {
			try {
				Class<?> c = Class.forName(nombre);
				for (Field f : c.getDeclaredFields()) {
					int m = f.getModifiers();
					if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()
							&& f.getType() != String.class) {
						f.setAccessible(true);
						Object v = f.get(null);
						if (v instanceof Map) ((Map<?, ?>) v).clear();
						else if (v instanceof Collection) ((Collection<?>) v).clear();
						else f.set(null, null);
					}
				}
			} catch (Throwable e) {
				// a class missing from the tree leaves nothing to clear
			}
		}
		for (Field f : DkRelationManager.class.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers())) {
				try {
					f.setAccessible(true);
					Object v = f.get(null);
					if (v instanceof Map) ((Map<?, ?>) v).clear();
					else if (v instanceof Collection) ((Collection<?>) v).clear();
				} catch (Throwable ignorado) {
				}
			}
		}
		try {
			Field f = ar.com.branonix.core.DkCoreConstants.class.getDeclaredField("CARPETA_ALMACENAMIENTO_IMAGENES");
			f.setAccessible(true);
			f.set(null, null);
		} catch (Throwable ignorado) {
		}
	}

	private static int uvalue = 1000;

	public static SQLiteDatabase base() throws Exception {
		DBManager.getInstance().initDB();
		return DBManager.getInstance().getDataBase();
	}

	/**
	 * Base tables, the catalogue and the semiconstants the forms read; the sync goes to a closed
	 * loopback port, so it fails at once and leaves the records alone.
	 */
	public static void catalogo() throws Exception {
		// AsyncTasks run on the main looper after the code that started them, as the app's
		// doInBackground only posts to the UI thread anyway.
		android.os.Handler principal = new android.os.Handler(Looper.getMainLooper());
		ShadowPausedAsyncTask.overrideExecutor(principal::post);
		ar.com.branonix.core.auth.CredencialesBO credenciales = new ar.com.branonix.core.auth.CredencialesBO(
				"usuario", "clave", "empresa", "pack");
		credenciales.setUsertoken("TOKEN");
		credenciales.setLogindate(java.util.Calendar.getInstance());
		ar.com.branonix.core.util.Session.getInstance().setCredencialesBO(credenciales);
		Version.setUrllocal("http://127.0.0.1:9/");
		new EntitiesBaseManager().crearTablasBase();
		semiconstante("HABILITAR_BORRADOR", "1");
		semiconstante("COUNT_FOR_FILTER", "");
		semiconstante("GPS_TIPO_LECTURA", "0");
		semiconstante("USE_ONLINE", "false");

		entidad("CLIENTE", "Clientes", "1", "1");
		campo("CLIENTE", "ID", "N", "", "true", "", "=newguid()");
		campo("CLIENTE", "NOMBRE", "S", "", "", "ISDESC", "");
		tabla("CLIENTE", "ID NUMERIC PRIMARY KEY, NOMBRE TEXT");
		perspectiva("CLIENTE", "2", "<Field name=\"ID\" title=\"Codigo\"/><Field name=\"NOMBRE\" title=\"Nombre\"/>");
		perspectiva("CLIENTE", "0", "<Field name=\"ID\" title=\"Codigo\"/><Field name=\"NOMBRE\" title=\"Nombre\"/>");

		entidad("ACTA", "Actas", "0", "0");
		campo("ACTA", "ID", "N", "", "true", "", "=newguid()");
		campo("ACTA", "XSTATUS", "N", "", "", "", "0");
		campo("ACTA", "XFECHA", "D", "", "", "", "=today()");
		campo("ACTA", "NOMBRE", "S", "", "", "REQUER ISDESC", "");
		campo("ACTA", "CANTIDAD", "N", "", "", "", "1");
		campo("ACTA", "PRECIO", "N", "", "", "", "=getvalue(PRECIO_BASE)");
		campo("ACTA", "TOTAL", "N", "", "", "", "");
		sentencia("ACTA", "TOTAL", "=[ACTA.CANTIDAD]*[ACTA.PRECIO]+[ACTA.CANTIDAD]*2");
		rango("ACTA", "CANTIDAD", "0", "1", "100");
		campo("ACTA", "TIPO", "F", "", "", "", "");
		lista("ACTA", "TIPO", "A|B", "Alta|Baja");
		campo("ACTA", "URGENTE", "L", "", "", "", "");
		campo("ACTA", "CLIENTE", "T", "CLIENTE", "", "", "");
		campo("ACTA", "FOTO", "P", "", "", "", "");
		campo("ACTA", "FIRMA", "I", "", "", "", "");
		campo("ACTA", "OBSERV", "S", "", "", "", "");
		tabla("ACTA", "ID NUMERIC PRIMARY KEY, XSTATUS NUMERIC, XFECHA TEXT, NOMBRE TEXT, CANTIDAD NUMERIC,"
				+ " PRECIO NUMERIC, TOTAL NUMERIC, TIPO TEXT, URGENTE TEXT, CLIENTE TEXT, FOTO TEXT, FIRMA TEXT,"
				+ " OBSERV TEXT");
		imagenes("ACTA");
		perspectiva("ACTA", "1", "<Field name=\"NOMBRE\" title=\"Nombre\"/>"
				+ "<Field name=\"CANTIDAD\" title=\"Cantidad\"/><Field name=\"PRECIO\" title=\"Precio\"/>"
				+ "<Field name=\"TOTAL\" title=\"Total\"/><Field name=\"TIPO\" title=\"Tipo\" renderMode=\"COMBO\"/>"
				+ "<Field name=\"URGENTE\" title=\"Urgente\" renderMode=\"CHECK\"/>"
				+ "<Field name=\"XFECHA\" title=\"Fecha\"/><Field name=\"CLIENTE\" title=\"Cliente\"/>"
				+ "<Field name=\"FOTO\" title=\"Foto\"/><Field name=\"FIRMA\" title=\"Firma\"/>"
				+ "<Panel id=\"P1\" renderMode=\"Button\"><title>Observaciones</title><Items>"
				+ "<Field name=\"OBSERV\" title=\"Observaciones\"/></Items></Panel>");
		perspectiva("ACTA", "0", "<Field name=\"NOMBRE\" title=\"Nombre\" sortOrder=\"1\"/>"
				+ "<Field name=\"CANTIDAD\" title=\"Cantidad\"/><Field name=\"XSTATUS\" title=\"Estado\"/>");

		entidad("ITEMACTA", "Items", "0", "0");
		campo("ITEMACTA", "ID", "N", "", "true", "", "=newguid()");
		campo("ITEMACTA", "ACTA", "N", "ACTA", "", "", "");
		campo("ITEMACTA", "XSTATUS", "N", "", "", "", "0");
		campo("ITEMACTA", "DESCRIP", "S", "", "", "REQUER ISDESC", "");
		campo("ITEMACTA", "CANT", "N", "", "", "", "1");
		tabla("ITEMACTA", "ID NUMERIC PRIMARY KEY, ACTA NUMERIC, XSTATUS NUMERIC, DESCRIP TEXT, CANT NUMERIC");
		String items = "<Field name=\"DESCRIP\" title=\"Descripcion\"/><Field name=\"CANT\" title=\"Cantidad\"/>";
		perspectiva("ITEMACTA", "1", items);
		perspectiva("ITEMACTA", "0", items);

		entidad("NOTA", "Notas", "0", "0");
		campo("NOTA", "ID", "N", "", "true", "", "=newguid()");
		campo("NOTA", "ACTA", "N", "ACTA", "", "", "");
		campo("NOTA", "XSTATUS", "N", "", "", "", "0");
		campo("NOTA", "TEXTO", "S", "", "", "ISDESC", "");
		tabla("NOTA", "ID NUMERIC PRIMARY KEY, ACTA NUMERIC, XSTATUS NUMERIC, TEXTO TEXT");
		perspectiva("NOTA", "1", "<Field name=\"TEXTO\" title=\"Texto\"/>");
		perspectiva("NOTA", "0", "<Field name=\"TEXTO\" title=\"Texto\"/>");

		entidad("TAREA", "Tareas", "0", "2");
		campo("TAREA", "ID", "N", "", "true", "", "=newguid()");
		campo("TAREA", "XSTATUS", "N", "", "", "", "0");
		campo("TAREA", "DESCRIP", "S", "", "", "ISDESC", "");
		campo("TAREA", "ESTADO", "N", "", "", "ISSTATUSFLOW", "=STATUS_1");
		tabla("TAREA", "ID NUMERIC PRIMARY KEY, XSTATUS NUMERIC, DESCRIP TEXT, ESTADO NUMERIC");
		perspectiva("TAREA", "1", "<Field name=\"DESCRIP\" title=\"Descripcion\"/><Field name=\"ESTADO\" title=\"Estado\"/>");
		perspectiva("TAREA", "0", "<Field name=\"DESCRIP\" title=\"Descripcion\"/><Field name=\"ESTADO\" title=\"Estado\"/>"
				+ "<Field name=\"XSTATUS\" title=\"Envio\"/>");
		estado("1", "TAREA", "STATUS_1", "Pendiente", "1", "STATUS_2", "0");
		estado("2", "TAREA", "STATUS_2", "En curso", "1", "STATUS_3", "0");
		estado("3", "TAREA", "STATUS_3", "Cerrada", "1", "", "2");

		DkRelationManager rm = new DkRelationManager();
		for (String e : new String[] { "ACTA", "ITEMACTA", "NOTA", "TAREA" })
			rm.insertRelaciones(e);
		semiconstante("PRECIO_BASE", "10");
	}

	public static void semiconstante(String nombre, String valor) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("NAME", nombre);
		cv.put("CAPTION", nombre);
		cv.put("READONLY", 0);
		cv.put("TOSERVER", 0);
		cv.put("DTYPE", "S");
		cv.put("FORMAT", "");
		cv.put("IDENTITY", 0);
		cv.put("VALOR", valor);
		cv.put("USERCHANGED", 1);
		base().insertWithOnConflict("DKSEMIC", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	static void entidad(String nombre, String descrip, String maestra, String serverToMobileNew) throws Exception {
		ContentValues x = new ContentValues();
		x.put("NOMBRE", nombre);
		x.put("DESCRIP", descrip);
		x.put("LOADORDER", "1");
		x.put("SYNCMODE", "1");
		x.put("TABLAMAESTRA", maestra);
		x.put("SERVERTOMOBILE", "false");
		x.put("SERVERTOMOBILENEW", serverToMobileNew);
		x.put("LASTUPDATEDDATE", "2024-01-01T00:00:00");
		base().insert("XENTI", null, x);
	}

	/** marcas: words among REQUER, ISDESC, ISSTATUSFLOW. */
	static void campo(String entidad, String nomint, String tipo, String tabrel, String clave, String marcas,
			String inicial) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("UVALUE", uvalue++);
		cv.put("XENTIDAD", entidad);
		cv.put("NOMBRE", nomint);
		cv.put("NOMINT", nomint);
		cv.put("TITULO", nomint);
		cv.put("TIPODATO", tipo);
		cv.put("DECIMALCOUNT", "2");
		cv.put("LONGIT", "50");
		cv.put("ISDESC", String.valueOf(marcas.contains("ISDESC")));
		cv.put("CLAVE", clave.equals("true") ? "true" : "false");
		cv.put("REQUER", String.valueOf(marcas.contains("REQUER")));
		cv.put("RANGEMIN", "0");
		cv.put("RANGEMAX", "0");
		cv.put("TABREL", tabrel);
		cv.put("READONLY", "false");
		cv.put("ISSTATUSFLOW", String.valueOf(marcas.contains("ISSTATUSFLOW")));
		cv.put("FORMAT", "");
		cv.put("LISTCODE", "");
		cv.put("LISTTEXT", "");
		cv.put("INITIALVALUE", inicial);
		cv.put("SENTENCE", "");
		cv.put("TRUETEXT", "Si");
		cv.put("FALSETEXT", "No");
		base().insert("ESTRUCTURA", null, cv);
	}

	private static void actualizarCampo(String entidad, String nomint, ContentValues cv) throws Exception {
		base().update("ESTRUCTURA", cv, "XENTIDAD=? AND NOMINT=?", new String[] { entidad, nomint });
	}

	private static void sentencia(String entidad, String nomint, String sentencia) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("SENTENCE", sentencia);
		cv.put("READONLY", "true");
		actualizarCampo(entidad, nomint, cv);
	}

	private static void rango(String entidad, String nomint, String decimales, String min, String max) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("DECIMALCOUNT", decimales);
		cv.put("RANGEMIN", min);
		cv.put("RANGEMAX", max);
		actualizarCampo(entidad, nomint, cv);
	}

	static void lista(String entidad, String nomint, String codigos, String textos) throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("LISTCODE", codigos);
		cv.put("LISTTEXT", textos);
		actualizarCampo(entidad, nomint, cv);
	}

	static void tabla(String nombre, String columnas) throws Exception {
		base().execSQL("CREATE TABLE " + nombre + " (RECORDGUID TEXT NOT NULL DEFAULT '', " + columnas
				+ ", DATOEXTRAAPP TEXT)");
	}

	private static void imagenes(String nombre) throws Exception {
		base().execSQL("CREATE TABLE IF NOT EXISTS 'IMG" + nombre + "' ('id' INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " 'IDROWLOCAL' TEXT, 'FIELD' TEXT, 'SOURCE' BLOB, 'ALTO' INT, 'ANCHO' INT, 'PATH' TEXT,"
				+ " 'MIME' TEXT, 'STATUSSYNC' TEXT, 'FECHA' TEXT)");
	}

	static void perspectiva(String entidad, String tipo, String campos) throws Exception {
		ContentValues p = new ContentValues();
		p.put("UVALUE", uvalue++);
		p.put("XENTIDAD", entidad);
		p.put("TYPE", tipo);
		p.put("DEFINITION", "<Perspective><Items>" + campos + "</Items></Perspective>");
		base().insert("PERSPECTIVE", null, p);
	}

	private static void estado(String id, String entidad, String clave, String titulo, String accion, String siguientes,
			String externa) throws Exception {
		ContentValues e = new ContentValues();
		e.put("ID", id);
		e.put("NAME", entidad);
		e.put("INTERNALKEY", clave);
		e.put("TITLE", titulo);
		e.put("ACTION", accion);
		e.put("NEXTSTATUS", siguientes);
		e.put("EXTERNALACTION", externa);
		e.put("ERRORSTATUS", "");
		base().insert("ENTIDADSTATUS", null, e);
	}

	/** Inserts a row of an entity table. */
	public static void fila(String tabla, String... pares) throws Exception {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < pares.length; i += 2)
			cv.put(pares[i], pares[i + 1]);
		base().insert(tabla, null, cv);
	}

	/** Rows of a table matching a WHERE clause with parameters, as maps. */
	public static List<Map<String, String>> filas(String tabla, String donde, String... args) throws Exception {
		List<Map<String, String>> r = new ArrayList<>();
		android.database.Cursor c = base().query(tabla, null, donde, args, null, null, "ID");
		while (c.moveToNext()) {
			Map<String, String> fila = new Hashtable<>();
			for (int i = 0; i < c.getColumnCount(); i++)
				if (c.getString(i) != null) fila.put(c.getColumnName(i), c.getString(i));
			r.add(fila);
		}
		c.close();
		return r;
	}

	/** Opens an activity as the app would and lets its startup (AsyncTask + main looper) run. */
	public static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
		intent.setClassName("ar.com", clase.getName());
		ActivityController<T> c = Robolectric.buildActivity(clase, intent).setup();
		idle();
		return c.get();
	}

	/** Starts the activity the given one asked for last, as the host would. */
	public static <T extends Activity> T siguiente(Activity desde, Class<T> clase) {
		Intent i = shadowOf(desde).getNextStartedActivity();
		if (i == null)
			i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (i == null || !i.getComponent().getClassName().equals(clase.getName()))
			throw new AssertionError("no se abrio " + clase.getSimpleName() + ": " + i);
		return abrir(clase, i);
	}

	/** Hands the result of a finished child activity to the activity that started it for result. */
	public static void devolver(Activity padre, Activity hija) {
		shadowOf(padre).receiveResult(hija.getIntent(), shadowOf(hija).getResultCode(), shadowOf(hija).getResultIntent());
		idle();
	}

	/** Waits for the sync threads a confirm started, so they do not outlive the test. */
	public static void esperarSincronizacion() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getPackage() != null && t.getClass().getPackage().getName().equals("ar.com.branonix.core.db.sync"))
				t.join(20000);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every view of a class under a view, in layout order. */
	public static <V extends View> List<V> vistas(View raiz, Class<V> clase) {
		List<V> r = new ArrayList<>();
		if (clase.isInstance(raiz)) r.add(clase.cast(raiz));
		if (raiz instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++)
				r.addAll(vistas(((ViewGroup) raiz).getChildAt(i), clase));
		return r;
	}

	/** The IComponent view with the given dkId. */
	public static <V extends View> V componente(Activity a, Class<V> clase, String dkId) {
		for (V v : vistas(a.getWindow().getDecorView(), clase))
			if (v instanceof ar.com.branonix.core.ui.custom.component.IComponent
					&& dkId.equals(((ar.com.branonix.core.ui.custom.component.IComponent) v).getDkId()))
				return v;
		throw new AssertionError("no hay " + clase.getSimpleName() + " " + dkId);
	}

	/** The button with this text. */
	public static android.widget.Button boton(Activity a, String texto) {
		for (android.widget.Button b : vistas(a.getWindow().getDecorView(), android.widget.Button.class))
			if (texto.contentEquals(b.getText())) return b;
		throw new AssertionError("no hay boton " + texto);
	}

}
