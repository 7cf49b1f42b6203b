/*
 * Shows location data (latitude, longitude, altitude, date and cell id) as read-only text fields
 * on a form and fills them from positions delivered by LbsManager. The caller builds each field
 * with armarDkLBSfield and then calls init, which adds the reading button or label in manual mode
 * and registers lbsListener. When nuevaPosition fires, the listener removes itself, and the fields
 * are rewritten and the button reset on the UI thread through actualizarPosicion. In manual mode
 * fields are written only while a button-started reading is pending. Form code reads results
 * through getValor or getValores, because the generic IComponent value accessors throw.
 */
package ar.com.branonix.core.ui.custom.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.R;
import ar.com.branonix.core.db.storage.DkSemiconstManager;
import ar.com.branonix.core.db.storage.SemiConsBO;
import ar.com.branonix.core.tracking.CellBO;
import ar.com.branonix.core.tracking.LBSListener;
import ar.com.branonix.core.tracking.LbsManager;
import ar.com.branonix.core.tracking.PositionBO;
import ar.com.branonix.core.ui.custom.component.data.AtributosComponent;
import ar.com.branonix.core.ui.custom.screen.DekaForm;

import java.util.Hashtable;
import java.util.Vector;

public class DkLBSfield extends LinearLayout implements IComponent {

	private static final String		_VERSION					= "$Id: DkLBSfield.java 548 2010-08-27 11:46:19Z dev $";

	/**
	 * The five dkIds this container recognises; armarDkLBSfield and getValor match them ignoring
	 * case.
	 */
	public static final String	ALTITUD	= "XGPSALT";
	public static final String LATITUD	= "XGPSLAT";	
	public static final String LONGITUD	= "XGPSLON";
	public static final String CELLID	= "XGPSCELLID";
	public static final String FECHA	= "XGPSDATE";
	
	private static final String errorIComponent = "El componente de LBS se maneja de manera distinta al resto de los componentes.";
	private static final int CANTIDAD_LECTURA = 2;
	
	private static final boolean DEBUG = false;
	
	private DkTextField         altitudField;
	private DkTextField         latitudField;
	private DkTextField        	longitudField;
	private DkTextField        	cellidField;
	private DkTextField        	fechaField;
	
	private Button btnTomarLectura;
	
	private boolean leerDatosGPS = false;

	private PositionBO			positionBO;

	/**
	 * Every text field built by armarDkLBSfield, in build order. getValores walks this list, so a
	 * field is listed here even in automatic mode, where it is never added as a view.
	 */
	private Vector<View>		_childs	= new Vector<View>();

	private Context mycontext;

	/**
	 * Reading counter: -1 before the first reading, then advanced by iniciarLecturaGPS through 0,
	 * 1, 2 and back to 0.
	 */
	private int contador = -1;

	private boolean readOnly = false;

	/**
	 * Set by a button click and cleared once the resulting position has been shown. While true,
	 * further clicks are ignored and, in manual mode, actualizarPosicion and
	 * setStatusBtnTomarLectura are allowed to act.
	 */
	private boolean isDisparadoManual = false;

	private boolean isLecturaManual = false;

	/**
	 * Loaded once in the constructor; iniciarLecturaGPS checks it again on every call so that
	 * reading can be skipped entirely.
	 */
	private SemiConsBO scBO = null;

	private Vector campoNotificar=null;
	
	public DkLBSfield(Context context, boolean readOnly) {
		super(context);
		
		// The GPS_TIPO_LECTURA semiconstant sets the reading mode. GPS_TIPO_LECTURA_NO turns
		// reading off (see iniciarLecturaGPS), and a missing entry means automatic reading.
		this.scBO  = new DkSemiconstManager().getSemiContsBO(DkCoreConstants.GPS_TIPO_LECTURA);
		// Only an exact-case match with GPS_TIPO_LECTURA_MANUAL selects manual mode; any other
		// stored value leaves automatic reading.
		if(scBO!=null)
			this.isLecturaManual = scBO.getValor().equals(DkCoreConstants.GPS_TIPO_LECTURA_MANUAL);
		this.readOnly = readOnly;
		this.mycontext = context;
		setOrientation(LinearLayout.VERTICAL);
	}
	
