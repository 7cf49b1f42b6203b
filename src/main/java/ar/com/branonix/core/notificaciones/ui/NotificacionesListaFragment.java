package ar.com.branonix.core.notificaciones.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ar.com.branonix.core.R;
import ar.com.branonix.core.controlacceso.SessionManager;
import ar.com.branonix.core.controlacceso.Usuario;
import ar.com.branonix.core.db.storage.DKCrudManager;
import ar.com.branonix.core.db.storage.DKDBException;
import ar.com.branonix.core.db.storage.data.DKImageBO;
import ar.com.branonix.core.notificaciones.NotificacionesManager;
import ar.com.branonix.core.notificaciones.data.Categoria;
import ar.com.branonix.core.notificaciones.data.Notificacion;
import ar.com.branonix.core.notificaciones.ui.utils.TextDrawable;
import ar.com.branonix.core.util.ImagenUtils;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class NotificacionesListaFragment extends Fragment
        implements NavigationView.OnNavigationItemSelectedListener,
        NotificacionesAdapter.OnAdapterInteractionListener,
        SwipeRefreshLayout.OnRefreshListener {

    //Datasets
    private ArrayList<Notificacion> mDatasetCompleto;
    private ArrayList<Notificacion> mDatasetRecView;
    private Collection<Categoria> mCategorias;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private NavigationView mNavigationView;
    private ItemTouchHelper touchHelper;

    private MenuItem mOpcionMenuCategoriaSeleccionada;
    private int mPositionNotificacionUltimaSeleccionada;
    private Notificacion mNotificacionUltimaSeleccionada;

    private int mPositionNotificacionEliminada;
    private Notificacion mNotificacionEliminada;
    private int mPositionNotificacionEliminadaDataSetCompleto;

    private BroadcastReceiver mBroadcastReceiver;
    private Comparator<Notificacion> mComparatorNotificaciones;

    private NotificacionesManager notificacionesManager;
    private int mCantidadTotalNoLeidas = 0;

    private Snackbar mSnackbar;

    private OnFragmentInteractionListener mListener;

    //Constantes propias del fragment.
    private static final String TEXTO_MUCHAS_NOTIFICACIONES = "99+";
    private static final int LIMITE_MUCHAS_NOTIFICACIONES = 99;
    private static final long TIEMPO_INICIALIZACION_INTERVALO = 1000L;

    //Para el control de las notificaciones eliminadas por el usuario.
    //Este control es para las que se eliminan mediante deslizar el dedo.
    //Se toma el id de la notificacion eliminada. (Aunque solo puede haber una en espera de eliminado definitivo)
    private String mNotificacionEliminadaID;

    //Este indice se va a utilizar para saber de los tags en que indice comienzan las categorias.
    //Me evito tener que hardcodear el indice en todos lados.
    private final int mIndiceInicialCategoriasMenu = 2;
    private final int mIndiceOpcionMenuTodas = 0;
    private final int mIndiceOpcionMenuSinDatos = 1;

    //Para el control de re-inicializaciones.
    //Se toma el tiempo en ms. de la re-inicializacion de este fragment
    private long mTiempoDeInicializacion = 0;

    private AlertDialog alertNoNotificaciones;
    private Map<MenuItem,String> mMenuItemTags = new HashMap<>();

    public NotificacionesListaFragment() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DKCORE", "onCreate");

        if (getArguments() != null) {

        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("DKCORE", "onCreateView");
        View view = inflater.inflate(R.layout.notificacion_fragment_lista, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.notificacionSwipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mNavigationView = (NavigationView) view.findViewById(R.id.nav_view);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d("DKCORE", "onActivityCreated");
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d("DKCORE", "onViewStateRestored");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getContext() != null && mDatasetRecView != null)
            mostrarMensajeNoNotificaciones();
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d("DKCORE", "OnStart");

        if (mDatasetCompleto == null)
            mDatasetCompleto = NotificacionesManager.getInstancia().getNotificaciones(new Date(), 200, true, null);

        if (mDatasetRecView == null)
            mDatasetRecView = new ArrayList<>();

        NavigationView nav = mNavigationView;
        nav.bringToFront();

        completarCategorias();

        mNavigationView.setNavigationItemSelectedListener(this);

        //RecyclerView
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new NotificacionesAdapter(mDatasetRecView, this, getContext());
        mRecyclerView.setAdapter(mAdapter);


        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback((SimpleItemTouchHelperCallback.ItemTouchHelperAdapter) mAdapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(mRecyclerView);
        MenuItem item = nav.getMenu().findItem(R.id.nav_todas);
        onNavigationItemSelected(item);

        //Broat Cast
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_CATEGORIA_NUEVA");
        intentFilter.addAction("ACTION_CATEGORIA_SUSCRIPCION");
        intentFilter.addAction("ACTION_CATEGORIA_MODIFICADA");
        intentFilter.addAction("ACTION_NOTIFICACION_NUEVA");
        intentFilter.addAction("ACTION_NOTIFICACION_ESTADO_LEIDA");
        intentFilter.addAction("ACTION_NOTIFICACION_BORRAR");
        intentFilter.addAction("ACTION_NOTIFICACION_ESTADO_FAVORITA");
        intentFilter.addAction("ACTION_INICIO_SYNC_NOTIFICACION");
        intentFilter.addAction("ACTION_FIN_SYNC_NOTIFICACION");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(getBroadcastReceiver(), intentFilter);

        mTiempoDeInicializacion = System.currentTimeMillis();

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("DKCORE", "onResume");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_notificacion, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean res;

        if (item.getItemId() == R.id.action_edit_categorias){
            mostrarCategoriasSuscripcion();
            res = true;
        }else {
            res = super.onOptionsItemSelected(item);
        }

        return res;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("DKCORE", "onAttach_Activity");
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        Log.d("DKCORE", "onAttach_Context");
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d("DKCORE", "onPause");
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("DKCORE", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("DKCORE", "onStop");
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(getBroadcastReceiver());

        //Clears.
        int size = mDatasetRecView.size();
        mDatasetRecView.clear();
        mAdapter.notifyItemRangeRemoved(0,size);
        mAdapter = null;
        mCantidadTotalNoLeidas = 0;
        mDatasetCompleto = null;
        mDatasetRecView = null;
        mCategorias = null;
        mOpcionMenuCategoriaSeleccionada = null;
        mNavigationView.getMenu().removeGroup(R.id.grupo_categorias);

        //Touch helper.
        touchHelper.attachToRecyclerView(null);

        //Snackbar
        if (getSnackbarNotificacionEliminada().isShown())
            getSnackbarNotificacionEliminada().dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("DKCORE", "onDestroy");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("DKCORE", "onDestroyView");
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        //Lo primero que hago es comparar el MenuItem seleccionado con el seleccionado anteriormente.
        if (mOpcionMenuCategoriaSeleccionada == null){
            mOpcionMenuCategoriaSeleccionada = item;
            mOpcionMenuCategoriaSeleccionada.setChecked(true);
        }else if(item.getItemId() != mOpcionMenuCategoriaSeleccionada.getItemId()){
            mOpcionMenuCategoriaSeleccionada = item;
        }else{
            return true;
        }

        mDatasetRecView.clear();

        //Chequeo si hago clic en Todas o en una categoria en particular para armar mi RecycledView
        if (item.getGroupId() == R.id.grupo_categorias) {

            for (Notificacion n : mDatasetCompleto)
                if (n.getCategoria().equals(mMenuItemTags.get(item)))
                    mDatasetRecView.add(n);

        } else if (item.getGroupId() == R.id.grupo_general) {

            if (item.getItemId() == R.id.nav_todas) {
                mDatasetRecView.addAll(mDatasetCompleto);
            }

        }

        mAdapter.notifyDataSetChanged();
        DrawerLayout drawer = (DrawerLayout) getView().findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);

        mostrarMensajeNoNotificaciones();

        return true;
    }

    @Override
    public void itemClick(String id, int position) {
        mPositionNotificacionUltimaSeleccionada = position;
        mNotificacionUltimaSeleccionada = mDatasetRecView.get(position);
        abrirNotificacion(id, position);
        mListener.onNotificacionClick(id, position);
    }

    @Override
    public void itemSeleccionado(String id, int position) {
        mPositionNotificacionUltimaSeleccionada = position;
        mNotificacionUltimaSeleccionada = mDatasetRecView.get(position);
        mListener.onNotificacionSeleccionada(id, position);
    }

    @Override
    public void onRefresh() {
        getNotificacionManager().dispararSincronizacionNotificaciones();
    }


    private void completarCategorias() {

        if (mCategorias == null || mCategorias.size() == 0)
            mCategorias = getNotificacionManager().getCategorias(true, false);

        NavigationView navigationView = mNavigationView;
        Menu menu = navigationView.getMenu();

        //Elimino las referencias del grupo del navigation menu que crea dinamicamente las categorias.
        menu.removeGroup(R.id.grupo_categorias);

        //Manejo de errores/nulls
        if (mCategorias.size() == 0)
            menu.setGroupVisible(R.id.grupo_no_datos, true);
        else
            menu.setGroupVisible(R.id.grupo_no_datos, false);

        int index = 0;
        mCantidadTotalNoLeidas = 0;
        for (Categoria categoria : mCategorias) {

            MenuItem temp = menu.add(R.id.grupo_categorias, (index + 100), (index + 100), categoria.getDescri());
            temp.setActionView(R.layout.notificacion_menu_counter);

            //Seteo de datos de notificaciones no vistas.
            TextView data = (TextView) temp.getActionView();
            data.setText((categoria.getNoLeidas() > LIMITE_MUCHAS_NOTIFICACIONES) ? TEXTO_MUCHAS_NOTIFICACIONES : Integer.toString(categoria.getNoLeidas()));
            temp.setIcon(new TextDrawable(getContext(), categoria.getDescri().substring(0, 1)));
            mMenuItemTags.put(temp,categoria.getId());

            mCantidadTotalNoLeidas += categoria.getNoLeidas();

            index++;

        }

        TextView nav = (TextView) navigationView.getMenu().getItem(mIndiceOpcionMenuTodas).getActionView();
        nav.setText((mCantidadTotalNoLeidas > LIMITE_MUCHAS_NOTIFICACIONES) ? TEXTO_MUCHAS_NOTIFICACIONES : Integer.toString(mCantidadTotalNoLeidas));

        menu.setGroupVisible(R.id.grupo_general, true);
        menu.setGroupVisible(R.id.grupo_categorias, true);
        menu.setGroupCheckable(R.id.grupo_categorias, true, true);


        MenuItem temp = navigationView.getMenu().getItem(mIndiceOpcionMenuTodas);
        temp.setIcon(new TextDrawable(getContext(), temp.getTitle().subSequence(0, 1)));

        mNavigationView.invalidate();
    }

    private void setUsuario(){

        Usuario usuario;
        usuario = getUsuario();

        if (usuario == null){

            //Oculto el menu.
            NavigationView navigationView = (NavigationView) getView().findViewById(R.id.nav_view);
            navigationView.getHeaderView(0).setVisibility(View.GONE);

        }else {

            //Por las dudas chequeo si es nulle, que no deberia porque el Usuario en este punto, carga el
            //usuario directamente desde la tabla en base que nos indica como se cubre este dato.
            if (usuario.getFoto() != null) {

                //Busco la imagen para el perfil.
                ImageView imageView = (ImageView) ((NavigationView) getView().findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.nav_usuario_imagen);

                if (usuario.getFoto() != null && !usuario.getFoto().equals("")) {

                    DKCrudManager dkcrud = new DKCrudManager();
                    DKImageBO img;
                    try {

                        img = dkcrud.getImagenById("PERFILRRHH", usuario.getXdkuser(), "FOTO");

                        if (img.getSource() != null) {
                            byte[] decodedString = Base64.decode(img.getSource(), Base64.NO_WRAP);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                            if (bitmap != null) {

                                //Recorto la imagen a un cuadrado centrado.
                                if (bitmap.getWidth() >= bitmap.getHeight()) {

                                    bitmap = Bitmap.createBitmap(
                                            bitmap,
                                            bitmap.getWidth() / 2 - bitmap.getHeight() / 2,
                                            0,
                                            bitmap.getHeight(),
                                            bitmap.getHeight()
                                    );

                                } else {

                                    bitmap = Bitmap.createBitmap(
                                            bitmap,
                                            0,
                                            bitmap.getHeight() / 2 - bitmap.getWidth() / 2,
                                            bitmap.getWidth(),
                                            bitmap.getWidth()
                                    );

                                }

                                bitmap = ImagenUtils.getCircleBitmap(getResources(),bitmap);
                                imageView.setImageBitmap(bitmap);
                                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                            }

                        }

                    } catch (DKDBException e) {
                        Crashlytics.logException(e);
                        Log.e("DKCORE", e.getMessage());
                    }
                }
            }

            TextView txtNombre = (TextView) ((NavigationView) getView().findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.nav_usuario_nombre);
            txtNombre.setText(usuario.getNombre());

            TextView txtEmpresa = (TextView) ((NavigationView) getView().findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.nav_usuario_empresa);
            txtEmpresa.setText(usuario.getEmpresa());
        }
    }

    private Usuario getUsuario(){

        Usuario usuario = null;
        DKCrudManager manager = new DKCrudManager();

        try {

            Vector<Hashtable<String, String>> registro = manager.findAllByTableFilter("PERFILRRHH", null, "", true);

            if (registro != null && registro.size() > 0) {

                DKCrudManager dkcrud = new DKCrudManager();
                dkcrud.getCampoClaveTabla("PERFILRRHH");
                Hashtable<String, String> dataUsuario = registro.get(0);

                usuario= new Usuario();
                usuario.setXdkuser(dataUsuario.get("XDKUSER"));
                usuario.setEmpresa(dataUsuario.get("EMPRESA"));
                usuario.setNombre(dataUsuario.get("NOMBRE"));
                usuario.setCargo(dataUsuario.get("CARGO"));
                usuario.setDni(dataUsuario.get("DNI"));
                usuario.setTelefono(dataUsuario.get("CEL"));
                usuario.setMail(dataUsuario.get("EMAIL"));
                usuario.setUsarQR(dataUsuario.get("USAQR").equalsIgnoreCase("0") ? true : false);
                usuario.setFoto(dataUsuario.get("FOTO"));

                SessionManager.getInstance().setUsuario(usuario);

                Log.i("CONTROL", "Todo OK");
            }
        } catch (DKDBException e) {

            Log.i("CONTROL","ERROR");
            e.printStackTrace();

        }

        return usuario;
    }

    private NotificacionesManager getNotificacionManager() {

        if (notificacionesManager == null)
            notificacionesManager = NotificacionesManager.getInstancia();

        return notificacionesManager;

    }

    private BroadcastReceiver getBroadcastReceiver() {

        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new BroadcastReceiver() {


                private boolean huboNotificacionesNuevas = false;

                @Override
                public void onReceive(Context context, Intent intent) {

                    Categoria categoria;
                    // TODO: Ver que pasa si la notificacion es muy grande (los 100k) deberia traerme una referencia y no la notificacion misma para evitar crash en el intent.
                    Notificacion notificacion = (Notificacion) intent.getSerializableExtra("EXTRA_NOTIFICACION");

                    //NO estoy guardando los datos de las imagenes y las encuentas, ver si es correcto.
                    if (notificacion != null && !intent.getAction().equals("ACTION_NOTIFICACION_BORRAR")) {

                        notificacion.setFoto(null);

                        if (notificacion.getDescri() != null && !notificacion.getDescri().equals("") && notificacion.getDescri().length() > 50)
                            notificacion.setDescri(notificacion.getDescri().substring(0, 50));

                        notificacion.setEncuesta(null);
                    }

                    categoria = (Categoria) intent.getSerializableExtra("EXTRA_CATEGORIA");

                    if (intent.getAction().equals("ACTION_INICIO_SYNC_NOTIFICACION")) {

                        huboNotificacionesNuevas = false;

                    } else if (intent.getAction().equals("ACTION_FIN_SYNC_NOTIFICACION")) {

                        mSwipeRefreshLayout.setRefreshing(false);

                    } else if (intent.getAction().equals("ACTION_NOTIFICACION_NUEVA")) {

                        //En este bloque se controla si se agrego la notificacion que acaba de ser eliminada por el usuario.
                        //Toda esta logica es para que no se vuelva a agregar.
                        if (mNotificacionEliminadaID != null) {
                            //Chequeo si llego el mismo msg que acaaba de eliminar del usuario y aun no fue borrado de la base.
                            //Esto puede pasar si no cierra el snackbar y hace un pull to request para crearla nuevamente.
                            if (mNotificacionEliminadaID.equals(notificacion.getId())) {
                                mNotificacionEliminadaID = null;
                                if (!notificacion.isLeido())
                                    actualizarCategorias(notificacion, 1);
                                return;
                            }
                        }

                        //Todo esto es en el caso de que la notificacion no sea una que fue eliminada por el usuario
                        //Sirve para agregarlas si se hace un pull to request y vienen mas de una notificacion.
                        huboNotificacionesNuevas = true;
                        notificacion.setCategoriadesc(categoria.getDescri());
                        mDatasetCompleto.add(0, notificacion);
                        if (mNotificacionEliminada != null)
                            mPositionNotificacionEliminadaDataSetCompleto++;

                        //Chequeo si el nuevo mensaje entra dentro del gropo que esta visible actualmente (si dio ejecucion al ItemSelected)
                        String tagSeleccionada = mMenuItemTags.get(mOpcionMenuCategoriaSeleccionada);
                        if ((tagSeleccionada != null && tagSeleccionada.equals(notificacion.getCategoria())) || mNavigationView.getMenu().getItem(mIndiceOpcionMenuTodas) == mOpcionMenuCategoriaSeleccionada) {
                            mDatasetRecView.add(0, notificacion);
                            mRecyclerView.getAdapter().notifyItemInserted(0);
                            if (mNotificacionEliminada != null)
                                mPositionNotificacionEliminada++;
                        }

                        //Si el swipe, tanto refresing o que tenga el item at 0 position o el at 1 no sea null, entonces me muevo a la ultima notificacion (0)
                        if (mSwipeRefreshLayout.isRefreshing() || (mRecyclerView.findViewHolderForAdapterPosition(0) == null && mRecyclerView.findViewHolderForAdapterPosition(1) != null))
                            mRecyclerView.scrollToPosition(0);

                        actualizarCategorias(notificacion, 1);

                        mostrarMensajeNoNotificaciones();

                    } else if (intent.getAction().equals("ACTION_NOTIFICACION_BORRAR")) {

                        if (!notificacion.isLeido())
                            actualizarCategorias(notificacion, -1);

                        //No puede ser el comparator por date por una cuestion de que pueden quedar las 2 al mismo tiempo y cuando tenga los del mismo
                        //tiempo entonces puede saltear el indice en el que se encuentra realmente
                        int indice = Collections.binarySearch(mDatasetCompleto, notificacion, getComparator());
                        if (indice < 0 || !mDatasetCompleto.get(indice).getId().equals(notificacion.getId())) {
                            // Entre fechas iguales la busqueda binaria puede no encontrarla: se busca por id.
                            indice = -1;
                            for (int k = 0; k < mDatasetCompleto.size(); k++) {
                                if (mDatasetCompleto.get(k).getId().equals(notificacion.getId())) {
                                    indice = k;
                                    break;
                                }
                            }
                        }

                        if (indice >= 0) {
                            mDatasetCompleto.remove(indice);
                            mDatasetRecView.remove(mPositionNotificacionUltimaSeleccionada);
                            mRecyclerView.getAdapter().notifyItemRangeRemoved(mPositionNotificacionUltimaSeleccionada, 1);
                            mPositionNotificacionEliminada = mPositionNotificacionUltimaSeleccionada;
                            mNotificacionEliminada = notificacion;
                            mPositionNotificacionEliminadaDataSetCompleto = indice;
                            getSnackbarNotificacionEliminada().show();
                        }

                    } else if (intent.getAction().equals("ACTION_NOTIFICACION_ESTADO_LEIDA")) {

                        if (notificacion.isLeido()) {
                            actualizarCategorias(notificacion, -1);
                            mNotificacionUltimaSeleccionada.setLeido(true);
                        } else {
                            actualizarCategorias(notificacion, +1);
                            mNotificacionUltimaSeleccionada.setLeido(false);
                        }

                        mRecyclerView.getAdapter().notifyItemChanged(mPositionNotificacionUltimaSeleccionada);

                    } else if (intent.getAction().equals("ACTION_NOTIFICACION_ESTADO_FAVORITA")) {

                        // TODO : Ver si las notificaciones pueden ser marcadas como "favoritas".
                        Log.w("DKCORE", "Se recibio el action : " + intent.getAction() + ". Pero por el momento no hacemos nada.");

                    } else if (intent.getAction().equals("ACTION_CATEGORIA_NUEVA")) {

                        //No me hago cargo de estos mensajes.
                        //No los puedo forzar a que se creen
                        Log.w("DKCORE", "Se recibio el action : " + intent.getAction() + ". Pero por el momento no hacemos nada.");

                    } else if (intent.getAction().equals("ACTION_CATEGORIA_MODIFICADA")) {

                        //No estamos viendo modificaciones de las categorias.
                        Log.w("DKCORE", "Se recibio el action : " + intent.getAction() + ". Pero por el momento no hacemos nada.");

                    } else if (intent.getAction().equals("ACTION_CATEGORIA_SUSCRIPCION")) {

                        reiniciarDatos();

                    } else {

                        //Esto nunca va a ir a parar aca porque el intent no esta quedando escuchando estas posibilidades.
                        Log.w("DKCORE", "Se recibio el action : " + intent.getAction() + ". El cual no esta contemplado entre las opciones posibles.");

                    }

                }
            };
        }
        return mBroadcastReceiver;
    }


    private Comparator<Notificacion> getComparator() {

        if (mComparatorNotificaciones == null) {
            mComparatorNotificaciones = new Comparator<Notificacion>() {
                @Override
                public int compare(Notificacion o1, Notificacion o2) {

                    return (o1.getFecha().getTime() > o2.getFecha().getTime()) ? -1 : (o1.getFecha().getTime() < o2.getFecha().getTime()) ? 1 : (o1.getId().equals(o2.getId())) ? 0 : 1;

                }
            };
        }

        return mComparatorNotificaciones;

    }

    private Snackbar getSnackbarNotificacionEliminada() {

        //Podria ir tambien como ID en el R.string.
        if (mSnackbar == null)
            mSnackbar = Snackbar
                    .make(mRecyclerView, "Notificacion Eliminada", Snackbar.LENGTH_LONG)
                    .setAction("Deshacer", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deshacerEliminarNotificacion();
                        }
                    }).addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                        @Override
                        public void onDismissed(Snackbar snackbar, int event) {

                            if (event == DISMISS_EVENT_SWIPE || event == DISMISS_EVENT_TIMEOUT || event == DISMISS_EVENT_MANUAL)
                                mNotificacionEliminadaID = null;

                            super.onDismissed(snackbar, event);
                        }
                    });

        return mSnackbar;
    }

    private void deshacerEliminarNotificacion() {

        if (mPositionNotificacionEliminada != -1 && mNotificacionEliminada != null) {

            mDatasetCompleto.add(mPositionNotificacionEliminadaDataSetCompleto, mNotificacionEliminada);

            mDatasetRecView.add(mPositionNotificacionEliminada, mNotificacionEliminada);
            mRecyclerView.getAdapter().notifyItemInserted(mPositionNotificacionEliminada);

            mPositionNotificacionUltimaSeleccionada = mPositionNotificacionEliminada;
            mNotificacionUltimaSeleccionada = mNotificacionEliminada;
            mNotificacionEliminadaID = mNotificacionEliminada.getId();

            try {
                getNotificacionManager().agregarNotificacion(mNotificacionEliminada);
            } catch (DKDBException e) {
                Log.w("DKCORE", "No se pudo volver a agregar la notificacion eliminada por el usuario.", e);
            }

            mPositionNotificacionEliminadaDataSetCompleto = -1;
            mPositionNotificacionEliminada = -1;
            mNotificacionEliminada = null;

        }
    }

    private void actualizarCategorias(Notificacion notificacion, int sumaResta) {

        int index = 0;
        for (Categoria categoriaTemp : mCategorias) {
            if (categoriaTemp.getId().equals(notificacion.getCategoria())) {
                categoriaTemp.setNoLeidas(categoriaTemp.getNoLeidas() + sumaResta);
                TextView data = (TextView) mNavigationView.getMenu().getItem(index + mIndiceInicialCategoriasMenu).getActionView();
                data.setText((categoriaTemp.getNoLeidas() > LIMITE_MUCHAS_NOTIFICACIONES) ? TEXTO_MUCHAS_NOTIFICACIONES : Integer.toString(categoriaTemp.getNoLeidas()));
                break;
            }
            index++;
        }

        mCantidadTotalNoLeidas += sumaResta;
        TextView nav = (TextView) mNavigationView.getMenu().getItem(mIndiceOpcionMenuTodas).getActionView();
        nav.setText((mCantidadTotalNoLeidas > LIMITE_MUCHAS_NOTIFICACIONES) ? TEXTO_MUCHAS_NOTIFICACIONES : Integer.toString(mCantidadTotalNoLeidas));
    }


    private void abrirNotificacion(String notificacionId, int posicion) {


        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");

        if (prev != null)
            ft.remove(prev);
        ft.addToBackStack(null);

        Bundle argumentos = new Bundle();
        argumentos.putString("ARGUMENTO_ID_NOTIFICACION", notificacionId);
        argumentos.putInt("ARGUMENTO_POSICION_NOTIFICACION", posicion);


        NotificacionDetalleFragment fragmentTemp = new NotificacionDetalleFragment();
        fragmentTemp.setArguments(argumentos);
        fragmentTemp.show(ft, "dialog");

    }

    private void mostrarCategoriasSuscripcion() {

        if (mCategorias.size() == 0) {
            Collection<Categoria> temp = getNotificacionManager().getCategorias(false, false);
            if (temp.size() == 0) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                alert.setMessage(R.string.msg_no_categorias_para_editar);
                alert.setPositiveButton(com.google.zxing.client.android.R.string.button_ok, null);
                alert.show();
                return;
            }
        }

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null)
            ft.remove(prev);
        ft.addToBackStack(null);

        Bundle argumentos = new Bundle();
        NotificacionCategoriasFragment fragmentTemp = new NotificacionCategoriasFragment();
        fragmentTemp.setArguments(argumentos);
        fragmentTemp.show(ft, "dialog");

    }

    public interface OnFragmentInteractionListener {
        void onNotificacionSeleccionada(String notificacionId, int position);

        void onNotificacionClick(String notificacionId, int position);
    }

    @Override
    public void setHasOptionsMenu(boolean hasMenu) {
        super.setHasOptionsMenu(hasMenu);
    }

    private void mostrarMensajeNoNotificaciones() {

        //Chequeo si el fragment es visible para el usuario.
        if (getUserVisibleHint()) {

            if (alertNoNotificaciones == null) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("Notificaciones");
                builder.setMessage("No hay notificaciones para mostrar");
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertNoNotificaciones = builder.create();
            }


            //Si el tamanio es de 0 y el mensaje no esta mostrandose.
            if (mDatasetRecView.size() == 0 && !alertNoNotificaciones.isShowing()) {

                alertNoNotificaciones.show();

            } else if (mDatasetRecView.size() > 0 && alertNoNotificaciones.isShowing()) {

                alertNoNotificaciones.cancel();

            }

        }
    }

    private void reiniciarDatos() {
        if ((System.currentTimeMillis() - mTiempoDeInicializacion) > TIEMPO_INICIALIZACION_INTERVALO) {
            this.onStop();
            this.onStart();
        }
    }
}
