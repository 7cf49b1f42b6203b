package ar.com.branonix.core.util;

import android.util.Log;

import java.util.Calendar;
import java.util.Date;

/**
 * Esta Clase debe contener todos los conversores de fecha y/o bits de nuetro aplicativo, para evitar a la vez nos valgamos siempre
 * de la misma clase
 *
 */
public class BitConverter {


	/**
	 * Convierte un string en formato de fecha yyyy-MM-dd a un Calendar.
	 * @param sDate - El String que representa a la fecha.
	 * @return - El Calendar representado de la fecha pasada como string.
	 */
	public static Calendar convertFixDateStringtoCal( String sDate ,boolean includeTimepart ) {
		// A string that cannot be parsed gives null; the cause is logged under DKCORE.
		Calendar result = Calendar.getInstance();

		try {
			int segundos =0;
			//2013-04-22 10:05:10
			int indexanio = sDate.indexOf("-");
			// The month ends at the second dash, searched for after the first one. With
			// "2013-04-22 10:05:10" the year is "2013" and the month is "04".
			int indexmes =(indexanio+1)+ sDate.substring(indexanio +1, sDate.length()).indexOf("-");
			String anio=sDate.substring(0,indexanio);
			String mes=sDate.substring(indexanio+1,indexmes);
			// With a time part the day must end at index 10, so the year needs four digits and the
			// month two. Without one, the day is the rest of the string.
			String dia=(!includeTimepart) ?sDate.substring(indexmes +1, sDate.length()):sDate.substring(indexmes +1, 10);
			String hora = null;
			String min = null;

			if(includeTimepart){
				 // Hour, minute and second are read at fixed positions after a one-character
				 // separator, as in "10:05:10".
				 hora=sDate.substring(11, 13);
				 min=sDate.substring(14, 16);

				// Seconds are optional, so "2013-04-22 10:05" also parses, with second 0.
				if(sDate.length()>16)
					 segundos= Integer.parseInt(sDate.substring(17, 19));
			}
			result.set(Calendar.YEAR, Integer.parseInt(anio));
			// Calendar months are 0-based: "04" is stored as 3.
			result.set(Calendar.MONTH, Integer.parseInt(mes)-1);
			result.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dia));
			result.set(Calendar.HOUR_OF_DAY,includeTimepart ?Integer.parseInt(hora):0 );
			result.set(Calendar.MINUTE, includeTimepart ?Integer.parseInt(min):0);
			result.set(Calendar.SECOND, segundos);
			result.set(Calendar.MILLISECOND, 0);

		} catch (Exception e) {
			result=null;
			Log.e("DKCORE", e.getMessage());
		}

		return result;
	}

	/**
	 * Convierte un string en formato de fecha dd/MM/yyyy hh:mm:ss a.m./p.m. a un Calendar.
	 * @param sDate - El String que representa a la fecha.
	 * @return - El Calendar representado de la fecha pasada como string.
	 */
	public static Calendar convertAmPmDateStringtoCal( String sDate ) {
		// Any parse error, including a string shorter than 20 characters, gives null.
		Calendar result = Calendar.getInstance();

		try {

			// Fixed positions for "21/12/2011 10:35:20 p.m.": day 0-2, month 3-5, year 6-10, hour
			// 11-13, minute 14-16, second 17-19, and the suffix from 20.
			String anio=sDate.substring(6, 10);
			String mes=sDate.substring(3, 5);
			String dia=sDate.substring(0, 2);
			String hora=sDate.substring(11, 13);
			String min=sDate.substring(14, 16);
			int segundos= Integer.parseInt(sDate.substring(17, 19));
			String ampm=sDate.substring(20);
			boolean pm = false;
			//21/12/2011 10:35:20 p.m.
			if (ampm.startsWith("p")||ampm.startsWith("P")  )
				pm=true;

			result.set(Calendar.YEAR, Integer.parseInt(anio));
			result.set(Calendar.MONTH, Integer.parseInt(mes)-1);
			result.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dia));
			// HOUR is the 12-hour field; together with AM_PM 1, "10:35:20 p.m." becomes 22:35:20.
			result.set(Calendar.HOUR, Integer.parseInt(hora) % 12);
			result.set(Calendar.MINUTE, Integer.parseInt(min));
			result.set(Calendar.SECOND, segundos);
			result.set(Calendar.AM_PM, pm?1:0 );


		} catch (Exception e) {
			result=null;
			e.printStackTrace();
		}

		return result;
	}





	public static final int FORMATO_DD_MMM_YY =0;

	/**
	 * Convierte una Fecha en formato Calendar a un String, aplicando el formato pasado como parametro.
	 * @param fecha - La fecha como Calendar
	 * @param formato - El formato a aplicar
	 * @return - la fecha representada como String.
	 */
	public static String convertFechaToString(Calendar fecha, int formato ) {
		String result="";

		switch (formato) {
		// Day without padding, Spanish month abbreviation and the last two digits of a four-digit
		// year: 5 March 2013 gives "5-Mar-13".
		case FORMATO_DD_MMM_YY:{
			String dia = String.valueOf(fecha.get(Calendar.DAY_OF_MONTH));
			String mes = getNombreMes(fecha.get(Calendar.MONTH));
			String anio = String.valueOf(fecha.get(Calendar.YEAR)).substring(2);
			result = dia.concat("-").concat(mes).concat("-").concat(anio);
			break;
		}
		// Any other format code returns an empty string.
		default:
			break;
		}

		return result;
	}

	/**
	 * Dado un numero devuelve el nombre en legibles del mes.
	 * @param mes - El numero con el mes (nota.. se espera un 0 para enero y luego mes siguiente..)
	 * @return - El nombre del mes
	 */
	private static String getNombreMes ( int mes ) {
		String result="";
		switch (mes) {
		case 0:
			result = "Ene";
			break;
		case 1:
			result = "Feb";
			break;
		case 2:
			result = "Mar";
			break;
		case 3:
			result = "Abr";
			break;
		case 4:
			result = "May";
			break;
		case 5:
			result = "Jun";
			break;
		case 6:
			result = "Jul";
			break;
		case 7:
			result = "Ago";
			break;
		case 8:
			result = "Sep";
			break;
		case 9:
			result = "Oct";
			break;
		case 10:
			result = "Nov";
			break;
		case 11:
			result = "Dic";
			break;
		default:
			break;
		}

		return result;
	}


	/**
	 * Convierte una fecha del tipo Date al string que necesitan los servicios para interpretarla
	 * @param fecha
	 * @return
	 */
	public static String convertDateToWSString( Date fecha ){
		StringBuffer result= new StringBuffer();
		// Fields are read in the device's default time zone.
		Calendar c = Calendar.getInstance();
		c.setTime(fecha);

		result.append( c.get(Calendar.YEAR) +"-");
		result.append((c.get(Calendar.MONTH) + 1 < 10 ? "0" + (c.get(Calendar.MONTH) + 1) : String.valueOf(c.get(Calendar.MONTH) + 1)) +"-");
		result.append((c.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + c.get(Calendar.DAY_OF_MONTH) : String.valueOf(c.get(Calendar.DAY_OF_MONTH))) + "T");
		result.append((c.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + c.get(Calendar.HOUR_OF_DAY) : String.valueOf(c.get(Calendar.HOUR_OF_DAY))) + ":");
		result.append((c.get(Calendar.MINUTE) < 10 ? "0" + c.get(Calendar.MINUTE) : String.valueOf(c.get(Calendar.MINUTE))) + ":");
		// The offset suffix is always -03:00, whatever that zone is. Example:
		// "2012-08-29T18:00:00-03:00".
		result.append((c.get(Calendar.SECOND) < 10 ? "0" + c.get(Calendar.SECOND) : String.valueOf(c.get(Calendar.SECOND))) + "-03:00");

		return result.toString();
	}

	/**
	 * -Convierte una fecha del tipo Date al formato por defecto
	 * @param fecha
	 * @return String de la fecha
	 */
	public static String convertDateToDefaultString( Date fecha ){
		// Same text as convertDateToWSString without the offset, for example
		// "2012-08-29T18:00:00". convertDefaultStringToDate reads it back.
		StringBuffer result= new StringBuffer();
		Calendar c = Calendar.getInstance();
		c.setTime(fecha);

		result.append( c.get(Calendar.YEAR) +"-");
		result.append((c.get(Calendar.MONTH) + 1 < 10 ? "0" + (c.get(Calendar.MONTH) + 1) : String.valueOf(c.get(Calendar.MONTH) + 1)) +"-");
		result.append((c.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + c.get(Calendar.DAY_OF_MONTH) : String.valueOf(c.get(Calendar.DAY_OF_MONTH))) + "T");
		result.append((c.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + c.get(Calendar.HOUR_OF_DAY) : String.valueOf(c.get(Calendar.HOUR_OF_DAY))) + ":");
		result.append((c.get(Calendar.MINUTE) < 10 ? "0" + c.get(Calendar.MINUTE) : String.valueOf(c.get(Calendar.MINUTE))) + ":");
		result.append((c.get(Calendar.SECOND) < 10 ? "0" + c.get(Calendar.SECOND) : String.valueOf(c.get(Calendar.SECOND))));

		return result.toString();
	}

	/**
	 * Convierte un string en el formato por defecto a un Calendar
	 * @param sDate
	 * @return
	 */
	public static Calendar convertDefaultStringToDate( String sDate ) {
		Calendar result = Calendar.getInstance();

		try {
			//2012-08-29T18:00:00
			String anio=sDate.substring(0, 4);
			String mes=sDate.substring(5, 7);
			String dia=sDate.substring(8, 10);
			String hora=sDate.substring(11, 13);
			String min=sDate.substring(14, 16);
			int segundos= Integer.parseInt(sDate.substring(17, 19));

			result.set(Calendar.YEAR, Integer.parseInt(anio));
			result.set(Calendar.MONTH, Integer.parseInt(mes)-1);
			result.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dia));
			result.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hora));
			result.set(Calendar.MINUTE, Integer.parseInt(min));
			result.set(Calendar.SECOND, segundos);

		} catch (Exception e) {
			result=null;
			e.printStackTrace();
		}

		return result;
	}

}
