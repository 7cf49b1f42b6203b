/*
 * Builds a scrollable-style table from an IDatos source: a bold header row with the column titles,
 * then one row per record in the data vector, each cell taken from the record by the field key at
 * the same position. A column with a formula shows a status icon instead of text, and a column
 * with a value list shows the mapped label. Child 0 is the header, so data index i lives at child
 * i+1 when rows are looked up, replaced or removed. Selection works through focus: the touch
 * listener requests focus on press, and the getters read the focused row, or a focused cell's
 * parent row.
 */
package ar.com.branonix.core.ui.custom.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ar.com.branonix.core.R;
import ar.com.branonix.core.db.sync.DKDBConstantes;
import ar.com.branonix.core.ui.custom.DKTablaManager;

import java.util.Hashtable;
import java.util.Vector;

public class TableItem extends TableLayout {
	private String[] colum;
	private Vector<Hashtable<String,String>> data;
	/**
	 * Field keys matched by position to the titles in colum; createRow reads camposValores[i] for
	 * every column index, so it needs at least as many entries as there are titles.
	 */
	private String[] camposValores;
	private LayoutInflater _inflater;
	private Context mycontext;
	private Hashtable<String, String> formulas;
	/**
	 * Per-field map from the stored value to the text shown in the cell.
	 */
	private Hashtable<String, Hashtable<String, String>> listaValores;
	private OnClickListener onclicklisener;
	private OnKeyListener onkeylisener;
	private OnTouchListener ontouchlisener;
	private GestureDetector gestureDetector;
	
	private DKTablaManager.IDatos idatos;

	public TableItem(Context context,DKTablaManager.IDatos idatos) {
		super(context);
		this.mycontext = context;
		this._inflater = (LayoutInflater) this.mycontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.formulas = idatos.getFormulas();
		this.listaValores = idatos.getListaValores();
		this.idatos=idatos;
		this.colum = idatos.getTitulosColumnas();
		// One unit of weight per column.
		this.setWeightSum(this.colum.length);
		this.data = idatos.getData();
		this.camposValores = idatos.getListaDeCampos();
		// The header is added before createRows so it takes child index 0, which every index
		// calculation below relies on.
		TableRow row_colum= new TableRow(this.mycontext);
		row_colum.setBackgroundResource(R.drawable.style_header_tabla);
		this.addView(row_colum);
		this.createHeaders(row_colum);
		this.createRows();
		// The menu is registered only when the context is an Activity and the source asks for a
		// context menu.
		if (context instanceof Activity && this.idatos.usarMenuContextual()){
			((Activity)context).registerForContextMenu(this);
		}
	}

