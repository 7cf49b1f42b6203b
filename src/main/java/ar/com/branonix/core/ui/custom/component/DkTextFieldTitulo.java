package ar.com.branonix.core.ui.custom.component;

import android.content.Context;
import android.widget.TextView;

/**
 * Plain TextView label that shows the text it is given.
 */
public class DkTextFieldTitulo extends TextView{

	public  DkTextFieldTitulo(Context context,String texto){
		super(context);
		setText(texto);
	}
}
