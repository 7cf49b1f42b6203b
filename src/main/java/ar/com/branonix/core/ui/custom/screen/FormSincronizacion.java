/*
 * Presents a synchronization screen that runs a simple or a full table sync through SyncManager on
 * background tasks, in one of two modes read from the "modo" intent extra. In normal mode the
 * options menu and a row of buttons offer simple sync, full sync, the log screen and cancel. In
 * wizard mode only a continue action is shown. The continue button starts a full sync and, when it
 * ends without error, finishes this screen, calls the subclass's irAProximaVentana and starts
 * Servicio. A full sync started from normal mode first asks for a password. The activity passes
 * itself to SyncManager as the I_DkSync listener, and respuestaSincronizarTablas and the full-sync
 * task both write the shared error flag that decides whether the wizard moves on.
 */
package ar.com.branonix.core.ui.custom.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.R;
import ar.com.branonix.core.db.sync.I_DkSync;
import ar.com.branonix.core.db.sync.SyncManager;
import ar.com.branonix.core.http.NetworkUtil;
import ar.com.branonix.core.servicio.Servicio;

import java.util.Vector;

public abstract class FormSincronizacion extends AppCompatActivity implements I_DkSync {

	/**
	 * Mode values for modo. onCreate reads the mode from the "modo" extra, and the field keeps
	 * MODO_NORMAL only when the intent has no extras at all.
	 */
	public static final int MODO_WIZARD = 0;
	public static final int MODO_NORMAL = 1;
	
	/**
	 * Sync type, set at the start of each sync entry point before the connectivity check.
	 */
	public static final int TIPO_SIMPLE = 0; //valor default
	public static final int TIPO_COMPLETA = 1;
	
	protected int modo = MODO_NORMAL;
	private int tipo = TIPO_SIMPLE;
	/**
	 * Set to true when respuestaSincronizarTablas receives errors or when the full-sync task
	 * catches an exception. SincronizacionCompleta.onPostExecute reads it to decide whether to
	 * advance, and mostrarError reads it to decide whether to show anything.
	 */
	private boolean error = false;
	 
   	private static final String _VERSION="$Id: FormSincronizacion.java 654 2010-11-23 12:52:33Z cd $";

	private TextView lblDescripcion;	
	private Button btnContinuar;
	private LinearLayout llBotones;

    /**
     * Null whenever no progress dialog is showing, so showDialog and closeDialog keep at most one
     * open at a time.
     */
    private ProgressDialog progressDialog = null;

