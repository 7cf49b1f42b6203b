package ar.com.branonix.core.notificaciones.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import ar.com.branonix.core.R;
import ar.com.branonix.core.controlacceso.PerfilManager;

/**
 * Pantalla con dos solapas: la bandeja de notificaciones (NotificacionesListaFragment) y el perfil
 * con el control de acceso (PerfilManager).
 */
public class NotificacionesPerfilActivity extends AppCompatActivity
        implements NotificacionesListaFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_notificaciones_perfil);
        setTitle(R.string.titulo_notificaciones_perfil);

        final String[] titulos = {getString(R.string.tab_notificaciones), getString(R.string.tab_perfil)};
        ViewPager pager = findViewById(R.id.vp_notificaciones_perfil);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new NotificacionesListaFragment();
                }
                PerfilManager perfil = new PerfilManager();
                // PerfilManager lee sus argumentos sin controlar null; sin la clave muestra la
                // pantalla completa (botones y sincronizacion).
                perfil.setArguments(new Bundle());
                return perfil;
            }

            @Override
            public int getCount() {
                return titulos.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titulos[position];
            }
        });
        TabLayout tabs = findViewById(R.id.tl_notificaciones_perfil);
        tabs.setupWithViewPager(pager);
    }

    @Override
    public void onNotificacionSeleccionada(String notificacionId, int position) {
        Log.d("DKCORE", "Notificacion seleccionada " + notificacionId + " en la posicion " + position);
    }

    @Override
    public void onNotificacionClick(String notificacionId, int position) {
        Log.d("DKCORE", "Notificacion abierta " + notificacionId + " en la posicion " + position);
    }
}
