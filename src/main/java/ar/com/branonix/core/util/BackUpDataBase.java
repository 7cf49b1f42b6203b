package ar.com.branonix.core.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.auth.CredencialesBO;
import ar.com.branonix.core.db.DBManager;
import ar.com.branonix.core.db.storage.DKDBException;
import ar.com.branonix.core.manager.LoginManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Esta clase permite realizar una copia de la base de datos en el almacenamiento externo, tambien 
 * permite compartir mediante un mail de la copia de la base de datos.
 */
public class BackUpDataBase {
	
    public static String FILE_PROVIDER_AUTHORITIES = DkCoreConstants.FILE_PROVIDER_AUTHORITIES;

	private static final String MENSAJE = "MENSAJE";

	/**
	 * Realiza una copia de la base de datos en el almacenamiento externo
	 * 
	 * @param context contexto que hace la copia
	 * @return la ruta de la copia, o null si no se pudo copiar
	 */
	public static String copiarDB(Context context) {
		File sd = Environment.getExternalStorageDirectory();
		String currentDBPath = null;
		String backupDBPath = null;
		try {
			//Obtengo el nombre
			SQLiteDatabase db = DBManager.getInstance().getDataBase();
			currentDBPath = db.getPath();
			String namedb = (String) DkCoreContext.getInstance().getValueFromAppContext("DATABASE_NAME");
			backupDBPath = namedb + ".txt";	
		} catch (DKDBException e1) {
			e1.printStackTrace();	
			return null;
		}		
		File currentDB = new File(currentDBPath);
		File backupDB = new File(sd, backupDBPath);

		String result = null;
		boolean mostrarToast = false;
		FileChannel src = null;
		FileChannel dst = null;
		try {
			src = new FileInputStream(currentDB).getChannel();
			dst = new FileOutputStream(backupDB).getChannel();
			dst.transferFrom(src, 0, src.size());
			src.close();
			dst.close();
			result = backupDB.getAbsolutePath();
			mostrarToast = true;
		} catch (Exception e) {
			mostrarToast(context,"La base de datos no pudo se copiada. " + e.getMessage(), Toast.LENGTH_SHORT);				
			Log.w("DKCORE","No se pudo copiar la base de datos", e);
		} finally {
			cerrar(src);
			cerrar(dst);
			if (mostrarToast) {
				mostrarToast(context,"La base de datos se copio en " + result, Toast.LENGTH_SHORT);				
			}		
		}
		return result;
	}

	private static void cerrar(FileChannel canal) {
		if (canal != null) {
			try {
				canal.close();
			} catch (IOException e) {
				Log.w("DKCORE", e);
			}
		}
	}

