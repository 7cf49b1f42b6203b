package ar.com.branonix.core.notificaciones;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ar.com.branonix.core.notificaciones.ui.NotificacionesPerfilActivity;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ScratchNotifTest {
    @Test
    public void abre() {
        NotificacionesPerfilActivity a = Robolectric.buildActivity(NotificacionesPerfilActivity.class).setup().get();
        RecyclerView rv = a.findViewById(ar.com.R.id.my_recycler_view);
        assertNotNull(rv);
        System.out.println("items " + rv.getAdapter().getItemCount());
    }
}
