/*
 * Static configuration for the environment, the service and web base URLs, the app name and a
 * device identifier. A static initializer runs on first use of the class. It picks test or
 * production from the core_version_entornoconfig string resource, loads the matching URLs from
 * string resources and takes the company name from app_empresa. Getters either return these fields
 * or look values up in DkCoreContext on each call. Setters overwrite the fields for the rest of
 * the process.
 */
package ar.com.branonix.core.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.R;

import java.lang.reflect.Method;

public final class Version {

    public final static boolean ALLOW_APP_EXIT = true;

    public static String ENTORNO_PRODUCCION = "produccion";
    public static String ENTORNO_TEST = "test";

    public final static String URL_AYUDA = "ayuda/ayuda_";
    public final static String URL_TERMINOS = "terminos/";

    private final static String URL = "http://s1.cliente.example/GeoAdm.Services/";
    private final static String URL_WEB = "http://s1.cliente.example/";

    private final static String URL_TEST = "http://test.empresa.example/mserver.services/"; //TEST
    private static String URL_DESARROLLO = "http://dev.empresa.example/mserver.services/";
    private final static String URL_PRODUCCION = "http://s1.empresa.example/mserver.services/";

    private final static String URL_WEB_TEST = "http://test.empresa.example/"; //TEST
    private final static String URL_WEB_PRODUCCION = "http://s1.empresa.example/";

    /**
     * DkCoreContext must already hold a Context under APP_CONTEXT before Version is first used,
     * because the static initializer calls getString on it.
     */
    private final static Context context = (Context) DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT");
    private static String EMPRESA_CONFIG = "Este valor debe estar configurada el en Manifest.xml del proyecto";

    public static String VERSION = "v1.0.0";
    public static String EMPRESA_CONFIG_BRANONIX = "branonix";
    public static String EMPRESA_CONFIG_CLARO = "claro";
    public static String ENTORNO_CONF_MANUAL = "config_manual";
    /**
     * The static initializer sets this to ENTORNO_TEST whatever the resource says; the chosen
     * environment is stored in entornolocal.
     */
    public static String ENTORNO;
    private static String pack;
    private static String urllocal;
    public static String service_tracking = "true";
    private static String url_weblocal;

    private static String entornolocal;
    private static String domain;

    static {

        ENTORNO = ENTORNO_TEST;
        entornolocal = ENTORNO;

        // Both branches below overwrite these defaults.
        urllocal = URL;
        url_weblocal = URL_WEB;

        String ent = context.getString(R.string.core_version_entornoconfig);

        // The comparison ignores case, so "Test" selects test; every other value selects
        // production.
        if (ent.equalsIgnoreCase(ENTORNO_TEST)) {

            setUrllocal(getURLTest());
            setUrl_weblocal(getURLWEBTest());
            setEntornolocal(ENTORNO_TEST);
        } else {
            setUrllocal(getURLProduccion());
            setUrl_weblocal(getURLWEBProduccion());
            setEntornolocal(ENTORNO_PRODUCCION);

        }

        // Replaces the initial EMPRESA_CONFIG text with the app_empresa resource.
        setEmpresaConfigurada(getEmpresaConfiguradaManifest());
    }

    /*
     * Obtenemos de los recursos la empresa para la cual esta configurada la App
     */
    public static String getEmpresaConfiguradaManifest() {
        return context.getString(R.string.app_empresa);
    }

    /*
   * Obtenemos de los recursos la URL de TEST
   */
    public static String getURLTest() {

        return context.getString(R.string.core_version_url_test);
    }

    /*
       * Obtenemos de los recursos la URL WEB de TEST
       */
    public static String getURLWEBTest() {

        return context.getString(R.string.core_version_urlweb_test);
    }

    /*
       * Obtenemos de los recursos la URL de Producción
       */
    public static String getURLProduccion() {

        return context.getString(R.string.core_version_url_produccion);
    }

    /*
       * Obtenemos de los recursos la URL WEB de Producción
       */
    public static String getURLWEBProduccion() {

        return context.getString(R.string.core_version_urlweb_produccion);
    }

