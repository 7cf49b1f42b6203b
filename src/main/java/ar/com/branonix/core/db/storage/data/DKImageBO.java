/*
 * Holds one image as a text source that is decoded with ImagenUtils.base64ToBitmap, kept either in
 * memory or in a file under a working folder. In file mode, setSource writes the text to the path
 * that getNombreArchivo builds once and clears any stale thumbnail. getSource reads that text
 * back, and getThumbnail builds a thumbnail file on first use and decodes that file on later
 * calls. The other fields are plain metadata carried with the image.
 */
package ar.com.branonix.core.db.storage.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.db.sync.DKDBConstantes;
import ar.com.branonix.core.util.FileUtil;
import ar.com.branonix.core.util.ImagenUtils;

import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class DKImageBO implements Serializable {
	
	private static boolean DEMO = DKDBConstantes.DEMO;
	
	/**
	 * Resolved when the class loads, so DkCoreContext must already hold an Android Context under
	 * "APP_CONTEXT". The static block then creates the folder if it is missing.
	 */
	public static final String CARPETA_TEMPORAL_TRABAJO = ((Context)DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT")).getApplicationInfo().dataDir + "/DKImageBO";
	static {
		File f = new File(CARPETA_TEMPORAL_TRABAJO);
		if (!f.exists()) {
			f.mkdirs();
		}
	}
	
	private String id = null;
	private String nombre = null;
	
	/**
	 * Fixed at construction: true keeps the text in source, false stores it on disk and leaves
	 * source unused.
	 */
	private boolean mantenerEnMemoria = false;
	/**
	 * Set only by the String constructor; when null, files go under CARPETA_TEMPORAL_TRABAJO.
	 */
	private String carpetaTrabajo;
	private String source;
	private int alto = 0;
	private int ancho = 0;
	
	private String field;
	private String statusSync;
	private String fecha;
	private boolean borrar;
	
	private String mime;
	
	private String nombreArchivo;

	public DKImageBO(){
		this(false);
	}
	
	public DKImageBO(boolean trabajarEnMemoria){
		mantenerEnMemoria = trabajarEnMemoria;
	}
	
	/**
	 * Leaves mantenerEnMemoria false, so this instance always works with files in the given
	 * folder.
	 */
	public DKImageBO(String carpetaTrabajo){
		this.carpetaTrabajo = carpetaTrabajo;
	}
	
	/**
	 * In file mode, any exception from reading is wrapped in an IllegalStateException that carries
	 * the path.
	 */
	public String getSource() {
		String lectura;
		if ( mantenerEnMemoria ) {
			lectura =  source;
		} else {			
			try {
				lectura = FileUtil.getStringFromFile(getNombreArchivo());
			} catch (Exception e) {
				throw new IllegalStateException("No se pudo RECUPERAR la imagen desde el path : "+getNombreArchivo(),e);
			}
		}
		return lectura;
	}
	
	public void setSource(String source) {
		if ( mantenerEnMemoria ) {
			this.source = source; 
		} else {
			// Both files are deleted first so getThumbnail cannot reuse a thumbnail of the
			// previous image; a null source writes nothing and leaves no file behind.
			borrarArchivos();
			if ( source != null ) {
				try {
					InputStream in = new ByteArrayInputStream(source.getBytes());
		        	OutputStream out = new FileOutputStream(new File(getNombreArchivo()));
		        	FileUtil.copyFile(in, out);		 
				} catch (Exception e) {
					throw new IllegalStateException("No se pudo GUARDAR la imagen en el path : "+getNombreArchivo(),e);
				}
			}
		}
	}
	
	public String getNombreArchivoThumbnail(){
		return getNombreArchivo()+"_thumb";
	}
	
	/**
	 * Returns null when memory holds no source or neither file exists. In memory mode the
	 * thumbnail is rebuilt on every call; in file mode it is built once, saved beside the main
	 * file with the "_thumb" suffix, and read from disk after that.
	 */
	public Bitmap getThumbnail(){
		Bitmap r = null;
		if ( mantenerEnMemoria) {					
			if ( this.getSource() != null ) {
				Bitmap bitmap = ImagenUtils.base64ToBitmap(this.getSource());
				bitmap = ImagenUtils.createThumbnail(bitmap);
				r = bitmap;
			}
		} else {				
			//Si existe el thumbnail entonces no hay que hacer nada mas
			File f = new File(getNombreArchivoThumbnail());
			if ( f.exists() ) {
				r = BitmapFactory.decodeFile(getNombreArchivoThumbnail());
				Log.i("DKCORE", getNombreArchivoThumbnail());
			} else {
				//Si no existe el thumbnail, pero existe el archivo principal, entonces tengo que crearlo
				f = new File(getNombreArchivo());
				if ( f.exists() ) {
					Bitmap bitmap = null;
					try {
						String imagen64 = FileUtil.getStringFromFile(getNombreArchivo());
						Log.i("DKCORE", getNombreArchivo());
						bitmap = ImagenUtils.base64ToBitmap(imagen64);
						r = ImagenUtils.createThumbnail(bitmap);
						ImagenUtils.guardarBitmapToFile(r,getNombreArchivoThumbnail());
					} catch (Exception e) {
						// Failures are logged and reported, not thrown. r keeps whatever was
						// assigned before the failure, so a thumbnail that failed to save can
						// still be returned.
						String msg = "No se pudo transformar la imagen \"actual\" en un thumbnail";
						Log.e("DKCORE", msg, e);
                        Crashlytics.logException(e);
					} finally {
						//Se libera la imagen original, no el thumbnail devuelto
						if ( bitmap != null ) ImagenUtils.liberarBitMap(bitmap);
					}
				}
			}
		}
		return r;
	}

	/**
	 * Only memory mode decodes the full image; in file mode the result is always null.
	 */
	public Bitmap getImgPrevisualizar(){
		Bitmap r = null;
		if ( mantenerEnMemoria) {					
			if ( this.getSource() != null ) {
				Bitmap bitmap = ImagenUtils.base64ToBitmap(this.getSource());
				r = bitmap;
			}
		} 
		return r;
	}
	
	/**
	 * This class does not override toString, so the file name is Object.toString: the class name
	 * plus an identity hash code. The field is cached and serialized, so a deserialized copy keeps
	 * pointing at the same file.
	 */
	public String getNombreArchivo() {
		if ( nombreArchivo == null ) {
			if ( carpetaTrabajo != null ) nombreArchivo = carpetaTrabajo + "/" + toString();
			else nombreArchivo = CARPETA_TEMPORAL_TRABAJO + "/"+ toString();
		}				
		return nombreArchivo;
	}
	
	/**
	 * File.delete returns false rather than throwing when the file is absent, so this also runs
	 * harmlessly before the first write.
	 */
	private void borrarArchivos() {
		File f = new File(getNombreArchivo());
		f.delete();
		f = new File(getNombreArchivoThumbnail());
		f.delete();		
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public int getAlto() {
		return alto;
	}

	public void setAlto(int alto) {
		this.alto = alto;
	}

	public int getAncho() {
		return ancho;
	}

	public void setAncho(int ancho) {
		this.ancho = ancho;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}
	
	public String getStatusSync() {
		return statusSync;
	}

	public void setStatusSync(String status_sync) {
		this.statusSync = status_sync;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public boolean isBorrar() {
		return borrar;
	}

	public void setBorrar(boolean borrar) {
		this.borrar = borrar;
	}

	public String getMime() {
		return mime;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}	
	
}
