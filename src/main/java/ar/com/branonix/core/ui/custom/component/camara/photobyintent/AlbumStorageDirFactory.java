/*
 * Declares one operation: give back the storage directory for a named album.
 */
package ar.com.branonix.core.ui.custom.component.camara.photobyintent;

import java.io.File;

public abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String albumName);
}
