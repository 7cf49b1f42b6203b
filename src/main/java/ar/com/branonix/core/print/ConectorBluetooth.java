/*
 * Opens an RFCOMM Bluetooth connection to one device address, using the adapter stored in the
 * shared app context, and exposes raw reads and writes over it. The constructor tries to turn
 * Bluetooth on and may block for several seconds. conectarse() must succeed before read() or
 * write() touch the streams, and cerrar() releases the streams and the socket afterwards. Each
 * call to conectarse() replaces the socket and stream fields.
 */
package ar.com.branonix.core.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Xml;

import ar.com.branonix.core.DkCoreContext;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class ConectorBluetooth {
	 private BluetoothAdapter mmAdapter;
	 private UUID mmUUID;
	 private BluetoothDevice mmDevice;
	 private BluetoothSocket mmSocket;
	 private InputStream mmInStream;
	 private OutputStream mmOutStream;
	 private String address;
	 
	 public ConectorBluetooth(String address) {
		 // RFCOMM service UUID passed to createRfcommSocketToServiceRecord; the remote device must
		 // offer the same service record for connect() to succeed.
		 mmUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
		 mmAdapter = (BluetoothAdapter) DkCoreContext.getInstance().getValueFromAppContext("BLUETOOTH_ADAPTER");
		 this.address = address;
		 // Runs on the calling thread, so building this object can block until Bluetooth is on or
		 // the wait in habilitarBluetooth gives up.
		 habilitarBluetooth();			
	 }
	 
	 public boolean conectarse() {
		 boolean result = false;
		 // With no adapter, or with Bluetooth still off, this returns false without creating a
		 // socket.
		 if(mmAdapter==null)
		 {
			 return result;
		 }
		 if(!mmAdapter.isEnabled())
		 {
			 return result;
		 }
		 // Discovery is cancelled first because an active scan slows down or disrupts connect().
		 mmAdapter.cancelDiscovery();
		 try  {
			 mmDevice = mmAdapter.getRemoteDevice(address);
			 mmSocket = mmDevice.createRfcommSocketToServiceRecord(mmUUID);
			 // connect() blocks until the link is up or throws; any failure in device lookup,
			 // socket creation or connect leaves result false.
			 mmSocket.connect();
			 result = true;
		 } catch (Exception e)  {
			 
		 }
		
		 if(result)
		 {
			try {
				mmInStream = mmSocket.getInputStream();
				mmOutStream = mmSocket.getOutputStream();
			} catch (Exception e) {
				result = false;
			}
		 }
		 // On any failure cerrar() releases whatever was opened; its close helpers ignore
		 // exceptions, including those from fields that were never set.
		 if(!result)
		 cerrar();
		 return result;
	}
	
	public void cerrar() {
		cerrarInputStream();
		cerrarOutputStream();
		cerrarSocket();
	}
	
	public String read() {
		String result = null;
    	byte[] buffer = new byte[1024];
    	int cantBytes = 0;
		try {
			// The loop ends only when a read or the decoding throws. The value returned is the
			// last chunk decoded, up to 1024 bytes, or null if the first read fails.
			while(true) {
				cantBytes = mmInStream.read(buffer);
		    	result = new String(buffer, 0, cantBytes, Xml.Encoding.UTF_8.toString());
			}
		} catch (Exception e) {
			Log.d("DKCORE","fallo al leer el contenido recibido : "+e.getMessage(), e);
		}
		return result;
	}
	
	public void write(byte[] data) {
		try {
			// Write errors are only logged, so callers cannot tell whether the data reached the
			// device.
			mmOutStream.write(data);
		} catch (Exception e) {
			Log.d("DKCORE","fallo al enviar el contenido a imprimir : "+e.getMessage(), e);
		}
	}
	
	private void cerrarSocket() {
		try {
			mmSocket.close();
		} catch (Exception e) {}
	}
	
	private void cerrarOutputStream() {
		try {
			mmOutStream.close();
		} catch (Exception e) {}
	}
	
	private void cerrarInputStream() {
		try {
			mmInStream.close();
		} catch (Exception e) {}
	}
	
	/**
	 * When Bluetooth is off, starts ActivityTempBluetooth and polls isEnabled() every 3 seconds
	 * while less than 10 seconds have passed. Checks happen near 0, 3, 6 and 9 seconds, so the
	 * wait lasts up to about 12 seconds. An interrupted sleep just resumes polling.
	 */
	private  void habilitarBluetooth() {
		if(mmAdapter!=null && !mmAdapter.isEnabled()) {
			Context context = (Context) DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT");
			Intent intent = new Intent(context, ActivityTempBluetooth.class);
            // NEW_TASK is needed because the context comes from the app context rather than from
            // an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent); 
			long timeInicio = System.currentTimeMillis();
			Log.d("DKCORE","Empezar el tiempo de espera hasta que se habilite bluetooth");
			while((System.currentTimeMillis()-timeInicio)<10000L && !mmAdapter.isEnabled()) {
				try {
					Thread.currentThread();
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					continue;
				}
			}//fin del sincronismo por tiempo de espera
			Log.d("DKCORE","La interfaz de bluetooh ha sido activada : "+mmAdapter.isEnabled());
		}
	}
}
