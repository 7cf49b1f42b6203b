/*
 * A compound vertical view that shows a title label and a button whose text is the chosen date and
 * time, formatted according to the render code in the attributes. The value lives in the year,
 * month, day, hora and minuto fields. setDkValor fills those fields and the button text, and
 * getDkValor rebuilds a Calendar from them. Clicking the button opens a dialog with date and time
 * pickers seeded from the same fields; accepting feeds the picked values back through setDkValor.
 * The constructor sets the value to the current moment.
 */
package ar.com.branonix.core.ui.custom.component;

import android.app.Dialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import ar.com.branonix.core.R;
import ar.com.branonix.core.db.sync.DKDBConstantes;
import ar.com.branonix.core.ui.custom.component.data.AtributosComponent;
import ar.com.branonix.core.util.BitConverter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Vector;

public class DkDateField extends LinearLayout implements  IComponent{

	private static final boolean DEBUG=false;

	private static final String _VERSION="$Id: DkDateField.java 475 2010-07-08 18:15:54Z dev $";
	private Context mycontext;
	private AtributosComponent atributos;
	private String dkId;
	
	private TextView tvDisplayDate;
	private Button btnDisplayDate;

	/**
	 * The current value is split into Calendar fields. month is zero-based as Calendar.MONTH
	 * returns it (January is 0), and hora is 0–23 from HOUR_OF_DAY. getDkValor and the picker
	 * dialog read only these fields.
	 */
	private int year;
	private int month;
	private int day;
	private int hora;
	private int minuto;
	/**
	 * The last text written to the button; getDatosFecha returns it unchanged when given a null
	 * Calendar.
	 */
	private String s_fecha=null;
	
    private DatePicker datepicker=null;
    private TimePicker timepicker=null;

	private Vector campoNotificar=null;
	
	public DkDateField(Context context, AtributosComponent atributos){
		super(context);
		mycontext = context;
		this.setOrientation(LinearLayout.VERTICAL);
		this.atributos=atributos;
		
		this.dkId=atributos.getId();
		
		btnDisplayDate = new Button(mycontext);
		tvDisplayDate = new TextView(mycontext);
		addView(tvDisplayDate);
		addView(btnDisplayDate);
		
		// A read-only field gets a disabled button and no click listener, so its value changes
		// only through setDkValor.
		if(!this.atributos.isReadonly()){
			addListenerOnButton();
		}else
			this.btnDisplayDate.setEnabled(false);
		
		// This must run after both views are created and added, because it writes text into both
		// of them.
		setCurrentDateOnView();
	}

	@Override
	public String getDkId() {
		return this.dkId;
	}

	@Override
	public void setDkId(String dkId) {
		this.dkId=dkId;
		
	}
	@Override
	public String getDkValor() {

        // The five-argument set leaves the current seconds and milliseconds in place, so only
        // minute precision comes from the stored value.
        Calendar cal= Calendar.getInstance();
        cal.set(year,month, day,hora,minuto);
        
        return BitConverter.convertDateToDefaultString(cal.getTime()); 
	}

	@Override
	public void setDkValor(Object value) {
		Calendar c=(Calendar) value;
		// Only the five listed render codes go through getDatosFecha. Any other render, including
		// null or empty, falls to the long device date followed by the time.
		if(this.atributos.getRender()!=null && !this.atributos.getRender().equalsIgnoreCase("") && (this.atributos.getRender().equals(DKDBConstantes.PERSPECTIVE_RENDER_FECHA_D)||this.atributos.getRender().equals(DKDBConstantes.PERSPECTIVE_RENDER_FECHA_F) 
				||this.atributos.getRender().equals(DKDBConstantes.PERSPECTIVE_RENDER_FECHA_d)||this.atributos.getRender().equals(DKDBConstantes.PERSPECTIVE_RENDER_FECHA_T) 
				||this.atributos.getRender().equals(DKDBConstantes.PERSPECTIVE_RENDER_FECHA_t)))
		{
			// getDatosFecha also copies the Calendar fields, so both branches leave year through
			// minuto matching the displayed text.
			s_fecha=getDatosFecha(this.atributos.getRender(),c);
		}else{
			this.year = c.get(Calendar.YEAR);
			this.month = c.get(Calendar.MONTH);
			this.day = c.get(Calendar.DAY_OF_MONTH);
			this.hora=c.get(Calendar.HOUR_OF_DAY);
			this.minuto=c.get(Calendar.MINUTE);
			s_fecha=DateFormat.getLongDateFormat(mycontext).format( c.getTime())
					+" "+DateFormat.getTimeFormat(mycontext).format(c.getTime());
		}
		
		btnDisplayDate.setText(s_fecha);
	}

