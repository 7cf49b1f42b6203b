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

	public boolean soportaBluetooth() {
		return DkCoreContext.getInstance().getValueFromAppContext("BLUETOOTH_ADAPTER") != null;
	}
	
	/**
	 * The adapter comes from the app context and is null when soportaBluetooth is false. Check
	 * that first, before getDispositivosEmparejados dereferences it.
	 */
	public BluetoothManager() {
		this.bluetoothAdapter = (BluetoothAdapter) DkCoreContext.getInstance().getValueFromAppContext("BLUETOOTH_ADAPTER");
	}

	public Set<BluetoothDevice> getDispositivosEmparejados() {
		Set<BluetoothDevice> result = this.bluetoothAdapter.getBondedDevices();
		return result;
	}
	
	public void buscarDispositivos(InterfaceBluetooth interfaceBluetooth) {
		// Set before the receiver is registered, so each ACTION_FOUND broadcast already has a
		// listener to call.
		this.interfaceBluetooth = interfaceBluetooth;
		// Register the BroadcastReceiver
		Context context = (Context) DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT");
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		context.registerReceiver(mReceiver, filter);
	}
	
	public interface InterfaceBluetooth {
		public void dipositivoEncontrado(BluetoothDevice bluetoothDevice);
		
		public void dipositivoEncontradoFin();
	}
	
	// Create a BroadcastReceiver for ACTION_FOUND
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        // The filter admits only ACTION_FOUND, and this check ignores any other action that
	        // still arrives.
	        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
	            // Discovery has found a device. Get the BluetoothDevice
	            // object and its info from the Intent.
	            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	            
	            interfaceBluetooth.dipositivoEncontrado(device);
	        }
	    }
	};
}
