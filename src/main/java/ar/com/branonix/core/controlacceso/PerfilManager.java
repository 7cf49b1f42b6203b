/*
 * Shows the current user's profile card: company, name, job title, DNI, phone, email, a round
 * photo, a contact QR code and the latest access message. Each resume starts a UsuarioTask. It
 * reads the first PERFILRRHH row in the background, stores it as the session user, and publishes
 * tagged updates that the UI thread applies to the views. Unless the fragment is in profile-only
 * mode, a local broadcast receiver follows sync status while the fragment is resumed and reloads
 * the profile when a sync ends. The buttons open the licence browser or an access-control form,
 * and the menu opens the profile edit form.
 */
package ar.com.branonix.core.controlacceso;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.R;
import ar.com.branonix.core.controlacceso.qr.QRCodeEncoder;
import ar.com.branonix.core.controlacceso.ui.ActivityFormControlAcceso;
import ar.com.branonix.core.db.storage.DKCrudManager;
import ar.com.branonix.core.db.storage.DKDBException;
import ar.com.branonix.core.db.storage.DkSemiconstManager;
import ar.com.branonix.core.db.storage.SemiConsBO;
import ar.com.branonix.core.db.storage.data.DKImageBO;
import ar.com.branonix.core.db.sync.DKDBConstantes;
import ar.com.branonix.core.ui.custom.screen.DeKaBrowserFilter;
import ar.com.branonix.core.ui.custom.screen.DekaForm;
import ar.com.branonix.core.util.ImagenUtils;

import com.crashlytics.android.Crashlytics;
import com.google.zxing.BarcodeFormat;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Vector;

public class PerfilManager extends Fragment {

    /**
     * El nombre de la tabla que contiene los datos del Perfil del usuario.
     */
    public static final String TABLA_DEVICEDATA_CEL = "PERFILRRHH";

    /**
     * Key read from the fragment arguments. When its value equals
     * ARGUMENTS_DISEÑO_VENTANA_SOLO_DATOS_PERFIL, ignoring case, the fragment runs in profile-only
     * mode.
     */
    public static final String ARGUMENTS_DISEÑO_VENTANA = "ARGUMENTS_DISEÑO_VENTANA";
    public static final String ARGUMENTS_DISEÑO_VENTANA_SOLO_DATOS_PERFIL = "ARGUMENTS_DISEÑO_VENTANA_SOLO_DATOS_PERFIL";

    /**
     * Sets the profile-only flag. onCreateView reads it to hide the buttons and the sync row, and
     * onResume reads it to decide whether to listen for sync broadcasts.
     */
    public void soloDatosPerfil(boolean b) {
        this.isSoloDatosPerfil = b;
    }

    /**
     * Stays false unless the arguments carry the window-design key with the profile-only value.
     */
    private boolean isSoloDatosPerfil;

    private View _rootView;
    private TextView txv_empresa;
    private TextView txv_nombre;
    private TextView txv_cargo;
    private TextView txv_dni;
    private TextView txv_tel;
    private TextView txv_email;
    private TextView txv_sincronizar;
    private TextView txv_acceso;
    private LinearLayout ll_sincronizacion;

    private RelativeLayout main_layout;

    private ImageView img_perfil;
    private ImageView img_cod;

    private LinearLayout ll_botones;

    private Bitmap bitmapNew;
    private Bitmap bitmapNewcircle;

    private LocalBroadcastManager localBroadcast;
    private Bitmap fotoPerfil;

    private BitmapFactory.Options generalOptions;