	/**
	 * Copies the Calendar into the fields and then formats it for the given render. D uses the
	 * device's long date plus time. F, d, T and t use fixed patterns with the English locale, so
	 * month and day names do not follow the device language. A render matching none of these
	 * leaves s_fecha as it was.
	 */
	private String getDatosFecha(String render, Calendar c) {
		if(c!=null){
			this.year = c.get(Calendar.YEAR);
			this.month = c.get(Calendar.MONTH);
			this.day = c.get(Calendar.DAY_OF_MONTH);
			this.hora=c.get(Calendar.HOUR_OF_DAY);
			this.minuto=c.get(Calendar.MINUTE);
			
		    SimpleDateFormat sdf;
		    try {
				// D: system long date followed by the time
				if(render.equals(DKDBConstantes.PERSPECTIVE_RENDER_FECHA_D)){
					s_fecha=DateFormat.getLongDateFormat(mycontext).format( c.getTime())
							+" "+DateFormat.getTimeFormat(mycontext).format(c.getTime());

				}else if(render.equals(DKDBConstantes.PERSPECTIVE_RENDER_FECHA_F)){
					sdf = new SimpleDateFormat(
							DKDBConstantes.PERSPECTIVE_RENDER_FECHA_FORMAT_F,java.util.Locale.ENGLISH);
					s_fecha=sdf.format(c.getTime());

				}else if(render.equals(DKDBConstantes.PERSPECTIVE_RENDER_FECHA_d)){
					sdf = new SimpleDateFormat(
							DKDBConstantes.PERSPECTIVE_RENDER_FECHA_FORMAT_d,java.util.Locale.ENGLISH);
					s_fecha=sdf.format(c.getTime());

				}else if(render.equals(DKDBConstantes.PERSPECTIVE_RENDER_FECHA_T)){
					sdf = new SimpleDateFormat(
							DKDBConstantes.PERSPECTIVE_RENDER_FECHA_FORMAT_T,java.util.Locale.ENGLISH);
					s_fecha=sdf.format(c.getTime());
					
				}else if(render.equals(DKDBConstantes.PERSPECTIVE_RENDER_FECHA_t)){
					sdf = new SimpleDateFormat(
							DKDBConstantes.PERSPECTIVE_RENDER_FECHA_FORMAT_t,java.util.Locale.ENGLISH);
					s_fecha=sdf.format(c.getTime());
					
				}
		    } catch (Exception e) {
		    	Log.e("DKCORE", e.getMessage());

		    }
		}
		return s_fecha;
	}

	
	@Override
	public boolean isRequerido() {
		if (atributos != null)
			return atributos.isRequerido();
		else
			return false;
	}

	@Override
	public void setRequerido(boolean value) {
		
	}


	
	/**
	 * @param campoNotificar the campoNotificar to set
	 */
	@Override
	public void setEventoNotificar(Vector campoNotificar) {
		this.campoNotificar = campoNotificar;
	}

	/**
	 * @return the campoNotificar
	 */
	@Override
	public Vector getEventoNotificar() {
		return campoNotificar;
	}

	public void setCurrentDateOnView() {

		tvDisplayDate.setText(atributos.getTitle()+": ");


		// Uses the current moment as the initial value shown on the button.
		final Calendar c = Calendar.getInstance();
		
		setDkValor(c);
	}
	
	public void addListenerOnButton() {

		btnDisplayDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A new dialog is built on each click, and datepicker and timepicker are repointed
				// at its views, which setFecha reads when Accept is pressed.
				final Dialog dialog = new Dialog(mycontext, R.style.CustomTheme);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.layout_datetimerpicker);
				datepicker =(DatePicker) dialog.findViewById(R.id.dtp_date);
				timepicker =(TimePicker) dialog.findViewById(R.id.dtp_time);
				// updateDate expects the same zero-based month that the field stores, so no
				// adjustment is needed.
				datepicker.updateDate(year, month, day);
				timepicker.setCurrentHour(hora);
				timepicker.setCurrentMinute(minuto);

				Button btn_aceptar = (Button) dialog.findViewById(R.id.dtp_aceptar);
				btn_aceptar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The picker values are read before dismissing, so the displayed value
						// updates only on Accept; Cancel leaves every field unchanged.
						setFecha();
						cerrarDialog(dialog);
					}

				});

				Button btn_cancelar = (Button) dialog.findViewById(R.id.dtp_cancelar);
				btn_cancelar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						cerrarDialog(dialog);
					}


				});

				dialog.show();
			}
		});
	}

	private void setFecha() {
		// Starting from now keeps the current seconds and milliseconds; only the date, hour and
		// minute come from the pickers.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, datepicker.getDayOfMonth());
		c.set(Calendar.MONTH, datepicker.getMonth());
		c.set(Calendar.YEAR, datepicker.getYear());
		c.set(Calendar.HOUR_OF_DAY, timepicker.getCurrentHour());
		c.set(Calendar.MINUTE, timepicker.getCurrentMinute());

		setDkValor(c);
	}



	private void cerrarDialog(Dialog dialog) {
		dialog.dismiss();
	}

}
