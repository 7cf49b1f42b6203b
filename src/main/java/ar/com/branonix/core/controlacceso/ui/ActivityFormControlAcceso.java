/*
 * Replaces the inherited form's content in linerLayout with an entry/exit screen sized to the
 * display. Each of its two buttons passes a fixed code to guardarAcceso, which adds that code and
 * the current time to the table from getPrepare and then calls onRegistroTerminado.
 * onMsjControlAcceso builds the same buttons inside a non-cancelable AlertDialog kept in
 * helpDialog. Pressing back finishes the activity.
 */
package ar.com.branonix.core.controlacceso.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import ar.com.branonix.core.R;
import ar.com.branonix.core.db.sync.DKDBConstantes;
import ar.com.branonix.core.ui.custom.screen.DekaForm;
import ar.com.branonix.core.util.BitConverter;

import java.util.Date;
import java.util.Hashtable;

public class ActivityFormControlAcceso extends DekaForm {

	/**
	 * Assigned only in onMsjControlAcceso; its key listener reads this field to dismiss the
	 * dialog.
	 */
	private AlertDialog helpDialog;

	@Override
	protected void leerCodigo() {
		
		// Existing children are hidden rather than removed, so they stay in linerLayout while only
		// the inflated entry/exit view shows.
		int childcount = linerLayout.getChildCount();
		
		for (int i = 0; i < childcount; i++) {
			linerLayout.getChildAt(i).setVisibility(View.GONE);
		}

		final int width;
		final int height;
		final WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Display.getSize(Point) exists only from API 13 (HONEYCOMB_MR2), so older devices read
		// the deprecated getWidth and getHeight instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			width = manager.getDefaultDisplay().getWidth();
			height = manager.getDefaultDisplay().getHeight();
		} else {
			Point point = new Point();
			manager.getDefaultDisplay().getSize(point);
			width = point.x;
			height = point.y;
		}

		// Inflating against linerLayout without attaching it lets the view be added below with
		// explicit parameters.
		final View child =  getLayoutInflater().inflate(R.layout.layout_ingresoegreso, linerLayout, false);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The MATCH_PARENT values are overwritten with the display size in pixels, so a 720x1280
		// display gives a 720x1280 child.
		layoutParams.width = width;
		layoutParams.height = height;

		linerLayout.addView(child, layoutParams);
		
		final Button btn_ingreso = (Button) child.findViewById(R.id.btn_ingreso);
		btn_ingreso.setText(getResources().getString(R.string.ingreso));
		btn_ingreso.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				guardarAcceso("ING");
			}
		});
		
		final Button btn_egreso = (Button) child.findViewById(R.id.btn_egreso);
		btn_egreso.setText(getResources().getString(R.string.egreso));
		btn_egreso.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				guardarAcceso("EGR");
			}
		});

	}

	private void onMsjControlAcceso() {
		
		final WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			manager.getDefaultDisplay().getWidth();
			manager.getDefaultDisplay().getHeight();
		} else {
			Point point = new Point();
			manager.getDefaultDisplay().getSize(point);
			int x = point.x;
			int y = point.y;
		}

		// region new AlertDialog.Builder
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		AlertDialog.Builder helpBuilder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.layout_ingresoegreso, null);
		final Button btn_ingreso = (Button) layout.findViewById(R.id.btn_ingreso);
		btn_ingreso.setText(getResources().getString(R.string.ingreso));
		btn_ingreso.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				guardarAcceso("ING");
			}
		});
		final Button btn_egreso = (Button) layout.findViewById(R.id.btn_egreso);
		btn_egreso.setText(getResources().getString(R.string.egreso));
		btn_egreso.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				guardarAcceso("EGR");
			}
		});

		helpBuilder.setView(layout);
		helpDialog = helpBuilder.create();
		helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Returning true consumes every key. Back finishes the activity and dismisses the dialog,
		// and all other keys are swallowed.
		helpDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
					helpDialog.dismiss();
					onBackPressed();
				}
				return true;
			}
		});
		// Taps outside the dialog cannot close it, so back through the key listener is the only
		// way out.
		helpDialog.setCancelable(false);
		helpDialog.show();
		// endregion

	}

	private void guardarAcceso(String acceso){
		
		// The entries are put into the table from getPrepare before onRegistroTerminado is called,
		// so they are present when that call runs.
		Hashtable<String,Object> valuesComponent = getPrepare();
		
		valuesComponent.put("XQR", acceso);
		valuesComponent.put(DKDBConstantes.XFECHA, BitConverter.convertDateToDefaultString(new Date()));
		onRegistroTerminado();
		
	}
	
	@Override
	public void onBackPressed() {
		// Back always just finishes the activity instead of using the default handling.
		finish();
	}

}