    /**
     * Receives the ACTION_SINCRONIZ action once onResume registers it. The extra of the same name
     * carries the sync state: "fin", ignoring case, ends a sync, and any other value means a sync
     * is running. Intents without that extra are ignored.
     */
    private BroadcastReceiver broadcast = new
            BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("ACTION_SINCRONIZ")) {
                        String msj = "";
                        if (intent.getExtras() != null && intent.getExtras().get("ACTION_SINCRONIZ") != null) {
                            String estado = (String) intent.getExtras().get("ACTION_SINCRONIZ");
                            // When a sync ends, the status line shows the optional
                            // ACTION_SINCRONIZ_MSJ text or is cleared. A fresh UsuarioTask then
                            // reloads the profile, so data brought in by the sync appears.
                            if (estado.equalsIgnoreCase("fin")) {
                                if (intent.getExtras().containsKey("ACTION_SINCRONIZ_MSJ")) {
                                    msj = (String) intent.getExtras().get("ACTION_SINCRONIZ_MSJ");
                                    txv_sincronizar.setText(msj);
                                } else {
                                    txv_sincronizar.setText("");
                                }
                                new UsuarioTask().execute();
                            } else {
                                // For any state other than "fin", the status line shows the
                                // sincronizando string followed by three dots.
                                txv_sincronizar.setText(context.getResources().getString(R.string.msj_sincronizando) + "...");
                            }
                        }
                    }
                }
            };

    public PerfilManager() {
        // Constructor vacio obligatorio.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _rootView = inflater.inflate(R.layout.layout_controlacceso, container, false);
        // getArguments must not be null, so the fragment has to be created with an arguments
        // Bundle or containsKey fails. The window-design key inside it is optional.
        Bundle arguments = getArguments();
        String dise_ventana;
        if (arguments.containsKey(ARGUMENTS_DISEÑO_VENTANA)) {
            dise_ventana = arguments.getString(ARGUMENTS_DISEÑO_VENTANA);
            // The mode is set here, before the visibility check further down reads it.
            soloDatosPerfil(dise_ventana.equalsIgnoreCase(ARGUMENTS_DISEÑO_VENTANA_SOLO_DATOS_PERFIL));
        }
        txv_empresa = _rootView.findViewById(R.id.txv_empresa);
        txv_nombre = _rootView.findViewById(R.id.txv_nombre);
        txv_cargo = _rootView.findViewById(R.id.txv_cargo);
        txv_dni = _rootView.findViewById(R.id.txv_dni);
        txv_tel = _rootView.findViewById(R.id.txv_tel);
        txv_email = _rootView.findViewById(R.id.txv_email);
        txv_sincronizar = _rootView.findViewById(R.id.txv_sincronizar);
        ll_sincronizacion = _rootView.findViewById(R.id.ll_sincronizacion);
        txv_acceso = _rootView.findViewById(R.id.txv_acceso);
        main_layout = _rootView.findViewById(R.id.main_layout);

        img_perfil = _rootView.findViewById(R.id.img_perfil);
        img_perfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        img_cod = _rootView.findViewById(R.id.img_cod);
        ll_botones = _rootView.findViewById(R.id.ll_botones);
        LinearLayout btn_liciencias = _rootView.findViewById(R.id.btn_liciencias);
        btn_liciencias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBrowserLicencias();
            }
        });
        LinearLayout btn_acceso = _rootView.findViewById(R.id.btn_acceso);
        btn_acceso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session user is only set once getUsuario has loaded a profile row. Until
                // then, or when the user's QR flag is false, this takes the non-QR branch and
                // opens ActivityFormControlAcceso.
                if (SessionManager.getInstance().getUsuario() != null && SessionManager.getInstance().getUsuario().isUsarQR())
                    onControlAcceso();
                else
                    onMsjControlAcceso();
            }
        });
        // Profile-only mode removes the licence and access buttons and the sync status row from
        // the layout.
        if (isSoloDatosPerfil) {
            ll_botones.setVisibility(View.GONE);
            ll_sincronizacion.setVisibility(View.GONE);
        }
        // Without this call the options menu callbacks below would not run, and the edit item
        // would not appear.
        setHasOptionsMenu(true);
        return _rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only in the full layout, which is the only layout that shows
        // the sync status row.
        if (!isSoloDatosPerfil) {
            IntentFilter intentFilterSincro = new IntentFilter("ACTION_SINCRONIZ");
            getLocalBroadcast().registerReceiver(broadcast, intentFilterSincro);
        }
        // Reloads the profile on every resume, so changes saved in the edit form opened from the
        // menu show on return.
        new UsuarioTask().execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts stop reaching the views while the
        // fragment is not resumed.
        getLocalBroadcast().unregisterReceiver(broadcast);
    }

    /**
     * Fetches the LocalBroadcastManager once and caches it. The first call needs the fragment
     * attached, because it uses getActivity.
     */
    private LocalBroadcastManager getLocalBroadcast() {
        if (localBroadcast == null) {
            localBroadcast = LocalBroadcastManager.getInstance(getActivity());
        }
        return localBroadcast;
    }

    /**
     * Opens the filter browser on the LICENCIAS entity in normal entity type and browser
     * perspective, with the title "Licencias".
     */
    private void onBrowserLicencias() {
        Intent intent = new Intent(getActivity(), DeKaBrowserFilter.class);
        intent.putExtra("titulo", "Licencias");
        intent.putExtra("entidad", "LICENCIAS");
        intent.putExtra(DeKaBrowserFilter.BROWSER_TIPO_ENTIDAD, DeKaBrowserFilter.TIPO_ENTIDAD_NORMAL);
        intent.putExtra(DKDBConstantes.PERSPECTIVE, DKDBConstantes.PERSPECTIVE_TYPE_BROWSER);
        startActivity(intent);
    }

    private void onBrowserAccesos() {
        Intent intent = new Intent(getActivity(), DeKaBrowserFilter.class);
        intent.putExtra("titulo", DkCoreContext.getInstance()
                .getValueFromAppContext("NAMEAPP").toString().toUpperCase());
        intent.putExtra("entidad", "CONTROLACCESO");
        intent.putExtra(DeKaBrowserFilter.BROWSER_TIPO_ENTIDAD, DeKaBrowserFilter.TIPO_ENTIDAD_NORMAL);
        intent.putExtra(DKDBConstantes.PERSPECTIVE, DKDBConstantes.PERSPECTIVE_TYPE_BROWSER);
        startActivity(intent);
    }

    /**
     * Opens the generic form on CONTROLACCESO. The title is the NAMEAPP app-context value in upper
     * case, so that value must be present, because toString is called on it. The request code
     * 0xC0DE is 49374.
     */
    private void onControlAcceso() {
        Intent intent;
        intent = new Intent(getActivity(), DekaForm.class);
        intent.putExtra("entidad", "CONTROLACCESO");
        intent.putExtra("titulo", DkCoreContext.getInstance()
                .getValueFromAppContext("NAMEAPP").toString().toUpperCase());
        startActivityForResult(intent, 0xC0DE);
    }

    /**
     * Uses the same entity, title and request code as onControlAcceso, but opens
     * ActivityFormControlAcceso. It is chosen when there is no session user or the user's QR flag
     * is false.
     */
    private void onMsjControlAcceso() {
        Intent intent;
        intent = new Intent(getActivity(), ActivityFormControlAcceso.class);
        intent.putExtra("entidad", "CONTROLACCESO");
        intent.putExtra("titulo", DkCoreContext.getInstance()
                .getValueFromAppContext("NAMEAPP").toString().toUpperCase());
        startActivityForResult(intent, 0xC0DE);
    }

    /**
     * Reads the whole PERFILRRHH table but builds a Usuario only from the first row. CEL maps to
     * the phone, EMAIL to the mail, and FOTO keeps the photo reference that the photo update uses
     * later. On success the user becomes the session user, which the access button and the menu
     * read. An empty table or a DKDBException returns null and leaves any earlier session user in
     * place. It runs on the task's background thread.
     */
    private Usuario getUsuario() {
        Usuario usuario = null;
        DKCrudManager manager = new DKCrudManager();
        Hashtable<String, String> dataUsuario = null;
        Vector<Hashtable<String, String>> registro = null;
        try {
            registro = manager.findAllByTableFilter(TABLA_DEVICEDATA_CEL, null, "", true);
            if (registro != null && registro.size() > 0) {
                new DKCrudManager().getCampoClaveTabla(TABLA_DEVICEDATA_CEL);
                dataUsuario = registro.get(0);
                usuario = new Usuario();
                usuario.setXdkuser(dataUsuario.get("XDKUSER"));
                usuario.setEmpresa(dataUsuario.get("EMPRESA"));
                usuario.setNombre(dataUsuario.get("NOMBRE"));
                usuario.setCargo(dataUsuario.get("CARGO"));
                usuario.setDni(dataUsuario.get("DNI"));
                usuario.setTelefono(dataUsuario.get("CEL"));
                usuario.setMail(dataUsuario.get("EMAIL"));
                usuario.setUsarQR(dataUsuario.get("USAQR").equalsIgnoreCase("0"));
                usuario.setFoto(dataUsuario.get("FOTO"));
                SessionManager.getInstance().setUsuario(usuario);
                Log.i("CONTROL", "Todo OK");
            }
        } catch (DKDBException ex) {
            Log.i("CONTROL", "ERROR");
            ex.printStackTrace();
        }
        return usuario;
    }

    private byte[] bitmapdata = null;

    private void sendPhoto(Bitmap bitmap) {
        if (bitmap != null) {
            Bitmap bitmapResize;
            if (bitmap.getWidth() >= bitmap.getHeight()) {

                bitmapResize = Bitmap.createBitmap(
                        bitmap,
                        bitmap.getWidth() / 2 - bitmap.getHeight() / 2,
                        0,
                        bitmap.getHeight(),
                        bitmap.getHeight()
                );
            } else {

                bitmapResize = Bitmap.createBitmap(
                        bitmap,
                        0,
                        bitmap.getHeight() / 2 - bitmap.getWidth() / 2,
                        bitmap.getWidth(),
                        bitmap.getWidth()
                );
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmapResize.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            bitmapdata = baos.toByteArray();
            bitmapNew = bitmapResize;
            Bitmap circleBitmap = ImagenUtils.getCircleBitmap(getResources(), bitmapResize);
            Drawable d = new BitmapDrawable(getResources(), circleBitmap);
            img_perfil.setImageDrawable(d);
            img_perfil.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    private String getFotoUsuario(Usuario usuario) {
        String foto = null;
        if (usuario.getFoto() != null && !usuario.getFoto().equals("")) {
            DKCrudManager dkcrud = new DKCrudManager();
            DKImageBO img = null;
            try {
                img = dkcrud.getImagenById(TABLA_DEVICEDATA_CEL, usuario.getXdkuser(), "FOTO");
            } catch (DKDBException e) {
                Crashlytics.logException(e);
                Log.e("DKCORE", e.getMessage());
            }
            if (img != null) {
                foto = img.getNombreArchivo();
            }
        }
        return foto;
    }

    /**
     * Returns the value of the RS_ACCESO_MSG semiconstant, or an empty string when none is found.
     * The empty string tells the access update to leave the banner as it is.
     */
    private String getAccesoUsuario() {
        String msjs = "";
        DkSemiconstManager dmanager = new DkSemiconstManager();
        SemiConsBO sembo = dmanager.getSemiContsBO("RS_ACCESO_MSG");
        if (sembo != null) {
            msjs = sembo.getValor();
        }
        return msjs;
    }

    /**
     * Builds a contact QR code from the name, company, job title, phone and email, put under the
     * ContactsContract insert keys with the CONTACT_TYPE type. The size is the smaller side of the
     * foto drawable's minimum size, so 200x150 gives 150. Any encoding exception is logged and
     * yields null.
     */
    private Bitmap generarCodigoQR(Usuario usuario) {
        Bitmap bitmap = null;
        Drawable img = _rootView.getResources().getDrawable(R.drawable.foto);
        int smallerDimension = img.getMinimumWidth() < img.getMinimumHeight() ? img.getMinimumWidth() : img.getMinimumHeight();
        Bundle bundle = new Bundle();
        bundle.putString(ContactsContract.Intents.Insert.NAME, usuario.getNombre());
        bundle.putString(ContactsContract.Intents.Insert.COMPANY, usuario.getEmpresa());
        bundle.putString(ContactsContract.Intents.Insert.JOB_TITLE, usuario.getCargo());
        bundle.putString(ContactsContract.Intents.Insert.PHONE, usuario.getTelefono());
        bundle.putString(ContactsContract.Intents.Insert.EMAIL, usuario.getMail());
        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(
                null, bundle, "CONTACT_TYPE",
                BarcodeFormat.QR_CODE.toString(), smallerDimension
        );

        try {
            bitmap = qrCodeEncoder.encodeAsBitmap();
        } catch (Exception ex) {
            Log.w("DKCORE", "Fallo la generacion del codigo QR.", ex);
        }
        return bitmap;
    }

    /**
     * Loads the profile in the background. doInBackground publishes (tag, value) pairs, and
     * onProgressUpdate applies each pair on the UI thread, choosing a branch by the tag in
     * values[0]. An instance is started on every resume and at the end of every sync.
     */
    private class UsuarioTask extends AsyncTask<Object, Object, Object> {

        /**
         * Holds the QR built by this task. The UI branch reads the bitmap passed in the progress
         * pair, not this field.
         */
        Bitmap codigoQR = null;

        @Override
        protected Object doInBackground(Object... params) {
            // With no profile row nothing is published, so the views keep what they showed before.
            Usuario usuario = getUsuario();
            if (usuario != null) {
                // Text goes out first, then the photo, the QR code and the access message. Each
                // one reaches the screen as soon as it is published, so the text is shown before
                // the QR encoding finishes.
                publishProgress("usuario", usuario);
                publishProgress("fotoUsuario", usuario);
                codigoQR = generarCodigoQR(usuario);
                publishProgress("codigoQR", codigoQR);
                String mensaje = getAccesoUsuario();
                publishProgress("acceso", mensaje);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // Only non-null fields overwrite their TextView. A null field leaves the previous or
            // layout text in place.
            if (values[0].equals("usuario")) {
                Usuario usuario = (Usuario) values[1];
                if (usuario.getEmpresa() != null)
                    txv_empresa.setText(usuario.getEmpresa());
                if (usuario.getNombre() != null)
                    txv_nombre.setText(usuario.getNombre());
                if (usuario.getCargo() != null)
                    txv_cargo.setText(usuario.getCargo());
                if (usuario.getDni() != null)
                    txv_dni.setText(usuario.getDni());
                if (usuario.getTelefono() != null)
                    txv_tel.setText(usuario.getTelefono());
                if (usuario.getMail() != null)
                    txv_email.setText(usuario.getMail());
            } else if (values[0].equals("fotoUsuario")) {
                Usuario usuario = (Usuario) values[1];
                // The photo is read again by the user's XDKUSER key from the FOTO column. Its
                // source is Base64 text, decoded with NO_WRAP into bytes and then into a bitmap. A
                // missing image or source leaves the current picture.
                if (usuario.getFoto() != null && !usuario.getFoto().equals("")) {
                    DKCrudManager dkcrud = new DKCrudManager();
                    DKImageBO img = null;
                    try {
                        img = dkcrud.getImagenById(TABLA_DEVICEDATA_CEL, usuario.getXdkuser(), "FOTO");
                        if (img != null && img.getSource() != null) {

                            byte[] decodedString = Base64.decode(img.getSource(), Base64.NO_WRAP);
                            Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            // Bytes that BitmapFactory cannot decode give null, and the current
                            // picture stays.
                            if (decodedBitmap != null) {
                                Bitmap bitmapResize;
                                // Crops the centre square of the picture. A landscape 800x600
                                // gives an x offset of 400-300=100 and a 600x600 square. A
                                // portrait 600x800 gives a y offset of 100 instead.
                                if (decodedBitmap.getWidth() >= decodedBitmap.getHeight()) {
                                    bitmapResize = Bitmap.createBitmap(
                                            decodedBitmap,
                                            decodedBitmap.getWidth() / 2 - decodedBitmap.getHeight() / 2,
                                            0,
                                            decodedBitmap.getHeight(),
                                            decodedBitmap.getHeight()
                                    );
                                } else {
                                    bitmapResize = Bitmap.createBitmap(
                                            decodedBitmap,
                                            0,
                                            decodedBitmap.getHeight() / 2 - decodedBitmap.getWidth() / 2,
                                            decodedBitmap.getWidth(),
                                            decodedBitmap.getWidth()
                                    );
                                }
                                // The square crop is passed to ImagenUtils.getCircleBitmap, and
                                // its result replaces the profile picture.
                                bitmapResize = ImagenUtils.getCircleBitmap(getResources(), bitmapResize);

                                img_perfil.setImageBitmap(bitmapResize);
                                img_perfil.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }

                        }
                    } catch (DKDBException e) {
                        // Database errors are reported to Crashlytics and logged, and the picture
                        // stays as it was.
                        Crashlytics.logException(e);
                        Log.e("DKCORE", e.getMessage());
                    }

                }
            } else if (values[0].equals("codigoQR")) {
                // A null bitmap, which a failed QR encoding produces, clears the QR image.
                Bitmap codigoQR = (Bitmap) values[1];
                ImageView imageQR = _rootView.findViewById(R.id.img_cod);
                imageQR.setImageBitmap(codigoQR);
            } else if (values[0].equals("acceso")) {
                String mensaje = (String) values[1];
                // An empty message leaves the banner untouched. The ingreso string is checked
                // first, so a message containing both words gets the ingreso colour, and one with
                // neither keeps its current background. The padding values are in pixels.
                if (mensaje != null && !mensaje.equalsIgnoreCase("")) {
                    if (mensaje.contains(getResources().getString(R.string.ingreso))) {
                        txv_acceso.setBackgroundResource(R.color.bg_layout_ingreso);
                    } else if (mensaje.contains(getResources().getString(R.string.egreso))) {
                        txv_acceso.setBackgroundResource(R.color.bg_layout_egreso);
                    }
                    txv_acceso.setPadding(0, 30, 0, 30);
                    txv_acceso.setText(mensaje);
                    txv_acceso.setVisibility(View.VISIBLE);
                    txv_acceso.invalidate();
                }
            } else if (values[0].equals("foto")) {
                img_perfil.invalidate();
            }
            super.onProgressUpdate(values);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the profile menu, whose edit_perfil item onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_perfilususario, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With no session user, a dialog is shown and nothing is opened. Only the edit_perfil
        // item is handled here; any other item is passed on to the other handlers.
        if (item.getItemId() != R.id.edit_perfil) {
            return super.onOptionsItemSelected(item);
        }
        if (SessionManager.getInstance().getUsuario() == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.msg_no_usuario);
            builder.setPositiveButton(com.google.zxing.client.android
                    .R.string.button_ok, null);
            builder.show();
        } else {
            if (item.getItemId() == R.id.edit_perfil) {
                // Opens the generic form on PERFILRRHH with the session user's XDKUSER as the id,
                // which is the record getUsuario read. The reload in onResume shows the edits when
                // the user comes back.
                Intent intent = new Intent(getActivity(), DekaForm.class);
                intent.putExtra("entidad", "PERFILRRHH");
                intent.putExtra("titulo", "Perfil");
                intent.putExtra("id", SessionManager.getInstance().getUsuario().getXdkuser());
                startActivity(intent);
            }
        }
        return true;
    }
}
