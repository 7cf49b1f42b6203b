package ar.com.branonix.core.ui.custom.component.entidadesHijas;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.R;
import ar.com.branonix.core.db.storage.DKDBException;
import ar.com.branonix.core.db.storage.DkRelationManager;
import ar.com.branonix.core.db.storage.ErrorKey;
import ar.com.branonix.core.db.sync.DKDBConstantes;
import ar.com.branonix.core.ui.custom.screen.DekaForm;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Formulario para el alta y la modificacion de un registro hijo. El registro
 * confirmado se devuelve a la activity que lo abrio.
 */
public class DekaFormHijo extends DekaForm {

	@SuppressWarnings("unused")
	private static final String _VERSION = "$Id: DekaFormHijo.java 656 2010-11-24 17:11:03Z dev $";
	private static boolean DEMO = DKDBConstantes.DEMO;
	// manejador de relaciones dao.
	private DkRelationManager dkRelationManager;
	// falg que inica si es alta o modificoacion.
	private boolean isAlta = false;
	// registro que se va malterar
	private Hashtable<String, String> registro = null;

	private static final boolean DEBUG = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see ar.com.branonix.core.ui.custom.screen.DekaForm#onCreate(android.os.
	 * Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (this.getActionBar() != null)
			this.getActionBar().setIcon(R.drawable.icon_home);

		// No "REGISTRO" means a new row. Otherwise the row is copied into a Hashtable and
		// preloaded into the fields.
		java.util.Map<String, String> registroEnviado = (java.util.Map<String, String>) getIntent().getExtras().getSerializable("REGISTRO");
		isFinishCreate = false;

		if (registroEnviado == null) {
			isAlta = true;
			registro = null;
		} else {
			Hashtable<String, String> temp = new Hashtable<String, String>();
			temp.putAll(registroEnviado);

			isAlta = false;
			registro = temp;
			setPrepare(registro);
		}
		isFinishCreate = true;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see ar.com.branonix.core.ui.custom.screen.DekaForm#inicializar()
	 */
	@Override
	protected void inicializar() {
		// estado 1: alta de un nuevo registro
		if (estado != 1) {

			// On any state other than a new row, the loaded values are applied again before the
			// base form initializes.
			if (registro != null) {
				setPrepare(registro);
			}
		}

		super.inicializar();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see ar.com.branonix.core.ui.custom.screen.DekaForm#onCancelar()
	 */
	@Override
	protected void onCancelar() {
		Intent intent = new Intent();
		// Cancel also uses ACTIVITY_RESULT_BOTONITEMS but puts no "VALOR", so the caller only
		// refreshes its table.
		setResult(DkCoreConstants.ACTIVITY_RESULT_BOTONITEMS, intent);
		this.finish();
	}

	/**
	 * Verifica posibles errores, si no hay error devuelve el registro a la
	 * activity que abrio el formulario.
	 */
	private void confirmar(Hashtable registro) {
		boolean isreque = controlarCamposRequeridos();

		// Obtenemos los errores que se generaron para el registro
		Hashtable<String, String> errores = null;

		try {
			// If validation throws, the row is not returned.
			errores = getDkCrudManager().validarRegistro(_entidad, registro);
		} catch (DKDBException e) {
			e.printStackTrace();
			return;
		}

		if (!isreque) {
			mostrarMensajeDeError();
		} else if (errores != null) {
			// Required-field errors are dropped here because controlarCamposRequeridos already
			// reported them; any others block the return.
			Enumeration<String> i = errores.keys();

			while (i.hasMoreElements()) {
				String key = i.nextElement();
				String valor = errores.get(key);
				if (valor != null
						&& valor.equalsIgnoreCase(ErrorKey.CAMPO_REQUERIDO)) {
					errores.remove(key);
				}
			}
			if (errores.size() > 0) {
				mostrarMensajeDeErrorNoControlado(errores);
			} else {
				errores = null;
			}

		}

		/*
		 * Si no hay errores, devolver el registro
		 */
		if (errores == null && isreque) {

			final Intent intent = new Intent();

			// Sent as a HashMap because the browser reads "VALOR" back with a HashMap cast.
			intent.putExtra("VALOR", new HashMap<String, String>(registro));

			intent.putExtra("FORMULARIO_ESTADO", estado);
			intent.putExtra(Integer.toString(DkCoreConstants.ACTIVITY_RESULT_COMPONENTE_PROPIETARIO_ID), idComponenteLlama);
			setResult(DkCoreConstants.ACTIVITY_RESULT_BOTONITEMS, intent);
			finish();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, DkCoreConstants.MENU_ID_CONFIRMAR, 0, "Guardar");
		menu.add(0, DkCoreConstants.MENU_ID_CANCELAR, 2, "Cancelar");
		return true;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int index = item.getItemId();
		menuOpcionSeleccionada(index);
		return true;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * ar.com.branonix.core.ui.custom.screen.DekaForm#menuOpcionSeleccionada(int)
	 */
	@Override
	public void menuOpcionSeleccionada(int idOpcion) {
		switch (idOpcion) {

			case DkCoreConstants.MENU_ID_CONFIRMAR:
				evaluarFormulaFocus();
				// The focused field's formula is evaluated first so its value reaches the row,
				// which is saved with draft status, the only status the browser lets the user
				// edit.
				confirmar(getRegistro(DKDBConstantes.STATUS_IDBORRADOR));
				break;
			case DkCoreConstants.MENU_ID_CANCELAR:
				onCancelar();
				break;
			case DkCoreConstants.MENU_ID_BORRADOR:
				evaluarFormulaFocus();
				break;
			default:
				// No hay otras opciones de menu
				break;
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		onCancelar();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see ar.com.branonix.core.ui.custom.screen.DekaForm#createBotonesMenu()
	 */
	@Override
	protected void createBotonesMenu() {
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		// The weight sum equals the number of buttons: 3 with Borrador, 2 without.
		if (isHabilitarBotonBorrador()) {
			ll.setWeightSum(3);
		} else {
			ll.setWeightSum(2);
		}
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(lp);
		ll.addView(this.createBotonMenu("Confirmar", DkCoreConstants.MENU_ID_CONFIRMAR));
		if (isHabilitarBotonBorrador())
			ll.addView(this.createBotonMenu("Borrador", DkCoreConstants.MENU_ID_BORRADOR));
		ll.addView(this.createBotonMenu("Cancelar", DkCoreConstants.MENU_ID_CANCELAR));

		this.linerLayout.addView(ll);

	}

}
