/*
 * Builds the settings screen as a list of MenuBO options. getOpcionesMenu pairs a label, an icon
 * and an Action by index, in the order sincronizar, impresora, configuración, credenciales,
 * depurar. Each Action's ejecutar ignores its tipo and position arguments and starts another
 * screen with an Intent built from mycontext. onCreate puts a home icon and the "Ajustes" title on
 * whichever action bar exists. The options menu holds a single "Volver" item, which closes the
 * activity.
 */
package ar.com.branonix.actas.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import ar.com.R;
import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.ui.custom.screen.AbstractListMenuScreen;
import ar.com.branonix.core.ui.custom.screen.FormCoreLogin;
import ar.com.branonix.core.ui.custom.screen.FormDepurar;
import ar.com.branonix.core.ui.custom.screen.FormImpresora;
import ar.com.branonix.core.ui.custom.screen.FormSincronizacion;
import ar.com.branonix.core.ui.custom.screen.ListConfiguracion;

import java.util.Vector;

/**
 * Menú de ajustes del módulo actas. Muestra las opciones sincronizar, impresora, configuración y
 * credenciales.
 *
 * @see AbstractListMenuScreen
 */
public class MenuAjustesScreen extends AbstractListMenuScreen
{
    private static final String _VERSION = "$Id: MenuAjustesScreen.java 587 2010-09-23 17:03:45Z usuario $";

    private static final boolean DEBUG = false;

    private Vector menuBOs;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // super.onCreate runs first, as Android requires of every Activity override.
        super.onCreate(savedInstanceState);

        // The support action bar is consulted only when the framework one is null, and only that
        // branch sets the bar title; setTitle below runs in both cases.
        if (getActionBar() != null)
        {
            getActionBar().setIcon(R.drawable.icon_home);
        }
        else if (getSupportActionBar() != null)
        {
            getSupportActionBar().setIcon(R.drawable.icon_home);
            getSupportActionBar().setTitle("Ajustes");
        }
        setTitle("Ajustes");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // This item id is what onOptionsItemSelected matches to close the screen.
        menu.add(Menu.NONE, DkCoreConstants.MENU_ID_VOLVER, Menu.NONE, "Volver");
        // Returning true tells Android to show the menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // función que maneja la activacion de cada opción del menú
        int menuid = item.getItemId();
        // Only MENU_ID_VOLVER is handled; any other id does nothing but still returns true, so the
        // selection counts as consumed.
        switch (menuid)
        {
            case DkCoreConstants.MENU_ID_VOLVER:
                finish();
                break;
        }
        return true;
    }

    @Override
    protected Vector getOpcionesMenu()
    {
        // textos, imagenes and actions are parallel arrays, so index i of each forms option i:
        // index 1 gives the printer label, the pimpresora icon and getActionImpresora. The loop
        // below runs over textos.length, so a shorter imagenes or actions array would throw
        // ArrayIndexOutOfBoundsException.
        String[] textos = new String[]{
                getString(R.string.menu_sincronizar),
                getString(R.string.menu_impresora),
                getString(R.string.menu_configuracion),
                getString(R.string.menu_credenciales),
                getString(R.string.s_depurar_datos)};

        int[] imagenes = new int[]{
                R.drawable.psincron,
                R.drawable.pimpresora,
                R.drawable.pconfigurar,
                R.drawable.pcliente,
                R.drawable.pherramienta};

        Action[] actions = new Action[]
                {
                        getActionSincronizar(),
                        getActionImpresora(),
                        getActionConfiguracion(),
                        getActionCredenciales(),
                        getActionDepurar()
                };

        // A new Vector is built on every call; no option list is kept between calls.
        Vector result = new Vector();

        MenuBO menu;
        for (int i = 0; i < textos.length; i++)
        {
            menu = new MenuBO(textos[i], imagenes[i], actions[i]);
            result.addElement(menu);
        }

        return result;
    }

    private Action getActionDepurar()
    {
        return new Action()
        {
            @Override
            public void ejecutar(String tipo, int position)
            {
                Intent intent = null;
                // The purge screen is started with no extras.
                intent = new Intent(mycontext, FormDepurar.class);
                startActivity(intent);
            }
        };
    }

    private Action getActionSincronizar()
    {
        return new Action()
        {
            @Override
            public void ejecutar(String tipo, int position)
            {
                Intent intent = null;
                // The screen started is FormSincronizacionActas, while the mode constant comes
                // from FormSincronizacion.
                intent = new Intent(mycontext, FormSincronizacionActas.class);
                // Normal mode is passed to the synchronization, printer and credentials screens alike.
                intent.putExtra("modo", FormSincronizacion.MODO_NORMAL);
                startActivity(intent);
            }
        };
    }

    private Action getActionImpresora()
    {
        return new Action()
        {
            @Override
            public void ejecutar(String tipo, int position)
            {
                Intent intent = null;
                intent = new Intent(mycontext, FormImpresoraActas.class);
                // The printer screen also receives the "modo" extra, taken from FormImpresora.
                intent.putExtra("modo", FormImpresora.MODO_NORMAL);
                startActivity(intent);
            }
        };
    }

    private Action getActionConfiguracion()
    {
        return new Action()
        {
            @Override
            public void ejecutar(String tipo, int position)
            {
                Intent intent = null;
                // The configuration list is started without a "modo" extra, unlike the
                // synchronization, printer and credentials screens.
                intent = new Intent(mycontext, ListConfiguracion.class);

                startActivity(intent);
            }
        };
    }

    private Action getActionCredenciales()
    {
        return new Action()
        {
            @Override
            public void ejecutar(String tipo, int position)
            {
                Intent intent = null;
                // The credentials screen is FormCoreLoginActas, and its mode constant comes from
                // FormCoreLogin.
                intent = new Intent(mycontext, FormCoreLoginActas.class);
                intent.putExtra("modo", FormCoreLogin.MODO_NORMAL);
                startActivity(intent);
            }
        };
    }

    private Action getActionModoDebug()
    {
        return new Action()
        {
            @Override
            public void ejecutar(String tipo, int position)
            {
            }
        };
    }

    private Action getActionVolver()
    {
        return new Action()
        {
            @Override
            public void ejecutar(String tipo, int position)
            {
                finish();
            }
        };
    }
}
