/*
 * Shows a settings screen where the user picks the server environment (production, test or a
 * manually typed URL), copies or emails the local database, and can run a configured patch class.
 * onCreate wires the buttons and then calls cargarDatos, which reads the stored environment
 * through GuardaConfiguracion into the shared field gc and checks the matching radio button.
 * Changing the environment is a two-step flow: doChangeEnvironment asks for confirmation, then
 * aplicarCambios saves the choice, drops the database, stops Servicio, sets the EXIT flag, goes to
 * the home screen and ends the process.
 */
package ar.com.branonix.core.ui.custom.screen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.R;
import ar.com.branonix.core.config.GuardaConfiguracion;
import ar.com.branonix.core.db.storage.DKCrudManager;
import ar.com.branonix.core.servicio.Servicio;
import ar.com.branonix.core.util.BackUpDataBase;
import ar.com.branonix.core.util.IParches;
import ar.com.branonix.core.util.Version;
import ar.com.telvoro.main.DBAdapter;

import java.io.File;

public class FormConfigEntorno extends AppCompatActivity {

	public static String USUARIO_ACCESO = "dk";
	public static String CLAVE_ACCESO = "changeme";

	private Button btnCopiardb;
	private Button btnEnviardb;
	private RadioButton rbprod;
	private RadioButton rbtest;
	private RadioButton rbmanual;
	private EditText edt_urlmanual;

	GuardaConfiguracion gc = null;
	private String _envActual = "";

