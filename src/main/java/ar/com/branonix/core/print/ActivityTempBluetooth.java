package ar.com.branonix.core.print;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Started by ConectorBluetooth when the adapter is off: asks the system to turn Bluetooth on and
 * finishes once the user has answered. ConectorBluetooth polls the adapter meanwhile.
 */
public class ActivityTempBluetooth extends AppCompatActivity {

	private static final int REQUEST_ENABLE_BT = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}
}
