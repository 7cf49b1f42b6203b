/*
 * Lets the user get an image from the camera or the gallery and hands its file path to an IImagen
 * receiver. getImagen stores the receiver and the gallery flag in static fields and then starts
 * this activity from the application context. onCreate shows a camera/gallery/cancel screen and,
 * when the gallery is not enabled, opens the camera at once. The camera writes into a timestamped
 * temp file exposed through FileProvider, and that path is kept in mCurrentPhotoPath across
 * recreation. onActivityResult routes each result to procesarFotoTomada or procesarUsarGaleria,
 * which call setPhotoTomada and close the activity.
 */
package ar.com.branonix.core.ui.custom.component.camara;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.R;
import ar.com.branonix.core.db.storage.DkSemiconstManager;
import ar.com.branonix.core.db.storage.SemiConsBO;
import ar.com.branonix.core.ui.custom.component.camara.photobyintent.AlbumStorageDirFactory;
import ar.com.branonix.core.ui.custom.component.camara.photobyintent.BaseAlbumDirFactory;
import ar.com.branonix.core.ui.custom.component.camara.photobyintent.FroyoAlbumDirFactory;
import ar.com.branonix.core.util.FileUtil;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * Modo de uso. 
 * llamar al metodo de la clase =>   public static void getImagen(IImagen iImg ,String id, boolean _showGallery)     donde pasar los datos de clase requerida 
 * Luego la subclase que recibe la respuesta debe tener el metodo public void setPhotoTomada(String pathoriginal,boolean isBorrar)
 * 
 */
public class ActivityImagen extends AppCompatActivity {

	/**
	 * Request codes; the action code given to tomarFotoConCamara is also the request code checked
	 * in onActivityResult.
	 */
	static final int RESPUESTA_OK = 0;
	static final int RESPUESTA_NO_OK = 1;
	/**
	 * Static so the static getImagen can hand the receiver to the instance; only one receiver is
	 * held, and a second getImagen call replaces the first.
	 */
	private static IImagen iImagen;
	/**
	 * Path of the pending camera output or the chosen gallery file; null means there is no camera
	 * file to deliver.
	 */
	private String mCurrentPhotoPath;
	/**
	 * When false the camera opens directly and a cancelled result closes the activity; when true
	 * the selection screen stays after a cancel.
	 */
	private static boolean showGallery = false;
	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";
	private AlbumStorageDirFactory mAlbumStorageDirFactory = null;
	/**
	 * Bundle key used to carry mCurrentPhotoPath through onSaveInstanceState and
	 * onRestoreInstanceState.
	 */
	private static final String CURRENT_PHOTO_PATH = "CURRENT_PHOTO_PATH";
	private final static int ACTION_TAKE_PHOTO_B = 1;
	private final static int ACTION_PHOTO_GALERY = 3;

	/**
	 * Semi-transparent vertical overlay with three full-width buttons: camera, gallery and cancel.
	 */
	private class ScreenSeleccion extends LinearLayout {
		private Button btnCancelar;
		private Button btnFoto;
		private Button btnGaleria;

		public ScreenSeleccion(Context context) {
			super(context);
			// Converts 5 dp to pixels for the top and bottom button margins; at a display density
			// of 2.0 this gives 10 px.
			int margen = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, margen, 0, margen);
			setOrientation(LinearLayout.VERTICAL);
			setGravity(Gravity.CENTER_VERTICAL);
			setBackgroundColor(context.getResources().getColor(R.color.color_negro_50_transparente));
			addView(getBtnFoto(lp));
			addView(getBtnGaleria(lp));
			addView(getBtnCancelar(lp));
		}

