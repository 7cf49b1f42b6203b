package ar.com.branonix.core;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Permission gate of the launcher. Once the subclass onCreate has run, it checks the runtime
 * permissions the app uses (device id, location, camera, storage), asks for the missing ones and
 * then calls permisosAceptados() when all are granted, or permisosCancelados(missing) otherwise.
 * It runs only once per instance, because the subclass navigates from those hooks.
 */
public abstract class PermisosManagerActivity extends AppCompatActivity {

	public static final String[] PERMISOS = {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.CAMERA,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	private static final int REQUEST_PERMISOS = 4321;

	private boolean verificado = false;

	protected abstract void permisosAceptados();

	protected abstract void permisosCancelados(Collection<String> permisosFaltantes);

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (!verificado) {
			verificado = true;
			Collection<String> faltantes = getPermisosFaltantes();
			if (faltantes.isEmpty()) {
				permisosAceptados();
			} else {
				ActivityCompat.requestPermissions(this, faltantes.toArray(new String[0]), REQUEST_PERMISOS);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_PERMISOS) {
			Collection<String> faltantes = getPermisosFaltantes();
			if (faltantes.isEmpty()) {
				permisosAceptados();
			} else {
				Log.i("DKCORE", "Permisos no otorgados: " + faltantes);
				permisosCancelados(faltantes);
			}
		}
	}

	private Collection<String> getPermisosFaltantes() {
		Collection<String> faltantes = new ArrayList<String>();
		for (String permiso : PERMISOS) {
			if (ContextCompat.checkSelfPermission(this, permiso) != PackageManager.PERMISSION_GRANTED) {
				faltantes.add(permiso);
			}
		}
		return faltantes;
	}
}
