/*
 * Main menu screen: it reads entity definitions through DkStructureManager, turns each into a menu
 * entry, then appends six fixed entries ("Bandeja", "Tablas", "Ajustes", "Ayuda", "Acerca de...",
 * "Notificaciones"), each of whose actions opens another screen.
 * inicializarVectorMenuesDesdeClaseHija builds the shared opcionesMenu field, and onCreate reads
 * it to decide whether to offer a wizard-mode sync or to jump straight into a single entity's
 * browser. Other screens can close it through the "Exit me" intent extra or the EXIT configuration
 * value. Closing it through finish or onDestroy ends the whole process with System.exit.
 */
package ar.com.branonix.actas.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import ar.com.R;
import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.Threads;
import ar.com.branonix.core.config.GuardaConfiguracion;
import ar.com.branonix.core.db.storage.DkRelationManager;
import ar.com.branonix.core.db.storage.DkStructureManager;
import ar.com.branonix.core.db.sync.DKDBConstantes;
import ar.com.branonix.core.notificaciones.ui.NotificacionesPerfilActivity;
import ar.com.branonix.core.servicio.Servicio;
import ar.com.branonix.core.ui.custom.screen.AbstractListMenuScreen;
import ar.com.branonix.core.ui.custom.screen.DkNavegador;
import ar.com.branonix.core.ui.custom.screen.FormAcercaDe;
import ar.com.branonix.core.ui.custom.screen.FormBandeja;
import ar.com.branonix.core.ui.custom.screen.FormNoFuncionalidad;
import ar.com.branonix.core.ui.custom.screen.FormSincronizacion;
import ar.com.branonix.core.ui.custom.screen.FormTablasMaestras;
import ar.com.branonix.core.util.Version;

import java.util.Hashtable;
import java.util.Vector;

public class ActasMainScreen extends ListMenuDinamico {

  public static String PATH_CARPETA_TRABAJO = null;
  private static String PATH_BASEDATOS = null;

  /**
   * Entity entries come first, in the order set by ordenarCategoriasYTablas, followed by the six
   * fixed entries; it stays null when no entity was found.
   */
  private Vector<AbstractListMenuScreen.MenuBO> opcionesMenu = null;
  private boolean wizardMode = false;
  /**
   * Set only when exactly one entity entry exists and that entity has a non-empty flow field;
   * onCreate then runs that entry's action at once.
   */
  private boolean inicializarConBrowserStatusFlow = false;

  public ActasMainScreen() {
    super();

  }