	/**
	 * Adds one item per menu entry with that entry's id and name, all sharing the single listener
	 * from idatos; a null vector leaves the menu empty.
	 */
	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
		Vector<DKTablaManager.IDatos.Menu> menuVector = idatos.getMenuContextual();
		if(menuVector!=null)
			for (int i = 0; i < menuVector.size(); i++) {
				MenuItem opciones = menu.add(0, menuVector.elementAt(i).getId(), 0, menuVector.elementAt(i).getNombre());
				opciones.setOnMenuItemClickListener(idatos.getOnMenuItemClickListener());				
			}
	}
	
	
	
	private void createHeaders(TableRow row_colum) {
		final float scale = this.getContext().getResources().getDisplayMetrics().density;
		// Converts 120 dp to pixels with rounding; at density 2.0 this is 120*2+0.5 = 240.5,
		// truncated to 240.
		int pixels = (int) (120 * scale + 0.5f);
		
		for (int i = 0; i < colum.length; i++) {			
			String columna = colum[i];
			TextView txv_col = new TextView(this.mycontext);
			txv_col.setTypeface(null, Typeface.BOLD);
			txv_col.setPadding(15, 5, 5, 5);
			txv_col.setTextAppearance(mycontext, android.R.style.TextAppearance_Large);
			txv_col.setText(columna);
			// A fixed width is applied only when there are fewer than four columns; with four or
			// more each header sizes to its text.
			if (colum.length < 4) {
				txv_col.setWidth(pixels);
			}
			row_colum.addView(txv_col);
		}

	}

	private void createRows() {
		for (Hashtable<String,String> campo : data) {
			DkTableRow row_camp = createRow(campo);
			this.addView(row_camp);
		}

	}

	/**
	 * A formula takes precedence over a value list for the same key. A formula column adds an icon
	 * only for recognised status values, so such a row can end up with fewer cells than there are
	 * columns.
	 */
	private DkTableRow createRow(Hashtable<String,String> campo) {
		DkTableRow row_camp = new DkTableRow(this.mycontext,campo);
		row_camp.setBackgroundResource(R.drawable.style_filas_tabla);	
		//Este comando hace que las vistas hijas definan como hacer el drawable
		row_camp.setAddStatesFromChildren(true);
		
		for (int i = 0; i < colum.length; i++) {
			String key = this.camposValores[i];
			String formulacampo = verificarCampoFormula(key);
			Hashtable<String, String> listaValoresTemp = verificarListaValores(key);
			if (formulacampo != null) {
				aplicarFormula(formulacampo, campo.get(key), row_camp);
			}else{
				String valorCampoTemp = campo.get(key);
				if(listaValoresTemp!=null){
					// With a list {"1":"Sí"} a stored "1" shows "Sí"; a value missing from the
					// list yields null text.
					valorCampoTemp = listaValoresTemp.get(valorCampoTemp);
				}
				
				// The id joins key and column position, e.g. "nombre_0".
				DkTextViewRow txv_camp = createTextViewRow(valorCampoTemp,key+"_"+i);
				// In selection mode each cell also gets the shared click listener, so tapping any
				// cell reports the whole row.
				if (idatos.tipoSeleccion()) {
					txv_camp.setClickable(true);
					txv_camp.setOnClickListener(getOnclicklisener());
				}				
				txv_camp.setPadding(15, 5, 5, 5);
				row_camp.addView(txv_camp);
			}
				
		}
		if (idatos.tipoSeleccion()) {
			row_camp.setClickable(true);
			row_camp.setOnClickListener(getOnclicklisener());
		}
		row_camp.setSelected(true);
		// Every row gets the touch listener, whatever the mode, because focus on touch is what the
		// selection getters depend on.
		row_camp.setOnTouchListener(getOntouchlisener());
		row_camp.setFocusable(true);
		row_camp.setFocusableInTouchMode(true);
		return row_camp;
	}

	/**
	 * Returns null both when there is no formula map and when the key has no formula.
	 */
	private String verificarCampoFormula(String key) {
		if (formulas != null && formulas.get(key)!=null)
			return formulas.get(key);
		else
			return null;
	}
	
	private Hashtable<String, String> verificarListaValores(String key) {
		if (listaValores != null && listaValores.get(key)!=null)
			return listaValores.get(key);
		else
			return null;
	}

	/***
	 * 
	 * @param formula
	 * @param valorColumna
	 * @param row_camp 
	 */
	private void aplicarFormula(String formula, String valorColumna, DkTableRow row_camp) {
		// -1 means no icon is added for this cell.
		int imagen=-1;
		if (valorColumna == null) return;
		
		if ("=ARROW()".equalsIgnoreCase(formula.trim())) {
			double valorNumerico;
			try {
				valorColumna = valorColumna.replace(',', '.');
				valorNumerico = Double.parseDouble(valorColumna);
			} catch (NumberFormatException ne) {
				Log.e(TableItem.class.getName(), ne.getMessage());
			}			
		} else if (DKDBConstantes.FORMULA_FORMATFG.equalsIgnoreCase(formula.trim())) {
			double valorNumerico;
			try {
				valorColumna = valorColumna.replace(',', '.');
				valorNumerico = Double.parseDouble(valorColumna);
			} catch (NumberFormatException ne) {
				Log.e(TableItem.class.getName(), ne.getMessage());
			}			
		}else if (DKDBConstantes.FORMULA_STATUS.equalsIgnoreCase(formula.trim())) {
			double idstatus;
			try {
				// Status names are first replaced by their id, then a decimal comma becomes a
				// point; "1,0" parses to 1.0 and selects the confirmed icon. Values other than 0,
				// 1 or 2 add no icon.
				valorColumna = parcheProblemaStatus(valorColumna).replace(',', '.');
				idstatus = Double.parseDouble(valorColumna);
				if(idstatus==0){
					imagen = R.drawable.borrador;
				}else if (idstatus==1) {
					imagen = R.drawable.confirmado;
				}else if (idstatus==2) {
					imagen = R.drawable.enviado;
				}
			} catch (NumberFormatException ne) {
				Log.e(TableItem.class.getName(), ne.getMessage());
			}
		}else if (DKDBConstantes.FORMULA_TYPOLOG.equalsIgnoreCase(formula.trim())) {
			double idtipolog;
			try {
				valorColumna = valorColumna.replace(',', '.');
				idtipolog = Double.parseDouble(valorColumna);
				if(idtipolog==0){
					String tipo = DKDBConstantes.DKLOGSYNC_TYPE_ESTRUCTURA;
				}else if (idtipolog==1) {
					String tipo = DKDBConstantes.DKLOGSYNC_TYPE_DATOS;
				}
			} catch (NumberFormatException ne) {
				Log.e(TableItem.class.getName(), ne.getMessage());
			}
		}
		
		if (imagen!=-1) {
			ImageView icon = createImageView(imagen);
			row_camp.addView(icon);	
		}
	}
	
	/**
	 * Matches a known status name ignoring case and returns its id constant; any other text comes
	 * back unchanged.
	 */
	private String parcheProblemaStatus(String status){

		if(status.equalsIgnoreCase(DKDBConstantes.STATUS_BORRADOR))
			status = DKDBConstantes.STATUS_IDBORRADOR;
		else if(status.equalsIgnoreCase(DKDBConstantes.STATUS_ENVIADO))
			status = DKDBConstantes.STATUS_IDENVIADO;
		else if(status.equalsIgnoreCase(DKDBConstantes.STATUS_TERMINADO))
			status = DKDBConstantes.STATUS_IDTERMINADO;
		return status;
	}
	
	private ImageView createImageView(int imagen) {
		ImageView icon = new ImageView(this.mycontext);
		// Keeps the aspect ratio while capping the icon at 100 by 100 pixels.
		icon.setAdjustViewBounds(true);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		icon.setMaxHeight(100);
		icon.setMaxWidth(100);
		icon.setImageResource(imagen);
		icon.setPadding(5, 5, 5, 5);
		return icon;
	}
	
	private DkTextViewRow createTextViewRow(String valor, String id) {
		DkTextViewRow txv_camp = new DkTextViewRow(this.mycontext,id);
		txv_camp.setText(valor);
		txv_camp.setTextAppearance(mycontext, android.R.style.TextAppearance_Medium);
		txv_camp.setTextColor(getResources().getColorStateList(R.color.bg_txt_principal));
		txv_camp.setPadding(15, 5, 5, 5);
		txv_camp.setFocusable(true);
		return txv_camp;
	}
	
	/**
	 * Returns the record read from getDkValor of the focused row, or of the parent row when a cell
	 * has focus; null when nothing in the table has focus or focus is on some other view.
	 */
	public Hashtable<String, String> getSelectedCellRow() {
		View view= this.findFocus();
		Hashtable<String,String> hashtable= null;
		if(view != null){
			if(view instanceof DkTableRow){
				hashtable= (Hashtable<String, String>)((DkTableRow)view).getDkValor();
			}else if (view instanceof DkTextViewRow) {				
				hashtable= (Hashtable<String, String>)((DkTableRow)view.getParent()).getDkValor();
			}
		}
		return hashtable;
		
	}
	
	public String getIdCampoSelected() {
		Hashtable<String, String> campo = this.getSelectedCellRow();
		if (campo != null) 
			return campo.get(DKDBConstantes.ID);
		else
			return null;
	}

	public void eliminarRegistroSeleccionado() {
		View view= this.findFocus();
		if(view != null){
			int index = this.getIndexSeleccionado();
			// index+1 skips the header row.
			this.removeViewAt(index+1);
			Log.i("DKCORE", "Se elimino el registro con exito");
		}

	}

	/**
	 * Subtracting one turns the child position into a data index, so the first data row is 0; -1
	 * when nothing has focus.
	 */
	public int getIndexSeleccionado() {
		View view= this.findFocus();
		if(view instanceof DkTextViewRow)
			view= (View) view.getParent();
		if(view != null)
			return this.indexOfChild(view)-1;
		else
			return -1;
	}
	
	public void agregarValor(Hashtable<String, String> registro) {
		// Appending to data and adding the row as the last child keeps data order and row order in
		// step.
		data.add(registro);
		DkTableRow row = createRow(registro);
		this.addView(row);	
		invalidate();
	}
	
	public void actualizarValor(Hashtable<String, String> registro, int index) {
		// index is a data index and must be below data's size, or setElementAt throws
		// ArrayIndexOutOfBoundsException.
		data.setElementAt(registro, index);
		DkTableRow row = createRow(registro);
		//ahora saco la fila vieja que estaba
		this.removeViewAt(index+1);
		//tengo que tener en cuenta que la fila 0 es la cabecera de la tabla con lo cual el index
		//tengo que empezar en 1
		this.addView(row,index+1);
		invalidate();
	}
	
	/**
	 * Created once on first use and shared by every row and cell built afterwards; a click on a
	 * cell is resolved through its parent row before being passed to filaSeleccionada.
	 */
	public OnClickListener getOnclicklisener() {
		if(onclicklisener==null){
			onclicklisener = new OnClickListener() {				
				public void onClick(View view) {
					System.out.println("Onclicklisener seleccionado");
					if(view instanceof DkTextViewRow){
						Hashtable<String, String> campo = (Hashtable<String, String>) ((DkTableRow)view.getParent()).getDkValor();
						idatos.filaSeleccionada(campo);
					}else if(view instanceof DkTableRow){
						Hashtable<String, String> campo = (Hashtable<String, String>) ((DkTableRow)view).getDkValor();
						idatos.filaSeleccionada(campo);
					}
				}
			};
		}
		return onclicklisener;
	}

	public void setOnclicklisener(OnKeyListener onkeylisener) {
		this.onkeylisener = onkeylisener;
	}
	
	public OnKeyListener getOnKeyListener() {
		if(onclicklisener==null){
			onclicklisener = new OnClickListener() {				
				public void onClick(View view) {
					System.out.println("OnKeyListener seleccionado");
					if(view instanceof DkTextViewRow){
						Hashtable<String, String> campo = (Hashtable<String, String>) ((DkTableRow)view.getParent()).getDkValor();
						idatos.filaSeleccionada(campo);
					}
					if(view instanceof DkTableRow){
						Hashtable<String, String> campo = (Hashtable<String, String>) ((DkTableRow)view).getDkValor();
						idatos.filaSeleccionada(campo);
					}
				}
			};
		}
		return onkeylisener;
	}
	
	/**
	 * Rows already built keep the listener they were given, because createRow reads the getter
	 * only while building a row.
	 */
	public void setOnclicklisener(OnClickListener onclicklisener) {
		this.onclicklisener = onclicklisener;
	}

	public OnTouchListener getOntouchlisener() {
		if(ontouchlisener==null){
			ontouchlisener = new OnTouchListener(){
		        public boolean onTouch(View v, MotionEvent event){
		           if(event.getAction() == MotionEvent.ACTION_DOWN)
       	       	   {
       	       		   // Focusing on press is what lets getSelectedCellRow and
       	       		   // getIndexSeleccionado find the touched row later.
       	       		   v.requestFocus();
       	       	   }    
		           
		           //El toque se consume salvo que se use el menu contextual o la seleccion
		           if(idatos.usarMenuContextual() || idatos.tipoSeleccion()){ return false;}else{ return true; }
		        }
			};				
		}
		return ontouchlisener;
	}

	/**
	 * Like the click listener, a replacement applies only to rows created after this call.
	 */
	public void setOntouchlisener(OnTouchListener ontouchlisener) {
		this.ontouchlisener = ontouchlisener;
	}
}
