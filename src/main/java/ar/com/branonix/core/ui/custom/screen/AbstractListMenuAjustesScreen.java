/*
 * Builds a vertical menu of tappable rows inside a ScrollView and hands each tap to the row's
 * Action callback. In onCreate it finishes at once on an "Exit me" extra. Otherwise it reads the
 * "titulo" extra and fills menuBOs through a hook chosen by the "categoria" extra. Then it
 * inflates one menu_item view per MenuBO, using the item's position as the view id, and sets the
 * title to s_menu_ajustes. The constructor registers the instance in DkCoreContext, and a true
 * MENUPRINCIPALACTUALIZAR flag there makes onRestart rebuild the rows.
 */
package ar.com.branonix.core.ui.custom.screen;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.R;

import java.util.Vector;

/**
 * AppCompatActivity version of AbstractListMenuScreen. It also reads a "titulo" extra and sets the
 * fixed s_menu_ajustes ("Ajustes") title.
 */
public class AbstractListMenuAjustesScreen extends AppCompatActivity {

    protected final static boolean DEBUG = false;
    /**
     * Holds the last MENUPRINCIPALACTUALIZAR value read by reconstruirMenu.
     */
    protected boolean actualizarMenu;
    protected ScrollView sv;
    protected LinearLayout linearlayout;
    public static final String STATUS_BAR_NOTIFICATION = "STATUS_BAR_NOTIFICATION";

    protected Context mycontext;
    /**
     * Called with the tap kind (MENU_BROWSER for the row, MENU_NUEVO for the secondary icon) and
     * the item's index in menuBOs.
     */
    protected static interface Action {
        void ejecutar(String browser, int pos);
    }

    public static final String MENU_BROWSER = "browser";
    public static final String MENU_NUEVO = "formulario";

    /**
     * nombreImagen is a drawable resource id; when it equals R.drawable.icon_tabla, insert shows a
     * separately clickable icon instead of drawing the image.
     */
    protected static class MenuBO {

        private String texto;
        private int nombreImagen;
        private ImageView imagen;
        private Action action;
        private String subTitulo;

        public MenuBO(String texto, int nombreImagen, Action action) {
            this.texto = texto;
            this.nombreImagen = nombreImagen;
            this.action = action;
        }

        public MenuBO(String texto, String subTitulo, int nombreImagen, Action action) {
            this.texto = texto;
            this.nombreImagen = nombreImagen;
            this.action = action;
            this.subTitulo = subTitulo;
        }

        public String getSubTitulo() {
            return subTitulo;
        }

        public void setSubTitulo(String subTitulo) {
            this.subTitulo = subTitulo;
        }

        public String getTexto() {
            return texto;
        }

        public void setTexto(String texto) {
            this.texto = texto;
        }

        public int getNombreImagen() {
            return nombreImagen;
        }

        public void setNombreImagen(int nombreImagen) {
            this.nombreImagen = nombreImagen;
        }

        public ImageView getImagen() {
            return imagen;
        }

        public void setImagen(ImageView imagen) {
            this.imagen = imagen;
        }

        public Action getAction() {
            return action;
        }

        public void setAction(Action action) {
            this.action = action;
        }

    }

    /**
     * An item's position in this vector is also the id of its row view, which is how
     * navigationClick finds the item again.
     */
    protected Vector<MenuBO> menuBOs;
    int contadorDeSyncr = 0;
    protected String titulo = "";

    public static final String TYPE_MENU = "activity";
    public static final String TYPE_ACTIONBAR = "actionbar";
    public static final String TYPE_ACTIVITY = "activity";

    /**
     * When true, inicializarComponent skips initList, so no rows are built in onCreate.
     */
    protected boolean initManual = false;


    @SuppressWarnings("unchecked")
    public AbstractListMenuAjustesScreen() {

        // Stores this instance under "CLASE_LLAMAR_PUSH" at construction, before onCreate runs.
        DkCoreContext.getInstance().addToContext("CLASE_LLAMAR_PUSH", this);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.i("DKCORE", "***** AbstractListMenuScreen, onCreate  *******");

        // The two constants differ, so setContentView always runs; initList later looks up
        // container_navigation in this content.
        if (!TYPE_MENU.equalsIgnoreCase(TYPE_ACTIONBAR))
            setContentView(R.layout.layout_ajustes);

        if (getIntent().getBooleanExtra("Exit me", false)) {
            Log.i("DKCORE", "***** AbstractListMenuScreen, onCreate  EXIT  *******");
            finish();
            return;
        } else {
            final Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                // Bundle.getString gives null when the extra is absent. The screen title is set to
                // s_menu_ajustes further down, not from titulo.
                titulo = extras.getString("titulo");
                if (extras != null && extras.get("categoria") != null) {
                    // A "categoria" extra selects the category hook; without it the subclass hook
                    // must populate menuBOs.
                    inicializarVectorMenues(extras.get("categoria"));
                } else {
                    inicializarVectorMenuesDesdeClaseHija();
                }
                // Only a true extra changes the field, so a false or missing extra keeps the
                // default.
                if (extras.getBoolean("initManual")) {
                    initManual = extras.getBoolean("initManual");
                }
                inicializarComponent();
            } else {

                inicializarVectorMenuesDesdeClaseHija();
                inicializarComponent();

            }

            // Rebuilds the rows right away when launched from a status bar notification, after the
            // first build above.
            if (extras != null && extras.containsKey(STATUS_BAR_NOTIFICATION)) {
                reconstruirMenu();
            }

        }
        // Assigned only after the menu hooks and initList have run, so it is still null inside
        // them.
        mycontext = this;


