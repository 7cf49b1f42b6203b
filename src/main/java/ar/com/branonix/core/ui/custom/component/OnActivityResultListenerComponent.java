/*
 * Callback for components that take an Android activity result.
 */
package ar.com.branonix.core.ui.custom.component;

import android.content.Intent;

public interface OnActivityResultListenerComponent {
	public void onActivityResult(int requestCode, int resultCode, Intent data);
}
