package ar.com.branonix.core.controlacceso.qr;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.MultiFormatWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Arma el contenido de un codigo (texto, o una tarjeta MECARD para el tipo CONTACT_TYPE) y lo
 * dibuja con zxing como un bitmap cuadrado en blanco y negro.
 */
public class QRCodeEncoder {

    private static final int BLANCO = 0xFFFFFFFF;
    private static final int NEGRO = 0xFF000000;

    private final int dimension;
    private final String contenido;
    private final BarcodeFormat formato;

    /**
     * @param data      texto a codificar cuando el tipo no es CONTACT_TYPE
     * @param bundle    datos del contacto con las claves de ContactsContract.Intents.Insert
     * @param type      "CONTACT_TYPE" o cualquier otro para texto plano
     * @param format    nombre de un BarcodeFormat, por ejemplo "QR_CODE"
     * @param dimension lado del bitmap en pixeles
     */
    public QRCodeEncoder(String data, Bundle bundle, String type, String format, int dimension) {
        this.dimension = dimension;
        this.formato = format == null ? BarcodeFormat.QR_CODE : BarcodeFormat.valueOf(format);
        if ("CONTACT_TYPE".equals(type)) {
            this.contenido = armarMecard(bundle);
        } else {
            this.contenido = data;
        }
    }

    private static String armarMecard(Bundle bundle) {
        StringBuilder sb = new StringBuilder("MECARD:");
        agregarCampo(sb, "N", bundle.getString(ContactsContract.Intents.Insert.NAME));
        agregarCampo(sb, "ORG", bundle.getString(ContactsContract.Intents.Insert.COMPANY));
        agregarCampo(sb, "TITLE", bundle.getString(ContactsContract.Intents.Insert.JOB_TITLE));
        agregarCampo(sb, "TEL", bundle.getString(ContactsContract.Intents.Insert.PHONE));
        agregarCampo(sb, "EMAIL", bundle.getString(ContactsContract.Intents.Insert.EMAIL));
        return sb.append(';').toString();
    }

    private static void agregarCampo(StringBuilder sb, String campo, String valor) {
        if (valor != null && valor.trim().length() > 0) {
            // MECARD reserva \ ; : y , que se escapan con \.
            sb.append(campo).append(':')
              .append(valor.trim().replaceAll("([\\\\;:,])", "\\\\$1"))
              .append(';');
        }
    }

    public Bitmap encodeAsBitmap() throws WriterException {
        if (contenido == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matriz = new MultiFormatWriter().encode(contenido, formato, dimension, dimension, hints);
        int ancho = matriz.getWidth();
        int alto = matriz.getHeight();
        int[] pixeles = new int[ancho * alto];
        for (int y = 0; y < alto; y++) {
            int offset = y * ancho;
            for (int x = 0; x < ancho; x++) {
                pixeles[offset + x] = matriz.get(x, y) ? NEGRO : BLANCO;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixeles, 0, ancho, 0, 0, ancho, alto);
        return bitmap;
    }
}
