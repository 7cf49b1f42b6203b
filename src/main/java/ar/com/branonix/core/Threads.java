package ar.com.branonix.core;

import java.util.Vector;

/**
 * Se manejaran los threads que se crean por diversos objetos
 *
 */
public class Threads{

	public static final int TIPO_SYNC_TABLAS_TO_SERVER = 0;
	public static final int TIPO_SYNC_TABLES = 1;
	public static final int TIPO_SYNC_TABLES_COMPLETA = 2;
	

	/**
	 * Pairs a thread with one of the TIPO_ codes. The private accessors are still reachable from
	 * Threads.
	 */
	public static class InfoThread{
		private int tipoThread;
		private Thread thread;
		public InfoThread(int tipo, Thread thread){
			setTipoThread(tipo);
			setThread(thread);
		}
		private void setTipoThread(int tipoThread) {
			this.tipoThread = tipoThread;
		}
		private int getTipoThread() {
			return tipoThread;
		}
		private void setThread(Thread thread) {
			this.thread = thread;
		}
		private Thread getThread() {
			return thread;
		}
		
	}

	/**
	 * Almacen de los threads
	 */
	private static Vector<InfoThread> threads = new Vector<InfoThread>();


	private Threads(){
	}
	
	/**
	 * Agrega el thread que se creo
	 */
	public static synchronized void addThread(InfoThread infoThread){
		if(threads==null)
			threads = new Vector<InfoThread>();
		// Duplicates are not checked, so a thread added twice needs two removals.
		threads.addElement(infoThread);
	}
	
	/**
	 * Elimina el thread especificado
	 * @param thread
	 * @return true si pudo remover el thread
	 */
	public static synchronized boolean removeThread(Thread thread){
		// Matches by reference and removes only the first entry for that thread.
		boolean res = false;
		if(threads!=null){
			if(threads.size()>0){
				for(int i=0;i<threads.size();i++){
					InfoThread infoThread = threads.elementAt(i);
					if(infoThread.getThread()==thread){
						threads.removeElementAt(i);
						res = true;
						break;
					}
				}
			}
		}
		return res;
	}
	
	/**
	 * Indica si existe algun thread de sincronizacion activo
	 * @return true si hay al menos un thread de sincronizacion registrado
	 */
	public static synchronized boolean isThreadSyncActivos(){
		// Reflects registration only: a finished thread still counts until removeThread is called
		// for it.
		boolean res = false;
		
		if(threads!=null){
			if(threads.size()>0){
				for(int i=0;i<threads.size();i++){
					InfoThread infoThread = threads.elementAt(i);
					// These three are every TIPO_ code defined here, so any entry registered with
					// one of them makes this true.
					if(infoThread.getTipoThread()==Threads.TIPO_SYNC_TABLAS_TO_SERVER ||
							infoThread.getTipoThread()==Threads.TIPO_SYNC_TABLES ||
							infoThread.getTipoThread()==Threads.TIPO_SYNC_TABLES_COMPLETA){
						res = true;
						break;
					}	
				}
			}
		}
		return res;
	}
	
}
