/*
 * Parcelable that holds no fields: it writes nothing to the parcel and declares no special
 * contents.
 */
package ar.com.branonix.core.ui.custom.component.paneles;

import android.os.Parcel;
import android.os.Parcelable;

public class DatosParcelables implements Parcelable {

	@Override
	public int describeContents() {
		// Zero means no file descriptors are among the marshalled contents.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

}
