package ar.com.branonix.core.ui.custom.component.camara.photobyintent;

import java.io.File;

import android.os.Environment;

/**
 * Album en la carpeta dcim del almacenamiento externo (versiones anteriores a Froyo).
 */
public final class BaseAlbumDirFactory extends AlbumStorageDirFactory {

	// Carpeta estandar de la camara
	private static final String CAMERA_DIR = "/dcim/";

	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStorageDirectory() + CAMERA_DIR + albumName);
	}
}
