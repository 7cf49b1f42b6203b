package ar.com.branonix.core.ui.custom.screen;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ar.com.branonix.core.bt.BluetoothManager;

import java.util.Vector;

/**
 * Lists the devices paired with the Bluetooth adapter. Choosing one returns RESULT_OK with its
 * name and address under EXTRA_DEVICE_NAME and EXTRA_DEVICE_ADDRESS. Back returns
 * RESULT_CANCELED without data.
 */
public class BluetoothDeviceListActivity extends AppCompatActivity {

	public static final String EXTRA_DEVICE_NAME = "device_name";
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	private Vector<BluetoothDevice> dispositivos = new Vector<BluetoothDevice>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(Activity.RESULT_CANCELED);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		BluetoothManager bluetoothManager = new BluetoothManager();
		if (bluetoothManager.soportaBluetooth()) {
			for (BluetoothDevice device : bluetoothManager.getDispositivosEmparejados()) {
				dispositivos.add(device);
				adapter.add(device.getName() + "\n" + device.getAddress());
			}
		}

		ListView lista = new ListView(this);
		lista.setAdapter(adapter);
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BluetoothDevice device = dispositivos.get(position);
				Intent intent = new Intent();
				intent.putExtra(EXTRA_DEVICE_NAME, device.getName());
				intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		setContentView(lista);
	}
}