	/**
	 * 1- si la lectura es manual se agrega el boton (o la etiqueta si es de solo lectura)
	 * 2- se registra el listener en el LbsManager
	 * 3- cuando llega la posicion se actualizan todos los campos
	 */	
	public void init(){
		
		// In manual mode a read-only form gets a grey bold label instead of the button; the label
		// is built in both cases but added only when read-only.
		if(this.isLecturaManual){
			TextView txv = new TextView(this.mycontext);
			txv.setBackgroundColor(Color.GRAY);
			txv.setTypeface(null, Typeface.BOLD);
			txv.setText(R.string.s_btn_gps);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			txv.setLayoutParams(lp);
			
			if(readOnly) {
				addView(txv);
				
			} else {
				addView(getBtnTomarLectura());
			}
		}
		
		// A read-only form still registers the listener, only with leerDatosGPS false; the
		// GPS_TIPO_LECTURA_NO check inside iniciarLecturaGPS can cancel either case.
		this.iniciarLecturaGPS((readOnly?false:true));
	}

	
	/**
	 * Unregisters lbsListener; any failure is only logged, so callers such as nuevaPosition carry
	 * on.
	 */
	public void stopLecturaGPS(){
		try {
	    	LbsManager.getInstance().removeListenerActivo(this.lbsListener);
		} catch(Exception e) {
			Log.e("DKCORE", e.getMessage());
		}
	}
	
	/**
	 * Builds a read-only field for one of the five ids and keeps it in both the matching field
	 * reference and _childs. An unknown id is logged and the field discarded, so nothing is stored
	 * or shown. The field becomes a visible child only in manual mode. Calling twice with the same
	 * id replaces the reference but leaves both fields in _childs.
	 */
	public void armarDkLBSfield(String titulo, int cantidadCaracteres, String valor, String dkId) {
		DkTextField dtf = null;
		
		dtf = getDkTextFieldCompleto(titulo,valor,cantidadCaracteres, dkId);
		
		if(dkId.equalsIgnoreCase(LATITUD)){
			latitudField = dtf;
			_childs.add(this.latitudField);
			Log.d("DKCORE", "Agregado al contenedor el campo de latitud");
		} else if(dkId.equalsIgnoreCase(LONGITUD)){
			longitudField = dtf;
			_childs.add(this.longitudField);
			Log.d("DKCORE", "Agregado al contenedor el campo de longitud");
		} else if(dkId.equalsIgnoreCase(ALTITUD)){
			altitudField = dtf;
			_childs.add(this.altitudField);
			Log.d("DKCORE", "Agregado al contenedor el campo de altitud");
		} else if(dkId.equalsIgnoreCase(FECHA)){
			fechaField = dtf;
			_childs.add(this.fechaField);
			Log.d("DKCORE", "Agregado al contenedor el campo de fecha");
		} else if(dkId.equalsIgnoreCase(CELLID)){
			cellidField = dtf;
			_childs.add(this.cellidField);
			Log.d("DKCORE", "Agregado al contenedor el campo de cellid");
		} else {
			dtf = null;
			Log.d("DKCORE","DkLBSfield.armarDkLBSfield(String, int, String, String) : No se encontro la opcion solicitada : "+dkId);
		}
		
		if(this.isLecturaManual && dtf!=null)
			addView(dtf);
		
	}
	
	/**
	 * Returns the text of the field for the given id, or null for an unknown id. A known id whose
	 * field was never built through armarDkLBSfield fails with NullPointerException, as the
	 * signature declares.
	 */
	public String getValor(String dkId) throws NullPointerException
	  {
	    String result;
		if ( dkId.equalsIgnoreCase(LATITUD)) {
			result = getLatitudField().getDkValor().toString();
			Log.d("DKCORE", "Se pidio el valor de latitud : "+result);
		} else if ( dkId.equalsIgnoreCase(LONGITUD)) {
			result = getLongitudField().getDkValor().toString();
			Log.d("DKCORE", "Se pidio el valor de longitud : "+result);
		} else if ( dkId.equalsIgnoreCase(ALTITUD)) {
			result = getAltitudField().getDkValor().toString();
			Log.d("DKCORE", "Se pidio el valor de altitud : "+result);
		} else if ( dkId.equalsIgnoreCase(FECHA)) {
			result = getFechaField().getDkValor().toString();
			Log.d("DKCORE", "Se pidio el valor de cellid : "+result);
		} else if ( dkId.equalsIgnoreCase(CELLID)) {
			result = getCellidField().getDkValor().toString();
			Log.d("DKCORE", "Se pidio el valor de fecha : "+result);
	    } else {
	    	result = null;
	    	Log.d("DKCORE","DkLBSfield.getValor(String) : No se encontro la opcion solicitada. : "+dkId);
	    }
		return result;
	  }
	
