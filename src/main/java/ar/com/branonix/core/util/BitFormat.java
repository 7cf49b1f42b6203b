package ar.com.branonix.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

/**Esta clase se encarga de realizar el formato 
 * que se requiera para los diferentes campos 
 * en la aplicacion que lo requieran.**/
public class BitFormat {
	
	/**Agrega el signo correspondiente al formato de dinero.**/
	public String formatCurrency(double valor){
		// The value is written in plain notation with two decimals, so it always has a "." here.
		String valor_nuevo="$"+BigDecimal.valueOf(valor).setScale(2, RoundingMode.DOWN).toPlainString();
		
		// One decimal is padded: 12.5 gives "$12.50".
		if(valor_nuevo.substring(valor_nuevo.indexOf(".")).length()<3){
			valor_nuevo=valor_nuevo+"0";
		}
		// Extra decimals are cut off, not rounded: 3.149 gives "$3.14".
		if(valor_nuevo.substring(valor_nuevo.indexOf(".")).length()>3){
			valor_nuevo=valor_nuevo.substring(0,valor_nuevo.indexOf(".")+3);
		}
		return valor_nuevo;
	}
	public String FixformatDate(Date dfecha){
		// A null date formats the current time.
		if (dfecha==null)
			dfecha=new Date();
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dfecha);
		
		int year=calendar.get(Calendar.YEAR);
		int month=calendar.get(Calendar.MONTH)+1 ;
		int day=calendar.get(Calendar.DAY_OF_MONTH);

		int hour=calendar.get(Calendar.HOUR_OF_DAY);
		int minute=calendar.get(Calendar.MINUTE);
		int second=calendar.get(Calendar.SECOND);
		
		// Only the month is zero-padded; 5 April 2013 9:07:03 gives "2013-04-5 9:7:3".
		return year+"-"+( (month<10)?"0":"")+month+"-"+day+ " "+hour+":"+minute+":"+second; 
	}
	
	/**Llena el campo string con correspondientes espacios para que la longitud le cadena sea igual a la el parametro.**/
	public String llenarEspacios(String cadena_orig,String filler,int longitud,boolean al_final){
		String cadena_nueva=cadena_orig;
		// Input at or above the length is returned unchanged, never truncated. Example: "7", "0",
		// 3, false gives "007".
		if(cadena_orig.length()<longitud){
			int diff=longitud-cadena_orig.length();
			for(int i=1;i<=diff;i++){
				if(al_final){
					cadena_nueva=cadena_nueva+filler;
				}else{
					cadena_nueva=filler+cadena_nueva;
				}
				// A filler longer than one character can push the result past the length.
				if(cadena_nueva.length()>=longitud){
					break;
				}
			}
		}
		
		return cadena_nueva;
	}
	
	/**
	 * Formatea un numero Double
	 * @param number - El numero a formatear
	 * @param decimals - Cantidad de decimales
	 * @param digitGrouping - El separador de miles.
	 * @return - El numero formateado
	 */
	public static String formatNumber(double number, int decimals, String digitGrouping ){
		String formato ="#,##0;-#,##0";
		
		// Without a separator the pattern becomes "#0;-#0", with no grouping.
		if( digitGrouping==null || digitGrouping.equals("")  )
			formato=formato.replace("#,#", "");

		
		if ( decimals != 0 ) {
			String decimalesCeros=String.format(Locale.ENGLISH, "%0" +decimals + "d", 0 );
			// Every "0" in the pattern gets the decimals: with 2 decimals, "#,##0;-#,##0" becomes
			// "#,##0.00;-#,##0.00".
			formato=formato.replace("0", "0." + decimalesCeros);
		}
		
        StringBuffer dest1 = new StringBuffer(24);
        FieldPosition pos = new FieldPosition(1);
        DecimalFormat df=  new DecimalFormat();
        df.applyPattern(formato);
        if( digitGrouping!=null && !digitGrouping.equals("") ) {
            DecimalFormatSymbols simbolos=df.getDecimalFormatSymbols();
            simbolos.setGroupingSeparator(digitGrouping.charAt(0));
            df.setDecimalFormatSymbols(simbolos);
        }
        return "" + df.format(number, dest1, pos);
	
	}
	
	/**
	 * Formatea un numerico
	 * @param cantdigitosizq - Cantidad de digitos de la izquierda
	 * @param numero - El numero
	 * @return - El numero formateado
	 */
	public static String formatedNumeric(String cantdigitosizq, int numero){
		  Formatter df=  new Formatter();
		// The first argument is the minimum width: "5" and 42 give "00042".
		return ""+df.format( "%0"+cantdigitosizq+"d" , numero );
	}
}