    public static String getEmpresaConfigurada() {
        return EMPRESA_CONFIG;
    }

    public static void setEmpresaConfigurada(String empresa) {
        EMPRESA_CONFIG = empresa;
    }

    /**
     * Builds web base + "terminos/terminos_" + app name without spaces + ".html", so "Mi App"
     * gives base + "terminos/terminos_MiApp.html" with the name's case kept. A null NAMEAPP throws
     * here, unlike in getNombreApp.
     */
    public static String getUrlTerminos() {
        String urlweb = Version.getUrl_weblocal();
        String nombreapp = ((String) DkCoreContext.getInstance().getValueFromAppContext("NAMEAPP")).replace(" ", "");
        Log.i("CORE", "URL terminos y condiciones: " + urlweb + Version.URL_TERMINOS + "terminos_" + nombreapp.trim() + ".html");
        return urlweb + Version.URL_TERMINOS + "terminos_" + nombreapp + ".html";
    }

    public static String getEntornolocal() {
        return entornolocal;
    }

    public static void setEntornolocal(String entornonuevo) {
        entornolocal = entornonuevo;
    }

    public static String getUrllocal() {
        return urllocal;
    }

    public static void setUrllocal(String urllocal) {
        Version.urllocal = urllocal;
    }

    public static String getUrl_weblocal() {
        return url_weblocal;
    }

    public static void setUrl_weblocal(String url_web) {
        Version.url_weblocal = url_web;
    }

    /**
     * Same pattern with "ayuda/ayuda_": "Mi App" gives base + "ayuda/ayuda_MiApp.html".
     */
    public static String getUrlAyuda() {
        String urlweb = Version.getUrl_weblocal();
        String nombreapp = ((String) DkCoreContext.getInstance().getValueFromAppContext("NAMEAPP")).replace(" ", "");
        Log.i("CORE", "URL Ayuda: " + urlweb + Version.URL_AYUDA + nombreapp.trim() + ".html");
        return urlweb + Version.URL_AYUDA + nombreapp.trim() + ".html";
    }

    /**
     * Re-reads PACK_NAME from DkCoreContext on every call, so a value set through setPack lasts
     * only until the next getPack.
     */
    public static String getPack() {

        pack = (String) DkCoreContext.getInstance().getValueFromAppContext("PACK_NAME");

        return pack;
    }

    public static void setPack(String packnew) {
        pack = packnew;
    }

    public static String getDomain() {
        return domain;
    }

    public static void setDomain(String xdomain) {
        domain = xdomain;
    }

    /**
     * Removes spaces and lowercases the name, so "Mi App" becomes "miapp". A missing name, or one
     * made only of spaces, falls back to "dkcore".
     */
    public static String getNombreApp() {

        String nombreapp = (String) DkCoreContext.getInstance().getValueFromAppContext("NAMEAPP");
        if (nombreapp != null) {
            nombreapp = nombreapp.replace(" ", "");
        }

        if (nombreapp == null || nombreapp.equalsIgnoreCase("")) { // No quedo seteado desde el Application de la App va 'dkcore'
            return "dkcore";
        } else {
            return nombreapp.toLowerCase();
        }

    }


    public static String getService_tracking() {
        return service_tracking;
    }

    public static void setservice_tracking(String activo) {
        service_tracking = activo;
    }

    /**
     * Uses the TelephonyManager stored under TEL_MAN. When its device id is null, it reads the
     * ro.serialno system property by reflection on android.os.SystemProperties, and it returns
     * null if that lookup throws.
     */
    public static String getDeviceUUID() {
        String imei = null;
        TelephonyManager telephonyManager = ((TelephonyManager) DkCoreContext.getInstance().getValueFromAppContext("TEL_MAN"));

        if (telephonyManager.getDeviceId() != null) {
            imei = telephonyManager.getDeviceId();
        } else {

            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);

                imei = (String) get.invoke(c, "ro.serialno");
            } catch (Exception e) {
                Log.e("DKCORE", "No se pudo obtener el numero de serie del dispositivo", e);
            }


        }
        return imei;
    }

}
