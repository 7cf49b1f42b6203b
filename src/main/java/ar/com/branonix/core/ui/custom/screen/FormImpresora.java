/*
 * Abstract printer setup screen that runs as a normal settings screen or as a wizard step, chosen
 * by the "modo" intent extra. It lists the printers PrinterManager supports as radio options, with
 * a "no printer" entry first, and shows the saved default printer as "name\nport" in a read-only
 * field. On a device, the port button opens BluetoothDeviceListActivity, and its result refills
 * that field. Saving maps the selected description back to its printer code, splits the field into
 * name and port, stores them as the default, and then calls irAProximaVentana, which subclasses
 * supply. In wizard mode, Cancel and Back ask for confirmation through a yes/no dialog.
 */
package ar.com.branonix.core.ui.custom.screen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.R;
import ar.com.branonix.core.db.storage.DkSemiconstManager;
import ar.com.branonix.core.db.storage.SemiConsBO;
import ar.com.branonix.core.print.I_Printer;
import ar.com.branonix.core.print.PrinterManager;
import ar.com.branonix.core.ui.custom.component.DKRadioButton;
import ar.com.branonix.core.ui.custom.component.data.AtributosComponent;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class FormImpresora extends AppCompatActivity {

	private static final String _VERSION = "$Id: FormImpresora.java 570 2010-09-03 17:21:15Z cd $";
	// debugging
	private final static boolean DEBUG = false;

	// intent request codes
	private static final int REQUEST_CONNECT_DEVICE = 1;

	//Elementos de la UI
	private DKRadioButton choiceGroupImpresoras;
	private Button btnPuerto;
	private EditText textFieldPort;
	private TextView stringItemInfo;
	private TextView stringItemPuertosComm;
	private PrinterManager printerManager;
	private Button btnContinuar;
	private Button btnCancelar;
	private Button btnTest;
	private Button btnGuardar;
	
	// Atributos usados como cache.
	private Hashtable supportedPrinters;
	/**
	 * These three fields cache PrinterManager's default printer code, port and name.
	 * refreshFormConfImpresora fills them, and the radio listener reads them.
	 */
	private String impresoraDefault = "";
	private String puertoDefault = "";
	private String nameDefault = "";
	
	public static final int MODO_WIZARD = 0;
	public static final int MODO_NORMAL = 1;

	/**
	 * If the intent has extras but no "modo" key, getInt returns 0, which is MODO_WIZARD.
	 */
	protected int modo = FormImpresora.MODO_NORMAL;
	private String puertoSeleccionado="";
	
	/**
	 * modo must be read before the button getters run, because it decides which button group is
	 * wired and shown. The title set before modo is known is set again by refreshForm.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_formimpresora);
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setTitle(getLblTitulo());

			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				this.modo = extras.getInt("modo");
			}
			// These two calls matter only for their side effect: finding the layout buttons and
			// attaching click listeners.
			getBtnPuerto();
			getBtnTest();
			
			if (this.modo == FormImpresora.MODO_NORMAL) {
				getBtnGuardar();
				getBtnCancelar();	
				
				findViewById(R.id.i_btns_no_wizard).setVisibility(View.VISIBLE);
			} else {
				getBtnContinuar();
				
				findViewById(R.id.i_btns_continuar).setVisibility(View.VISIBLE);
				
			}
			refreshForm();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, DkCoreConstants.MENU_ID_TEST_IMPRIMIR, 0, "Imprimir Test");
		menu.add(Menu.NONE, DkCoreConstants.MENU_ID_SIN_IMPRESORA, 1, "Sin Impresora");
		if (this.modo == FormImpresora.MODO_NORMAL) {
			menu.add(Menu.NONE, DkCoreConstants.MENU_ID_GUARDAR, 2, "Guardar");
	        menu.add(Menu.NONE, DkCoreConstants.MENU_ID_CANCELAR, 3, "Cancelar");
		} else {
			menu.add(Menu.NONE, DkCoreConstants.MENU_ID_CONTINUAR, 1, "Continuar");
		}
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int menuid = item.getItemId();
		switch (menuid) {
		case DkCoreConstants.MENU_ID_TEST_IMPRIMIR:
			imprimirPrueba();
			break;
		case DkCoreConstants.MENU_ID_SIN_IMPRESORA:
			// Index 0 is the no-printer entry that refreshFormConfImpresora adds first. guardar
			// then finds no printer code whose description matches it and saves null as the
			// default printer.
			this.getChoiceGroupImpresoras().setIndexBotonSeleccionado(0);
			this.getTextFieldPuerto().setText("");
			guardar();
			break;
		case DkCoreConstants.MENU_ID_GUARDAR:
			guardar();
			break;
		case DkCoreConstants.MENU_ID_CONTINUAR:
			guardar();
			break;
		case DkCoreConstants.MENU_ID_CANCELAR:
			if (this.modo == FormImpresora.MODO_WIZARD) {
				// This dialog asks before leaving the wizard. Accept closes the screen and Cancel
				// stays on it.
				this.showDialog(DkCoreConstants.DIALOG_YES_NO_MESSAGE);
			} else {
				finish();
			}
			break;
		}
		return true;
	}

	private String getLblTitulo() {
		if (this.modo == FormImpresora.MODO_NORMAL)
			return this.getResources().getString(R.string.s_titulo_impresora);
		else
			return this.getResources().getString(R.string.s_wizard_titulo_impresora);
	}
	
	/**
	 * With the no-printer entry selected, the button only shows a toast. On the emulator it writes
	 * a fixed address instead of opening the device picker; otherwise the picker's answer comes
	 * back through onActivityResult.
	 */
	private Button getBtnPuerto() {
		if (this.btnPuerto == null) {
			this.btnPuerto = (Button) findViewById(R.id.i_btn_puerto);
			this.btnPuerto.setOnClickListener(new View.OnClickListener () {

				public void onClick(View v) {
					
					// Buscar puerto
					if (getChoiceGroupImpresoras().getIndexBotonSeleccionado() == 0) {
						Toast.makeText(FormImpresora.this, FormImpresora.this.getResources().getString(
								R.string.s_impresora_seleccione_impresora), Toast.LENGTH_LONG).show();
						}else{
							
							if (DkCoreConstants.isEmulator()){
								puertoSeleccionado="01:23:45:67:89:AB";
								getTextFieldPuerto().
									setText("Emulador\n01:23:45:67:89:01");	
							}else{ 
						        Intent serverIntent = new Intent(FormImpresora.this, BluetoothDeviceListActivity.class);
						        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
							}
							
						}
				}
			});
		}
		
		return this.btnPuerto;
	}

	/**
	 * The field is disabled, so the user cannot type in it; only code sets its text. guardar and
	 * imprimirPrueba read the printer name and port from it.
	 */
	private EditText getTextFieldPuerto() {
		if (this.textFieldPort == null) {
			this.textFieldPort = (EditText) findViewById(R.id.edt_puerto);
			this.textFieldPort.setEnabled(false);
		}
		return this.textFieldPort;
	}

	/**
	 * The field is assigned before refreshFormConfImpresora runs. That call uses this getter
	 * again, and finds the cached instance instead of creating a second group.
	 */
	private DKRadioButton getChoiceGroupImpresoras() {
		if (this.choiceGroupImpresoras == null) {
			
			AtributosComponent ac= new AtributosComponent();
			LinearLayout llImpresoras = (LinearLayout)findViewById(R.id.ll_lista_impresoras);
			this.choiceGroupImpresoras = new DKRadioButton(llImpresoras.getContext(), ac, null);
			
			
			llImpresoras.addView(this.choiceGroupImpresoras);
			
			this.choiceGroupImpresoras.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
    			// When the selection matches the default printer, the listener shows the saved
    			// name and port; otherwise it clears the field. Selecting index 0 always leaves
    			// the field empty.
    			public void onCheckedChanged(RadioGroup group, int checkedId) {
    				Log.d("DKCORE", "choiceGroupImpresoras "+cambiarImpresora());
    				if (!cambiarImpresora())
    					getTextFieldPuerto().setText("");
    				else 
    					getTextFieldPuerto().setText(nameDefault+"\n"+puertoDefault);
    				if (getChoiceGroupImpresoras().getIndexBotonSeleccionado() == 0)
    					getTextFieldPuerto().setText("");
    			}
        	});
			refreshFormConfImpresora();
		}
		return this.choiceGroupImpresoras;
	}

	/**
	 * The supported printers are loaded only while the cache is null or empty. The default
	 * printer's index is found while the list is built, because Hashtable gives no fixed key
	 * order. For example, if the keys come out as A then B and B is the default, the list is
	 * [none, descA, descB] and the selection is 2. A default that matches no key leaves the
	 * selection at 0.
	 */
	public void refreshFormConfImpresora() {
		PrinterManager pm = getPrinterManager();

		if (this.supportedPrinters == null || this.supportedPrinters.size() < 1)
			this.setSupportedPrinters(pm.getSupportedPrinters()); // hashtable con las impresoras

		this.impresoraDefault = pm.getDefaultPrinter();
		this.puertoDefault = pm.getDefaultPrinterPort();
		this.nameDefault = pm.getDefaultPrinterName();
		
		Enumeration e = this.supportedPrinters.keys();
		Vector<String> elementos = new Vector<String>();
		elementos.add(this.getResources().getString(R.string.s_rad_sinimpresora)); // el primero
		int selected = 0;
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String description = (String) this.supportedPrinters.get(key);
			elementos.add(description);		
			if (key.equals(this.impresoraDefault)){
				selected = elementos.size()-1;
			}
		}
		if(elementos.size() > 0) { //si no hay items de seleccion, todo explota.
			this.getChoiceGroupImpresoras().createRadio(elementos);
			this.getChoiceGroupImpresoras().setIndexBotonSeleccionado(selected);
		}
		// The field is set after the selection because changing the selection fires the listener,
		// which may clear it.
		getTextFieldPuerto().setText(nameDefault+"\n"+puertoDefault);
		
	}

	/**
	 * Returns the description text of the selected radio option, not the printer code.
	 */
	private String getSelectImpresora(){
		return (String) this.getChoiceGroupImpresoras().getDkValor();
	}
	
	/**
	 * Searches the supported printers for the first one whose description equals the selected text
	 * and returns its code. It returns null when nothing matches, as with the no-printer entry.
	 */
	private String getCodeImpresoraSeleccionada() {
		String selectedDesc = getSelectImpresora();
		Enumeration e = this.supportedPrinters.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String description = (String) this.supportedPrinters.get(key);
			if (description.equals(selectedDesc)){
				Log.d("DKCORE", "Codigo de impresora encontrador : " + key);
				return key;
			}
		}
		return null;
	}
	
	private void refreshForm() {
		setTitle(getLblTitulo());
		refreshFormConfImpresora();
	}
	
	/**
	 * Returns true when a default printer code exists and its first four characters appear in the
	 * selected description. For example, a default code "ABCD12" matches any description
	 * containing "ABCD".
	 */
	private boolean cambiarImpresora() {
		String codigoDefault = this.impresoraDefault;
		boolean coincide = true;
		if ((this.impresoraDefault == null) || this.impresoraDefault.equals("")){
			coincide= false;
		}else{
			// compara por los primeros 4 caracteres del codigo de la impresora por defecto
			int posicion= getSelectImpresora().indexOf(codigoDefault.substring(0,4));
			Log.d("DKCORE", "impresora seleccionada  "+getSelectImpresora()+" - "+posicion);
			if (posicion < 0)
				coincide= false;
		}
		return coincide;
	}

	/**
	 * The button is visible only in wizard mode and hidden in normal mode.
	 */
	private Button getBtnContinuar() {
		if (this.btnContinuar == null) {
			this.btnContinuar = (Button) findViewById(R.id.i_btn_continuar);
			this.btnContinuar.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					guardar();
				}
			});
		}

		if (this.modo == FormImpresora.MODO_NORMAL)
			this.btnContinuar.setVisibility(View.INVISIBLE);
		else
			this.btnContinuar.setVisibility(View.VISIBLE);

		return this.btnContinuar;
	}

	private Button getBtnCancelar() {
		if (this.btnCancelar == null) {
			this.btnCancelar = (Button) findViewById(R.id.i_btn_cancelar);
			this.btnCancelar.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
						if (FormImpresora.this.modo == FormImpresora.MODO_WIZARD) {
							FormImpresora.this.showDialog(DkCoreConstants.DIALOG_YES_NO_MESSAGE);
						} else {
							FormImpresora.this.finish();
						}
				}
			});
		}

		return this.btnCancelar;
	}

	private Button getBtnTest() {
		if (this.btnTest == null) {
			this.btnTest = (Button) findViewById(R.id.i_btn_test);
			this.btnTest.setOnClickListener(new View.OnClickListener () {
				
				public void onClick(View v) {
					imprimirPrueba();
				}

			});
		}

		return this.btnTest;
	}

	private Button getBtnGuardar() {
		if (this.btnGuardar == null) {
			this.btnGuardar = (Button) findViewById(R.id.i_btn_guardar);
			this.btnGuardar.setOnClickListener(new View.OnClickListener () {
				
				public void onClick(View v) {
					guardar();
				}
			});
		}
		return this.btnGuardar;
	}

	/**
	 * The checks run in order: no printer selected, empty port field, then the emulator, which
	 * only shows the printing toast. A real print sends the selected code, the second line of the
	 * field as the port, and the sample record. Any exception, including a field with no second
	 * line, is shown as an error toast.
	 */
	private void imprimirPrueba() {
		try {
			if (getChoiceGroupImpresoras().getIndexBotonSeleccionado() == 0) {
				Toast.makeText(FormImpresora.this, FormImpresora.this.getResources().getString(
						R.string.s_impresora_test_no_impresora), Toast.LENGTH_LONG).show();
			} else if (getTextFieldPuerto().getText().toString().equals("")) {
				Toast.makeText(FormImpresora.this, FormImpresora.this.getResources().getString(
						R.string.s_impresora_test_no_puerto), Toast.LENGTH_LONG).show();
			} else if (DkCoreConstants.isEmulator()) {
				Toast.makeText(FormImpresora.this, FormImpresora.this.getResources().getString(R.string.s_impresora_test_imprimiendo), Toast.LENGTH_LONG).show();
			}else{
                PrinterManager pm = getPrinterManager();
                String code = getCodeImpresoraSeleccionada();
				pm.print(getI_Printer(), code, getDatosImpresora()[1], null, getMockRecord());
			}
		} catch (Exception ex) {
			Toast.makeText(FormImpresora.this, "ERROR : " + ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The test print uses one sample field, "campo1".
	 */
	private Hashtable<String,String> getMockRecord() {
		Hashtable<String,String> cpos = new Hashtable<String,String>();
		cpos.put("campo1", " TEST");
		return cpos;
	}	
	
	private TextView getStringPuertosComm() {
		if (this.stringItemPuertosComm == null) {
			System.getProperty("microedition.commports");
			this.stringItemPuertosComm= (TextView)findViewById(R.id.textView1);
		}
		return this.stringItemPuertosComm;
	}

	private void setSupportedPrinters(Hashtable supportedPrinters) {
		this.supportedPrinters = supportedPrinters;
	}

	/**
	 * A printer code with an empty port field shows a toast and returns without moving on.
	 * Otherwise the field's first line becomes the name and its second the port, both trimmed.
	 * When no code matches, null is saved for code, port and name, which means no printer.
	 */
	private void guardar() {
		PrinterManager pm = getPrinterManager();
        String code = getCodeImpresoraSeleccionada();
		if (code != null ) {
            String nombre = null;
            String puerto = null;

            if (!getTextFieldPuerto().getText().toString().equals("")) {
                String[] datos = getDatosImpresora();
                nombre = datos[0].trim();
                puerto = datos[1].trim();
            }

			if (puerto == null) {
				Toast.makeText(FormImpresora.this, this.getResources().getString(
						R.string.s_impresora_guardar_no_puerto), Toast.LENGTH_LONG).show();
				return;
			}
			
			pm.saveAsDefaultPrinter(code, puerto, nombre);
		}else{
			// sin impresora
			pm.saveAsDefaultPrinter(null, null, null);
		}
		// Both save paths end here, and the subclass decides what screen comes next.
		this.irAProximaVentana();
	}

	/**
	 * The callback only logs a non-blank printer response, as a print error.
	 */
	private I_Printer getI_Printer() {
		return new I_Printer() {

			public void printerResponse(String respuesta) {
				if (respuesta != null && respuesta.toString().trim().length() > 0)
					Log.d("DKCORE", "error de impresion: " + respuesta);
			}
		};
	}

	/**
	 * Returns true only when the USE_PRINTER semi-constant exists and its value equals "true",
	 * ignoring case. A missing record or a null value gives false.
	 */
	public static boolean sePuedeUsarLaImpresora() {
		DkSemiconstManager dkSMgr = new DkSemiconstManager();
		SemiConsBO semiPrinter = dkSMgr.getSemiContsBO("USE_PRINTER");
		boolean result = false;
		if (semiPrinter != null) {
			Log.d("DKCORE", "SEMIPRINTER" + semiPrinter.getCaption() );
			String valor = semiPrinter.getValor();
			if (valor != null) {
				result = valor.equalsIgnoreCase("true");
			}
		}
		return result;
	}

	/**
	 * Returns true when PrinterManager reports a default printer code that is neither null nor
	 * empty.
	 */
	public static boolean estaConfiguradaLaImpresora() {
        PrinterManager pm =  new PrinterManager();
        String printer = pm.getDefaultPrinter();
        Log.d("DKCORE","Impresora por defecto : " + printer);
        return pm.getDefaultPrinter() != null
                    && !pm.getDefaultPrinter().equals("");
	}

	private PrinterManager getPrinterManager() {
		if (this.printerManager == null)
			this.printerManager = new PrinterManager();
		return this.printerManager;
	}

	protected abstract void irAProximaVentana();

	/**
	 * Back behaves like Cancel: wizard mode asks for confirmation, and normal mode closes the
	 * screen.
	 */
	public void onBackPressed() {
		if (modo == FormImpresora.MODO_WIZARD)
			this.showDialog(DkCoreConstants.DIALOG_YES_NO_MESSAGE);
		else
			finish();
	}
    /**
     * Only DIALOG_YES_NO_MESSAGE builds a dialog; any other id returns null. Through the
     * showDialog mechanism the activity keeps the built dialog and reuses it on later calls.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DkCoreConstants.DIALOG_YES_NO_MESSAGE:
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.s_wizard_configuracion)
                        .setMessage(R.string.s_login_wizard_not_finished)
                        .setPositiveButton(R.string.s_btn_aceptar,
                        		new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                /* User clicked OK */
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
                break;
        }
        return dialog;
    }

    /**
     * A device result fills the port field as "name\naddress", the format that getDatosImpresora
     * splits. A null intent leaves the field unchanged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case REQUEST_CONNECT_DEVICE:

                // When DeviceListActivity returns with a device to connect
                if (data!=null) {
                    puertoSeleccionado=data.getExtras().getString(BluetoothDeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    getTextFieldPuerto().
						setText(data.getExtras().getString(BluetoothDeviceListActivity.EXTRA_DEVICE_NAME)+"\n"+data.getExtras().getString(BluetoothDeviceListActivity.EXTRA_DEVICE_ADDRESS));
                }
                break;
            // The wizard request code closes this screen whatever the result.
            case DkCoreConstants.INTENT_WIZARDMODE_REQCODE:
            	finish();
            	break;
        }
    }
    

	/**
	 * Element 0 is the printer name and element 1 is the port, or the address. A field without a
	 * newline yields one element.
	 */
	private String[] getDatosImpresora(){
    	return this.getTextFieldPuerto().getText().toString().split("\n");
    }   
}
