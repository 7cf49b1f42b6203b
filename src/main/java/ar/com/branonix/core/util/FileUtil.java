package ar.com.branonix.core.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

/**
 * Utilidades de archivos: imagenes guardadas como texto base64, borrado de carpetas y datos
 * de los documentos guardados para soporte.
 */
public class FileUtil {

	/**
	 * Lee todo el archivo como texto.
	 */
	public static String getStringFromFile(String path) throws IOException {
		InputStream in = new FileInputStream(new File(path));
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int leidos;
			while ((leidos = in.read(buffer)) != -1) {
				out.write(buffer, 0, leidos);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Guarda el texto en el archivo, creando las carpetas que falten. Reemplaza el contenido anterior.
	 */
	public static void saveStringToFile(String path, String text) throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/**
	 * Copia in en out y cierra ambos streams.
	 */
	public static void copyFile(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int leidos;
			while ((leidos = in.read(buffer)) != -1) {
				out.write(buffer, 0, leidos);
			}
			out.flush();
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * Borra el archivo o la carpeta con todo su contenido.
	 */
	public static void delete(String path) {
		delete(path, false);
	}

	/**
	 * Borra el contenido de la carpeta; con soloContenido false borra tambien la carpeta
	 * (o el archivo).
	 */
	public static void delete(String path, boolean soloContenido) {
		File file = new File(path);
		if (!file.exists()) {
			return;
		}
		File[] hijos = file.listFiles();
		if (hijos != null) {
			for (File hijo : hijos) {
				delete(hijo.getAbsolutePath(), false);
			}
		}
		if (!soloContenido || !file.isDirectory()) {
			if (!file.delete()) {
				Log.w("DKCORE", "No se pudo borrar : " + path);
			}
		}
	}

	/**
	 * Tipo mime segun la extension del archivo, o null si no se conoce.
	 */
	public static String getMimeType(String path) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString());
		if (extension == null || extension.length() == 0) {
			return null;
		}
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
	}

	/**
	 * Path del archivo al que apunta la uri (file:// o content:// de la galeria), o null.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			Log.e("DKCORE", "No se pudo obtener el path de : " + uri, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Agrega a lista una linea "path \ tamaño(bytes)" por cada archivo de la carpeta y sus subcarpetas.
	 */
	public static void getFileInformation(File dir, Collection<String> lista) {
		File[] hijos = dir.listFiles();
		if (hijos == null) {
			return;
		}
		for (File hijo : hijos) {
			if (hijo.isDirectory()) {
				getFileInformation(hijo, lista);
			} else {
				lista.add(hijo.getAbsolutePath() + " \\ " + hijo.length());
			}
		}
	}
}
