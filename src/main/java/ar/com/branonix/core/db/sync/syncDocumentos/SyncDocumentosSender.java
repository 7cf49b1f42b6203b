/*
 * Runs a background thread that calls SyncDocumentosManager.sincronizarDocumentos once for each
 * signal. Signals come from nuevosDocsParaSincronizar, which adds a permit to a monitor counter.
 * The thread takes permits one at a time and blocks while none are left. The thread starts when
 * the singleton is first built. isProcesando reports whether it is between taking a permit and
 * waiting again.
 */
package ar.com.branonix.core.db.sync.syncDocumentos;

import android.util.Log;

public class SyncDocumentosSender {
	
	private static boolean DEBUG = true;
	
	private static final String SUCCESSFUL = "600";
	private static final String ERROR = "650";

	private static final String EXCEPTION_ENVIO = "EXCEPTION_ENVIO";

	private static SyncDocumentosSender instance;
	
	public static SyncDocumentosSender getInstance() {
		if( instance == null )
			instance = new SyncDocumentosSender();
		return instance;
	}
	
	private Contador contador = new Contador();
	
	private Thread sender = new Thread("SYNC-DOCUMENTOS-SENDER\t") {
		public void run() {
			// Loops forever. Signals that arrive during a sync are counted, not lost.
			while (true) {
				//Obtenemos una oportunidad para enviar.
				contador.restarOportunidad();
				
				//Realizamos la sincronización.
				SyncDocumentosManager.getInstance().sincronizarDocumentos();
			}
		};
	};
	
	private SyncDocumentosSender() {
		sender.start();
	}
	
	public void nuevosDocsParaSincronizar() {
		if(DEBUG){
			Log.d("DKCORE", getClass().getName() + " Un registro ha sido sincronizado.");
		}
			
		//Sumamos una oportunidad de enviar.
		contador.sumarOportunidad();
	}
	
	public boolean isProcesando() {
		return contador.procesando;
	}
	
	private void sincronizarDocumentos() {
		
	}
	
	private class Contador {

		private int cantidad = 0;
		
		private boolean procesando = false;
		
		public synchronized void restarOportunidad() {
			
			// procesando drops to false only while the thread actually waits with no permits. An
			// interrupt is logged and the loop waits again.
			while (cantidad <= 0) {
				try {
					procesando = false;
					this.wait();
				} catch (InterruptedException e) {
					Log.w("DKCORE", "El contador dentro de la clase SyncDocumentos, fallo por algo. Ignoramos el error y continuamos.", e);
				}
			}
			procesando = true;
			cantidad--;
		}

		public synchronized void sumarOportunidad() {
			// A negative count is reset to 1, so one signal always yields one run.
			if( cantidad < 0 )
				cantidad = 1;
			else
				cantidad++;
			this.notify();
		}

	}

}