		/**
		 * Each button getter builds its button only once per screen instance, and all three share
		 * the same layout params.
		 */
		private Button getBtnFoto(LinearLayout.LayoutParams lp) {
			if (btnFoto == null) {
				btnFoto = new Button(getContext());
				btnFoto.setLayoutParams(lp);
				btnFoto.setText(getResources().getString(R.string.s_btn_foto));
				btnFoto.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						tomarFotoConCamara(ACTION_TAKE_PHOTO_B);
					}
				});
			}

			return btnFoto;
		}

		private Button getBtnGaleria(LinearLayout.LayoutParams lp) {
			if (btnGaleria == null) {
				btnGaleria = new Button(getContext());
				btnGaleria.setLayoutParams(lp);
				btnGaleria.setText(getResources().getString(R.string.s_btn_galeria));
				btnGaleria.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						llamarUsarGaleria();
					}
				});
			}
			return btnGaleria;
		}

		private Button getBtnCancelar(LinearLayout.LayoutParams lp) {
			if (btnCancelar == null) {
				btnCancelar = new Button(getContext());
				btnCancelar.setLayoutParams(lp);
				btnCancelar.setText(getResources().getString(R.string.s_btn_cancelar));
				btnCancelar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						cancelar();
					}
				});
			}
			return btnCancelar;
		}

	}

	/**
	 * Uses the context stored under "APP_CONTEXT" rather than an activity, which is why
	 * FLAG_ACTIVITY_NEW_TASK is added. The statics are set before startActivity so that onCreate
	 * sees them.
	 */
	public static void getImagen(IImagen iImg, String id, boolean _showGallery) {
		showGallery = _showGallery;
		iImagen = iImg;
		Context context = (Context) DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT");
		Intent intent = new Intent(context, ActivityImagen.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The selection screen is built on every creation. After recreation the camera is not
		// launched again, and mCurrentPhotoPath comes back in onRestoreInstanceState.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(new ScreenSeleccion(this));
		// Picks the album directory factory by API level. It must be set before tomarFotoConCamara
		// runs below, because getAlbumDir uses it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
		} else {
			mAlbumStorageDirFactory = new BaseAlbumDirFactory();
		}
		if (!showGallery && savedInstanceState == null)
			tomarFotoConCamara(ACTION_TAKE_PHOTO_B);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the camera's target path while the camera app is in front, in case this process is
		// killed.
		outState.putString(CURRENT_PHOTO_PATH, mCurrentPhotoPath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mCurrentPhotoPath = savedInstanceState.getString(CURRENT_PHOTO_PATH);
	}

	private void cancelar() {
		finish();
	}

	private static boolean checkearCarpetaTrabajo(String carpetaTrabajo) {
		File carpeta = new File(carpetaTrabajo);
		if (!carpeta.exists()) {
			carpeta.mkdir();
		}
		return carpeta.exists();
	}

	/**
	 * Returns null when external storage is not mounted or the directory cannot be created. mkdirs
	 * also returns false for an existing directory, so the exists check tells the two cases apart.
	 */
	private File getAlbumDir() {
		File storageDir = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			storageDir = mAlbumStorageDirFactory.getAlbumStorageDir("imagenesTrabajo");
			if (storageDir != null) {
				if (!storageDir.mkdirs()) {
					if (!storageDir.exists()) {
						Log.d("CameraSample", "failed to create directory");
						return null;
					}
				}
			}
		} else {
			Log.v((String)DkCoreContext.getInstance().getValueFromAppContext("NAMEAPP"), "External storage is not mounted READ/WRITE.");
		}

		return storageDir;
	}

	private File setUpImageFileTemp() throws IOException {
		// The name is "IMG_" plus the timestamp plus "_"; createTempFile adds random characters
		// and ".jpg". With a null album directory, the default temp directory is used.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + "_";
		File albumF = getAlbumDir();
		return File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
	}

	private void llamarUsarGaleria() {
		// setType clears the data URI and setAction replaces ACTION_PICK, so the request sent is a
		// GET_CONTENT for any image type.
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, ACTION_PHOTO_GALERY);	
	}

	private void procesarUsarGaleria(Intent data) {
		// Turns the returned content URI into a file path. false is passed so the gallery original
		// is never deleted, and the activity closes even when there is no receiver.
		mCurrentPhotoPath = FileUtil.getPath(this, data.getData());
		if (iImagen != null)
			iImagen.setPhotoTomada(mCurrentPhotoPath, false);
		finish();
	}

	/**
	 * For ACTION_TAKE_PHOTO_B, creates the target file, stores its path and passes a FileProvider
	 * URI (authority = package name + FILE_PROVIDER_AUTHORITIES) as EXTRA_OUTPUT so the camera
	 * writes the full image there.
	 */
	private void tomarFotoConCamara(int actionCode) {
		File f = null;
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
		switch (actionCode) {
		case ACTION_TAKE_PHOTO_B:
			try {
				f = setUpImageFileTemp();
				mCurrentPhotoPath = f.getAbsolutePath();
				Uri fotoURI = FileProvider.getUriForFile(getBaseContext(),
						getBaseContext().getApplicationContext().getPackageName() + DkCoreConstants.FILE_PROVIDER_AUTHORITIES, f);
			    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fotoURI);
			} catch (IOException e) {
				Crashlytics.logException(e);
				// On failure the camera still starts, without an output file, and the null path
				// makes procesarFotoTomada do nothing.
				mCurrentPhotoPath = null;
			}
			break;

		default:
			break;
		} 
		startActivityForResult(takePictureIntent, actionCode);
	}

	private void procesarFotoTomada() {
		if (mCurrentPhotoPath != null) {            
			// Semiconstant BORRAR_FOTOS_CAMARA equal to "1" tells the receiver to delete the
			// camera file after using it; when it is missing, false is passed.
			SemiConsBO semiBO = new DkSemiconstManager().getSemiContsBO("BORRAR_FOTOS_CAMARA");
			// After the process was killed the receiver is gone with it, and the screen just closes.
			if (iImagen != null)
				iImagen.setPhotoTomada(mCurrentPhotoPath, semiBO != null && "1".equals(semiBO.getValor()));
			// Cleared before closing so the same photo is not delivered twice.
			mCurrentPhotoPath = null;
			cancelar();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// In camera-only mode a cancel closes the activity, since there is no screen to go back
		// to. finish does not stop the switch, but non-OK results are ignored there.
		if (resultCode == RESULT_CANCELED && !showGallery) {
			finish();
		}
		switch (requestCode) {
		case ACTION_TAKE_PHOTO_B:
			if (resultCode == RESULT_OK) {
				procesarFotoTomada();
			}
			break;
		case ACTION_PHOTO_GALERY:  
            if (resultCode == RESULT_OK) {
            	procesarUsarGaleria(data);
            }

		default:
			break;
		}
	}
}
