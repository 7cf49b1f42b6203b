package ar.com.branonix.core.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Base64;
import android.util.Log;

import ar.com.branonix.core.R;

import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

public class ImagenUtils {

    public static final int IMAGEN_BASE_64_TAMAÑO_MAXIMO = 1266668; // Cantidad de bytes maximo aceptados del encode de la imagen

    public static final int MINIATURA_ALTO = 100;
    public static final int MINIATURA_ANCHO = 100;

    public static final int IMAGEN_ALTO = 960;  // Alto máximo aceptado de la imagen original
    public static final int IMAGEN_ANCHO = 1280;  // Ancho máximo aceptado de la imagen original
    public static final int IMAGEN_CANTIDAD_BYTES = 950000;  // Cantidad de bytes maximo aceptados de la imagen original como array[]
    public static final int IMAGEN_CANTIDAD_PIXELES_MAXIMO = IMAGEN_ALTO * IMAGEN_ANCHO;

    /*
     * Guardado de Bitmap.
     */
    public static void guardarBitmapToFile(Bitmap bmp, String filename) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filename);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.w("DKCORE", "No se pudo guardar el bitmap en el sistema de archivos", e);
            Crashlytics.logException(e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                Log.w("DKCORE", "Problemas al cerra el OutputStream", e);
            }
        }
    }

    /*
     * Liberacion del bitmap.
     */
    public static final void liberarBitMap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /*
     * Reduccion de imagen pasada como parametro.
     */
    public static String reducirImagen(String imagen64) {
        Bitmap bitmapOriginal = base64ToBitmap(imagen64);
        byte[] byteImage = reducirPorAnchoAltoCalidad(bitmapOriginal);
        bitmapOriginal = BitmapFactory.decodeByteArray(byteImage, 0, byteImage.length);
        String resultado = bitmapToBase64(bitmapOriginal);

        liberarBitMap(bitmapOriginal);
        return resultado;
    }

    /*
     * Reduccion de Bitmap por pixeles, a partir del path de la imagen.
     */
    public static Bitmap reducirPorPixeles(String pathoriginal) {
        Bitmap bitmapFinal = null;
        byte[] tempImage = null;

        int scaleFactor = 1;

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathoriginal, bmOptions);

        while ((bmOptions.outWidth * bmOptions.outHeight) * (1 / Math.pow(scaleFactor, 2)) > IMAGEN_CANTIDAD_PIXELES_MAXIMO) {
            scaleFactor += 1;
        }
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;  // Por cada pixel de mas le aplico 1/2**2 de su peso
        bmOptions.inPurgeable = true;

        bitmapFinal = BitmapFactory.decodeFile(pathoriginal, bmOptions);
        if (bitmapFinal == null) {
            return null;
        }

        for (int a = 100; a > 0; a -= 10) {
            tempImage = reducirCalidad(bitmapFinal, a);
            if (tempImage.length <= IMAGEN_CANTIDAD_BYTES) {
                break;
            }
        }
        liberarBitMap(bitmapFinal);
        bitmapFinal = BitmapFactory.decodeByteArray(tempImage, 0, tempImage.length, null);
        return bitmapFinal;
    }

    /*
     * Convierte una imagen de su formato Base64String a Bitmap.
     */
    public static Bitmap base64ToBitmap(String imagen64) {
        byte[] decodedString = Base64.decode(imagen64, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /*
     * Convierte un Bitmap al formato Base64String.
     */
    public static String bitmapToBase64(Bitmap image) {
        return bitmapToBase64(image, Bitmap.CompressFormat.JPEG, 100);
    }

    /*
     * Convierte un Bitmap al formato Base64String (recibe formato y calidad).
     */
    public static String bitmapToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality) {
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOS);
        return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap createThumbnail(Bitmap bitmap) {

        return createThumbnail(bitmap, MINIATURA_ANCHO, MINIATURA_ALTO);
    }

    public static Bitmap createThumbnail(Bitmap bitmap, int width, int height) {

        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap createThumbnailDesdeArchivo(String srcFile) {

        return createThumbnailDesdeArchivo(srcFile, MINIATURA_ANCHO, MINIATURA_ALTO);
    }

    /*
     * Crea la miniatura de una imagen a partir de un archivo.
     */
    public static Bitmap createThumbnailDesdeArchivo(String srcFile, int width, int height) {

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcFile, bmOptions);

        int scaleFactor = Math.min(bmOptions.outWidth / width, bmOptions.outHeight / height);

        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;  // Por cada pixel de mas le aplico 1/2**2 de su peso
        bmOptions.inPurgeable = true;

        return BitmapFactory.decodeFile(srcFile, bmOptions);
    }

    /*
     * Reduccion de peso por calidad y por ancho y alto
     * de la imagen.
     */
    public static byte[] reducirPorAnchoAltoCalidad(Bitmap imagen) {
        byte[] imagenFinal = null;
        Bitmap imageReturned = reducirDimensiones(imagen, IMAGEN_ALTO, IMAGEN_ANCHO, false);

        if ((imageReturned.getByteCount()) <= IMAGEN_CANTIDAD_PIXELES_MAXIMO) {
            //El factor de conversion a bytes se debe acomodar dependiendo del calculo que se haga de los bytes en el ultimo for,
            //esa formula me dice que por cada 100 8bits me va a dar un 1mb, y no es correcto, me da menor, factor 60% aprox.
        }
        for (int a = 100; a > 0; a -= 10) {
            imagenFinal = reducirCalidad(imageReturned, a);
            if (imagenFinal.length <= IMAGEN_CANTIDAD_BYTES) {
                break;
            }
        }
        liberarBitMap(imageReturned);
        return imagenFinal;
    }

    /*
     * Reduccion de dimensiones de la imagen.
     */
    public static Bitmap reducirDimensiones(Bitmap imageReturned, int maxHeight, int maxWidth, boolean upscale) {
        if (imageReturned != null) {
            // Get current dimensions
            int width = imageReturned.getWidth();
            int height = imageReturned.getHeight();
            if (!upscale) { // Use original width/height
                if (width < maxWidth) maxWidth = width;
                if (height < maxHeight) maxHeight = height;
            }
            Log.v("Pictures", "Width and height are " + width + "--" + height);

            if (width > height) {
                // landscape
                float ratio = Math.max((float) width / maxWidth, (float) height / maxHeight);
                width = (int) (width / ratio);
                height = (int) (height / ratio);
            } else if (height > width) {
                // portrait
                float ratio = (float) height / maxHeight;
                height = maxHeight;
                width = (int) (width / ratio);
            } else {
                // square
                height = Math.min(maxHeight, maxWidth);
                width = height;
            }

            Log.v("Pictures", "after scaling Width and height are " + width + "--" + height);

            // recreate the new Bitmap
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(imageReturned, width, height, true);

            imageReturned = resizedBitmap;
        }
        return imageReturned;
    }

    /*
     * Reduccion de calidad (peso) de la imagen.
     */
    public static byte[] reducirCalidad(Bitmap imageReturned, int calidad) {
        // convert bitmap to byte
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        imageReturned.compress(Bitmap.CompressFormat.JPEG, calidad, baos);
        return baos.toByteArray();
    }

    public static Bitmap getCircleBitmap(Resources r, Bitmap bmp) {
        return getCircleBitmap(r, bmp, -1);
    }

    public static Bitmap getCircleBitmap(Resources r, Bitmap bmp, int pixels) {

        Bitmap output = null;
        Bitmap aux_bitmap = null;
        Bitmap icon = BitmapFactory.decodeResource(r, R.drawable.circulo);
        if (pixels == -1) {

            aux_bitmap = Bitmap.createScaledBitmap(bmp, icon.getWidth(), icon.getHeight(), true);
        } else {
            aux_bitmap = Bitmap.createScaledBitmap(bmp, pixels, pixels, true);
        }

        output = Bitmap.createBitmap(aux_bitmap.getWidth(), aux_bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xffff0000;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, aux_bitmap.getWidth(), aux_bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        paint.setColor(0xff0000ff);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(aux_bitmap, rect, rect, paint);

        return output;
    }

}
