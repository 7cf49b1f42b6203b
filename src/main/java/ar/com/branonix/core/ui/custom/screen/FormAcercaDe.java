/*
 * Shows an about screen with the installed app version and a rights text. Its menu either closes
 * the screen or sends the local database by email on a background thread behind a progress dialog.
 * Key releases are collected into a rolling six-character buffer kept in temp, and a matching
 * sequence opens FormConfigEntorno. The soft keyboard is forced open on creation so typed letters
 * can reach onKeyUp.
 */
package ar.com.branonix.core.ui.custom.screen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.branonix.core.R;
import ar.com.branonix.core.db.DBManager;
import ar.com.branonix.core.db.storage.DKDBException;
import ar.com.branonix.core.util.BackUpDataBase;

public class FormAcercaDe extends AppCompatActivity {
	/**
	 * Rolling buffer of the last typed key labels; it starts empty.
	 */
	private String temp;

	public enum Parametros {
        VERSION
	}

    public FormAcercaDe() {
        this.temp = "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_formacercade);

        TextView tbversion = findViewById(R.id.tvappversion);
        String version = null;
        try {
            // If the package lookup fails, version stays null and the label ends in the text null.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tbversion.setText(getResources().getString(R.string.s_acerca_de_version) + " " + version);

        TextView tbderechos = findViewById(R.id.tvderechos);
        tbderechos.setText(getResources().getString(R.string.s_acerca_de_derechos));

		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    // Typing the hidden six-letter sequence opens the environment configuration screen.
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        char c = event.getDisplayLabel();
        temp = (temp + c);
        // Keeps only the last six characters. For example, with temp at abcdef and g appended, the
        // length is 7, substring(1) runs, and temp becomes bcdefg.
        if (temp.length() >= 6) {
            temp = temp.substring(temp.length() - 6);
        }
        // The match ignores case. Clearing temp means a full new sequence must be typed before the
        // screen opens again.
        if (temp.equalsIgnoreCase("zorvak")) {
            temp = "";
            Intent i = new Intent(this, FormConfigEntorno.class);
            startActivity(i);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.acercade, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int menuid = item.getItemId();

        if (menuid == R.id.action_volver) {
            finish();
        } else if (menuid == R.id.action_email) {
			// Shown before the worker thread starts, so it is visible for the whole send.
			final ProgressDialog dialog = ProgressDialog.show(FormAcercaDe.this,
					getString(R.string.s_enviar_email),
					getString(R.string.s_process_text), false);

			// The send runs off the UI thread. Any exception is caught and logged first, so
			// dismiss is reached whether or not the send succeeded.
			Thread logThread = new Thread(new Runnable() {
				public void run() {
					try {
						BackUpDataBase.enviarDB(FormAcercaDe.this, new String[]{"soporte@empresa.example"});
					} catch (Exception e) {
						Log.w("DKCORE", e);
					}
					dialog.dismiss();
				}
			});
			logThread.start();
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

	private void sendDbemail() {
		EditText text = (EditText) findViewById(R.id.edt_senddb_email);
		String devname = "device-core";
		String address = "";
		String dbpath = "file://";
		SQLiteDatabase db = null;
		try {
			db = DBManager.getInstance().getDataBase();
			dbpath += db.getPath();
		} catch (DKDBException e) {
			Toast.makeText(this, "No se ha podido recuperar la Base de Datos", Toast.LENGTH_SHORT).show();
		} finally {
			if (db != null)
				DBManager.getInstance().closeDataBase(db);
		}
		// The share intent carries an empty recipient, a wildcard type and the file URI as the
		// attachment. It goes through a chooser so the user picks the app that sends it.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
		sendIntent.setType("*/*");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Local DB del dispositivo " + devname);
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(dbpath));
		startActivity(Intent.createChooser(sendIntent, "Email:"));
	}
}
