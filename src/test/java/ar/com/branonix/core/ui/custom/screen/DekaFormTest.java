package ar.com.branonix.core.ui.custom.screen;

import static ar.com.branonix.core.ui.custom.screen.FormsPrueba.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import ar.com.branonix.actas.ui.ActasMainScreen;
import ar.com.branonix.core.db.storage.flow.DKCrudRealManager;
import ar.com.branonix.core.ui.custom.component.DKRadioButton;
import ar.com.branonix.core.ui.custom.component.DkCheckBox;
import ar.com.branonix.core.ui.custom.component.data.AtributosComponent;
import ar.com.branonix.core.ui.custom.component.camara.ActivityFullScreen;
import ar.com.branonix.core.ui.custom.component.camara.ActivityImagen;
import ar.com.branonix.core.ui.custom.component.camara.DkPhotoBtn;
import ar.com.branonix.core.ui.custom.component.firmaDigital.BtnFirmaDigital;
import ar.com.branonix.core.ui.custom.component.firmaDigital.CaptureSignature;
import ar.com.branonix.core.ui.custom.component.DkDateField;
import ar.com.branonix.core.ui.custom.component.DkSpinner;
import ar.com.branonix.core.ui.custom.component.DkStringItemNumeric;
import ar.com.branonix.core.ui.custom.component.DkTextField;
import ar.com.branonix.core.ui.custom.component.DkTextFieldNumeric;
import ar.com.branonix.core.ui.custom.component.paneles.DekaFormPanel;
import ar.com.branonix.core.ui.custom.component.paneles.DkBotonPanel;

/** The form: new record, formulas, panel, unfinished draft, photo and signature. */
@RunWith(RobolectricTestRunner.class)
@Config(application = FormsPrueba.App.class)
public class DekaFormTest {

	@Before
	public void catalogoCargado() throws Exception {
		catalogo();
	}

	@After
	public void sinSincronizacionPendiente() throws Exception {
		esperarSincronizacion();
	}

	/** The main menu row of an entity, by its text. */
	public static View filaDelMenu(android.app.Activity menu, String texto) {
		for (TextView t : vistas(menu.getWindow().getDecorView(), TextView.class))
			if (texto.contentEquals(t.getText())) return (View) t.getParent();
		throw new AssertionError("no hay fila " + texto);
	}

	/** The "+" of the Actas row of the main menu. */
	public static DekaForm nuevaActa() {
		ActasMainScreen menu = abrir(ActasMainScreen.class, new Intent());
		ViewGroup fila = (ViewGroup) filaDelMenu(menu, "Actas");
		fila.getChildAt(fila.getChildCount() - 1).performClick();
		return siguiente(menu, DekaForm.class);
	}

	static void escribir(DekaForm form, String campo, String texto) {
		for (DkTextField t : vistas(form.getWindow().getDecorView(), DkTextField.class))
			if (t.getDkId().equals(campo)) { t.getEdt().setText(texto); return; }
		componente(form, DkTextFieldNumeric.class, campo).getEdt().setText(texto);
	}