        setTitle(getResources().getString(R.string.s_menu_ajustes));

    }


    protected void inicializarComponent() {
        if (initManual)
            return;

        initList();

    }

    protected void inicializarVectorMenues(Object obj) {
    }

    /**
     * Callers ignore the return value, so an override must fill menuBOs in place.
     */
    protected Vector<MenuBO> inicializarVectorMenuesDesdeClaseHija() {
        return menuBOs;
    }

    protected void initList() {

        // Stores whatever getOpcionesMenu returns, so a subclass overriding it supplies the items;
        // from here on menuBOs must be non-null or the loop below fails.
        setMenuBOs(getOpcionesMenu());
        if (getMenuBOs() != null && getMenuBOs().size() == 0) {
        }

        sv = (ScrollView) findViewById(R.id.container_navigation);

        // A ScrollView takes a single direct child, so initList can run only once; rebuilds reuse
        // this linearlayout through actualizarOpcionesMenu.
        linearlayout = new LinearLayout(this);
        linearlayout.setOrientation(LinearLayout.VERTICAL);
        sv.addView(linearlayout);
        linearlayout.setPadding(0, 0, 0, 0);

        for (int i = 0; i < getMenuBOs().size(); i++) {

            insert(i, linearlayout);
        }

    }

    protected Vector<MenuBO> getOpcionesMenu() {
        return menuBOs;
    }

    protected Vector<MenuBO> getMenuBOs() {
        return menuBOs;

    }

    protected void setMenuBOs(Vector<MenuBO> menuBOs) {
        this.menuBOs = menuBOs;
    }

    /**
     * Re-inserts every item into the existing linearlayout; callers clear the old views first.
     */
    private void actualizarOpcionesMenu() {

        for (int i = 0; i < getMenuBOs().size(); i++) {
            insert(i, linearlayout);
        }

    }


    public boolean onSavePrompt() {
        return true;
    }

    /**
     * The view id is the item index. For example, a tap on the third row (id 2) runs
     * menuBOs.elementAt(2)'s action with id 2.
     */
    protected void navigationClick(View v, String tipo) {
        MenuBO mbo = getMenuBOs().elementAt(v.getId());

        Log.d("DKCORE", "######################## ocurrio navigation Click ##################### menu:" + mbo.getTexto());

        ejecutarAction(mbo.getAction(), tipo, v.getId());
    }

    /**
     * A single dispatch point that subclasses can override to wrap or redirect actions.
     */
    protected void ejecutarAction(Action action, String tipo, int id) {
        action.ejecutar(tipo, id);
    }

    /**
     * Inflates one menu_item row for menuBOs[index] and appends it to ll. Its id is set to index,
     * so taps map back to the same position.
     */
    public void insert(int index, LinearLayout ll) {

        MenuBO mbo = getMenuBOs().elementAt(index);

        LayoutInflater layoutInflater = getLayoutInflater();
        final View parent = layoutInflater.inflate(R.layout.menu_item, ll, false);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        ll.addView(parent, params);
        parent.setId(index);
        parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                navigationClick(v, MENU_BROWSER);

            }

        });

        final ImageView img = (ImageView) parent.findViewById(R.id.img_menu_nuevo);

        // With any other drawable, the secondary icon is hidden and the drawable goes into
        // img_tabla. With icon_tabla, img_tabla keeps the layout's image.
        if (mbo.getNombreImagen() != R.drawable.icon_tabla) {
            img.setVisibility(View.INVISIBLE);
            final ImageView imgTabla = (ImageView) parent.findViewById(R.id.img_tabla);
            imgTabla.setImageDrawable(getResources().getDrawable(mbo.getNombreImagen()));
            final TextView txv_titlemenu = (TextView) parent.findViewById(R.id.txv_titlemenu);
            txv_titlemenu.setText(mbo.getTexto());
        } else {
            // The secondary icon also gets the index as id, so its tap resolves to the same item
            // but with MENU_NUEVO.
            img.setId(index);
            final TextView txv_titlemenu = (TextView) parent.findViewById(R.id.txv_titlemenu);
            txv_titlemenu.setText(mbo.getTexto());

            img.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    navigationClick(v, MENU_NUEVO);

                }
            });
        }

    }

    @Override
    protected void onRestart() {
        Log.d("DKCORE", "***** AbstractListMenuScreen, onReStart *******");
        // Runs before super.onRestart, using the linearlayout built in onCreate.
        reconstruirMenu();

        super.onRestart();
    }

    /**
     * The flag is read but not reset here, so every restart rebuilds while it stays true.
     */
    private void reconstruirMenu() {
        if (DkCoreContext.getInstance().hasKey("MENUPRINCIPALACTUALIZAR")) {
            actualizarMenu = (Boolean) DkCoreContext.getInstance().getValueFromAppContext("MENUPRINCIPALACTUALIZAR");
            if (actualizarMenu) {

                // Clears the items and the views before refilling, so rows are not duplicated and
                // ids again match positions 0..n-1.
                this.getOpcionesMenu().removeAllElements();
                linearlayout.removeAllViews();
                linearlayout.invalidate();
                // Must refill the cleared vector in place, because only the vector is used by
                // actualizarOpcionesMenu.
                inicializarVectorMenuesDesdeClaseHija();
                actualizarOpcionesMenu();
            }

        }

    }

}