	EditText edtCopiarDB = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_formfonfigentorno);
		TextView v = (TextView) findViewById(R.id.tventorno);
		TextView vd = (TextView) findViewById(R.id.tvdebugmode);
		TextView vm = (TextView) findViewById(R.id.tvsenddbmail);
		edtCopiarDB = (EditText) findViewById(R.id.txv_nombredb);
		Button _btn_change = (Button) findViewById(R.id.change_env_btn);
		// Nothing is changed here: the click only opens the confirmation dialog, and the work is
		// done in aplicarCambios after the user accepts.
		_btn_change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doChangeEnvironment();
			}
		});
		btnCopiardb = (Button) findViewById(R.id.btn_copiardb);
		btnCopiardb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The main database is copied first through BackUpDataBase, then the track
				// database through DBAdapter.
				BackUpDataBase.copiarDB(FormConfigEntorno.this);
				copiarDBTrack();
			}
		});

		btnEnviardb = (Button) findViewById(R.id.send_db_btn);
		btnEnviardb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The address is read when the button is clicked and stays an empty string if the
				// field or its text is null; it is sent as a one-element recipient array.
				EditText edt = (EditText) findViewById(R.id.edt_senddb_email);
				String address = "";
				if (edt != null)
					if (edt.getText() != null)
						address = edt.getText().toString();
				BackUpDataBase.enviarDB(FormConfigEntorno.this, new String[]{address});
			}
		});
		Button btnparche  = (Button) findViewById(R.id.parche);
		btnparche.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aplicarparche();
			}
		});
		// The patch button is only shown when a patch class is configured
		if(!DkCoreContext.getInstance().hasKey("CLASE_PARCHE")){
			btnparche.setVisibility( View.GONE );
		}
			rbprod = (RadioButton) findViewById(R.id.rbprod);
			rbtest = (RadioButton) findViewById(R.id.rbtest);
			rbmanual= (RadioButton) findViewById(R.id.rbmanual);
			// Keeps the manual URL field editable only while the manual option is checked; it
			// fires on both checking and unchecking.
			rbmanual.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					habilitarTextView();
				}
			} );
			edt_urlmanual = (EditText) findViewById(R.id.edt_urlmanual);
			// The field starts with Version.getUrl_weblocal() and disabled; cargarDatos enables it
			// again when the stored environment is neither production nor test.
			edt_urlmanual.setText(Version.getUrl_weblocal());
			edt_urlmanual.setEnabled(false);
			// Must run last, because it checks the radio buttons and enables edt_urlmanual, so all
			// of them have to be assigned first.
			cargarDatos();
	}

	private void habilitarTextView() {
		if (rbmanual.isChecked()){
			edt_urlmanual.setEnabled(true);
		}else{
			edt_urlmanual.setEnabled(false);
		}
	}

	/**
	 * Builds GuardaConfiguracion from the PACK_NAME context value and keeps it in gc, which
	 * isServer later reads. Any stored environment that is neither the production nor the test
	 * constant, including an empty one, selects the manual option.
	 */
	private void cargarDatos() {
		String pack = (String) DkCoreContext.getInstance().getValueFromAppContext(
				"PACK_NAME");
		gc = new GuardaConfiguracion(pack);

		_envActual = gc.getEntorno();
		rbprod.setText("Producción");
		rbtest.setText("Test");
		rbmanual.setText("Configuración Manual");
		if (Version.ENTORNO_PRODUCCION.equals(_envActual)) {
			rbprod.setChecked(true);
		} else if (Version.ENTORNO_TEST.equals(_envActual)) {
			rbtest.setChecked(true);
		} else {
			rbmanual.setChecked(true);
			edt_urlmanual.setEnabled(true);
		}
	}

	private void sendLogEmail() {

		EditText edt = (EditText) findViewById(R.id.edt_senddb_email);
		String address="";
		if (edt != null)
			if (edt.getText() != null)
				address = edt.getText().toString();
		String filePath = "file://";
		String fileName = "/dktrackgeolog1.log";
		String s = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ fileName;
		File fl = new File(s);
		if (fl.exists()) {
			filePath += s;

			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
			sendIntent.setType("*/*");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Local DB del dispositivo " + Version.getDomain());
			Uri uri = Uri.parse(filePath);
			sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
			startActivity(Intent.createChooser(sendIntent, "Email:"));
		}else{
			Toast t = Toast.makeText(this, getResources().getString(R.string.s_error_logfile_not_found), Toast.LENGTH_LONG);
			t.setGravity(Gravity.CENTER,0,0);
			t.show();
		}
	}

	/**
	 * Substring test on the current environment, so it returns true when buscar appears anywhere
	 * in it. gc is only assigned in cargarDatos, so this relies on onCreate having run.
	 */
	public boolean isServer(String buscar) {
		return gc.getEntorno().indexOf(buscar) > -1;
	}

	private void copiarDBTrack() {
		DBAdapter.getInstance().copiarDBTrack();
	}

	private void doChangeEnvironment() {

		AlertDialog.Builder alert = new AlertDialog.Builder( this );

		alert.setTitle(getResources().getString( R.string.titulo_informacion) );
		alert.setMessage( getResources().getString(R.string.s_env_canged) );

		alert.setNegativeButton(getResources().getString(R.string.s_btn_cancelar), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		alert.setPositiveButton(getResources().getString(R.string.s_btn_aceptar), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				aplicarCambios();
			}
		});

		alert.show();
	}

	/**
	 * Uses its own GuardaConfiguracion rather than the field gc. Manual mode saves the typed URL,
	 * while production and test pass null. The environment is saved before the database drop, so
	 * if the drop fails, the new environment is already stored.
	 */
	private void aplicarCambios() {

		String pack = (String) DkCoreContext.getInstance().getValueFromAppContext(
				"PACK_NAME");
		GuardaConfiguracion gc = new GuardaConfiguracion(pack);

		if (rbprod.isChecked()) {
			gc.cambiarEntorno(Version.ENTORNO_PRODUCCION, null);
		} else if (rbtest.isChecked()) {
			gc.cambiarEntorno(Version.ENTORNO_TEST, null);
		} else if(rbmanual.isChecked()){
			gc.cambiarEntorno(Version.ENTORNO_CONF_MANUAL, edt_urlmanual.getText().toString());
		}
		gc.setConfiguracion(false);
		try {
			borrarTodo();
		} catch (RuntimeException e) {
			// The drop failed: the screen stays so that the change can be applied again.
			Toast.makeText(this, "No se pudo borrar la base de datos: " + e.getCause(), Toast.LENGTH_LONG).show();
			return;
		}
			stopService(new Intent(this, Servicio.class));

		// EXIT is written only after the drop succeeded and the service was stopped, just before
		// the process ends.
		gc.addNewValue("EXIT", "1");
		// Go to the home screen and terminate the process
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// CLEAR_TOP plus NEW_TASK with the HOME category brings up the launcher; finish and
		// System.exit then end the process, so the next launch reads the new environment from
		// scratch.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("Exit me", true);
		startActivity( intent );
		finish();
		System.exit( 0 );
	}

	protected boolean onSavePrompt() {
		return true;
	}

	private void salir() {
		System.exit( 0 );
	}

	/**
	 * Adds WIZARDMODE as false and then updates it to true before dropping the database; any
	 * RuntimeException from the drop reaches aplicarCambios, which then stops before stopping the
	 * service.
	 */
	private void borrarTodo() {

		DkCoreContext.getInstance().addToContext("WIZARDMODE", new Boolean(false));
		DkCoreContext.getInstance().updateValueInContext("WIZARDMODE", new Boolean(true));
		(new DKCrudManager()).dropDB();

	}

	/**
	 * Loads the class named by CLASE_PARCHE, creates it with its no-argument constructor and runs
	 * aplicarParche through IParches. The three reflection exceptions are only printed, so the
	 * screen stays open.
	 */
	private void aplicarparche(){


		if(DkCoreContext.getInstance().hasKey("CLASE_PARCHE")) {
			String classP =  DkCoreContext.getInstance().getValueFromAppContext("CLASE_PARCHE").toString();

			try {
				IParches claseparche = (IParches) Class.forName(classP).newInstance();
				 claseparche.aplicarParche();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}



	}

}