	static AlertDialog dialogo() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no se mostro un dialogo", d);
		return d;
	}

	@Test
	public void nuevoRegistroDesdeElMenuSeConfirmaConEstado1() throws Exception {
		DekaForm form = nuevaActa();
		escribir(form, "NOMBRE", "Acta de prueba");
		escribir(form, "CANTIDAD", "3");
		componente(form, DkSpinner.class, "TIPO").getSpinner().setSelection(1);
		componente(form, DkCheckBox.class, "URGENTE").performClick();
		DkDateField fecha = componente(form, DkDateField.class, "XFECHA");
		vistas(fecha, android.widget.Button.class).get(0).performClick();
		android.app.Dialog selector = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((android.widget.DatePicker) selector.findViewById(ar.com.branonix.core.R.id.dtp_date)).updateDate(2025, 4, 20);
		((android.widget.TimePicker) selector.findViewById(ar.com.branonix.core.R.id.dtp_time)).setHour(9);
		((android.widget.TimePicker) selector.findViewById(ar.com.branonix.core.R.id.dtp_time)).setMinute(30);
		selector.findViewById(ar.com.branonix.core.R.id.dtp_aceptar).performClick();
		assertTrue(fecha.getDkValor().startsWith("2025-05-20T09:30"));

		boton(form, "Confirmar").performClick();
		idle();

		assertTrue(form.isFinishing());
		assertEquals(1, shadowOf(form).getResultCode());
		List<Map<String, String>> actas = filas("ACTA", "NOMBRE=?", "Acta de prueba");
		assertEquals(1, actas.size());
		assertEquals("1", actas.get(0).get("XSTATUS"));
		assertEquals("3", actas.get(0).get("CANTIDAD"));
		assertEquals("B", actas.get(0).get("TIPO"));
		assertEquals("1", actas.get(0).get("URGENTE"));
		assertTrue(actas.get(0).get("XFECHA").startsWith("2025-05-20T09:30"));
	}

	@Test
	public void confirmarSinRequeridosLosMuestraYBorradorGuardaSinControl() throws Exception {
		DekaForm form = nuevaActa();
		boton(form, "Confirmar").performClick();
		idle();
		assertFalse(form.isFinishing());
		assertTrue(shadowOf(dialogo()).getMessage().toString().contains("NOMBRE"));
		assertTrue(filas("ACTA", null).isEmpty());

		boton(form, "Borrador").performClick();
		idle();
		assertTrue(form.isFinishing());
		List<Map<String, String>> actas = filas("ACTA", null);
		assertEquals(1, actas.size());
		assertEquals("0", actas.get(0).get("XSTATUS"));
	}

	/** Numbers are checked against the field's range before saving. */
	@Test
	public void numeroFueraDeRangoNoSeGuarda() throws Exception {
		DekaForm form = nuevaActa();
		escribir(form, "NOMBRE", "Fuera de rango");
		escribir(form, "CANTIDAD", "150");
		boton(form, "Confirmar").performClick();
		idle();
		assertFalse(form.isFinishing());
		assertTrue(shadowOf(dialogo()).getMessage().toString().contains("rango"));
		assertTrue(filas("ACTA", null).isEmpty());
	}

	@Test
	public void cancelarPreguntaYDescarta() throws Exception {
		DekaForm form = nuevaActa();
		escribir(form, "NOMBRE", "Se descarta");
		boton(form, "Cancelar").performClick();
		idle();
		assertFalse(form.isFinishing());
		dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(form.isFinishing());
		assertTrue(filas("ACTA", null).isEmpty());
	}

	/** A list field shown as a combo with no options does not stop the record from being saved. */
	@Test
	public void comboSinOpcionesNoImpideGuardar() throws Exception {
		lista("ACTA", "TIPO", "", "");
		DekaForm form = nuevaActa();
		escribir(form, "NOMBRE", "Sin tipos");
		boton(form, "Confirmar").performClick();
		idle();
		assertTrue(form.isFinishing());
		assertEquals(1, filas("ACTA", "NOMBRE=?", "Sin tipos").size());
	}

	/** INITIALVALUE formulas (getvalue, today) and the SENTENCE of TOTAL. */
	@Test
	public void formulasDeValorInicialYSentencia() throws Exception {
		DekaForm form = nuevaActa();
		DkTextFieldNumeric precio = componente(form, DkTextFieldNumeric.class, "PRECIO");
		assertEquals(10.0, Double.parseDouble(precio.getDkValor().toString()), 0.001);
		String hoy = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertTrue(componente(form, DkDateField.class, "XFECHA").getDkValor().toString().startsWith(hoy));

		DkTextFieldNumeric cantidad = componente(form, DkTextFieldNumeric.class, "CANTIDAD");
		cantidad.getEdt().requestFocus();
		cantidad.getEdt().setText("3");
		precio.getEdt().requestFocus();
		idle();
		// 3*10+3*2
		assertEquals(36.0, Double.parseDouble(componente(form, DkStringItemNumeric.class, "TOTAL").getText().toString()), 0.001);
	}

	/** A text value that holds a function's name is not taken for a call. */
	@Test
	public void unTextoConElNombreDeUnaFuncionNoEsUnaLlamada() {
		java.util.Hashtable<String, String> campos = new java.util.Hashtable<>();
		campos.put("NOMBRE", "Account");
		campos.put("TIPO", "7");
		assertEquals("Account7", ar.com.branonix.core.db.storage.validator.SentenceManagerJ2ME
				.EvalSentence("=concat([ACTA.NOMBRE],[ACTA.TIPO])", "ACTA", campos));
	}

	/** Saving a new record tells the listeners of its insert. */
	@Test
	public void guardarUnRegistroNuevoAvisaSuAlta() throws Exception {
		List<Object> altas = new java.util.ArrayList<>();
		android.support.v4.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(
				new android.content.BroadcastReceiver() {
					@Override
					public void onReceive(android.content.Context c, Intent i) {
						altas.add(i.getSerializableExtra(DKCrudRealManager.EXTRA_REGISTRO_ID));
					}
				}, new android.content.IntentFilter(DKCrudRealManager.ACTION_REGISTRO_INSERT_FIN));
		DekaForm form = nuevaActa();
		escribir(form, "NOMBRE", "Con aviso");
		boton(form, "Borrador").performClick();
		idle();
		assertTrue(altas.toString(), altas.contains(filas("ACTA", "NOMBRE=?", "Con aviso").get(0).get("ID")));
	}

	/** A list shown as radio buttons: the stored code selects its button and comes back. */
	@Test
	public void radioDeListaSeleccionaElCodigoGuardado() {
		HashMap<String, Vector<String>> lista = new HashMap<>();
		lista.put("valor", new Vector<>(Arrays.asList("Leve", "Grave")));
		lista.put("codigo", new Vector<>(Arrays.asList("L", "G")));
		DKRadioButton radio = new DKRadioButton(RuntimeEnvironment.getApplication(), new AtributosComponent(), lista);
		radio.setDkValor("G");
		assertEquals(1, radio.getIndexBotonSeleccionado());
		assertEquals("G", radio.getDkValor());
	}

	/** The panel button opens DekaFormPanel; what is typed there comes back to the form. */
	@Test
	public void panelDevuelveSusValoresAlFormulario() throws Exception {
		DekaForm form = nuevaActa();
		escribir(form, "NOMBRE", "Con panel");
		componente(form, DkBotonPanel.class, "P1").performClick();
		DekaFormPanel panel = siguiente(form, DekaFormPanel.class);
		escribir(panel, "OBSERV", "Observado");
		shadowOf(panel).clickMenuItem(19);
		idle();
		assertTrue(panel.isFinishing());
		devolver(form, panel);

		boton(form, "Confirmar").performClick();
		idle();
		assertEquals("Observado", filas("ACTA", "NOMBRE=?", "Con panel").get(0).get("OBSERV"));
	}

	/** A form left after a panel (which autosaves the draft) is offered again by the menu. */
	@Test
	public void borradorSinTerminarSeRetomaDesdeElMenu() throws Exception {
		DekaForm form = nuevaActa();
		escribir(form, "NOMBRE", "A medias");
		componente(form, DkBotonPanel.class, "P1").performClick();
		DekaFormPanel panel = siguiente(form, DekaFormPanel.class);
		shadowOf(panel).clickMenuItem(19);
		idle();
		devolver(form, panel);
		assertEquals("ACTA", DekaForm.hayBorradorGuardado(form));

		ActasMainScreen menu = abrir(ActasMainScreen.class, new Intent());
		assertTrue(shadowOf(dialogo()).getMessage().toString().contains("continuar"));
		dialogo().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		DekaForm retomado = siguiente(menu, DekaForm.class);
		assertEquals("A medias", componente(retomado, DkTextField.class, "NOMBRE").getDkValor());
	}

	/** The camera intent gets a picture from the host; it is shrunk, shown, stored and viewable. */
	@Test
	public void fotoDeLaCamaraSeMuestraYSeGuarda() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// as on a device, the public Pictures folder lies inside the external storage
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment
				.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).getParentFile().toPath());
		semiconstante("USE_PHOTO_LIST", "1");
		DekaForm form = nuevaActa();
		escribir(form, "NOMBRE", "Con foto");
		DkPhotoBtn foto = componente(form, DkPhotoBtn.class, "FOTO");
		foto.performClick();
		ActivityImagen imagen = siguiente(form, ActivityImagen.class);
		Intent camara;
		boton(imagen, "Foto").performClick();
		do
			camara = shadowOf(imagen).getNextStartedActivityForResult().intent;
		while (!android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(camara.getAction()));
		android.net.Uri salida = camara.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		java.io.File archivo = new java.io.File(android.os.Environment.getExternalStorageDirectory(),
				salida.getPath().substring("/external/".length()));
		java.awt.image.BufferedImage dibujo = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(dibujo, "jpg", archivo);
		shadowOf(imagen).receiveResult(camara, android.app.Activity.RESULT_OK, null);
		idle();
		assertTrue(imagen.isFinishing());
		assertNotNull(foto.getPhoto());
		assertNotNull(foto.getPhoto().getSource());

		foto.performLongClick();
		shadowOf(dialogo()).clickOnItem(0);
		Intent ver = shadowOf(form).getNextStartedActivity();
		assertEquals(ActivityFullScreen.class.getName(), ver.getComponent().getClassName());
		ActivityFullScreen pantalla = abrir(ActivityFullScreen.class, ver);
		assertNotNull(((android.widget.ImageView) pantalla.findViewById(ar.com.branonix.core.R.id.imgverfoto)).getDrawable());

		boton(form, "Confirmar").performClick();
		idle();
		Map<String, String> acta = filas("ACTA", "NOMBRE=?", "Con foto").get(0);
		assertEquals(1, filas("IMGACTA", "FIELD=? AND IDROWLOCAL=?", "FOTO", acta.get("FOTO")).size());
	}

	/** Gallery: the picked picture becomes the photo of the field. */
	@Test
	public void fotoElegidaDeLaGaleria() throws Exception {
		semiconstante("USE_PHOTO_LIST", "1");
		DekaForm form = nuevaActa();
		DkPhotoBtn foto = componente(form, DkPhotoBtn.class, "FOTO");
		foto.performClick();
		ActivityImagen imagen = siguiente(form, ActivityImagen.class);
		boton(imagen, "Galería").performClick();
		Intent galeria;
		do
			galeria = shadowOf(imagen).getNextStartedActivityForResult().intent;
		while (!Intent.ACTION_GET_CONTENT.equals(galeria.getAction()));
		java.io.File elegida = new java.io.File(form.getCacheDir(), "elegida.jpg");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", elegida);
		shadowOf(imagen).receiveResult(galeria, android.app.Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.fromFile(elegida)));
		idle();
		assertTrue(imagen.isFinishing());
		assertNotNull(foto.getPhoto().getSource());
		assertTrue(elegida.exists());
	}

	/** The photo screen that offers the gallery keeps its buttons when it is turned. */
	@Test
	public void fotoConGaleriaGiradaConservaLosBotones() throws Exception {
		semiconstante("USE_PHOTO_LIST", "1");
		DekaForm form = nuevaActa();
		componente(form, DkPhotoBtn.class, "FOTO").performClick();
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		org.robolectric.android.controller.ActivityController<ActivityImagen> c = org.robolectric.Robolectric
				.buildActivity(ActivityImagen.class, i).setup();
		c.recreate();
		boton(c.get(), "Galería").performClick();
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(c.get()).getNextStartedActivityForResult().intent.getAction());
	}

	/** The drawing of CaptureSignature comes back as the thumbnail of the button and is saved. */
	@Test
	public void firmaDibujadaQuedaEnElBotonYSeGuarda() throws Exception {
		DekaForm form = nuevaActa();
		escribir(form, "NOMBRE", "Con firma");
		BtnFirmaDigital firma = componente(form, BtnFirmaDigital.class, "FIRMA");
		android.graphics.drawable.Drawable antes = firma.getCompoundDrawables()[2];
		firma.performClick();
		CaptureSignature captura = siguiente(form, CaptureSignature.class);
		View lienzo = ((ViewGroup) captura.findViewById(ar.com.branonix.core.R.id.mysignature)).getChildAt(0);
		long t = android.os.SystemClock.uptimeMillis();
		lienzo.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		lienzo.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 60, 40, 0));
		lienzo.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 90, 80, 0));
		captura.findViewById(ar.com.branonix.core.R.id.save).performClick();
		idle();
		assertTrue(captura.isFinishing());
		assertNotNull(firma.getFirma());
		assertNotSame(antes, firma.getCompoundDrawables()[2]);

		boton(form, "Confirmar").performClick();
		idle();
		Map<String, String> acta = filas("ACTA", "NOMBRE=?", "Con firma").get(0);
		assertEquals(1, filas("IMGACTA", "FIELD=? AND IDROWLOCAL=?", "FIRMA", acta.get("FIRMA")).size());
	}
}
