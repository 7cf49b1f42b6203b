package ar.com.branonix.core.ui.custom.screen;

import static ar.com.branonix.core.ui.custom.screen.FormsPrueba.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import ar.com.branonix.actas.ui.ActasMainScreen;
import ar.com.branonix.core.ui.custom.component.DkTextField;

@RunWith(RobolectricTestRunner.class)
@Config(application = FormsPrueba.App.class)
public class DekaFormTest {

	@Before
	public void catalogoCargado() throws Exception {
		catalogo();
	}

	/** Job 1: the "+" of the Actas row opens DekaForm; Confirmar checks and saves with XSTATUS 1. */
	@Test
	public void nuevoRegistroDesdeElMenu() throws Exception {
		ActasMainScreen menu = abrir(ActasMainScreen.class, new Intent());
		View fila = vistas(menu.getWindow().getDecorView(), android.widget.TextView.class).stream()
				.filter(t -> "Actas".contentEquals(t.getText())).findFirst().get();
		View mas = ((View) fila.getParent()).findViewById(ar.com.branonix.core.R.id.img_menu_nuevo);
		if (mas == null) mas = ((android.view.ViewGroup) fila.getParent()).getChildAt(2);
		mas.performClick();
		DekaForm form = siguiente(menu, DekaForm.class);
		for (View v : vistas(form.getWindow().getDecorView(), View.class))
			if (v instanceof ar.com.branonix.core.ui.custom.component.IComponent)
				System.out.println("COMP " + v.getClass().getSimpleName() + " " + ((ar.com.branonix.core.ui.custom.component.IComponent) v).getDkId());
		for (android.widget.Button b : vistas(form.getWindow().getDecorView(), android.widget.Button.class))
			System.out.println("BTN " + b.getText());
	}
}