	/**
	 * Collects every built field into a dkId-to-value table, or returns null when none was built.
	 * Before reading, it pushes the current position into the fields, first asking LbsManager for
	 * a cell-site position if none is stored. In manual mode with no pending click,
	 * actualizarPosicion writes nothing, so the fields keep what they already show.
	 */
	public Hashtable<String, Object> getValores() {
	    Hashtable<String, Object> result = null;

	    if (this.positionBO == null) {
	      this.positionBO = LbsManager.getInstance().getPosicionPorCellSite();
	      actualizarPosicion(this.positionBO);
	    }else{
	    	actualizarPosicion(this.positionBO);
	    }
	    
	    if (this._childs.size() > 0) {
	      result = new Hashtable<String, Object>();

	      for (int i = 0; i < this._childs.size(); i++) {
	      
	        if ((this._childs.get(i) instanceof DkTextField)) {
	          DkTextField textField = (DkTextField)this._childs.get(i);
	          // Fields without an id are skipped; Hashtable also rejects a null value, so
	          // getDkValor must not return null here.
	          if (textField.getDkId() != null) result.put(textField.getDkId(), textField.getDkValor());
	        }
	      }
	    }
	    return result;
	  }

	  /**
	   * One-shot listener: each registration made by iniciarLecturaGPS is removed again by the
	   * first position received.
	   */
	  private LBSListener lbsListener = new LBSListener() {
			
		    final String logMetodo = "lbsListener"; 
			public String getNombre() {
				return "VENTANA PRINCIPAL DE LA APLICACION : " + DekaForm.class.getName();
			}
			
			@Override
			public void nuevaPosition(final PositionBO position) {
				DkLBSfield.this.positionBO = position;
				DkLBSfield.this.stopLecturaGPS();
				// The position arrives on the LbsManager thread; the fields are written on the UI thread.
				((Activity) mycontext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						actualizarPosicion(position);
						// This reset must run before isDisparadoManual is cleared, because
						// setStatusBtnTomarLectura and actualizarPosicion only act while a manual
						// reading is pending.
						setStatusBtnTomarLectura(false);
						// the button is enabled again, so a new click must start a new reading
						isDisparadoManual = false;
					}
				});
			}
			
			// Working-mode changes and position errors are ignored, so after an error the button
			// stays disabled and isDisparadoManual stays set until some position arrives.
			@Override
			public void modoTrabajo(final int modo) {
			}
			
			@Override
			public void positionError(final PositionBO position) {
			}
	};
	  
	  /**
	   * Acts only in automatic mode or while a manual reading is pending, and only for a non-null
	   * position whose isValid is true; otherwise it just records the position. Every built field
	   * is first cleared; then a position carrying a CellBO fills only date and cell id, while one
	   * without fills altitude, date, latitude and longitude.
	   */
	  private void actualizarPosicion(final PositionBO positionBO){
		  this.positionBO = positionBO;
	      if((!this.isLecturaManual || realizarModificacionParaTomaManual()) && this.positionBO!=null && this.positionBO.isValid()) {
	    	  if(getAltitudField()!=null)
	    		  setValorEnCampo(getAltitudField(), "", true);
	    	  if(getFechaField()!=null)
	    		  setValorEnCampo(getFechaField(), "", true);
	    	  if(getLatitudField()!=null)
	    		  setValorEnCampo(getLatitudField(), "", true);
	    	  if(getLongitudField()!=null)
	    		  setValorEnCampo(getLongitudField(), "", true);
	    	  if(getCellidField()!=null)
	    		  setValorEnCampo(getCellidField(), "", true);
	    	  
	    	  if(this.positionBO.getCellBO()!=null){
	    		  try {
		    		  CellBO cellBO = this.positionBO.getCellBO();
		    		  if (cellBO !=null){
		    			  if(getFechaField()!=null)
		    				  setValorEnCampo(getFechaField(), positionBO.getFecha().toString(), true);
		    			  // Cell data is joined as MNC|MCC|LAC|CellId; for example MNC 7, MCC 722,
		    			  // LAC 1 and cell 5 give 7|722|1|5.
		    			  String valorcell = cellBO.getMNC()+"|"+cellBO.getMCC()+"|"+cellBO.getLAC()+"|"+cellBO.getCellId();
		    			  setValorEnCampo(getCellidField(), valorcell, true);
		    		  }
	    		  }catch(Exception e){
	    			  e.printStackTrace();
	    		  }
	    	  }else{
		    	  if(getAltitudField()!=null)
		    		  setValorEnCampo(getAltitudField(), Double.toString(positionBO.getAltitud()), true);
		    	  if(getFechaField()!=null)
		    		  setValorEnCampo(getFechaField(), positionBO.getFecha().toString(), true);
		    	  if(getLatitudField()!=null)
		    		  setValorEnCampo(getLatitudField(), Double.toString(positionBO.getLatitud()), true);
		    	  if(getLongitudField()!=null)
		    		  setValorEnCampo(getLongitudField(), Double.toString(positionBO.getLongitud()), true);
	    	  }
	      }
	}  
	
	/**
	 * Creates the button on first use, with a 5 dp margin converted to pixels for the screen
	 * density; later calls return the same button.
	 */
	private Button getBtnTomarLectura() {
		if(btnTomarLectura==null) {
			btnTomarLectura = new Button(this.mycontext);
			btnTomarLectura.setText(R.string.s_btn_gps_activar_lectura);

			int margen = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, btnTomarLectura.getResources().getDisplayMetrics());
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(margen, margen, margen, margen); 
			
			btnTomarLectura.setLayoutParams(lp);
			btnTomarLectura.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A click while a reading is pending has no effect; isDisparadoManual is
					// cleared when the reading arrives.
					if (!DkLBSfield.this.isDisparadoManual) {
						DkLBSfield.this.isDisparadoManual = true;
						// When a previous reading exists (contador 0 to 2), the stored position is
						// shown again right away, now that isDisparadoManual lets
						// actualizarPosicion write, before the new reading starts.
						if(DkLBSfield.this.contador > -1 && DkLBSfield.this.contador <= 2)
							actualizarPosicion(DkLBSfield.this.positionBO);
						iniciarLecturaGPS(true);
					}
				}
			});
		}
		
		return btnTomarLectura;
	}
	
	
	/**
	 * Switches the button between reading (disabled, text with contador + 1) and idle (enabled,
	 * default text). It acts only while a manual reading is pending and posts the change to the UI
	 * thread, so it can be called from any thread.
	 */
	private void setStatusBtnTomarLectura(final boolean leyendo) {
		if(realizarModificacionParaTomaManual()) {
			((Activity) this.mycontext).runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(leyendo) {
						String titulo = DkLBSfield.this.mycontext.getResources().getString(R.string.s_btn_gps_leyendo);
						getBtnTomarLectura().setText(titulo + " (" + (DkLBSfield.this.contador + 1) + ")...");
						btnTomarLectura.setEnabled(false);
					} else {
						getBtnTomarLectura().setText(R.string.s_btn_gps_activar_lectura);
						btnTomarLectura.setEnabled(true);
					}
				}
			});
		}
	}
	
	
	/**
	 * True only in manual mode with a click-started reading pending; it gates both button updates
	 * and field writes.
	 */
	private boolean realizarModificacionParaTomaManual() {
		return (this.isLecturaManual && this.isDisparadoManual);
	}

	
	/**
	 * <p>
	 * Inicia la lectura del GPS. Se setea el estado de lectura, se avanza o
	 * reinicia el contador y se registra el listener en el LbsManager
	 * con addListenerActivo().
	 * </p>
	 */
	private void iniciarLecturaGPS(boolean leerDatosGPS) {
		
		// GPS_TIPO_LECTURA_NO, matched ignoring case, stops here: no counter step, no button
		// update and no listener.
		if(this.scBO!=null && this.scBO.getValor().equalsIgnoreCase(DkCoreConstants.GPS_TIPO_LECTURA_NO))
			return;

		this.leerDatosGPS = leerDatosGPS;
		setStatusBtnTomarLectura(true);
		
		// El contador se reinicia al inicio o al alcanzar el limite; en otro caso avanza.
		if(this.contador>=2 || this.contador==-1){
			this.contador=0;
		} else {
			this.contador++;
		}
		
		LbsManager.getInstance().addListenerActivo(this.lbsListener);
		
		if (leerDatosGPS) {
			// With no stored position actualizarPosicion receives null and writes nothing; the
			// fields are filled later by nuevaPosition.
			if(this.positionBO==null){
				actualizarPosicion(this.positionBO);	
			}
			Log.d("DKCORE", "Se inicio el lector de datos del GPS");
		}
	}
	
	/**
	 * Carga el valor en el campo referenciado si no tiene valor o si se fuerza
	 * la sobreescritura, reemplazando '.' por ','.
	 */
	private void setValorEnCampo(final DkTextField dkTextField, final String valor, final boolean forzarSobreEscritura) {

		// Locks on the field so the empty check and the write act as one step for code locking the
		// same field; the field must not be null, since synchronizing on null throws
		// NullPointerException.
		synchronized(dkTextField) {
			if(dkTextField.getDkValor().equals("") || forzarSobreEscritura) {
				dkTextField.setDkValor(valor.replace('.', ','));	
			}	
		}
		
	}
	
	/**
	 * <p>Retorna un nuevo componente DkTextField para ser agregado a la pantalla de formulario.</p>
	 * @return DkTextField
	 */
	private DkTextField getNewDkTextFieldDefecto(final AtributosComponent atrubutos) {
		
		return new DkTextField(this.mycontext, atrubutos, null, 0);
		
	}
	
	/**
	 * <p>Retorna un nuevo campo DkTextField de solo lectura con los parametros seteados.</p>
	 * @param titulo
	 * @param valor
	 * @param cantidadCaracteres
	 * @param dkId
	 * @return DkTextField
	 */
	private DkTextField getDkTextFieldCompleto(final String titulo, final String valor, final int cantidadCaracteres, final String dkId) {
		
		// Every field is marked read-only, and its length is passed as text, so 10 becomes "10".
		AtributosComponent atributos = new AtributosComponent();
		atributos.setTitle(titulo);
		atributos.setLongit(cantidadCaracteres+"");
		atributos.setId(dkId);
		atributos.setValue(valor);
		atributos.setReadonly(true);
		
		DkTextField dkTextField = null;
		dkTextField = getNewDkTextFieldDefecto(atributos);
		
		// The initial value is copied in only when an id is given and the field still shows an
		// empty value, with '.' turned into ','.
		if(dkId!=null)	
			setValorEnCampo(dkTextField, valor, false);
		
		Log.d("DKCORE", "Inicializacion del campo : "+dkId);
		
		return dkTextField;
	}
	
	
	private DkTextField getLatitudField() {
		return latitudField;
	}

	private DkTextField getLongitudField() {
		return longitudField;
	}

	private DkTextField getAltitudField() {
		return altitudField;
	}
	
	private DkTextField getCellidField() {
		return cellidField;
	}

	private DkTextField getFechaField() {
		return fechaField;
	}
	
	
	/**
	 * A fixed placeholder id, since this container stands for several fields.
	 */
	@Override
	public String getDkId() {
		return "lbs_ficticio";
	}

	/**
	 * Id and value cannot be set or read generically; each of these throws
	 * UnsupportedOperationException with errorIComponent, so form code uses getValor or getValores
	 * instead.
	 */
	@Override
	public void setDkId(String dkId) {
		throw new UnsupportedOperationException(errorIComponent);
	}

	@Override
	public Object getDkValor() {
		throw new UnsupportedOperationException(errorIComponent);
	}

	@Override
	public void setDkValor(Object dkValor) {
		throw new UnsupportedOperationException(errorIComponent);
	}

	/**
	 * Never required; setRequerido ignores its argument.
	 */
	@Override
	public boolean isRequerido() {
		return false;
	}

	@Override
	public void setRequerido(boolean requerido) {
		
	}

	/**
	 * Returns the vector stored by setEventoNotificar as given, null until one is set.
	 */
	@Override
	public Vector getEventoNotificar() {
		return this.campoNotificar;
	}


	@Override
	public void setEventoNotificar(Vector nombrecampo) {
		this.campoNotificar=nombrecampo;
		
	}
}
