package ar.com.telvoro.main;

import android.util.Log;

import ar.com.telvoro.entity.DatoUDP;
import ar.com.telvoro.service.SenderDatos;
import ar.com.telvoro.udp.UdpClient;

/**
 * Envia por UDP los datos guardados y no enviados, en un hilo propio que hace una pasada por cada
 * aviso de nuevosDatosGuardados. Cada dato que el servidor acepta se marca enviado en la base;
 * los rechazados quedan para la pasada siguiente.
 */
public class ManagerSenderDatos {

	/** Cantidad maxima de datos por pasada */
	private static final int CANTIDAD_POR_ENVIO = 50;

	private static ManagerSenderDatos instance;

	private Contador contador = new Contador();

	private Thread sender = new Thread("TELVORO-SENDER-DATOS") {
		public void run() {
			while (true) {
				contador.restarOportunidad();
				try {
					enviarDatos();
				} catch (Exception e) {
					Log.e("TELVORO", "Fallo el envio de los datos guardados", e);
				}
			}
		};
	};

	public static synchronized ManagerSenderDatos getInstance() {
		if (instance == null) {
			instance = new ManagerSenderDatos();
		}
		return instance;
	}

	private ManagerSenderDatos() {
		sender.start();
	}

	/** Avisa que hay datos nuevos en la base para enviar. */
	public void nuevosDatosGuardados() {
		contador.sumarOportunidad();
	}

	private void enviarDatos() {
		ManagerDB mdb = ManagerDB.getInstance();
		for (DatoUDP dato : mdb.getDatosNoEnviados(CANTIDAD_POR_ENVIO)) {
			SenderDatos.getInstance().enviar(UdpClient.getInstance(), dato);
			if (dato.isEnviado()) {
				mdb.guardarTrack(dato);
			}
		}
	}

	private class Contador {

		private int cantidad = 0;

		public synchronized void restarOportunidad() {
			while (cantidad <= 0) {
				try {
					wait();
				} catch (InterruptedException e) {
					Log.w("TELVORO", "Se interrumpio la espera del envio de datos", e);
				}
			}
			cantidad--;
		}

		public synchronized void sumarOportunidad() {
			cantidad++;
			notify();
		}
	}
}
