/*
 * Runs print jobs one at a time on a single background thread. Callers enqueue TareaPendiente
 * objects, and the thread takes each one, connects over Bluetooth to the job's address, sends the
 * text as UTF-8 and waits 5 seconds before closing. The queue object is the monitor for all queue
 * state, and the enqueue, dequeue and status methods all lock it. The single instance starts its
 * thread on first use.
 */
package ar.com.branonix.core.print;

import android.util.Log;
import android.util.Xml;

import java.util.LinkedList;

import org.apache.http.util.EncodingUtils;

public class Impresora {
	
	public static class TareaPendiente {
		private String puertoImpresora;
		private String uuid;
		private String tarea;
	
		public TareaPendiente()
		{
			
		}
		
		public TareaPendiente(String puertoImpresora, String uuid, String tarea) {
			super();
			this.puertoImpresora = puertoImpresora;
			this.uuid = uuid;
			this.tarea = tarea;
		}
		public String getPuertoImpresora() {
			return puertoImpresora;
		}
		public void setPuertoImpresora(String puertoImpresora) {
			this.puertoImpresora = puertoImpresora;
		}
		public String getUuid() {
			return uuid;
		}
		public void setUuid(String uuid) {
			this.uuid = uuid;
		}
		public String getTarea() {
			return tarea;
		}
		public void setTarea(String tarea) {
			this.tarea = tarea;
		}		
	}	
	
	/**
	 * Blocking FIFO queue guarded by its own monitor. imprimiendo is false while the worker waits
	 * on an empty queue, and true from the moment it takes a job until it comes back for the next
	 * one, which includes the 5-second pause after sending.
	 */
	private class ColaImpresion
	{
		private boolean imprimiendo;
		private LinkedList<TareaPendiente> cola;
		
		private ColaImpresion()
		{
			imprimiendo = false;
			cola = new LinkedList<TareaPendiente>();
		}
		
		public synchronized TareaPendiente getTareaPendiente()
		{
			// A while loop, not an if, re-checks for an empty queue after every wake-up, including
			// interrupts, which are swallowed.
			while(cola.size()==0)
			{
				try {
					imprimiendo = false;
					wait();
				} catch (InterruptedException e) {}
			}
			imprimiendo = true;
			return cola.removeFirst();
		}
		public synchronized void addTareaPendiente(TareaPendiente tareaImprimir)
		{
			cola.add(tareaImprimir);
			// notify() wakes the waiting worker; one wake-up is enough because only the impresor
			// thread takes jobs.
			notify();
		}		
	}	
	
	private static Impresora instance = null;
	private PrinterManager printerManager = null;
	private ColaImpresion colaImpresion;
	
	private Impresora()
	{	
		colaImpresion = new ColaImpresion();
		printerManager = new PrinterManager();
		// Field initializers run before the constructor body, so impresor already exists here, and
		// colaImpresion is set just above, before the thread can read it.
		impresor.start();
	}

	public static Impresora getInstance()
	{
		if(instance==null)
		{
			instance = new Impresora();
		}		
		return instance;		
	}
	
	public void addTareaImprimir(TareaPendiente tareaImprimir)
	{
		colaImpresion.addTareaPendiente(tareaImprimir);
	}
	
	private Thread impresor = new Thread("IMPRESOR-DeKa")
	{
		@Override
		public void run() {
			while(true)
			{
				TareaPendiente tareaImprimir = colaImpresion.getTareaPendiente();
				imprimir(tareaImprimir);
			}
		}		
	};
	
	public int getCantidadTareas()
	{
		// Locks the same monitor as the synchronized queue methods, so the size is read
		// consistently with adds and removals.
		synchronized (colaImpresion) {
			return colaImpresion.cola.size();
		}
	}
	
	public boolean isImprimiendo()
	{
		synchronized (colaImpresion) {
			return colaImpresion.imprimiendo;
		}
	}
	
	private void imprimir(TareaPendiente tareaImprimir)
	{
		// A new connector is built for each job; its constructor may itself wait for Bluetooth to
		// be turned on.
		ConectorBluetooth cb = new ConectorBluetooth(tareaImprimir.getPuertoImpresora());
		if(cb.conectarse()) {
			Log.d("DKCORE","Imprimir : "+tareaImprimir.getTarea());
			cb.write(EncodingUtils.getBytes(tareaImprimir.getTarea(), Xml.Encoding.UTF_8.toString()));
		} else {
			Log.e("DKCORE","No se pudo conectar con la impresora " + tareaImprimir.getPuertoImpresora() + ", la tarea no se imprimio.");
		}
		//dormir al thread por unos seg para darle tiempo a la impresion que se realiza
		try {
			Thread.currentThread();
			Thread.sleep(5000);
		} catch (Exception e1) {
			Log.d("DKCORE","No se completaron los 5 segundos de espera.",e1);
		}
		// Closes even when the connection failed; the close helpers tolerate streams that were
		// never opened.
		cb.cerrar();
	}	
}
