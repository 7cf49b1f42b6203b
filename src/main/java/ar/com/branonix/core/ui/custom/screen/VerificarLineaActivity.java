/*
 * Registers the user's phone line. Once the terms box is ticked and the number passes phone
 * validation, the number is sent as both user name and password to create a new user on a
 * background task. On success the tracking service is set up for that number, and the activity
 * named by the "classreturn" extra is started with the number before this screen finishes. On
 * failure the error appears in a red label. A blocking wait dialog is opened before the request
 * and closed by showDialog's counterpart closeDialog.
 */
package ar.com.branonix.core.ui.custom.screen;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.R;
import ar.com.branonix.core.auth.AuthenticationError;
import ar.com.branonix.core.auth.CredencialesBO;
import ar.com.branonix.core.http.NetworkUtil;
import ar.com.branonix.core.manager.LoginManager;
import ar.com.branonix.core.tracking.ManagerTrackService;
import ar.com.branonix.core.util.ValidationUtil;

public class VerificarLineaActivity extends AppCompatActivity {
	
	/**
	 * Fully qualified name of the activity to open after a successful registration, read from the
	 * "classreturn" extra and loaded with Class.forName in connect.
	 */
	private String classNameReturn;
	
	private EditText _edt_nrolinea;
	private CheckBox _ckb_terminos;
	private Button _btn_verificarlinea;
	private TextView _tv_error;
	
	/**
	 * Progress dialog from onCreateDialog, dismissed by the message handler below; it is separate
	 * from progressDialog, which covers the login request.
	 */
	private ProgressDialog _progressBar = null;
	
	private CredencialesBO credBO;
    /**
     * Sixty-second countdown restarted by each empty message to the handler; when it ends, the
     * line is reported as not verified.
     */
    private CountDownTimer timerdown;

    private ProgressDialog progressDialog = null;

    /**
     * Value of the "packapp" extra, passed into every CredencialesBO this screen builds.
     */
    private String packapp;

