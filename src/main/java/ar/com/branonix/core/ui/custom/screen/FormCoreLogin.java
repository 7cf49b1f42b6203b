/*
 * Shows a login form for user, password and company, and offers static helpers that log in from
 * stored credentials without the form. The int extra "modo" picks a widget layout through setModo,
 * and the form fills from credentials kept in the database or the Session. On login, a worker
 * thread runs the field checks and BB_AuthenticationHandler.tryServerLogin, then sends the
 * resulting error string to a Handler on the UI thread. An empty result saves or deletes the
 * stored credentials and puts them in the Session; in wizard mode it also finishes setup, then
 * hands off to the subclass's irAProximaScreen. The field cbo is shared by the form reader, the
 * worker thread and the success path, so it must be filled before login starts.
 */
package ar.com.branonix.core.ui.custom.screen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import ar.com.branonix.core.auth.LoginDataManager;
import ar.com.branonix.core.config.GuardaConfiguracion;
import ar.com.branonix.core.db.storage.DKDBException;
import ar.com.branonix.core.db.sync.ConfigDataManager;
import ar.com.branonix.core.db.sync.DateSynManager;
import ar.com.branonix.core.db.sync.SyncModoAutomatico;
import ar.com.branonix.core.tracking.ManagerTrackService;
import ar.com.branonix.core.ui.custom.screen.helper.GestorRegistros;
import ar.com.branonix.core.util.Session;

import java.util.Calendar;

/**
 * Subclasses must implement irAProximaScreen, which runs after a successful login and when the
 * cancel button is pressed.
 */
public abstract class FormCoreLogin extends AppCompatActivity {

    private static final boolean DEBUG = true;

    /**
     * onCreate accepts only MODO_CONFIG and MODO_NORMAL in the "modo" extra; MODO_CONFIG_EDICION
     * is reached only from MODO_CONFIG through the modify-credentials button.
     */
    public static final int MODO_CONFIG = 0;
    public static final int MODO_NORMAL = 1;
    protected static final int MODO_CONFIG_EDICION = 2;

    /**
     * Initial state: setModo allows leaving it once, so a later move from MODO_NORMAL to another
     * mode throws.
     */
    protected static final int MODO_SIN_MODO = -1;

    private CheckBox _ckb_terminos;

    protected int modo = MODO_SIN_MODO;
    /**
     * Credentials the screen works on, filled from the database, the Session or the form; doLogin
     * sends them to the server and the success path stores them.
     */
    protected CredencialesBO  cbo = null;
    /**
     * Read only when the intent has extras; with no extras, modo stays MODO_SIN_MODO and no widget
     * set is applied.
     */
    private int  modoTemp = MODO_CONFIG;

    /**
     * Read from the app context in onCreate; it controls the terms checkbox, whether the company
     * field is required, and the setup steps after login.
     */
    protected boolean wizardMode = false;

    protected String pack;

    private LoginDataManager loginManager;


    // UI Components
    private EditText textFieldUsuario;
    private EditText textFieldPassword;
    private EditText textFieldEmpresa;

    private TextView stringItemUsuario;
    private TextView stringItemPassword;
    private TextView stringItemEmpresa;
    private TextView stringItemErrorLogin;

    private Button btnModificarCredenciales;
    private Button btnLogin;
    private Button btnSalir;
    private Button btnCancelar;

    private CheckBox checkRecordarCredenciales;
    /**
     * The handler dismisses this only when it is non-null.
     */
    private ProgressDialog _progressBar = null;

