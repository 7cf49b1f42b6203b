/*
 * Uses the Bluetooth adapter stored in the shared app context to list bonded devices and to run a
 * device discovery that reports back through a callback. buscarDispositivos stores the callback,
 * registers the receiver for found and discovery-finished broadcasts, and starts discovery. The
 * receiver passes each found device to the callback, and on finish unregisters itself before
 * signalling the end. The receptorRegistrado flag keeps registration and unregistration paired
 * across calls.
 */
package ar.com.branonix.core.bt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import ar.com.branonix.core.DkCoreContext;

import java.util.Set;

public class BluetoothManager {
	private BluetoothAdapter bluetoothAdapter;
	private InterfaceBluetooth interfaceBluetooth;
	private boolean receptorRegistrado = false;

	/**
	 * Reads the context at call time rather than the adapter field captured by the constructor.
	 */
	public boolean soportaBluetooth() {
		return DkCoreContext.getInstance().getValueFromAppContext("BLUETOOTH_ADAPTER") != null;
	}
	
	/**
	 * With no adapter in the context the field stays null, so callers check soportaBluetooth
	 * before using the other methods.
	 */
	public BluetoothManager() {
		this.bluetoothAdapter = (BluetoothAdapter) DkCoreContext.getInstance().getValueFromAppContext("BLUETOOTH_ADAPTER");
	}

	public Set<BluetoothDevice> getDispositivosEmparejados() {
		return this.bluetoothAdapter.getBondedDevices();
	}
	
	/**
	 * A second call while a discovery runs replaces the callback, so later events go only to the
	 * newest one.
	 */
	public void buscarDispositivos(InterfaceBluetooth interfaceBluetooth) {
		this.interfaceBluetooth = interfaceBluetooth;
		// Register the BroadcastReceiver
		Context context = (Context) DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT");
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Skips a second registration while the receiver is still registered from a discovery that
		// has not finished.
		if (!receptorRegistrado) {
			context.registerReceiver(mReceiver, filter);
			receptorRegistrado = true;
		}
		this.bluetoothAdapter.startDiscovery();
	}
	
	public interface InterfaceBluetooth {
		public void dipositivoEncontrado(BluetoothDevice bluetoothDevice);
		
		public void dipositivoEncontradoFin();
	}
	
	// Create a BroadcastReceiver for ACTION_FOUND
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        // The filter admits ACTION_FOUND and ACTION_DISCOVERY_FINISHED, and these checks ignore
	        // any other action that still arrives.
	        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
	            // Discovery has found a device. Get the BluetoothDevice
	            // object and its info from the Intent.
	            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            
	            // The receiver is registered only from buscarDispositivos, which has already
	            // stored this callback.
	            interfaceBluetooth.dipositivoEncontrado(device);
	        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
	            // Clearing the flag lets the next buscarDispositivos register the receiver again.
	            if (receptorRegistrado) {
	                Context appContext = (Context) DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT");
	                appContext.unregisterReceiver(mReceiver);
	                receptorRegistrado = false;
	            }
	            interfaceBluetooth.dipositivoEncontradoFin();
	        }
	    }
	};
}