	/**
	 * Container of the continue button, made visible only in wizard mode by getBtnContinuar.
	 */
	private LinearLayout id_ll_btn_continuar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call, including the lazy getters below.
		setContentView(R.layout.layout_formsincronizacion);
		id_ll_btn_continuar = (LinearLayout) findViewById(R.id.ll_btn_continuar);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
 		
 		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Bundle.getInt returns 0 for a missing key, so an intent with extras but no "modo"
			// entry opens in MODO_WIZARD.
			modo = extras.getInt("modo");
		}
		// The title depends on modo, so it must be set after the extras are read.
		setTitle(getLblTitulo());
 		
 		// These getters are called for their side effects: they bind the views, attach listeners
 		// and set visibility by mode, so they must run after modo is known.
 		getLblDescripcion();
 		getBtnContinuar();
 		
 		error = false;
	}

	//Crea el menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Normal mode gets four sync actions. Wizard mode gets only "Continuar".
		if (modo == MODO_NORMAL) {
          menu.add(0, DkCoreConstants.MENU_ID_SYNBASICA, 0, "Sincr. Simple");
          menu.add(0, DkCoreConstants.MENU_ID_SYNCOMPLETA, 1, "Sincr. Completa");
          menu.add(0, DkCoreConstants.MENU_ID_VER_LOG, 2, "Ver Log");
          menu.add(0, DkCoreConstants.MENU_ID_CANCELAR, 3, "Cancelar");
		} else {
          menu.add(0, DkCoreConstants.MENU_ID_CONTINUAR, 1, "Continuar");
		}
		return true;
	} 

    //Handles item selections
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		int menuid = item.getItemId();
		switch (menuid) {
 			case DkCoreConstants.MENU_ID_CANCELAR : 
 				cancelar();
 				break;
 			case DkCoreConstants.MENU_ID_VER_LOG :
 				openLogScreen();
 				break;
 			case DkCoreConstants.MENU_ID_CONTINUAR :
 				// This item passes an empty wizard argument, so unlike the continue button, a
 				// successful sync from here does not finish the screen or advance.
 				syncTablesCompleta("");
 				break;
 			case DkCoreConstants.MENU_ID_SYNBASICA :
 				tipo = TIPO_SIMPLE;
 				syncTablesSimple();
 				break;
 			case DkCoreConstants.MENU_ID_SYNCOMPLETA :
 				// Full sync from the menu goes through the password dialog before any sync starts.
 				syncTablesCompletaMensajeAdvertencia();
 				break;
            }
            return true;
    }

	/**
	 * Binds the button row and attaches its four listeners on the first call only. Later calls
	 * return the cached layout.
	 */
	private LinearLayout getLlBotones() {
		if (llBotones == null) {
			llBotones = (LinearLayout) findViewById (R.id.ll_syn_botones);
			Button btnSynSimple = (Button) findViewById(R.id.btn_synsimple);
			btnSynSimple.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					syncTablesSimple();
				}
			});
			Button btnSynCompleta = (Button) findViewById(R.id.btn_syncompleta);
			btnSynCompleta.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					syncTablesCompletaMensajeAdvertencia();
				}
			});
			
			Button btnSynLog = (Button) findViewById(R.id.btn_synlog);
			btnSynLog.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openLogScreen();
				}
			});
			
			Button btnSynCancelar = (Button) findViewById(R.id.btn_syncancelar);
			btnSynCancelar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					cancelar();
				}
			});
		}
		return llBotones;
	}	

	private String getLblTitulo() {
		if (modo == MODO_NORMAL)
			return getString(R.string.s_sincronizacion);
		return getString(R.string.s_wizardsincronizacion);
	}
		
	/**
	 * In wizard mode leaving would close the application, so the user must confirm first. In
	 * normal mode the screen just finishes.
	 */
	protected void cancelar() {
		if (modo == MODO_WIZARD)
			mostrarMensajeCerrarApp();
		else
			finish();
	}
	
	protected void openLogScreen() {
		Intent intent = new Intent(this, DkFormLogs.class);
    	startActivity(intent);
 	}
 	

 	protected void syncTablesCompletaMensajeAdvertencia()  {
		shopPopUpLogin();
	}
	
	/**
	 * Only the exact argument "wizard" (compared ignoring case in onPostExecute) makes the task
	 * finish and advance on success. No task starts without a data connection.
	 */
	protected void syncTablesCompleta(String wizard) {
		tipo = TIPO_COMPLETA;
	    if(NetworkUtil.hayConexionDatos()) {

	    	SincronizacionCompleta sincro = new SincronizacionCompleta();
			sincro.execute(wizard);
			// execute returns at once, so this log line runs while the sync is still in progress.
			Log.i("DKCORE","Termino?");
	    } else { 
			mostrarMensaje("No hay conexion a internet. Verifique su conexión y vuelva a intentarlo.");
	   	} 									
 	}
 	

	protected void syncTablesSimple() {
		tipo = TIPO_SIMPLE;
	    if(NetworkUtil.hayConexionDatos()) {
	    	
	    	SincronizacionSimple sincro = new SincronizacionSimple();
			sincro.execute("");
			Log.i("DKCORE","Termino?");
	    } else { 
			mostrarMensaje("No hay conexion a internet. Verifique su conexión y vuelva a intentarlo.");
	   	} 									
 	}
 	

    public boolean onSavePrompt(){
           return true;
    }
    
	/**
	 * The description is empty in normal mode and shows the full-sync text in wizard mode. It is
	 * set only on the first call.
	 */
	private TextView getLblDescripcion() {
		if (lblDescripcion == null) {
			lblDescripcion = (TextView) findViewById (R.id.txv_sincronizacion);
			String s = "";
			if (modo != MODO_NORMAL)
				s = getResources().getString(R.string.s_txf_sincronizacion_completa);
			lblDescripcion.setText(s);
		}
		return lblDescripcion;
	}
	
	/**
	 * The listener is attached once, but visibility is applied on every call, so calling it again
	 * after modo changes updates the layout.
	 */
	private Button getBtnContinuar() {
		if (btnContinuar == null) { 
			btnContinuar = (Button) findViewById(R.id.btn_continuar);
			btnContinuar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					syncTablesCompleta("wizard");
				}
			});
		}
		
		if (modo == MODO_NORMAL) {
			btnContinuar.setVisibility(View.GONE);
			getLlBotones().setVisibility(View.VISIBLE);
		} else {
			btnContinuar.setVisibility(View.VISIBLE);
			id_ll_btn_continuar.setVisibility(View.VISIBLE);
			getLlBotones().setVisibility(View.GONE);
		}
		return btnContinuar;
	}

 	/**
 	 * Subclasses define where to go after a successful wizard sync. It is reached from the
 	 * full-sync task and through cerrarActivity.
 	 */
 	protected abstract void irAProximaVentana();
 	

   public void cerrarActivity(){
        irAProximaVentana();
   }

   @Override
   public void mostrarProgreso(String mensaje){
   }

   @Override
   public void respuestaSincronizarTablas(Vector paramVector) {
       if (paramVector!=null && paramVector.size()>0) {
           error =true;
           String mensaje = null;
           for (Object error:paramVector) {
               if (error instanceof String) {
                   if (mensaje == null)
                	   mensaje = error.toString();
                   else
                	   mensaje = mensaje + ", "+ error;
               }
           }
           // When no element is a String, the message is just the suffix resource.
           mensaje = (mensaje == null ? "" : mensaje) + getResources().getString(R.string.s_error_mens_sincronizacion);
           final String mens = mensaje;
           final Activity sincronizacion = this;
           // The dialog is posted to the UI thread through runOnUiThread, so this callback can be
           // invoked from the background sync thread.
           Thread t = new Thread("error de sincronización") {
               public void run() {
                   sincronizacion.runOnUiThread(new Runnable() {
                       public void run() {
                           AlertDialog.Builder alert = new AlertDialog.Builder(sincronizacion);
                           alert.setTitle(getString(R.string.s_sincronizacion));
                           alert.setMessage(getResources().getString(R.string.s_error_sincronizacion) + " "+ mens);
                           alert.setPositiveButton(R.string.s_btn_aceptar, new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int whichButton) {
                               }
                           });
                           alert.show();
                       }
                   });
               }
           };
           t.start();
       } else {
           error = false;
           DkCoreContext.getInstance().addToContext("WIZARDMODE", true);
       }

   }
   
   /**
    * Does nothing while error is set. A non-empty message shows a centered toast, and an empty or
    * null message leaves through cerrarActivity.
    */
   private void mostrarError(String strerror) {
	   if (!error) {
		   if (strerror != null && strerror.length() > 0){
			   Toast t = Toast.makeText(this,
					   getResources().getString(R.string.s_error_sincronizacion) +
					   "(" + strerror +")", Toast.LENGTH_LONG);
			   t.setGravity(Gravity.CENTER,0,0);
			   t.show();
		   } else 
		       cerrarActivity();
	   } 
	   return;
   }
    
    /**
	 * onBackPressed(): en modo wizard muestra un mensaje advirtiendo que se cerrara la aplicación
	 */
	public void onBackPressed(){
		// Uses the same rule as cancelar, so the back key cannot skip the wizard confirmation.
		if (modo == MODO_WIZARD)
			mostrarMensajeCerrarApp();
		else
			finish();
	}


	/**
	 * mostrarMensajeCerrarApp():  muestra el mensaje de que al SALIR de esta ventana se cerrara la aplicacion.
	 */
	private void mostrarMensajeCerrarApp() {
		
		   // Accept finishes this activity. Cancel only logs and keeps the user on the screen.
		   new AlertDialog.Builder(this)
			.setTitle(R.string.s_wizard_configuracion)
			.setMessage(R.string.s_login_wizard_not_finished)			    
		    .setPositiveButton(R.string.s_btn_aceptar, 
		    		new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		            
		        	Log.d("DKCORE"," El usuario escogio cerrar la app.");
		            finish();
		        }
		    })
		    .setNegativeButton(R.string.s_btn_cancelar, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	Log.d("DKCORE"," El usuario escogio continuar en esta pantalla.");
		         }
		    })
		    .show();
		
	}
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                // Any result for the wizard request closes this screen, whatever resultCode is.
                if (requestCode == DkCoreConstants.INTENT_WIZARDMODE_REQCODE) {
                        this.finish();
                }
        }

	/**
 	 * Muestra el PopUp para el ingreso de la contraseña.
 	 */
	private void shopPopUpLogin() {
		
	AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
	helpBuilder.setTitle(getString(R.string.s_sincronizacion));
	
  	  // Inflate the layout into a view and add it to the AlertDialog
	LayoutInflater inflater = getLayoutInflater();
	// Inflated with no parent, so the dialog's setView decides the layout parameters.
	LinearLayout layout = (LinearLayout)
                inflater.inflate(R.layout.layoutpopup, null);

 	final EditText input = (EditText) layout.findViewById(R.id.editText_pass_sincro);
 	final TextView textv_error = (TextView) layout.findViewById(R.id.textViewError);
 	
	helpBuilder.setView(layout);
	
	// An empty placeholder, needed so the dialog creates a positive button. The real handler is
	// attached after show.
	helpBuilder.setPositiveButton(R.string.s_wizard_btn_continuar,
              new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
  
                  }
              })
              				
	.setNegativeButton(R.string.s_menu_sincro_cancelar, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	 
		       }
		  });
	 // Remember, create doesn't show the dialog
  final AlertDialog helpDialog = helpBuilder.create();
  // getButton returns the button only once the dialog has been shown, so the listener below must
  // be set after this call.
  helpDialog.show();

  // Get the alert dialog buttons reference 
  Button positiveButton = helpDialog.getButton(DialogInterface.BUTTON_POSITIVE);
  
  // The own listener keeps the dialog open while the password is wrong
  positiveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v){
    	  String pass = input.getText().toString();
    	  
    	  // The entry is compared ignoring case against a fixed string. A match starts the full
    	  // sync and closes the dialog. A mismatch reveals the error text and leaves the dialog
    	  // open for another try.
    	  if(pass.equalsIgnoreCase("CHANGE_ME"))
		  {
  			 syncTablesCompleta("");
    		
    		 helpDialog.dismiss();
    		 
  		  }else{	
  			  
  			 textv_error.setVisibility(View.VISIBLE);	 
  			
  		  }
      }
  });
  
			
}
 		

 	 /**
 	 * Muestra el progress dialog mientras se sincroniza las tablas
 	 */
 	private void showDialog() {
		// The dialog is indeterminate and not cancelable. The null check keeps a second call from
		// stacking another dialog.
		if (progressDialog == null){
 			progressDialog = ProgressDialog.show(this, getString(R.string.s_sincronizacion), getString(R.string.msj_sincronizacion_espera), true, false);
		}
	}
 	
 	/**
 	 * Cierra el progress dialog
 	 */
 	private void closeDialog(){
 		if (progressDialog!=null){
 			progressDialog.dismiss();
 			// The field is reset so the next sync's showDialog creates a fresh dialog.
 			progressDialog = null;
 		}		
 	}
 	
 	/**
 	 * Muestra un mensaje cuando no hay conexión
 	 * @param mensaje Mensaje a mostrar
 	 */
    private void mostrarMensaje(final String mensaje){
    	// Posted to the UI thread because the sync tasks call this from doInBackground.
    	runOnUiThread(new Runnable() {
			public void run() {
		    	AlertDialog.Builder dialog = new AlertDialog.Builder(FormSincronizacion.this);
		    	dialog.setTitle("Importante")
				.setMessage(mensaje)
				.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface paramDialogInterface,int paramInt) {                    	
			        }
				});
		    	dialog.create().show();
			}
    	});
    }
 		
 	 /**
 	  * onPreExecute and onPostExecute run on the UI thread and show and close the progress dialog
 	  * around the background sync. The returned string is not used.
 	  */
 	 private class SincronizacionSimple extends AsyncTask<String, Void, String> {
 	     @Override
 	     protected void onPreExecute() {
 	         super.onPreExecute();

 	         showDialog();
 	     }
 	     
 	     
 	     @Override
 	     protected String doInBackground(String... params) {
			try {
				SyncManager.getInstance().sincronizacionSimple(FormSincronizacion.this, false);
			} catch (Exception e) {
				Log.d("Background Task", e.toString());
				// Unlike the full sync, a failure here does not set error. It only reports the
				// exception text.
				mostrarMensaje(getString(R.string.s_error_sincronizacion) + " " + e.toString());
			}
 			 
 			 return "";
 	     }
 	     	
 	     
 	     @Override
 	     protected void onPostExecute(String result) {
 	         super.onPostExecute(result);
 	         
 	        closeDialog();
 	     }
 	}
 	 
 	/**
 	 * Full sync task. Its parameter carries the wizard argument through to onPostExecute.
 	 */
 	private class SincronizacionCompleta extends AsyncTask<String, Void, String> {

 		/**
 		 * Holds params[0] so that onPostExecute, which runs on the UI thread, can check whether
 		 * this run came from the wizard.
 		 */
 		private String wizard = null;

 	    @Override
 	    protected void onPreExecute() {
 	        super.onPreExecute();

 	        showDialog();
 	    }
 	     
 	     
 	    @Override
 	    protected String doInBackground(String... params) {
 	    	if (params != null && params.length > 0)
 	    		wizard = params[0].toString();
 			try {
 				SyncManager.getInstance().sincronizacionCompleta(FormSincronizacion.this, false);
 			} catch (Exception e) {
 				Log.d("Background Task", e.toString());
 				// Set before onPostExecute runs, so a failed wizard sync stays on this screen.
 				error = true;
 				mostrarMensaje(getString(R.string.s_error_sincronizacion) + " " + e.toString());
 			}
 			return wizard;
 	    }
 	     	
 	    @Override
 	    protected void onPostExecute(String result) {
 	        super.onPostExecute(result);
 	         
 	        closeDialog();

 	        // Advances only when no error was recorded and the argument equals "wizard" ignoring
 	        // case. It then finishes this screen, opens the next window and starts Servicio, in
 	        // that order.
 	        if (!error && wizard.equalsIgnoreCase("wizard")) {
 	        	finish();
	        	irAProximaVentana();
	        	startService(new Intent(FormSincronizacion.this, Servicio.class));
 	        }

 	    }
 	}
 	 
}
