package ar.com.branonix.core.util;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Esta clase permite convertir una fecha en formato ISO8601 a Date y viceversa.
 *
 * 
 */
public class DkDateUtil {
	
	/** Formato de la fecha en el estandar ISO8601 con el timezone.*/
	private static final String FORMAT_DATE_ISO8601 = "yyyy-MM-dd'T'HH:mm:ssz"; 
	private static final String FORMAT_DATE_ISO8601_2 = "yyyy-MM-dd'T'HH:mm:ssXXX"; 

	/**
	 * Convierte una fecha en formato ISO8601 a Date.
	 * @param fecha - La fecha en formato ISO8601.
	 * @return - La fecha en formato Date.
	 */
	public static Date fromISO8601ToDate( String fecha ) {
		
		Date result = null;
		
		// A new SimpleDateFormat is built per call because its instances are not thread-safe. A
		// failed parse is logged and gives null.
		DateFormat df = new SimpleDateFormat(FORMAT_DATE_ISO8601_2);
		try {
			result = df.parse( fecha );
		} catch (ParseException e) {
			Log.e("DKCORE", "No se pudo transormar la fecha :" + fecha, e);
		}
		
		return result;
	}
	
	/**
	 * Convierte una fecha el formato Date a ISO8601.
	 * @param fecha - La fecha en formato Date.
	 * @return - La fecha en formato ISO8601.
	 */
	public static String fromDateToISO8601( Date fecha ) {
		DateFormat df = new SimpleDateFormat(FORMAT_DATE_ISO8601);
		// When z writes the zone as an offset such as GMT-03:00, removing "GMT" leaves -03:00.
		return df.format( fecha ).replace( "GMT", "");
	}

	/**
	 * Compara dos fechas.
	 * @param fecha1 - La fecha1
	 * @param fecha2 - La fecha2
	 * @return - 1 si fecha1 es mayor que fecha2.	0 si son iguales. -1 si fecha1 es menor que fecha2.
	 */
	public static int compararFechas(Date fecha1, Date fecha2){
		
		// Compares whole milliseconds since the epoch.
		return (fecha1.getTime() > fecha2.getTime()) ? 1 : ((fecha1.getTime() == fecha2.getTime()) ? 0 : -1);
	}
	
	/**
	 * Compara dos fechas en formato STRING.
	 * @param fecha1 - La fecha1
	 * @param fecha2 - La fecha2
	 * @return - 1 si fecha1 es mayor que fecha2.	0 si son iguales. -1 si fecha1 es menor que fecha2.
	 */
	public static int compararFechas(String fecha1, String fecha2){
		// An unparseable string makes convertDefaultStringToDate return null, so getTime below
		// throws NullPointerException.
		Calendar cfecha1 = BitConverter.convertDefaultStringToDate(fecha1);
		Calendar cfecha2 = BitConverter.convertDefaultStringToDate(fecha2);

		return compararFechas(cfecha1.getTime(),  cfecha2.getTime());
	}
	
	
	
	/**
	 * Compara la fecha del dispositivo con la fecha pasada por parametro.
	 * @param fecha1 - La fecha un a comprar con la del dispositivo.
	 * @return - 1 si la fecha pasada es mayor que la del dispositivo.	0 si son iguales. -1 si la fecha del dispositivo es mayor que la pasada por parametro.
	 */
	public static int compararFechaConSistema(Date fecha1){
			
		Date fechaSys = new Date(System.currentTimeMillis());
		
		// Gives 1 when fecha1 is after the current time.
		return compararFechas(fecha1, fechaSys);
	}

	
	/**
	 * Compara la fecha del dispositivo con la fecha pasada por parametro en formato String.
	 * @param fecha1 - La fecha un a comprar con la del dispositivo en formato String (yyyy-MM-dd HH:mm:ss) es decir formato por defecto.
	 * @return - 1 si la fecha pasada es mayor que la del dispositivo.	0 si son iguales. -1 si la fecha del dispositivo es mayor que la pasada por parametro.
	 */
	public static int compararFechaConSistema(String fecha1){
		Calendar cfecha1 = BitConverter.convertDefaultStringToDate(fecha1);
		return compararFechaConSistema(cfecha1.getTime());
	}
	
	
	public static Date sumarDiasFechaDeSistema(int dias) {
        // 1000L keeps the product in long: one day is 86,400,000 ms. A negative dias goes back.
        // Days are fixed at 24 hours regardless of clock changes.
        return new Date(System.currentTimeMillis()+ (1000L * 60 * 60 * 24 * dias));
	}

	
	public static Calendar sumarDiasFechaDeSistemaCalendar( int dias ) {
		Date fecha = new Date(System.currentTimeMillis()+(1000L * 60 * 60 * 24 * dias));
		// Formatting and reparsing builds the Calendar from the year-to-second fields of the
		// shifted date.
		String f1=BitConverter.convertDateToDefaultString(fecha);
		return BitConverter.convertDefaultStringToDate(f1);
	}	
	
	
}
