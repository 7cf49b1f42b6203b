package ar.com.branonix.core.db.sync;

import ar.com.branonix.core.ui.custom.screen.FormsPrueba;
import static ar.com.branonix.core.db.sync.SyncPrueba.cambiarEnServidor;
import static ar.com.branonix.core.db.sync.SyncPrueba.contar;
import static ar.com.branonix.core.db.sync.SyncPrueba.esperar;
import static ar.com.branonix.core.db.sync.SyncPrueba.valor;
import static ar.com.branonix.core.ui.custom.screen.FormsPrueba.abrir;
import static ar.com.branonix.core.ui.custom.screen.FormsPrueba.boton;
import static ar.com.branonix.core.ui.custom.screen.FormsPrueba.componente;
import static ar.com.branonix.core.ui.custom.screen.FormsPrueba.siguiente;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Hashtable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import ar.com.R;
import ar.com.branonix.actas.ui.ActasMainScreen;
import ar.com.branonix.actas.ui.FormSincronizacionActas;
import ar.com.branonix.core.auth.CredencialesBO;
import ar.com.branonix.core.db.storage.DKCrudManager;
import ar.com.branonix.core.db.storage.data.DKImageBO;
import ar.com.branonix.core.db.sync.syncDocumentos.SyncDocumentosManager;
import ar.com.branonix.core.push.PushManager;
import ar.com.branonix.core.ui.custom.component.DkBusquedaTxtf;
import ar.com.branonix.core.ui.custom.component.DkTextField;
import ar.com.branonix.core.ui.custom.screen.CatalogoDePrueba;
import ar.com.branonix.core.ui.custom.screen.DeKaBrowserFilter;
import ar.com.branonix.core.ui.custom.screen.DekaForm;
import ar.com.branonix.core.ui.custom.screen.DkFormLogs;
import ar.com.branonix.core.ui.custom.screen.FormCoreLogin;
import ar.com.branonix.core.ui.custom.screen.FormTablasMaestras;
import ar.com.branonix.core.util.Session;
import stubserver.Server;