    static final int OPTION_MENU_SALIR = DkCoreConstants.MENU_ID_SALIR;
    /**
     * Menu id for verification; onCreateOptionsMenu gives it order 0, so it is listed before the
     * exit item, which has order 1.
     */
    static final int OPTION_MENU_VERIFICARLINEA = 8;

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.layout_nrolinea);

            _edt_nrolinea = (EditText) findViewById(R.id.edt_nrolinea);
            _ckb_terminos = (CheckBox) findViewById(R.id.ckb_terminos);

            Button _btn_termino = (Button) findViewById(R.id.btn_terminosycondiciones);
            _btn_termino.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            leerTerminosYConidciones();
                    }
            });

            _btn_verificarlinea = (Button) findViewById(R.id.btn_verificarlinea);
            _btn_verificarlinea.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                            verificarNroLinea();
                    }

            });

            _tv_error = (TextView) findViewById(R.id.tv_devname_error);
            _tv_error.setTextColor(Color.RED);
            _tv_error.setVisibility(View.GONE);
            
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
				if (extras.get("classreturn") != null) {
					classNameReturn = extras.get("classreturn").toString();
				}
            }

            if (extras != null) {
                if (extras.get("packapp") != null) {
                    packapp = extras.get("packapp").toString();
                }
            }
        }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
            menu.add(0, OPTION_MENU_SALIR, 1, getResources().getString(R.string.s_btn_salir));
            menu.add(0, OPTION_MENU_VERIFICARLINEA, 0, getResources().getString(R.string.s_verificarlinea));
            return true;
        }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
            case OPTION_MENU_SALIR:
                    finish();
                    return true;
            case OPTION_MENU_VERIFICARLINEA:
                    verificarNroLinea();
                    return true;
            }
            return false;
        }

    static final int P_VERIFICANDO = DkCoreConstants.DIALOG_PROGRESSBAR_INFINITE;

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case P_VERIFICANDO:
            // Indeterminate dialog that the user cannot cancel (last argument false); it stays up
            // until the handler dismisses it.
            _progressBar = ProgressDialog.show(this,
                    getResources().getString(R.string.s_process_title),
                    getResources().getString(R.string.s_process_text), true,
                    false);
            break;
        }

        return null;
    }

    private void mostrarError(String error) {
            _tv_error.setText(error);
            _tv_error.setVisibility(View.VISIBLE);
        }

    private void verificarNroLinea(){
        limpiarErrores();
        // Phone validation runs before the terms check, so it is evaluated on every press, even
        // when the checkbox is unticked.
        boolean esNumeroValido = ValidationUtil.isPhoneNumber(_edt_nrolinea, true);

        if (!_ckb_terminos.isChecked()) {
            mostrarError("Debe aceptar los terminos y condiciones");
        } else {
            if (esNumeroValido) {
                // The wait dialog opens before the connectivity check and is closed again right
                // away when there is no data connection.
                showDialog();
                if (NetworkUtil.hayConexionDatos()) {
                    // The number doubles as the password and the company is empty; connect
                    // rebuilds its own credentials from the same text field.
                    String usuario = "" + _edt_nrolinea.getText();
                    String password = usuario;
                    String empresa = "";
                    credBO = new CredencialesBO(usuario, password, empresa, packapp);
                    // Runs connect off the UI thread so the network call does not block the
                    // screen.
                    new LoginTask().execute();
                } else {
                    _tv_error.setText("No hay conexion a internet. Verifique su conexi\ufffdn y vuelva a intentarlo.");
                    _tv_error.setVisibility(View.VISIBLE);
                    closeDialog();
                }
            }
        }
    }

    private void leerTerminosYConidciones() {
		String url = DkNavegador.url_terminosycondiciones;
		
		Intent intent = new Intent(this, DkNavegador.class);
		intent.putExtra("url", url);
		startActivity(intent);

	}

    private void limpiarErrores(){
            _tv_error.setText("");
            _tv_error.setVisibility(View.GONE);
    }

    /**
     * Runs inside LoginTask.doInBackground, so label changes go through runOnUiThread. Returns
     * true when registration failed or threw, and false when it succeeded, even if the return
     * activity could not be loaded.
     */
    private boolean connect(){
        boolean huboError = false;

        String usuario = "" + _edt_nrolinea.getText();
        CredencialesBO credbo = new CredencialesBO(usuario, usuario,"",packapp);
        try {
            LoginManager.getInstance().createNewUser(credbo);
            // Counts as success only when the returned code is "600", "788" or
            // RESULTADO_SERVIDOR_REGISTRACION_OK, ignoring case; a null code, or any other, goes
            // to the error branch. For example, "600" skips to tracking setup, while a null code
            // shows the message from validateErrorNewUser(null).
            if (credbo.getError() != null && (credbo.getError().equalsIgnoreCase("600") || credbo.getError().equalsIgnoreCase(AuthenticationError.RESULTADO_SERVIDOR_REGISTRACION_OK) || credbo.getError().equalsIgnoreCase("788"))){
            }else{
                //Se verifica el mensaje de error
                String mensaje = AuthenticationError.validateErrorNewUser(credbo.getError());
                //se informa el error en la pantalla de registracion
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _tv_error.setText("Login Error: "+mensaje);
                        _tv_error.setVisibility(View.VISIBLE);
                    }
                });
                //se cierra el dialogo
                closeDialog();
                huboError = true;
            }
        }catch(Exception e){
            huboError = true;
            closeDialog();
            Log.e("DKCORE",e.getMessage());
        }
        if (!huboError){
            try {
                // Stores the number as the tracking user, then loads the tracking configuration
                // for it, before the next screen starts.
                ManagerTrackService manager = ManagerTrackService.getInstance(this);
                manager.updateUserCanfig(_edt_nrolinea.getText().toString());
                manager.obtenerConfiguracionTracking();

                // The class to open is resolved by name at run time from the "classreturn" extra;
                // a ClassNotFoundException is only logged.
                Intent openNewIntent = new Intent(this, Class.forName(classNameReturn));
                openNewIntent.putExtra("usuario", _edt_nrolinea.getText());
                startActivity(openNewIntent);
                closeDialog();
                finish();
            } catch (ClassNotFoundException e) {
                Log.e("DKCORE", e.getMessage());
            }
        }
        return huboError;
    }

    private class LoginTask extends AsyncTask<String, String, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            return connect();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);

        }
    }

    /**
     * Opens at most one wait dialog; a second call while one exists does nothing.
     */
    private void showDialog(){
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "Realizando login", "Por favor espere... ", true);
        }
    }

    /**
     * Clearing the reference lets the next showDialog create a fresh dialog.
     */
    private void closeDialog(){
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Created when the activity is instantiated, so its messages are handled on the main thread. A
     * message carrying a non-empty String is an error: the progress dialog and countdown stop and
     * the text is shown. A null or empty obj instead starts a new sixty-second wait.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            String error = "";
                    if (msg.obj != null) {
                            error = (String) msg.obj;
                    }

                    if (!error.equalsIgnoreCase("")) {
                            if (_progressBar != null) {
                    _progressBar.dismiss();
            }
                            if (timerdown != null) {
                                    timerdown.cancel();
                            }
            mostrarError(error);
            } else {
                    // Cancelling first keeps only one countdown running, so repeated empty
                    // messages restart the wait instead of adding timers.
                    if (timerdown != null) {
                            timerdown.cancel();
                    }
                    // 60000 ms in total with a 1000 ms tick; ticks are ignored and only the end
                    // matters.
                    timerdown = new CountDownTimer(60000, 1000) {

                            public void onTick(long millisUntilFinished) {
                            }

                            /**
                             * Si despues que pase el tiempo no se recibe que se verifico OK fue incorrecto
                             */
                            public void onFinish() {

                                    _tv_error.setText(getResources().getString(R.string.s_error_verificar_linea));
                                    _tv_error.setVisibility(View.VISIBLE);

                                    if (_progressBar != null) {
                                            _progressBar.dismiss();
                                    }
                            }
                    };

                    timerdown.start();
            }
        }
    };
}
