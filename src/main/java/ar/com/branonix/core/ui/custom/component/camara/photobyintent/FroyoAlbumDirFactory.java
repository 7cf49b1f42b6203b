package ar.com.branonix.core.ui.custom.component.camara.photobyintent;

import java.io.File;

import android.os.Environment;

/**
 * Album en la carpeta publica de imagenes (Froyo en adelante).
 */
public final class FroyoAlbumDirFactory extends AlbumStorageDirFactory {

	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
	}
}
