/*
 * Placeholder screen that shows a fixed layout for features that are not built, with a single
 * Volver menu item that closes it.
 */
package ar.com.branonix.core.ui.custom.screen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.R;

public class FormNoFuncionalidad extends AppCompatActivity {

    private static final String _VERSION = "$Id: FormNoFuncionalidad.java 570 2010-09-03 17:21:15Z cd $";
    // debugging
    private final static boolean DEBUG = false;
    private String texto = "Funcionalidad no Desarrollada.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_formnofuncionalidad);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This id must match the case in onOptionsItemSelected that calls finish.
        menu.add(Menu.NONE, DkCoreConstants.MENU_ID_VOLVER, 0, "Volver");
        return true;
    }

    /**
     * Any other item id is ignored, but the method still returns true, so every selection is
     * reported as handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuid = item.getItemId();
        switch(menuid){
            case DkCoreConstants.MENU_ID_VOLVER:
                finish();
                break;
        }
        return true;
    }

    /**
     * Always returns true, with no check or prompt.
     */
    public boolean onSavePrompt(){
        return true;
    }
}
