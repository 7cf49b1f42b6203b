/*
 * Text helpers that replace every occurrence of a substring, either case-sensitively or ignoring
 * case, and join an array of strings with a separator.
 */
package ar.com.branonix.core.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

public class DkStringUtil {

    /**
     * Builds the result from left to right. Each pass copies the text before the first match,
     * appends replStr and drops everything up to the end of the match from cadena, so replaced
     * text is never searched again. Example: ("aXbx", "x", "-", true) gives "a-b-", while with
     * ignoreCase false only the lowercase x matches, giving "aXb-".
     */
    @SuppressLint("DefaultLocale")
	public static String reemplazar(String cadena, String substr, String replStr, boolean ignoreCase) {
        int inicio, fin;
       StringBuffer result = new StringBuffer();
       // Null or empty input gives an empty string, not null.
       if(cadena == null || cadena.equalsIgnoreCase("")){
           return result.toString();
       }
        // This pre-check ignores case in both modes; when it finds nothing, the input is returned
        // unchanged.
        if(cadena.toUpperCase().indexOf(substr.toUpperCase()) >= 0){
            if (ignoreCase) {
                while (cadena.toUpperCase().indexOf(substr.toUpperCase()) >= 0) {
                    inicio = cadena.toUpperCase().indexOf(substr.toUpperCase());
                    fin = inicio + substr.length();
                    result.append(cadena.substring(0, inicio));
                    result.append(replStr);
                    cadena = cadena.substring(fin);
                }
                if (cadena.length() > 0) { // concat remainder of string
                    result.append(cadena);
                }
            } else {
                while (cadena.indexOf(substr) >= 0) {
                    inicio = cadena.indexOf(substr);
                    fin = inicio + substr.length();
                    result.append(cadena.substring(0, inicio));
                    result.append(replStr);
                    cadena = cadena.substring(fin);
                }
                if (cadena.length() > 0) { // concat remainder of string
                    result.append(cadena);
                }
            }
       } else {    // no occurrence, done
           result.append(cadena);
       }
       return result.toString();
    }

    public static String join(String[] valores, String valorUnion) {
        // Delegates to the platform TextUtils, so {"a","b"} joined with ", " gives "a, b".
        return TextUtils.join(valorUnion, valores);
    }

}
