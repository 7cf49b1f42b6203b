package ar.com.branonix.core.util;

/**
 * Esta clase se encarga de relizar calculos aritmeticos.
 *
 */
public class DkMathUtil {

	/**
	 * Eleva un numero del tipo double a la potencia especificada por un numero entero.
	 * @param valor - El numero a elevar.
	 * @param exponente - La potencia
	 * @return - La potencia en cuestion
	 */
	public static double power( double valor, int exponente ) {
		
		double resultado = 0;
		
		if (exponente <= 0)
			resultado = Math.pow(valor, exponente);
		else if (exponente == 1)
			resultado = valor;
		else {
			resultado = 1;
			// For exponents of 2 or more the result is repeated multiplication: 1.5 to the 3 is
			// 3.375.
			for (int j = 0; j < exponente; j++) 
				resultado *= valor;
			
		}
		
		return resultado;
	}
	
	
	public static int compareTo( double val1, double val2 ) {
		int result = 0;
		// NaN is neither less nor greater, so it compares as 0.
		if (val1 != val2) {
			if (val1 < val2)
				result = -1;
			else if (val1 > val2)
				result = 1;
		}
		return result;
	}
	
	/*
	 * Deja el numero con dos decimales.
	 */

	public static double redondear(double numberdouble )
	{
		// Builds the result from the integer text and the first two decimal digits, so 3.14159
		// gives 3.14.
		String number = String.valueOf( numberdouble  );
		
		// so ,the number will be split into the actual number and scale of '2'
       String afterDecimalPoint = number.substring( number.indexOf(".")+1);
		String beforeDecimalPoint = number.substring( 0,number.indexOf(".")  );
       number = afterDecimalPoint;
        //if the number is made up of more than two decimal places, trim them
       if( number.length()>2 ) {
           number = number.substring( 0, 2 );
       }
       if( number.length()<2 ) {
           number = number + "0";
       }

        // get the digits of the two decimal places
       char[] digits = number.toCharArray();
       String segundoDecimal = new String(""+digits[1] );
       if ( Integer.parseInt(segundoDecimal) > 4){
           int secondLastDigitsValue = Integer.parseInt( segundoDecimal );
           int i=secondLastDigitsValue +1;
           digits[1] = new String( ""+secondLastDigitsValue).toCharArray()[0];
       }     
	 String finalNumber = beforeDecimalPoint + "." + digits[0] + digits[1];
	 return Double.parseDouble( finalNumber );

       }
	
}