/** The sync jobs, each from the screen the app opens for it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FormsPrueba.App.class)
public class SyncJobsTest {

	private static final String FOTO = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAACCAIAAADwyuo0AAAADklEQVR4nGMQQQIMyBwAGHoB4ajp3bUAAAAASUVORK5CYII=";

	private Server server;

	@Before
	public void setUp() throws Exception {
		server = SyncPrueba.servidor();
		SyncPrueba.conectar(server);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The sync screen as the settings menu (modo 1) or the first login (modo 0) opens it. */
	private FormSincronizacionActas pantallaSync(int modo) {
		return abrir(FormSincronizacionActas.class, new Intent().putExtra("modo", modo));
	}

	@Test
	public void primeraSincronizacionDescargaElCatalogoYAbreElMenu() throws Exception {
		FormSincronizacionActas form = pantallaSync(0);
		form.findViewById(R.id.btn_continuar).performClick();
		esperar(() -> form.isFinishing());

		ActasMainScreen menu = siguiente(form, ActasMainScreen.class);
		assertEquals("10", valor("SELECT COUNT(*) FROM XENTI"));
		assertEquals(5, contar("TIPOINFRACCION"));
		assertEquals(2, contar("ACTA"));
		assertEquals(3, contar("ITEMACTA"));
		assertEquals("parte", valor("SELECT TIPO FROM TABRELA WHERE TABLA1='ACTA' AND TABLA2='ITEMACTA'"));
		assertTrue(valor("SELECT DEFINITION FROM PERSPECTIVE WHERE XENTIDAD='ACTA' AND TYPE='4'").contains("<template>"));
		// the menu lists the uploadable entities in LOADORDER, children and master tables apart
		String textos = textos(menu.getWindow().getDecorView());
		assertTrue(textos, textos.indexOf("Actas de infracción") < textos.indexOf("Reclamos de vecinos"));
		assertTrue(textos, !textos.contains("Ítems del acta") && !textos.contains("Tipos de infracción"));
	}

	@Test
	public void primeraSincronizacionFallidaSeQuedaEnElAsistenteConElError() throws Exception {
		FormSincronizacionActas form = pantallaSync(0);
		// the server goes away after the login
		server.stop();
		form.findViewById(R.id.btn_continuar).performClick();
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

		assertFalse("the wizard finished", form.isFinishing());
		assertNull(shadowOf(form).getNextStartedActivity());
		TextView mensaje = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
		assertTrue(mensaje.getText().toString().startsWith(form.getString(R.string.s_error_sincronizacion)));
	}

	@Test
	public void sincronizacionSimpleSubeLoTerminadoYBajaLoCambiado() throws Exception {
		SyncManager.getInstance().sincronizacionCompleta(null, false);
		nuevaActa("5", "1", "2", null);
		Hashtable<String, Object> item = new Hashtable<>();
		item.put("ID", "501");
		item.put("ACTA", "5");
		item.put("XSTATUS", "1");
		item.put("DESCRIPCION", "Sin casco");
		new DKCrudManager().insertRowTabla("ITEMACTA", item, false);
		cambiarEnServidor(server, "<Registro entidad=\"ACTA\" guid=\"AC-9002\" fechaMod=\"" + SyncPrueba.ahora() + "\">"
				+ "<ID>9002</ID><NROACTA>00009002</NROACTA><XSTATUS>2</XSTATUS><XFECHA>2024-02-02T08:40:00</XFECHA><INFRACTOR>María Gómez de Paz</INFRACTOR>"
				+ "<TIPOINFRACCION>1</TIPOINFRACCION></Registro>");

		FormSincronizacionActas form = pantallaSync(1);
		form.findViewById(R.id.btn_synsimple).performClick();
		esperar(() -> valor("SELECT INFRACTOR FROM ACTA WHERE ID=9002").endsWith("de Paz"));

		assertEquals("2", valor("SELECT XSTATUS FROM ACTA WHERE ID=5"));
		String guid = valor("SELECT RECORDGUID FROM ACTA WHERE ID=5");
		assertTrue(guid, guid.startsWith("G-"));
		assertEquals("2", valor("SELECT XSTATUS FROM ITEMACTA WHERE ID=501"));
		assertTrue(valor("SELECT RECORDGUID FROM ITEMACTA WHERE ID=501").startsWith("G-"));
		assertEquals(3, contar("ACTA"));

		// the catalogue brought new data: Servicio's notification opens CLASE_LLAMAR_NOTIFICATION
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(1);
		assertNotNull(n);
		Intent abre = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ActasMainScreen.class.getName(), abre.getComponent().getClassName());
		PushManager.getInstance().cleanerNotifiPush();
		assertNull(shadowOf(nm).getNotification(1));
	}

	@Test
	public void sincronizacionCompletaPideLaClaveYRehaceLaDescarga() throws Exception {
		SyncManager.getInstance().sincronizacionCompleta(null, false);
		nuevaActa("6", "0", "1", null);
		FormSincronizacionActas form = pantallaSync(1);

		form.findViewById(R.id.btn_syncompleta).performClick();
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		EditText clave = popup.findViewById(R.id.editText_pass_sincro);
		assertEquals(View.GONE, popup.findViewById(R.id.textViewError).getVisibility());
		clave.setText("otra");
		popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(View.VISIBLE, popup.findViewById(R.id.textViewError).getVisibility());
		assertEquals(3, contar("ACTA"));

		clave.setText("CHANGE_ME");
		popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar(() -> contar("ACTA") == 2);
		assertNull(valor("SELECT ID FROM ACTA WHERE ID=6"));
		assertEquals(5, contar("TIPOINFRACCION"));
	}

	@Test
	public void envioEnLineaMuestraElRechazoDelServidorEnElFormulario() throws Exception {
		SyncManager.getInstance().sincronizacionCompleta(null, false);
		// the master code 5 was withdrawn on the server after the device's last sync
		cambiarEnServidor(server, "<Registro entidad=\"TIPOINFRACCION\" guid=\"TI-0005\" fechaMod=\"" + SyncPrueba.ahora() + "\">"
				+ "<ID>5</ID><DESCRIPCION>Uso del celular al conducir</DESCRIPCION><XBAJA>1</XBAJA></Registro>");

		ActasMainScreen menu = abrir(ActasMainScreen.class, new Intent());
		View fila = (View) texto(menu.getWindow().getDecorView(), "Actas de infracción").getParent();
		android.view.ViewGroup g = (android.view.ViewGroup) fila;
		g.getChildAt(g.getChildCount() - 1).performClick();
		DekaForm form = siguiente(menu, DekaForm.class);
		componente(form, DkTextField.class, "INFRACTOR").getEdt().setText("Pedro Ruiz");
		componente(form, DkBusquedaTxtf.class, "TIPOINFRACCION").aplicarBuesquedaPorIgual("5");
		boton(form, "Confirmar").performClick();
		esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		String id = valor("SELECT ID FROM ACTA WHERE INFRACTOR='Pedro Ruiz'");
		assertEquals("0", valor("SELECT XSTATUS FROM ACTA WHERE ID=?", id));
		String error = valor("SELECT ERROR FROM ERRORSERVER WHERE ENTIDAD='ACTA' AND IDREGISTRO=?", id);
		assertEquals("Registro ACTA: Tipo de infracción 5 no existe en TIPOINFRACCION", error);
		TextView mensaje = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
		assertTrue(mensaje.getText().toString().contains(error));
	}

	/** A new record on the served catalogue: the flow starts in "=STATUS_1" (101); Confirmar saves XSTATUS 1 and sends it. */
	@Test
	public void reclamoNuevoDesdeElMenuSeConfirmaYSubeAlServidor() throws Exception {
		SyncManager.getInstance().sincronizacionCompleta(null, false);
		DekaForm form = CatalogoDePrueba.nuevoDesdeElMenu("Reclamos de vecinos");
		componente(form, DkTextField.class, "VECINO").getEdt().setText("Rosa Vera");
		componente(form, DkTextField.class, "DIRECCION").getEdt().setText("Mitre 80");
		boton(form, "Confirmar").performClick();

		String id = valor("SELECT ID FROM RECLAMO WHERE VECINO='Rosa Vera'");
		esperar(() -> "2".equals(valor("SELECT XSTATUS FROM RECLAMO WHERE ID=?", id)));
		assertEquals("101", valor("SELECT ESTADO FROM RECLAMO WHERE ID=?", id));
		String guid = valor("SELECT RECORDGUID FROM RECLAMO WHERE ID=?", id);
		assertTrue(guid, guid.startsWith("G-"));
		String enServidor = SyncPrueba.get(server, "mt=GetUpdatedRecords&entityName=RECLAMO&lastSyncDate=&pageIndex=1&pageSize=50");
		assertTrue(enServidor, enServidor.contains("<RECORDGUID>" + guid + "</RECORDGUID><ID>" + id + "</ID>"));
	}

	@Test
	public void documentosSubenConElRegistroYBajanALaTablaDeImagenes() throws Exception {
		SyncManager.getInstance().sincronizacionCompleta(null, false);
		// the photo of the downloaded acta 9001 comes down with DirectGetDocument
		esperar(() -> "9001".equals(valor("SELECT IDROWLOCAL FROM IMGACTA WHERE FIELD='FOTO'")));

		nuevaActa("7", "1", "3", documento("7", "FOTO"));
		SyncManager.getInstance().sincronizacionSimple(null, false);
		String guid = valor("SELECT RECORDGUID FROM ACTA WHERE ID=7");
		// AddDocument went up: the local copy takes the server's date
		esperar(() -> valor("SELECT FECHA FROM IMGACTA WHERE IDROWLOCAL='7'") != null);
		String doc = SyncPrueba.get(server, "mt=DirectGetDocument&recordGUID=" + guid + "&entityName=ACTA&fieldName=FOTO");
		assertTrue(doc, doc.contains("<DocContenido>" + FOTO + "</DocContenido>"));
	}

	@Test
	public void unDocumentoQueElServidorRechazaQuedaPendiente() throws Exception {
		SyncManager.getInstance().sincronizacionCompleta(null, false);
		esperar(() -> "9001".equals(valor("SELECT IDROWLOCAL FROM IMGACTA WHERE FIELD='FOTO'")));

		// acta 8, with photo and signature, was sent, but the server does not know its GUID
		Hashtable<String, Object> acta = new Hashtable<>();
		acta.put("ID", "8");
		acta.put("XSTATUS", "2");
		acta.put("RECORDGUID", "G-NOEXISTE");
		for (String campo : new String[] { "FOTO", "FIRMA" }) {
			acta.put(campo, documento("8", campo));
		}
		new DKCrudManager().insertRowTabla("ACTA", acta, false);
		SyncDocumentosManager.getInstance().guardarDatosParaSync("ACTA", acta, true);
		// acta 7's photo is queued after them: once it is up, acta 8's documents have been tried
		nuevaActa("7", "1", "3", documento("7", "FOTO"));
		SyncManager.getInstance().sincronizacionSimple(null, false);
		esperar(() -> valor("SELECT FECHA FROM IMGACTA WHERE IDROWLOCAL='7'") != null);

		assertEquals("G-NOEXISTE", valor("SELECT RECORDGUID FROM SYNCDOCS WHERE IDREGISTRO='8'"));
		assertNull(valor("SELECT STATUSSYNC FROM IMGACTA WHERE IDROWLOCAL='8'"));
	}

	@Test
	public void unDocumentoQueNoSePuedeConsultarSeConservaYQuedaPendiente() throws Exception {
		SyncManager.getInstance().sincronizacionCompleta(null, false);
		esperar(() -> "9001".equals(valor("SELECT IDROWLOCAL FROM IMGACTA WHERE FIELD='FOTO'")));

		// acta 9001 comes down again while the server cannot be reached
		server.stop();
		Hashtable<String, String> acta = new Hashtable<>();
		acta.put("ID", "9001");
		acta.put("RECORDGUID", valor("SELECT RECORDGUID FROM ACTA WHERE ID=9001"));
		SyncDocumentosManager.getInstance().guardarDatosParaSync("ACTA", acta, false);
		SyncDocumentosManager.getInstance().sincronizarDocumentos();

		assertEquals("9001", valor("SELECT IDROWLOCAL FROM IMGACTA WHERE FIELD='FOTO'"));
		assertNotEquals("0", valor("SELECT COUNT(*) FROM SYNCDOCS WHERE IDREGISTRO='9001'"));
	}

	@Test
	public void verLogAbreElLogDeSincronizacion() throws Exception {
		SyncManager.getInstance().sincronizacionCompleta(null, false);
		FormSincronizacionActas form = pantallaSync(1);
		form.findViewById(R.id.btn_synlog).performClick();
		DkFormLogs log = siguiente(form, DkFormLogs.class);
		assertTrue(contar("DKLOGSYNC") >= 4);
		assertEquals(contar("DKLOGSYNC"), log.getData().size());
		assertTrue(textos(log.getWindow().getDecorView()).contains("ACTA - Actualizacion Correcta"));
	}

	@Test
	public void tablasMaestrasListaSusFilasYAbreElBrowser() throws Exception {
		SyncManager.getInstance().sincronizacionCompleta(null, false);
		FormTablasMaestras tablas = abrir(FormTablasMaestras.class, new Intent());
		String textos = textos(tablas.getWindow().getDecorView());
		assertTrue(textos, textos.contains("Tipos de infracción") && textos.contains("5"));

		// the grid's selected row is the focused one
		TextView celda = texto(tablas.getWindow().getDecorView(), "Tipos de infracción");
		assertTrue(celda.requestFocus() || ((View) celda.getParent()).requestFocus());
		shadowOf(tablas).clickMenuItem(android.view.Menu.FIRST + 11);
		Intent browser = shadowOf(tablas).getNextStartedActivity();
		assertEquals(DeKaBrowserFilter.class.getName(), browser.getComponent().getClassName());
		assertEquals("TIPOINFRACCION", browser.getStringExtra("entidad"));
		assertEquals(1, browser.getIntExtra("tipoentidad", 0));
	}

	@Test
	public void alIniciarSesionArrancaLaSincronizacionAutomatica() throws Exception {
		SyncManager.getInstance().sincronizacionCompleta(null, false);
		cambiarEnServidor(server, "<Registro entidad=\"RECLAMO\" guid=\"RE-7002\" fechaMod=\"" + SyncPrueba.ahora() + "\">"
				+ "<ID>7002</ID><XSTATUS>2</XSTATUS><XFECHA>2024-02-04T09:00:00</XFECHA><ESTADO>101</ESTADO>"
				+ "<VECINO>Luis Díaz</VECINO><DIRECCION>Belgrano 50</DIRECCION></Registro>");
		CredencialesBO cred = Session.getInstance().getCredencialesBO();

		FormCoreLogin.verificarSincronizacionAutomatica(cred);
		esperar(() -> "Luis Díaz".equals(valor("SELECT VECINO FROM RECLAMO WHERE ID=7002")));
	}

	// ------------------------------------------------------------------ helpers

	/** An acta as the form leaves it: XSTATUS 0 draft, 1 finished. */
	static void nuevaActa(String id, String xstatus, String tipo, DKImageBO foto) throws Exception {
		Hashtable<String, Object> acta = new Hashtable<>();
		acta.put("ID", id);
		acta.put("NROACTA", "0000000" + id);
		acta.put("XSTATUS", xstatus);
		acta.put("XFECHA", "2024-03-01T10:00:00");
		acta.put("INFRACTOR", "Infractor " + id);
		acta.put("TIPOINFRACCION", tipo);
		acta.put("GRAVEDAD", "L");
		if (foto != null) acta.put("FOTO", foto);
		new DKCrudManager().insertRowTabla("ACTA", acta, false);
	}

	static String textos(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				sb.append(textos(((android.view.ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	static TextView texto(View v, String texto) {
		if (v instanceof TextView && texto.contentEquals(((TextView) v).getText())) return (TextView) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				TextView t = texto(((android.view.ViewGroup) v).getChildAt(i), texto);
				if (t != null) return t;
			}
		return null;
	}

	/** A new picture for the given acta and field. */
	private static DKImageBO documento(String id, String campo) {
		DKImageBO doc = new DKImageBO(true);
		doc.setId(id);
		doc.setField(campo);
		doc.setSource(FOTO);
		doc.setMime("image/png");
		return doc;
	}
}
