/*
 * Shows a stored image full screen. It reads the file whose path comes in the PATH intent extra as
 * text, decodes that text from base64 into a bitmap and puts it in the layout's image view. Any
 * failure while reading or decoding is logged and reported to Crashlytics, and the view is left
 * empty.
 */
package ar.com.branonix.core.ui.custom.component.camara;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;

import ar.com.branonix.core.R;
import ar.com.branonix.core.util.FileUtil;
import ar.com.branonix.core.util.ImagenUtils;

import com.crashlytics.android.Crashlytics;

public class
	ActivityFullScreen
	extends AppCompatActivity
{
    /**
     * Intent extra key for the file path; DkPhotoBtn.mostrarImagen fills it with the image's file
     * name.
     */
    public final static String PATH = "PATH";

    @Override
    protected
    void
    onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_verimg);
        ImageView iv = (ImageView) findViewById(R.id.imgverfoto);
        String path = getIntent().getStringExtra(PATH);
        try
        {
            // The file must hold base64 text, not raw image bytes, because the content goes to
            // base64ToBitmap.
            String tempImage = FileUtil.getStringFromFile(path);
            Bitmap bitmap = ImagenUtils.base64ToBitmap(tempImage);
            iv.setImageBitmap(bitmap);
        }
        catch ( Exception e )
        {
            Log.e("DKCORE", "No se pudo recuperar y mostrar la imagen", e);
            Crashlytics.logException(e);
        }
    }

}
