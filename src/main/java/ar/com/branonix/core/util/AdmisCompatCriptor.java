package ar.com.branonix.core.util;

/*Implementación de la Criptografia para que sea compatible con Admis*/
public class AdmisCompatCriptor {
    //clave admis

    private final static String KEY = "PLACEHOLDER_KEY";
    private final static String iV = "PLACEHOLDER_IV";
    private final static String passPhrase = "PLACEHOLDER_PASSPHRASE";


    public final String performEncrypt(String secretString) throws Exception {
        return Encrypt(KEY, secretString);
    }

    public final String performDecrypt(String sCiphertext) {
        return Decrypt(KEY, sCiphertext);
    }

    public final String performEncryptAES(String secretString) throws Exception {
        return null;
    }


    private static String Encrypt(String sKey, String Text) {
        String sKey_1;    // clave a derivar para cifrar cada letra
        String sResult = "";
        String sTo;
        int iLetra, iAscii;

        StringBuffer buffer = new StringBuffer();

        sKey_1 = EnsureKeyLength(sKey, Text.length());
        sTo = "";
        for (iLetra = 0; iLetra < Text.length(); iLetra++) {
            iAscii = Text.charAt(iLetra) - 10 + sKey_1.charAt(iLetra);

            // cada valor se completa con ceros a 3 digitos
            if (iAscii < 10)
                sTo = "00" + String.valueOf(iAscii);
            else if (iAscii < 100)
                sTo = "0" + String.valueOf(iAscii);
            else
                sTo = String.valueOf(iAscii);

            buffer.append(sTo);

        }
        sResult = buffer.toString();
        return sResult;
    }

    private static String Decrypt(String sKey, String TextEncrypt) {
        int iSteps;  /* cantidad de caracteres a descifrar */
        int iLetra, iAscii;
        String sTo, sKey_1;    /* guarda temporalmente la letra traducida y clave a derivar para descifrar cada letra */

        iSteps = TextEncrypt.length() / 3; //cada ascii se transmite con 3 digitos de ancho
        sKey_1 = EnsureKeyLength(sKey, iSteps);


        StringBuffer buffer = new StringBuffer();

        for (iLetra = 0; iLetra < iSteps; iLetra++) {
            //se calcula el codigo del caracter deseado
            iAscii = Integer.parseInt(TextEncrypt.substring((iLetra * 3), (3 * (iLetra + 1))));
            iAscii = iAscii + 10 - sKey_1.charAt(iLetra);
            sTo = (char) iAscii + "";

            buffer.append(sTo);
        }

        return buffer.toString();

    }

    private static String EnsureKeyLength(String sKey, int iNeedSteps) {
        String sKey_1;
        StringBuffer sb = new StringBuffer();
        if (sKey.length() < iNeedSteps) {

            while (sb.length() < iNeedSteps)
                sb.append(sKey);

            sKey_1 = sb.toString();
        } else
            sKey_1 = sKey;

        return sKey_1;
    }
}
