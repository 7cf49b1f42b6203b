/*
 * Base screen for registering a user or updating the current user's profile; subclasses decide
 * what follows through irAProximaScreen. onCreate picks the mode from the launch extras and fills
 * the fields from stored credentials. The button runs doCreateUser on a worker thread, and its
 * error string comes back through myHandlerCreateUser on the UI thread. An empty string counts as
 * success: the credentials go into the session and cerrarActivity either moves on to the next
 * wizard screen or finishes. Any other code is mapped to a message shown under the form with a
 * shake animation, and a login path built from prelogin, doLogin and myHandlerLogin uses the same
 * thread-and-handler pattern.
 */
package ar.com.branonix.core.ui.custom.screen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.R;
import ar.com.branonix.core.auth.AuthenticationError;
import ar.com.branonix.core.auth.BB_AuthenticationHandler;
import ar.com.branonix.core.auth.CredencialesBO;
import ar.com.branonix.core.config.GuardaConfiguracion;
import ar.com.branonix.core.db.sync.DateSynManager;
import ar.com.branonix.core.manager.LoginManager;
import ar.com.branonix.core.tracking.ManagerTrackService;
import ar.com.branonix.core.util.Session;
import ar.com.branonix.core.util.Version;

import java.util.Calendar;

public abstract class RegistrarUsuarioActivity extends AppCompatActivity {
	
	/**
	 * Read from the app context on create; in wizard mode, back asks before leaving and success
	 * moves to the next screen instead of finishing.
	 */
	protected boolean wizardMode=false;
	protected String pack;
	/**
	 * Reset to false on every button press; while false, a successful wizard run saves the
	 * configuration flag.
	 */
	private boolean usuarioNoregistrado=false;
	
	private boolean createButtonClickedOnce = false;
	
	/**
	 * Set by onCreateDialog when the progress dialog is shown, and dismissed by both handlers when
	 * the worker finishes.
	 */
	private ProgressDialog _progressBar = null;
	private static int status_registracion = 0;
	private static int status_actualizardatos = 1;
	/**
	 * Selects registration, where password and confirmation are required and new credentials are
	 * built, or profile update, where the passwords may be blank and the stored credentials are
	 * reused.
	 */
	private int estadoForm = status_registracion;

	// ui members
	private Button _btn_Login;
	private EditText _edt_username;
	private EditText _edt_devicename;
	private EditText _edt_password;
    private EditText _edt_confirmpasw;
	private EditText _edt_domain;
	private EditText _edt_email;
	private TextView _tv_error;
    private CheckBox _ckb_terminos;
    private TextView _tv_recuperarpass;
	protected CredencialesBO cbo=null;

	/**
	 * Called by cerrarActivity, only in wizard mode, after a success.
	 */
	protected abstract void irAProximaScreen();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Login");
		setContentView(R.layout.registrar_layout);

		// The app context must hold a Boolean under WIZARDMODE; unboxing a missing value would
		// throw here.
		wizardMode = (Boolean)DkCoreContext.getInstance().getValueFromAppContext("WIZARDMODE");