    @Override protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_formcorelogin);

        setTitle("Login");

        Bundle extras = getIntent().getExtras();

        // Must run before setModo, because the addComponentes methods copy cbo into the text
        // fields.
        initCboDesdeDB();
        
        _ckb_terminos = (CheckBox)findViewById(R.id.ckb_terminos);

        if (extras != null) {

            // Bundle.getInt returns 0 for a missing key, which equals MODO_CONFIG, so extras
            // without "modo" open the config layout.
            modoTemp = extras.getInt ( "modo" );

            if (modoTemp == MODO_CONFIG) {
                // Credentials found in the database tick "remember"; otherwise the form falls back
                // to the Session copy.
                if (cbo != null) {
                    getCheckRecordarCredenciales().setChecked(true);
                } else {
                    // Si no tiene cargado las credenciales en el DBManager, intentar cargar
                    // lo que tenga en memoria en session.
                    initCboDesdeSession();
                }
                setModo(MODO_CONFIG);

            } else {
                if (modoTemp == MODO_NORMAL) {
                    setModo(MODO_NORMAL);
                } else {
                    // Any other value, for example 2 (MODO_CONFIG_EDICION), aborts creation with
                    // this exception.
                    throw new IllegalArgumentException("El parametro modo solo admite las constantes FormCoreLogin.MODO_CONFIG o FormCoreLogin.MODO_NORMAL.");
                }

            }

        }
        // The app context must hold a Boolean under "WIZARDMODE", because a null value would fail
        // when it is unboxed.
        wizardMode = (Boolean)DkCoreContext.getInstance().getValueFromAppContext("WIZARDMODE");

        // Outside the wizard the terms section is hidden, and login() checks the terms checkbox
        // only in wizard mode.
        if ( !wizardMode){
            LinearLayout lnl_terminoscondiciones = (LinearLayout) findViewById(R.id.lnl_terminoscondiciones);
            lnl_terminoscondiciones.setVisibility(View.GONE);
        }

        Button _btn_termino = (Button) findViewById(R.id.btn_terminosycondiciones);
        _btn_termino.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leerTerminosYConidciones();
            }
        });

    }
    /**
     * Opens DkNavegador and passes the terms URL in the "url" extra.
     */
    private void leerTerminosYConidciones() {
        Intent intent = new Intent(this, DkNavegador.class);
        intent.putExtra("url",DkNavegador.url_terminosycondiciones);        
        startActivity(intent);

    }
    
    /**
     * Runs tryServerLogin synchronously on the caller's thread, using the credentials saved in the
     * database, and returns true only when the server accepts them.
     */
    public static boolean loginAutomatico(){
        boolean result = false;
        CredencialesBO cBO = LoginDataManager.getInstance().getCredencialesFromDB();

        if (cBO == null) {
            Log.d("DKCORE", "loginAutomatico - Las credenciales son nulas");
            result  = false;
        } else {

            Log.d("DKCORE", "loginAutomatico - Los datos de crendencial no estan vacios, intentar login." );

            cBO =  BB_AuthenticationHandler.getInstance().tryServerLogin(cBO);

            // Success when the error is null, blank after trimming, or the OK constant; for
            // example "  " trims to length 0 and counts as success, while any other text returns
            // false and leaves the Session untouched.
            if (cBO.getError() == null
                    ||
                    (cBO.getError() != null  &&  AuthenticationError.RESULTADO_SERVIDOR_LOGIN_OK.equals(cBO.getError().trim()))
                    ||
                    (cBO.getError() != null  &&  cBO.getError().trim().length() == 0)
                    ) {
                Session.getInstance().setCredencialesBO(cBO);
                verificarSincronizacionAutomatica(cBO);
                validarDepuracion();
                result =  true;
            }
        }

        return result;
    }
    /**
     * Purges old records once the configured number of days has passed since the last purge, then
     * records today as the new purge date.
     */
    public static void validarDepuracion(){

        ConfigDataManager conf = new ConfigDataManager();
        Calendar fechaDepuracion = conf.getUltimaFechaDepurada();

        Calendar dia_hoy = Calendar.getInstance();

        Log.d("DKCORE"," lastSync " + fechaDepuracion.getTime());
        Log.d("DKCORE"," dia_hoy " + dia_hoy.getTime());

        GestorRegistros gestorRegistros = new GestorRegistros();
        String dias = conf.getDiasDepurarFromDB();

        // The stored day count must parse as an int; any other text throws NumberFormatException
        // here.
        int diasDepurar =  Integer.parseInt(dias);

        int diaDepuracion = fechaDepuracion.get(Calendar.DAY_OF_MONTH);

        // The lenient Calendar rolls overflowing days into the next month, so a last purge on 28
        // January plus 5 days gives day 33, which becomes 2 February.
        diaDepuracion = diaDepuracion + diasDepurar;

        fechaDepuracion.set(Calendar.DAY_OF_MONTH , diaDepuracion );

        boolean hayQueDepurar = dia_hoy.after(fechaDepuracion);

        Log.d("DKCORE", " lastSync " + fechaDepuracion.getTime());
        Log.d("DKCORE"," dia_hoy " + dia_hoy.getTime());

        if( hayQueDepurar ){
            gestorRegistros.depurar(diasDepurar);

            // A computed date still in 2001, the same year estaLaAplicacionConfigurada treats as
            // not configured, first has its configuration data initialized.
            if (fechaDepuracion.get(Calendar.YEAR) == 2001){
                conf.inicializarDatosConfiguracion();
            }

            String value = conf.fromCalendarToString(dia_hoy);
            conf.actualizarDatosEnDB("FECULTIMADEP", value);
        }
   }


    public static void verificarSincronizacionAutomatica(CredencialesBO cBO) {
        // Schedules a simple sync every SYNC_EACH_MINUTES; a new login reschedules it. Until the
        // first (full) sync has configured the app, the wizard's sync is the only one.
        if (estaLaAplicacionConfigurada()) {
            // The app name for the sync comes from the "NAMEAPP" context value.
            SyncModoAutomatico.getImstance().start((String) DkCoreContext.getInstance().getValueFromAppContext("NAMEAPP"), cBO);
        }
    }


    protected abstract void irAProximaScreen();

    /**
     * Copies the Session's credentials into a new CredencialesBO; a null Session value leaves cbo
     * unchanged.
     */
    protected void initCboDesdeSession() {
        CredencialesBO c = Session.getInstance().getCredencialesBO();

        if (c != null) {
            cbo = new CredencialesBO(c.getUsuario(), c.getPw(), c.getEmpresa(), c.getPack());
        }
    }

    protected void initCboDesdeDB() {
        cbo = getLoginManager().getCredencialesFromDB();
    }

    /**
     * Lowercases all three fields, the password included, so "Secret" is sent as "secret"; if
     * reading fails, the exception is logged and cbo keeps its previous value.
     */
    public void initCboDesdeForm() {
        try {
            cbo = new CredencialesBO(getTextFieldUsuario().getText().toString().toLowerCase(),
                    getTextFieldPassword().getText().toString().toLowerCase(),
                    getTextFieldEmpresa().getText().toString().toLowerCase(), getPack());
        } catch (Exception e) {
            Log.e("DKCORE", e.getMessage());
        }
    }

    /**
     * Cancel is offered only outside normal mode; the Login item does the same as the login
     * button.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, DkCoreConstants.MENU_ID_LOGIN, 0, "Login");
        if (modo != MODO_NORMAL) {
            menu.add(0, DkCoreConstants.MENU_ID_CANCELAR, 1, "Cancelar");
        }

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case DkCoreConstants.MENU_ID_LOGIN:
                initCboDesdeForm();
                login();
                break;
            case DkCoreConstants.MENU_ID_CANCELAR:
                finish();
                break;
        }

        return true;
    }


    public String getPack() {
        if (pack == null) {
            pack = (String)DkCoreContext.getInstance().getValueFromAppContext("PACK_NAME");
        }
        return pack;
    }

    private String error;

    /**
     * Never returns null; an unset error reads as "".
     */
    public String getError() {
        if (error == null) {
            error = "";
        }
        return error;
    }

    /**
     * Updates the label immediately, so it must be called on the UI thread.
     */
    public void setError(String error) {
        this.error = error;
        getStringItemErrorLogin().setText(getError());
    }

    /**
     * Created with no looper argument, so it delivers on the thread that builds the activity; it
     * receives doLogin's result, where "" means success.
     */
    final Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            Log.d("DKCORE", "***** login - deberia actualizar UI ***** ");

            if(_progressBar!=null)
                _progressBar.dismiss();

            // A null result, for example a server reply with no error text, is treated as "" and
            // takes the success path.
            String s = (msg.obj != null) ? (String) msg.obj : "";

            mostrarErrorLogin(s);
        }

    };

    /**
     * These lazy view getters look up each view once; the first call must come after
     * setContentView.
     */
    private EditText getTextFieldUsuario() {
        if (textFieldUsuario == null) {
            textFieldUsuario = (EditText)findViewById(R.id.edt_username);
        }
        return textFieldUsuario;
    }

    private EditText getTextFieldPassword() {
        if (textFieldPassword == null) {
            textFieldPassword = (EditText)findViewById(R.id.edt_pass);
        }
        return textFieldPassword;
    }

    private EditText getTextFieldEmpresa() {
        if (textFieldEmpresa == null) {
            textFieldEmpresa = (EditText)findViewById(R.id.edt_empresa);
        }
        return textFieldEmpresa;
    }

    private TextView getStringItemErrorLogin() {
        if (stringItemErrorLogin == null) {
            stringItemErrorLogin = (TextView)findViewById(R.id.tv_login_error);
        }
        return stringItemErrorLogin;
    }

    /**
     * The listener switches to MODO_CONFIG_EDICION; setModo allows that only from MODO_CONFIG and
     * throws otherwise.
     */
    private Button getBtnModificarCredenciales() {
        if (btnModificarCredenciales == null) {
            btnModificarCredenciales = (Button)findViewById(R.id.btn_modificar);
            btnModificarCredenciales.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setModo(MODO_CONFIG_EDICION);
                }
            });
        }
        return btnModificarCredenciales;
    }

    private Button getBtnLogin() {
        if (btnLogin == null) {
            btnLogin = (Button)findViewById(R.id.btn_login);
            btnLogin.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    initCboDesdeForm();
                    login();
                }
            });
        }
        return btnLogin;
    }

    /**
     * Copies the form into cbo and closes the screen without logging in.
     */
    private Button getBtnSalir() {
        if (btnSalir == null) {
            btnSalir = (Button)findViewById(R.id.btn_salir);
            btnSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    initCboDesdeForm();
                    finish();
                }
            });
        }
        return btnSalir;
    }

    private Button getBtnCancelar() {
        if (btnCancelar == null) {
            btnCancelar = (Button)findViewById(R.id.btn_cancelar);
            btnCancelar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //Si el usuario clickea cancelar, ir a la pantalla prox.
                    irAProximaScreen();
                }
            });
        }
        return btnCancelar;
    }


    /**
     * A non-empty error shakes the label and maps the code to text: connection-failure substrings
     * first, then the terms and required-fields codes, and anything else through
     * validateErrorLogin. An empty error runs the success path.
     */
    private void mostrarErrorLogin(String error) {

        if (error!=null && error.length() > 0) {
            getStringItemErrorLogin().startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));

            if (error != null) {
                String mensajeError="";
                if (error != null &&
                        (error.contains("No puede conectar") || error.contains("Fallo autenticacion"))) {
                    mensajeError = getResources().getString(R.string.s_error_no_conexion);
                    Log.d("DKCORE", "*** LoginActivity fallo con excepcion->" + error);

                } else if (error.trim().equalsIgnoreCase(AuthenticationError.ERROR_TERMINOS_CONDICIONES)) {
                    mensajeError = getResources().getString(R.string.s_error_terminos_condiciones);

                } else if (error.trim().equalsIgnoreCase(AuthenticationError.ERROR_CAMPOS_REQUERIDOS)) {
                    mensajeError = getResources().getString(R.string.s_error_campos_requeridos);

                } else {
                    mensajeError = AuthenticationError.validateErrorLogin(error);
                }
                // Uses the field directly; the getter call above has already initialized it.
                stringItemErrorLogin.setText("Login: " + mensajeError);
            }
            stringItemErrorLogin.setVisibility(View.VISIBLE);

        } else {//login OK
            // Credentials are saved when "remember" is ticked or in MODO_CONFIG, where the
            // checkbox is hidden; otherwise stored ones are deleted, and a deletion failure is
            // only logged.
            if (getCheckRecordarCredenciales().isChecked() || modo == MODO_CONFIG) {
                getLoginManager().guardarCredencialesEnDB(cbo);
            } else {
                try {
                    getLoginManager().borrarCredencialesDB();
                } catch (DKDBException e) {
                    Log.w("DKCORE", e);
                }
            }
            
            // Stores the credentials read from the form (cbo), not the object tryServerLogin
            // returned.
            Session.getInstance().setCredencialesBO(cbo);
            cerrarActivity();
        }
    }

    /**
     * In wizard mode, marks the package as configured, turns WIZARDMODE off and sends the typed
     * user name (not lowercased) to tracking before fetching tracking settings; in every case it
     * then moves to the next screen.
     */
    private void cerrarActivity() {

        if (wizardMode){

            String  pack = (String)DkCoreContext.getInstance().getValueFromAppContext("PACK_NAME");            
            GuardaConfiguracion confGuardar = new GuardaConfiguracion(pack);
            
            confGuardar.setConfiguracion(true);
            
            DkCoreContext.getInstance().updateValueInContext("WIZARDMODE",new Boolean(false));
            
            ManagerTrackService manager = ManagerTrackService.getInstance(this);
            manager.updateUserCanfig(getTextFieldUsuario().getText().toString());
            manager.obtenerConfiguracionTracking();
        }

        irAProximaScreen();
    }


    //Hace el login
    private void login(){

        //si el usuario no acepto terminos y condiciones validar cuando se marca la aceptacion
        if( wizardMode && !_ckb_terminos.isChecked())
        {
            // The terms error is handled straight on the UI thread, with no network call.
            String error=AuthenticationError.ERROR_TERMINOS_CONDICIONES;
            mostrarErrorLogin(error);
        }else{

            //el login se hace en un hilo aparte y el resultado se entrega al handler
            new Thread(new Runnable() {
                // The network login runs off the UI thread; the Message carries the error string
                // back to myHandler.
                public void run() {

                    final Message msg = myHandler.obtainMessage();
                    msg.obj = doLogin();
                    myHandler.sendMessage(msg);
                }
            }).start();

        }


    }

    /**
     * Runs on the worker thread, so view errors and focus are posted to the views rather than set
     * directly. The result starts as the required-fields code, so any failed check returns it.
     * Callers must fill cbo first, because cbo is what gets sent to the server.
     */
    private String doLogin() {

        String error=AuthenticationError.ERROR_CAMPOS_REQUERIDOS;

        boolean configurar = false;

        boolean validPass = true,validUser = true,validDom=true;

        if ( getTextFieldUsuario().getText().toString().trim().equals("") ) {

            getTextFieldUsuario().post(new Runnable() {
                public void run() {
                    getTextFieldUsuario().requestFocus();
                    getTextFieldUsuario().setError("Field required!");
                }
            });
                validUser = false;
        }

        if (getTextFieldPassword().getText().toString().trim().equals("")) {

            getTextFieldPassword().post(new Runnable() {
                public void run() {
                    getTextFieldPassword().requestFocus();
                    getTextFieldPassword().setError("Field required!");
                }
            });
            validPass = false;
        }

        // The company field is required only in wizard mode; elsewhere validDom stays true.
        if ( (wizardMode) && (getTextFieldEmpresa().getText().toString().trim().equals(""))) {

            getTextFieldEmpresa().post(new Runnable() {
                public void run() {
                    getTextFieldEmpresa().requestFocus();
                    getTextFieldEmpresa().setError("Field required!");
                }
            });
            validDom = false;
        }

        if ( validUser && validPass ) {

            String user = getTextFieldUsuario().getText().toString();

            String pass = getTextFieldPassword().getText().toString();
            // The environment-configuration user and key open FormConfigEntorno; configurar stays
            // false, so no server login happens and the initial error value is returned.
            if (  user.equalsIgnoreCase(FormConfigEntorno.USUARIO_ACCESO) &&
                    pass.equalsIgnoreCase( FormConfigEntorno.CLAVE_ACCESO )){

                // credenciales de acceso a la configuracion del entorno
                Intent i = new Intent(this,FormConfigEntorno.class);
                startActivity(i);
            }else{
                configurar = true;
            }
        }

        if (configurar && validPass && validUser & validDom) {

            CredencialesBO cBO = BB_AuthenticationHandler.getInstance().tryServerLogin(cbo);

            error = cBO.getError();

            Log.d("DKCORE", "***** LOGIN OK ***** ");

            // The OK constant becomes "" so the handler takes the success path; any other server
            // text is returned as is.
            if ( (error != null) && (error.equalsIgnoreCase(AuthenticationError.RESULTADO_SERVIDOR_LOGIN_OK)) ){
                error = "";
            }
        }

        return error;
    }


    protected CheckBox getCheckRecordarCredenciales() {
        if (checkRecordarCredenciales == null) {
            checkRecordarCredenciales = (CheckBox)findViewById(R.id.chk_guardarCredenciales);  

        }
        return checkRecordarCredenciales;
    }

    /**
     * Shows the buttons for the current mode; MODO_SIN_MODO shows none.
     */
    private void getBotones() {

        if (getModo() == MODO_NORMAL) {

            getBtnSalir().setVisibility(View.VISIBLE);

            getBtnLogin().setVisibility(View.VISIBLE);

        } else if (getModo() == MODO_CONFIG) {

            getBtnCancelar().setVisibility(View.VISIBLE);
            getBtnLogin().setVisibility(View.VISIBLE);
        } else if (getModo() == MODO_CONFIG_EDICION) {
            getBtnCancelar().setVisibility(View.VISIBLE);
            getBtnLogin().setVisibility(View.VISIBLE);
        }
    }

    private int getModo() {
        return modo;
    }

    /**
     * Only three moves are allowed: unset to normal, unset to config, and config to edit. Any
     * other move, including setting the same mode again, throws. this.modo is assigned before the
     * check, so after a rejected move it already holds the new value.
     */
    protected void setModo(int modo) {

        int modoAnterior = this.modo;
        this.modo = modo;
        if (modoAnterior == MODO_SIN_MODO  &&  modo == MODO_NORMAL) {
            //de Modo sin modo a Normal.
            addComponentesModoNormal();
        } else if (modoAnterior == MODO_SIN_MODO  &&  modo == MODO_CONFIG) {
            //de modo sin modo a modo config.
            addComponentesModoConfig();
        } else if (modoAnterior == MODO_CONFIG  &&  modo == MODO_CONFIG_EDICION) {
            // de modo config a modo credenciales editadas.
            addComponentesModoConfigEdicion();
        } else {
            throw new IllegalStateException("El objeto se encuentra en modo " + modoAnterior + " y no esta permitido que pase al modo " + modo);
        }
    }

    /**
     * Hides every label, field, button and the checkbox, so each layout method starts from a blank
     * form.
     */
    protected void limpiarPantalla() {

        getStringItemEmpresa().setVisibility(View.GONE);
        getStringItemPassword().setVisibility(View.GONE);
        getStringItemUsuario().setVisibility(View.GONE);
        getStringItemErrorLogin().setVisibility(View.GONE);

        getTextFieldUsuario().setVisibility(View.GONE);
        getTextFieldPassword().setVisibility(View.GONE);
        getTextFieldEmpresa().setVisibility(View.GONE);

        getBtnCancelar().setVisibility(View.GONE);
        getBtnLogin().setVisibility(View.GONE);
        getBtnModificarCredenciales().setVisibility(View.GONE);
        getBtnSalir().setVisibility(View.GONE);

        getCheckRecordarCredenciales().setVisibility(View.GONE);

    }

    /**
     * Shows all three fields and the remember checkbox, keeps an existing error visible, and fills
     * the fields from cbo when it is set.
     */
    protected void addComponentesModoNormal() {
        limpiarPantalla();

        getStringItemUsuario().setVisibility(View.VISIBLE);
        getTextFieldUsuario().setVisibility(View.VISIBLE);
        getTextFieldUsuario().setEnabled(true);

        getStringItemPassword().setVisibility(View.VISIBLE);
        getTextFieldPassword().setVisibility(View.VISIBLE);
        getTextFieldPassword().setEnabled(true);

        getStringItemEmpresa().setVisibility(View.VISIBLE);
        getTextFieldEmpresa().setVisibility(View.VISIBLE);
        getTextFieldEmpresa().setEnabled(true);

        getCheckRecordarCredenciales().setVisibility(View.VISIBLE);

        getBotones();

        if (!"".equals(getError())) {
            getStringItemErrorLogin().setVisibility(View.VISIBLE);
        }

        if (cbo != null) {
            getTextFieldUsuario().setText(cbo.getUsuario());
            getTextFieldPassword().setText(cbo.getPw());
            getTextFieldEmpresa().setText(cbo.getEmpresa());
        }

    }

    /**
     * Like normal mode but without the remember checkbox, which is why mostrarErrorLogin always
     * saves credentials in MODO_CONFIG.
     */
    private void addComponentesModoConfig() {
        limpiarPantalla();

        getStringItemUsuario().setVisibility(View.VISIBLE);
        getTextFieldUsuario().setVisibility(View.VISIBLE);
        getTextFieldUsuario().setEnabled(true);

        getStringItemPassword().setVisibility(View.VISIBLE);
        getTextFieldPassword().setVisibility(View.VISIBLE);
        getTextFieldPassword().setEnabled(true);

        getStringItemEmpresa().setVisibility(View.VISIBLE);
        getTextFieldEmpresa().setVisibility(View.VISIBLE);
        getTextFieldEmpresa().setEnabled(true);

        getBotones();

        if (!"".equals(getError())) {
            getStringItemErrorLogin().setVisibility(View.VISIBLE);
        }

        if (cbo != null) {
            getTextFieldUsuario().setText(cbo.getUsuario());
            getTextFieldPassword().setText(cbo.getPw());
            getTextFieldEmpresa().setText(cbo.getEmpresa());
        }
    }


    /**
     * Reuses the normal layout; since modo is already MODO_CONFIG_EDICION, getBotones shows cancel
     * and login, and then the checkbox is hidden.
     */
    protected void addComponentesModoConfigEdicion() {
        addComponentesModoNormal();
        getCheckRecordarCredenciales().setVisibility(View.GONE);
    }


    public TextView getStringItemPassword() {
        if (stringItemPassword == null) {
            stringItemPassword = (TextView)findViewById(R.id.txv_pass);
        }
        return stringItemPassword;
    }

    public TextView getStringItemUsuario() {
        if (stringItemUsuario == null) {
            stringItemUsuario = (TextView)findViewById(R.id.txv_usuario);
        }
        return stringItemUsuario;
    }

    public TextView getStringItemEmpresa() {
        if (stringItemEmpresa == null) {
            stringItemEmpresa = (TextView)findViewById(R.id.txv_empresa);
        }
        return stringItemEmpresa;
    }

    /**
     * Needs cbo to be non-null; it clears the old error before the server call and replaces cbo
     * with the returned object.
     */
    private CredencialesBO verificarCredenciales() {
        Log.d("DKCORE", "******* verificando credenciales ******* ");
        cbo.setError("");
        cbo = BB_AuthenticationHandler.getInstance().tryServerLogin(cbo);
        return cbo;
    }

    protected CredencialesBO getCbo() {
        return cbo;
    }

    protected void setCbo(CredencialesBO cbo) {
        this.cbo = cbo;
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Configured only when the last structure-sync date exists and its year is after 2001; a null
     * date or any date in 2001 returns false.
     */
    public static boolean estaLaAplicacionConfigurada() {
        // Check con la fecha de la ultima actualizacion de estructura
        DateSynManager dateMgr = new DateSynManager();
        Calendar lastSync = dateMgr.getFechaDeSynStructureFromDB();
        if (lastSync != null && lastSync.get(Calendar.YEAR) > 2001) {
            return true;
        }
        return false;
    }

    /**
     * Builds the same dialog for every id; accept finishes the activity, and cancel only logs and
     * leaves the user on this screen.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        return new AlertDialog.Builder(this)
                .setTitle(R.string.s_wizard_configuracion)
                .setMessage(R.string.s_login_wizard_not_finished)
                .setPositiveButton(R.string.s_btn_aceptar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Log.d("DKCORE", " El usuario escogio cerrar la app.");
                        finish();
                    }
                })                
                .setNegativeButton(R.string.s_btn_cancelar, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        /* User clicked Cancel */
                        Log.d("DKCORE", " El usuario escogio continuar en esta pantalla.");
                    }
                })
               .create();
    }


    /**
     * Caches the LoginDataManager singleton on first use.
     */
    public LoginDataManager getLoginManager() {
        if (loginManager == null) {
            loginManager = LoginDataManager.getInstance();
        }
        return loginManager;
    }

}