  @Override
  public void insert(int index, LinearLayout ll) {
    super.insert(index, ll);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.i("DKCORE", "***** ActasMainScreen, onCreate *******");
    // getActionBar returns null when the activity's theme has no action bar.
    if (getActionBar() != null) {
      getActionBar().setIcon(R.drawable.icon_home);
    }


    // A screen that relaunches this one with "Exit me" set to true makes it close immediately; the
    // overridden finish then ends the process.
    if (getIntent().getBooleanExtra("Exit me", false)) {
      Log.i("DKCORE", "***** ActasMainScreen, onCreate  EXIT  *******");
      finish();
    } else {

      // A null menu means no entity table was found, so the user can only run a wizard-mode sync or
      // quit.
      if (opcionesMenu == null) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.s_msj_error_sicro);
        builder.setPositiveButton(R.string.s_sincronizacion,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(mycontext,
                    FormSincronizacionActas.class);
                intent.putExtra("modo", FormSincronizacion.MODO_WIZARD);
                startActivity(intent);
                // The dialog is dismissed only after the sync screen is launched; choosing the
                // other button quits through finish instead.
                dialog.dismiss();
              }
            });
        builder.setNegativeButton(R.string.menu_salir,
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                finish();
              }
            });

        AlertDialog dialog = builder.create();
        dialog.show();
      }

      // Servicio is started on every normal creation, before push registration, and also when the
      // no-entity dialog is showing.
      startService(new Intent(this, Servicio.class));
      registracionPush();

      if (inicializarConBrowserStatusFlow) {
        // Index 0 is the single entity entry, because completarVectorMenues appends the fixed
        // entries after it; the action receives "browser" and id 0.
        opcionesMenu.get(0).getAction().ejecutar("browser", 0);
      }


    }

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    // Salir is the only options item, and selecting it calls finish, which terminates the process.
    menu.add(0, DkCoreConstants.MENU_ID_SALIR, 0, "Salir");
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int menuid = item.getItemId();

    switch (menuid) {

    case DkCoreConstants.MENU_ID_SALIR:
      finish();
      break;

    }
    return true;
  }

  public boolean onClose() {
    String mensaje = "\u00bfDesea Cerrar la Aplicacion?";

    boolean tieneSyncRunning = Threads.isThreadSyncActivos();

    if (tieneSyncRunning) {
      mensaje = mensaje + "\n Las tareas de sincronizacion seran canceladas.";
    }

    return false;

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.d("DKCORE", "***** PrincipalActivity onActivityResult requestCode:"
        + requestCode + " resultCode:" + resultCode);

    // This is the wizard's result. WIZARDMODE must hold a Boolean, because a null value fails on
    // unboxing. If it is still true the process exits; otherwise the menu and components are
    // rebuilt.
    if (requestCode == DkCoreConstants.INTENT_WIZARDMODE_REQCODE) {
      wizardMode = (Boolean) DkCoreContext.getInstance()
          .getValueFromAppContext("WIZARDMODE");
      if (wizardMode) {
        Log.d("DKCORE",
            "***** PrincipalActivity hay que salir por respuesta del intent de wizardmode *******");
        this.finish();
        System.exit(0);
      } else {
        Log.d(
            "DKCORE",
            "***** PrincipalActivity, se termino el modo wizard OK... sigue operacion normal de la app *******");
        // Once the wizard has ended without exiting, the menu vector is rebuilt from the structure
        // database before inicializarComponent runs, so entities that now exist can appear.
        this.inicializarVectorMenuesDesdeClaseHija();
        this.inicializarComponent();
      }
    }
  }

  private static void setPaths() {


    if (PATH_CARPETA_TRABAJO != null && PATH_BASEDATOS != null) {
    }
  }

  /**
   * Builds the category tree, orders it, converts it into menu entries, checks for the
   * single-entity flow case and appends the fixed entries. When no entity exists, opcionesMenu
   * keeps its previous value, and completarVectorMenues adds nothing if that value is null.
   */
  @Override
  protected Vector<AbstractListMenuScreen.MenuBO> inicializarVectorMenuesDesdeClaseHija() {

    CategoriaMenu categoriasTablas = getCategoriasYTablas();

    if (categoriasTablas != null) {
      super.ordenarCategoriasYTablas(categoriasTablas);
      opcionesMenu = super.inicializarVectorMenues(categoriasTablas);

      // The size is checked before the fixed entries are appended; for example, one entity table
      // gives size 1 here and size 7 afterwards.
      if (opcionesMenu != null && opcionesMenu.size() == 1) {
        // The first child is read after ordering, so it matches the entry at index 0 of
        // opcionesMenu.
        String entidad = ((TablaMenu) categoriasTablas.getHijos().get(0))
            .getEntidad();
        String entidadCampoFlow = null;
        if (entidad != null) {
          DkStructureManager dm = new DkStructureManager();
          entidadCampoFlow = dm.getCampoFlow(entidad);
        }
        // Both a null and an empty flow field leave the flag false.
        if (entidadCampoFlow != null && !entidadCampoFlow.equalsIgnoreCase("")) {
          inicializarConBrowserStatusFlow = true;
        }
      }
    }

    completarVectorMenues();

    return opcionesMenu;
  }

  /**
   * Collects entities of the XENTI_SERVERTOMOBILENEW_NO and XENTI_SERVERTOMOBILENEW_AMBOS kinds as
   * a flat list of tables under one root that is not displayed; returns null when neither query
   * yields a row.
   */
  private CategoriaMenu getCategoriasYTablas() {
    CategoriaMenu todo = new CategoriaMenu(
        "categoria raiz-no se muestra en la pantalla.",
        new Vector(), 0);

    DkStructureManager dm = new DkStructureManager();
    new DkRelationManager();

    crearCategoriasYTablas(todo, dm.getInfoEntidades(
        DKDBConstantes.XENTI_SERVERTOMOBILENEW_NO, false));
    crearCategoriasYTablas(todo, dm.getInfoEntidades(
        DKDBConstantes.XENTI_SERVERTOMOBILENEW_AMBOS, false));

    if (todo.getHijos().size() <= 0) {
      todo = null;
    }
    return todo;
  }

  /**
   * Appends one TablaMenu per row of the given vector directly to the parent's children, so
   * repeated calls accumulate. A null vector adds nothing, and a null parent throws.
   */
  private void crearCategoriasYTablas(CategoriaMenu categoriaPadre,
      Vector registrosDeLatabla) {
    if (categoriaPadre == null) {
      throw new NullPointerException("El parametro categoria no puede ser null");
    }

    Vector hijos = categoriaPadre.getHijos();

    if (registrosDeLatabla != null) {
      for (int i = 0; i < registrosDeLatabla.size(); i++) {
        Hashtable registro = (Hashtable) registrosDeLatabla.elementAt(i);
        TablaMenu tabla;
        String orden = (String) registro.get(DKDBConstantes.XENTI_LOADORDER);
        // A missing or empty load order becomes 1000. Integer.parseInt throws
        // NumberFormatException on any other non-numeric text, such as "abc" or " 5".
        if (orden == null || orden.equals("")) {
          orden = "1000";
        }
        tabla = new TablaMenu((String) registro.get(DKDBConstantes.XENTI_DESCRIP),
            (String) registro.get(DKDBConstantes.XENTI_NOMBRE),
            Integer.parseInt(orden));
        hijos.addElement(tabla);
      }

    }

  }

  private void completarVectorMenues() {
    // textos, imagenes and actions are parallel arrays read by the same index, so a new entry must
    // be added at the same position in all three. The loop runs over textos.length, so a shorter
    // array throws ArrayIndexOutOfBoundsException.
    String[] textos = { "Bandeja", "Tablas", "Ajustes", "Ayuda", "Acerca de...", "Notificaciones" };
    int[] imagenes = { R.drawable.pcliente, R.drawable.tablas, R.drawable.pherramienta,
        R.drawable.payuda, R.drawable.pacercade, R.drawable.foto };
    AbstractListMenuScreen.Action[] actions = {
        getActionConsulta(),
        getActionTablas(),
        getActionAjustes(),
        getActionAyuda(),
        getActionAcercaDe(),
        getActionNotificaciones() };

    // Without entity entries no fixed entries are added either, so the screen has no menu at all.
    if (opcionesMenu != null) {
      for (int i = 0; i < textos.length; i++) {
        AbstractListMenuScreen.MenuBO menu = new AbstractListMenuScreen.MenuBO(textos[i], imagenes[i], actions[i]);
        opcionesMenu.addElement(menu);
      }
    }

  }

  private AbstractListMenuScreen.Action getActionConsulta() {
    return new AbstractListMenuScreen.Action() {
      // Like every action built here, it ignores the entidad and id arguments and only opens its
      // screen.
      public void ejecutar(String entidad, int id) {
        Intent i = new Intent(mycontext, FormBandeja.class);
        startActivity(i);
      }
    };
  }

  private AbstractListMenuScreen.Action getActionTablas() {
    return new AbstractListMenuScreen.Action() {
      public void ejecutar(String entidad, int id) {
        Intent i = new Intent(mycontext, FormTablasMaestras.class);
        startActivity(i);
      }
    };
  }

  private AbstractListMenuScreen.Action getActionAjustes() {
    return new AbstractListMenuScreen.Action() {
      public void ejecutar(String entidad, int id) {
        Intent i = new Intent(mycontext, MenuAjustesScreen.class);
        i.putExtra("titulo", "Ajustes");
        startActivity(i);
      }
    };
  }

  private AbstractListMenuScreen.Action getActionAyuda() {
    return new AbstractListMenuScreen.Action() {
      public void ejecutar(String entidad, int id) {
        Intent i = new Intent(mycontext, DkNavegador.class);
        // The help page address comes from Version.getUrlAyuda and is handed to DkNavegador under
        // the "url" key.
        i.putExtra("url", Version.getUrlAyuda());
        startActivity(i);
      }
    };
  }

  private AbstractListMenuScreen.Action getActionMasOpciones() {
    return new AbstractListMenuScreen.Action() {
      public void ejecutar(String entidad, int id) {
        Intent i = new Intent(mycontext, FormNoFuncionalidad.class);
        startActivity(i);
      }
    };
  }

  private AbstractListMenuScreen.Action getActionNotificaciones() {
    return new AbstractListMenuScreen.Action() {
      public void ejecutar(String entidad, int id) {
        startActivity(new Intent(mycontext, NotificacionesPerfilActivity.class));
      }
    };
  }

  private AbstractListMenuScreen.Action getActionAcercaDe() {
    return new AbstractListMenuScreen.Action() {
      public void ejecutar(String entidad, int id) {

        Intent i = new Intent(mycontext, FormAcercaDe.class);
        // The key is the name of the Parametros.VERSION constant, and the version text is a fixed
        // literal.
        i.putExtra(FormAcercaDe.Parametros.VERSION.toString(), "1.0.0.1");
        startActivity(i);
      }
    };
  }

  @Override
  protected void onStart() {

    Log.d("DKCORE", "***** ActasMainScreen, onStart *******");
    super.onStart();
  }

  @Override
  protected void onRestart() {

    Log.i("DKCORE", "***** ActasMainScreen, onRestart *******");

    super.onRestart();

    // The configuration is looked up under the package name stored as PACK_NAME in the app
    // context.
    GuardaConfiguracion gc = new GuardaConfiguracion((String) DkCoreContext.getInstance().getValueFromAppContext("PACK_NAME"));

    // An EXIT value of "1" in the pack's configuration (set by FormConfigEntorno) closes the screen
    // on return. It is reset to "0" first so the next launch does not close at once. getValue must
    // not return null here.
    if (gc.getValue("EXIT").equalsIgnoreCase("1")) {
      Log.i("DKCORE", "EXIT");
      gc.addNewValue("EXIT", "0");
      finish();
    }
  }

  @Override
  protected void onPause() {

    Log.i("DKCORE", "***** ActasMainScreen, onPause *******");

    super.onPause();
  }

  @Override
  protected void onResume() {

    Log.i("DKCORE", "***** ActasMainScreen, onResume *******");
    super.onResume();
  }

  @Override
  protected void onStop() {

    Log.i("DKCORE", "***** ActasMainScreen, onStop *******");
    super.onStop();
  }

  @Override
  public void finish() {

    Log.i("DKCORE", "***** ActasMainScreen, finish *******");

    // The same EXIT reset as in onRestart runs before the process is ended, so the flag does not
    // survive into the next launch.
    GuardaConfiguracion gc = new GuardaConfiguracion((String) DkCoreContext.getInstance().getValueFromAppContext("PACK_NAME"));

    if (gc.getValue("EXIT").equalsIgnoreCase("1")) {
      Log.i("DKCORE", "EXIT");
      gc.addNewValue("EXIT", "0");
    }

    // System.exit terminates the process, so every path that reaches finish (Salir, the dialog's
    // quit button, the "Exit me" extra, the EXIT check) closes the whole app.
    System.exit(0);

    super.finish();

  }

  @Override
  protected void onDestroy() {
    Log.i("DKCORE", "***** ActasMainScreen, onDestroy *******");
    // Destroying this screen, for example when the system reclaims it, also ends the process.
    System.exit(0);
    super.onDestroy();
  }

}