		_btn_Login = (Button) findViewById(R.id.login_btn);
		_btn_Login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				usuarioNoregistrado = false;
				preCreateUser();
			}
		});

		_edt_username = (EditText) findViewById(R.id.edt_username);
		// The username can't be typed; it comes from the usuario extra or from stored credentials.
		_edt_username.setEnabled(false);
		_edt_password = (EditText) findViewById(R.id.edt_pw);
        _edt_confirmpasw = (EditText) findViewById(R.id.edt_confirm_pw);
		_edt_domain = (EditText) findViewById(R.id.edt_domain);
		_edt_devicename = (EditText) findViewById(R.id.edt_devname);
		_edt_email = (EditText) findViewById(R.id.edt_email);
		_tv_error = (TextView) findViewById(R.id.tv_login_error);
		_tv_error.setTextColor(Color.RED);
		_tv_error.setVisibility(View.GONE);

		// si recibe un usuario como parametro lo carga
		Bundle extras = getIntent().getExtras();
		// Stored credentials are loaded at the end of onCreate, so when any exist their username
		// replaces the one passed in this extra.
		if (extras != null && extras.get("usuario") != null) {
			String usuario = extras.get("usuario").toString();
			if (usuario != null) {
				_edt_username.setText(usuario);
			}
		}

		// OCULTA TODOS LOS FORM DE CADA REGISTRACION QUE HAYA Y MUESTRA EL QUE
		// CORRESPONDE
		((LinearLayout) findViewById(R.id.reg_layout_domain)).setVisibility(View.GONE);
		((LinearLayout) findViewById(R.id.reg_layout_devname)).setVisibility(View.GONE);
		
		// The miperfil extra switches the form to update mode and shows the domain section.
		if (extras != null && extras.get("miperfil") != null) {
			((LinearLayout) findViewById(R.id.reg_layout_domain)).setVisibility(View.VISIBLE);
			estadoForm = status_actualizardatos;
		} else {
			((LinearLayout) findViewById(R.id.reg_layout_domain)).setVisibility(View.GONE);
		}

		// cargar las credenciales si las hubiera
	    loadStoredCredentials();
	}

	/**
	 * Shows the progress dialog, runs doLogin off the UI thread and posts its result string to
	 * myHandlerLogin.
	 */
	private void prelogin() {
		_tv_error.setVisibility(View.GONE);
		showDialog(DkCoreConstants.DIALOG_PROGRESSBAR_INFINITE);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = myHandlerLogin.obtainMessage();
				msg.obj = doLogin();
				myHandlerLogin.sendMessage(msg);
			}
		});
		thread.start();		
	}
	
	/**
	 * Runs on the UI thread that created it; a null result becomes an empty string, which
	 * mostrarErrorLogin takes as success.
	 */
	final Handler myHandlerLogin = new Handler() {
		public void handleMessage(Message msg) {
			String error;
			Log.d("DKCORE", "***** login - deberia actualizar UI ***** ");
			if(_progressBar != null)
				_progressBar.dismiss();
			if (msg.obj != null)
				error = (String) msg.obj;
			else
				error = "";
			mostrarErrorLogin(error); 
		}
	};

	/**
	 * Returns an empty string on success, otherwise an error code; ERROR_CAMPOS_REQUERIDOS stays
	 * when validation fails or no server login is attempted.
	 */
	private String doLogin() {

		String error = AuthenticationError.ERROR_CAMPOS_REQUERIDOS;

		boolean validPass = true;
		boolean validUser = true;
        boolean validDom = true;
		if (_edt_username.getText().toString().trim().equals("")) {
			// The worker thread can't touch views, so focus and the field error are posted to the
			// UI thread.
			_edt_username.post(new Runnable() {
				public void run() {
					_edt_username.requestFocus();
					_edt_username.setError("Field required!");
				}				
			});
			validUser = false;
		}
		if (_edt_password.getText().toString().trim().equals("")) {
			_edt_password.post(new Runnable() {
				public void run() {
					_edt_password.requestFocus();
					_edt_password.setError("Field required!");
				}				
			});
			validPass = false;
		}

		// The domain is required only in wizard mode.
		if(wizardMode && _edt_domain.getText().toString().trim().equals("")){
			_edt_domain.post(new Runnable() {
				public void run() {
					_edt_domain.requestFocus();
					_edt_domain.setError("Field required!");
				}
			});
            validDom = false;
		}

        boolean logueado=false;
        if (validUser && validPass) {
            String usuario = _edt_username.getText().toString();
            String password = _edt_password.getText().toString();
            // The configuration access user and key open FormConfigEntorno instead of logging in;
            // logueado stays false, so the default error code is returned.
            if (usuario.equalsIgnoreCase(FormConfigEntorno.USUARIO_ACCESO)
                    && password.equalsIgnoreCase(FormConfigEntorno.CLAVE_ACCESO)) {
                logueado = false;
                Intent intent = new Intent(this, FormConfigEntorno.class);
                startActivity(intent);
            } else {
                logueado = true;
            }
        }

        if (logueado && validPass && validUser & validDom) {
            // Sends the cbo field, not the values just validated; the server's result code comes
            // back on the returned object, and the login-OK code becomes an empty string.
            CredencialesBO cbo =  BB_AuthenticationHandler.getInstance().tryServerLogin(this.cbo);
            error = cbo.getError();
            Log.d("DKCORE", "***** LOGIN OK ***** ");
            if (error != null && error.equalsIgnoreCase(AuthenticationError.RESULTADO_SERVIDOR_LOGIN_OK))
                error = "";
        }
		return error;
	}

    private void recuperarPass() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle(getResources().getString(R.string.s_msg_recuperar_pass));

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        alert.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

	/**
	 * Button entry point: hides the old error, shows the progress dialog and runs doCreateUser on
	 * a worker thread whose result goes to myHandlerCreateUser.
	 */
	private void preCreateUser() {

		_tv_error.setVisibility(View.GONE);

		showDialog(DkCoreConstants.DIALOG_PROGRESSBAR_INFINITE);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = myHandlerCreateUser.obtainMessage();
				msg.obj = doCreateUser();
				myHandlerCreateUser.sendMessage(msg);
			}
		});
		thread.start();		
	}
	
	final Handler myHandlerCreateUser = new Handler() {
		public void handleMessage(Message msg) {
			String error;
			Log.d("DKCORE", "***** login - deberia actualizar UI ***** ");
			if(_progressBar != null)
				_progressBar.dismiss();
			if (msg.obj != null)
				error = (String) msg.obj;
			else
				error = "";
			
			// Empty results and codes of two or more characters starting with "1" go to the
			// create-user display, and every other code is shown as a login error. For example, ""
			// and "12" take the first path, while "1" and "25" take the second.
			if (error.equalsIgnoreCase("") || (error.length() > 1 && error.subSequence(0, 1).equals("1"))) 
                mostrarErrorCreateUser(error);
			else 
                mostrarErrorLogin(error);
		}
	};

	/**
	 * Validates the form and, if everything passes, builds or updates the credentials and sends
	 * them to LoginManager.createNewUser. It returns an empty string on success, otherwise an
	 * error code or an exception message.
	 */
	private String doCreateUser() {
		Log.d("DKCORE", "***** login - crear nuevo usuario ***** ");

		_tv_error.setVisibility(View.GONE);

		boolean validPass = true;
		boolean validemail = true;
		boolean validUser = true;
        String error = AuthenticationError.ERROR_CAMPOS_REQUERIDOS;

		// valido que se tenga usuario en todos los casos
		if (_edt_username.getText().toString().trim().equals("")) {
			_edt_username.post(new Runnable() {
				public void run() {
					_edt_username.requestFocus();
					_edt_username.setError("Field required!");
				}
			});
			validUser = false;
		}

		// Password and confirmation are required only when registering; in profile update mode
		// they may be blank.
		if (estadoForm == status_registracion && _edt_password.getText().toString().trim().equals("")) {
			_edt_password.post(new Runnable() {
				public void run() {
					_edt_password.requestFocus();
					_edt_password.setError("Field required!");
				}				
			});
			validPass = false;
		}

        if (estadoForm == status_registracion && _edt_confirmpasw.getText().toString().trim().equals("")) {
            _edt_confirmpasw.post(new Runnable() {
                public void run() {
                    _edt_confirmpasw.requestFocus();
                    _edt_confirmpasw.setError("Field required!");
                }
            });
            validPass = false;
        }

		if (_edt_email.getText().toString().trim().equals("")) {
			_edt_email.post(new Runnable() {
				public void run() {
					_edt_email.requestFocus();
					_edt_email.setError("Field required!");
				}				
			});
			validemail = false;
		}


        // The comparison ignores case, so passwords that differ only in letter case count as
        // matching.
        if (estadoForm == status_registracion && validPass && !_edt_confirmpasw.getText().toString().equalsIgnoreCase(_edt_password.getText().toString())) {
            error = AuthenticationError.ERROR_CAMPOS_PASSW;
            validPass = false;
            _edt_confirmpasw.post(new Runnable() {
                public void run() {
                    _edt_confirmpasw.requestFocus();
                    _edt_confirmpasw.setError("Field required!");
                }
            });
            _edt_password.post(new Runnable() {
                public void run() {
                    _edt_password.requestFocus();
                    _edt_password.setError("Field required!");
                }
            });
        }

        boolean configurar = false;
        // This access check reads the device-name field, not the username; a match opens
        // FormConfigEntorno and skips user creation.
        if(validPass) {
            String usuario = _edt_devicename.getText().toString();
            String  password = _edt_password.getText().toString();
            if(usuario.equalsIgnoreCase(FormConfigEntorno.USUARIO_ACCESO) && password.equalsIgnoreCase(FormConfigEntorno.CLAVE_ACCESO)){
                configurar = false;
                Intent intent = new Intent(this, FormConfigEntorno.class);
                startActivity(intent);
            }else{
                configurar = true;
            }
        }

        try {
            if (configurar && validPass && validemail && validUser) {

                CredencialesBO cbo ;
                // Registration builds new credentials from the form and Version.getPack(); update
                // mode edits the stored credentials object, changing the username here and the
                // email below. If no credentials are stored, the resulting exception is caught
                // below and returned as the error.
                if(estadoForm == status_registracion)
                    cbo = new CredencialesBO(_edt_username.getText().toString(), _edt_password.getText().toString(), _edt_domain.getText().toString(), Version.getPack());
                else{
                    cbo = LoginManager.getInstance().getCredenciales();
                    cbo.setUsuario(_edt_username.getText().toString());
                }
                cbo.setEmail(_edt_email.getText().toString());
                // Kept in the field so that mostrarErrorCreateUser can put it in the session on
                // success.
                this.cbo = cbo;

                LoginManager.getInstance().createNewUser(cbo);
                // The server's result is read back from cbo.getError(); "600", "788" and the
                // registration-OK code all count as success.
                if (cbo.getError() != null && (cbo.getError().equalsIgnoreCase("600")
                        || cbo.getError().equalsIgnoreCase(AuthenticationError.RESULTADO_SERVIDOR_REGISTRACION_OK)
                        || cbo.getError().equalsIgnoreCase("788")) ) {
                    error = "";
                }else{
                    error = cbo.getError();
                }
            }
        }catch (Exception ex) {
            // Any exception becomes the error string, using its message or, when it has none, its
            // toString.
            error = ex.getMessage() != null ? ex.getMessage() : ex.toString();
        }
        return error;
	}

	/**
	 * Runs after success. In wizard mode with a registered user, it stores the configuration flag
	 * for the PACK_NAME package and clears WIZARDMODE in the shared context. The wizardMode field
	 * itself stays true, so this same call still fetches the tracking settings and moves to the
	 * next screen.
	 */
	private void cerrarActivity() {

        if(!usuarioNoregistrado && wizardMode){
            String pack = (String)DkCoreContext.getInstance().getValueFromAppContext("PACK_NAME");
            new GuardaConfiguracion(pack).setConfiguracion(true);
            DkCoreContext.getInstance().updateValueInContext("WIZARDMODE", new Boolean(false));
        }
		if (wizardMode){
			ManagerTrackService.getInstance(this).obtenerConfiguracionTracking();
			irAProximaScreen();
		}
		else
		finish();
	}

	@Override
	public void onBackPressed() {
		// During the wizard, back opens a confirm dialog whose exit button finishes the screen.
		if(wizardMode)
			showDialog(DkCoreConstants.DIALOG_YES_NO_MESSAGE);
		else
			super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any activity that returns here, whatever its result, closes this screen.
		finish();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		// This case shows the progress dialog directly and keeps it in _progressBar for the
		// handlers to dismiss; onCreateDialog returns null for it.
		case DkCoreConstants.DIALOG_PROGRESSBAR_INFINITE:
			_progressBar = ProgressDialog.show(RegistrarUsuarioActivity.this, getResources().getString(R.string.s_process_title), getResources().getString(R.string.s_process_text), true, false);
			break;
		case DkCoreConstants.DIALOG_YES_NO_MESSAGE:
            dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.s_setup_wizard)
            .setMessage(R.string.s_error_wizard_not_finished)
            .setPositiveButton(R.string.s_btn_salir, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
					Log.d("DKCORE", " El usuario escogio cerrar la app.");
                    finish();
                }
            })
            .setNegativeButton(R.string.s_btn_cancelar, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
					Log.d("DKCORE", " El usuario escogio continuar en esta pantalla.");
                            /* User clicked Cancel */
                }
            })
			.create();
		}
		return dialog;
	}

	private void loadStoredCredentials(){
		// carga en los campos las credenciales guardadas, si las hay
		CredencialesBO cbo = LoginManager.getInstance().getCredenciales();
		// Leaves the fields untouched when no credentials are stored.
		if(cbo!=null){
			_edt_username.setText(cbo.getUsuario());
			_edt_password.setText(cbo.getPw());
			_edt_domain.setText(cbo.getEmpresa());
            _edt_email.setText(cbo.getEmail());
		}
	}

	/**
	 * Null or empty means success and closes the screen. Otherwise the fields shake and the code
	 * becomes a message: two codes have fixed strings, and the rest go through
	 * AuthenticationError.validateErrorLogin.
	 */
	private void mostrarErrorLogin(String error) {
		if (error != null && error.length() > 0) {
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			_edt_username.startAnimation(shake);
			_edt_password.startAnimation(shake);
			_edt_domain.startAnimation(shake);

			if (error != null) {
                String mensajeError;
                if(error.trim().equalsIgnoreCase(AuthenticationError.ERROR_TERMINOS_CONDICIONES)){
                    mensajeError = getResources().getString(R.string.s_error_terminos_condiciones);
                }else if(error.trim().equalsIgnoreCase(AuthenticationError.ERROR_CAMPOS_REQUERIDOS)){
                    mensajeError = getResources().getString(R.string.s_error_campos_requeridos);
                }else{
                    mensajeError = AuthenticationError.validateErrorLogin(error);
                }
				_tv_error.setText("Login: " + mensajeError);
				Log.d("DKCORE", "*** LoginActivity fallo con excepcion->"+error);
			}
		
			_tv_error.setVisibility(View.VISIBLE);
		} else {
			// TAREAS QUE DEBE REALIZAR LUEGO DE UN LOGIN OK
			cerrarActivity();
		}
	}

    /**
     * Follows the pattern of mostrarErrorLogin without the "Login: " prefix. On success, the
     * credentials built by doCreateUser go into the session before the screen closes.
     */
    private void mostrarErrorCreateUser(String error) {
        if (error != null && error.length() > 0) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            _edt_username.startAnimation(shake);
            _edt_password.startAnimation(shake);
            _edt_domain.startAnimation(shake);

            if (error != null) {
                String mensajeError;
                if(error.equalsIgnoreCase(AuthenticationError.ERROR_CAMPOS_REQUERIDOS)) {
                    mensajeError = getResources().getString(R.string.s_error_campos_requeridos);
                }else if(error.equalsIgnoreCase(AuthenticationError.ERROR_CAMPOS_PASSW)){
                    mensajeError = getResources().getString(R.string.s_msg_newuser_passdistintas);
                }else{
                    mensajeError = AuthenticationError.validateErrorNewUser(error);
                }
                _tv_error.setText(mensajeError);
                Log.d("DKCORE", "*** LoginActivity fallo con excepcion->"+error);
            }
            _tv_error.setVisibility(View.VISIBLE);
        } else {
            // TAREAS QUE DEBE REALIZAR LUEGO DE UN CREACION DE USUARIO OK
            Session.getInstance().setCredencialesBO(cbo);
            cerrarActivity();
        }
    }

	/**
	 * Treats the app as configured when a stored sync date has a year after 2001; a date in 2001,
	 * or no stored date, gives false.
	 */
	public static boolean estaLaAplicacionConfigurada(){
		DateSynManager dates = new DateSynManager();
        Calendar cal =  dates.getFechaDeSynFromDB();
		if(cal != null && cal.get(Calendar.YEAR)>2001)
			return true; 
		else
			return false;
	}
}