	/**
	 * Se encarga de copiar la base de datos y enviarla mediante un intent
	 * @param context contexto que hace el envio
	 * @param recipients listado de destinatarios
	 */
	public static void enviarDB(Context context, String [] recipients) {
		
		String path = copiarDB(context);
		
		if (path != null) {
			// Guardar la copia de la base de datos
			File backupDB = new File(copiarDB(context));
	
			Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
			String packageApp = null;
			String appName = Version.getNombreApp();
			try {
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				packageApp = pInfo.packageName;
				appName = pInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
			} catch (PackageManager.NameNotFoundException e) {
				Log.w("DKCORE",e);
			}
			sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Soporte - " + appName);
			sendIntent.setType("text/plain");

			sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL,recipients);
			
			sendIntent.putExtra(android.content.Intent.EXTRA_TEXT,getDatosDispositivo(context));
	
	        //se adjunta la copia de la base de datos
			Uri uri = FileProvider.getUriForFile(context,packageApp + FILE_PROVIDER_AUTHORITIES,backupDB);
			ArrayList<Uri> uris = new ArrayList<Uri>();
			uris.add(uri);
	
			//se agrega un archivo con la informacion de las aplicaciones instaladas en el dispositivos
			File appFile = guardarPackagesEnArchivo(context,true); 
			if (appFile != null && appFile.exists()) {
				Uri uriInformacionAplicaciones = FileProvider.getUriForFile(context,packageApp + FILE_PROVIDER_AUTHORITIES,appFile);
				uris.add(uriInformacionAplicaciones);
			}
			
			//se agrega un archivo con los datos relacionados a los documentos
			appFile = guardarDatosDocumentosEnArchivo(context,true);
			if (appFile != null && appFile.exists()) {
				Uri uriInformacionAplicaciones = FileProvider.getUriForFile(context,packageApp + FILE_PROVIDER_AUTHORITIES,appFile);
				uris.add(uriInformacionAplicaciones);
			}
	
			sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
	
			sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			try {
				context.startActivity(Intent.createChooser(sendIntent, "Email:").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} catch (ActivityNotFoundException ex) {
				mostrarToast(context,"No se encontro ninguna aplicacion para manejar el envio de mails.", Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Hace una bolsa de propiedades del dispositivo 
	 * @param context Activity context
	 * @return la información del dispositivo
	 */
	private static String getDatosDispositivo(Context context) {

		StringBuilder result = new StringBuilder();
		CredencialesBO creden = LoginManager.getInstance().getCredenciales();

		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);			
			result.append("APLICACION     : " + pInfo.applicationInfo.loadLabel(context.getPackageManager()).toString() + "\n")
				  .append("PACK-APP       : " + pInfo.packageName + "\n")
				  .append("VERSION-NAME   : " + pInfo.versionName + "\n")
				  .append("VERSION-CODE   : " + pInfo.versionCode + "\n")
				  .append("=========================================================\n");
		} catch (PackageManager.NameNotFoundException e) {
			Log.w("DKCORE",e);
		}

		result.append("EMPRESA        : " + creden.getEmpresa() + "\n")
  			  .append("PACK           : " + creden.getPack() + "\n")
			  .append("USUARIO        : " + creden.getUsuario() + "\n")
			  .append("EMAIL          : " + creden.getEmail() + "\n")
			  .append("DEVICE ID      : " + creden.getDeviceId() + "\n")
			  .append("=========================================================\n")
			  .append("SERIAL         : " + Build.SERIAL + "\n")
			  .append("MODEL          : " + Build.MODEL + "\n")
			  .append("ID             : " + Build.ID + "\n")
			  .append("MANUFACTURER   : " + Build.MANUFACTURER + "\n")
			  .append("BRAND          : " + Build.BRAND + "\n")
			  .append("TYPE           : " + Build.TYPE + "\n")
			  .append("USER           : " + Build.USER + "\n")
			  .append("BOARD          : " + Build.BOARD + "\n")
			  .append("HOST           : " + Build.HOST + "\n")
			  .append("FINGERPRINT    : " + Build.FINGERPRINT + "\n")
			  .append("BOOTLOADER     : " + Build.BOOTLOADER + "\n")
			  .append("DEVICE         : " + Build.DEVICE + "\n")
			  .append("DISPLAY        : " + Build.DISPLAY + "\n")
			  .append("HARDWARE       : " + Build.HARDWARE + "\n")
			  .append("PRODUCT        : " + Build.PRODUCT + "\n")
			  .append("TAGS           : " + Build.TAGS + "\n")
			  .append("TIME           : " + Build.TIME + "\n")
			  .append("UNKNOWN        : " + Build.UNKNOWN + "\n")
			  .append("RADIO VERSION  : " + Build.getRadioVersion() + "\n")
			  .append("=========================================================\n")		
			  .append("INCREMENTAL    : " + Build.VERSION.INCREMENTAL + "\n")
			  .append("SDK            : " + Build.VERSION.SDK_INT + "\n")
			  .append("BASE           : " + Build.VERSION_CODES.BASE + "\n")
			  .append("VERSION CODE   : " + Build.VERSION.RELEASE + "\n")
			  .append("CODENAME       : " + Build.VERSION.CODENAME + "\n");

		return result.toString();
	}
	
	/** 
	 * Obtiene todas la aplicaciones instaladas en el dispositivo y tambien sus paquetes dado flg para incluir o no los paquetes.
	 * @param getSysPackages indica si se incluyen o no los paquetes del sistema
	 */
    private static ArrayList<PInfo> getInstalledApps(boolean getSysPackages, Context context) {
        ArrayList<PInfo> res = new ArrayList<PInfo>();        
        List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
        for(int i=0;i<packs.size();i++) {
            PackageInfo p = packs.get(i);
            if(!getSysPackages && (p.versionName == null)) {
                continue ;
            }
            PInfo newInfo = new PInfo();
            newInfo.appname = p.applicationInfo.loadLabel(context.getPackageManager()).toString(); 
            newInfo.pname = p.packageName;
            newInfo.versionName = p.versionName;
            newInfo.versionCode = p.versionCode;
            res.add(newInfo);
        }
        return res; 
    }

    private static class PInfo {
        private String appname = "";
        private String pname = "";
        private String versionName = "";
        private int versionCode = 0;
        private Drawable icon;
        private String prettyPrint() { 
            String result = appname +"\t" + pname + "\t" + versionName + "\t" + versionCode;
        	Log.d("TEST APP", result);
            return result;
        }        
    }

    
    /**
     * Guarda la informacion de las aplicaciones instaladas en el dispositivo en un archivo.
     * 
     * @param activity la actividad que llama al metodo
     * @param systemPackage indica si se incluyen los paquetes del sistema
     */ 
    private static File guardarPackagesEnArchivo(Context activity, boolean systemPackage) {

        ArrayList<PInfo> apps = getInstalledApps(systemPackage,activity); /* false = no system packages */
        int max = apps.size();
        File root = Environment.getExternalStorageDirectory();
        File file = null;

        try {
            File dir = new File (root.getAbsolutePath());
            file = new File(dir, "InformacionAplicacion.txt");
            FileOutputStream f = new FileOutputStream(file);
            PrintWriter pw = new PrintWriter(f);
            pw.println("nombre-Aplicacion\tnombre-Paquete\tnombre-Version\tcodigo-Version");
            for (int i=0; i < max; i++) { 
                pw.println(apps.get(i).prettyPrint());
            }
            pw.println("=== FIN === FIN === FIN === FIN === FIN === FIN === FIN === FIN === FIN ===");
            pw.flush();
            pw.close();
            f.close();
        } catch(Exception e) {
            e.printStackTrace();

            Log.d("DKCORE","Problemas con el archivo, " + e.getMessage(),e);
        }
		return file;
    }

	/**
	 * Guarda en un archivo la informacion de los documentos persistidos en el dispositivo.
	 * 
	 * @param activity la actividad que llama al metodo
	 * @param systemPackage no se utiliza
	 */
    private static File guardarDatosDocumentosEnArchivo(Context activity, boolean systemPackage) {

        File root = Environment.getExternalStorageDirectory();
        File file = null;
        Collection<String> listaImagenes = new ArrayList<String>();

    	FileUtil.getFileInformation(new File(DkCoreConstants.getCarpetaAlmacenamientoImagenes()),listaImagenes);

        listaImagenes.size();
        try {
            File dir = new File (root.getAbsolutePath());
            file = new File(dir, "ListaDocumentosGuardadas.txt");
            FileOutputStream f = new FileOutputStream(file);
            PrintWriter pw = new PrintWriter(f);
            pw.println("path-imagen \\ tama\u00f1o-imagen (bytes)");
            for (String s : listaImagenes) {
                pw.println(s);            	
            }
            pw.println("=== FIN === FIN === FIN === FIN === FIN === FIN === FIN === FIN === FIN ===");
            pw.flush();
            pw.close();
            f.close();
        } catch(Exception e) {
            e.printStackTrace();

            Log.d("DKCORE","Problemas con el archivo, " + e.getMessage(),e);
        }
		return file;
    }

	/*
     * Muestra un mensaje en pantalla
     * 
     * @param context la aplicacion
     * @param msg mensaje a mostrar, si es de extensa debe avisarle al usuario que espere
     * @param duration la duracion del llamada 
     */
    private static void mostrarToast(Context context, String msg, int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context,msg ,duration).show();
        }
    }        
	
} //fin clase
