/*
 * Holds the shared constants of the core library: keys for the DkCoreContext map and for stored
 * settings, the string values those settings take, form and dialog types, menu labels and ids, and
 * activity request codes. Nearly every member is a constant, but DEMO, LOG and
 * FILE_PROVIDER_AUTHORITIES are plain static fields that any code can change at run time. The only
 * logic is isEmulator and getCarpetaAlmacenamientoImagenes. The second builds the image folder
 * once from the Android Context stored in DkCoreContext under APP_CTX_KEY_APP_CONTEXT, so that
 * entry must be stored before the first call.
 */
package ar.com.branonix.core;

import android.content.Context;
import android.os.Build;

public class DkCoreConstants {

	/**
	 * DEMO and LOG are not final, so a change made anywhere is seen by every reader of the class.
	 */
	public static boolean DEMO = false;
	public static final String LOG_TAG = "DKCORE";
	public static boolean LOG = false;
	
	public static final String EMAIL_SOPORTE = "soporte@proveedor.example";
	
	/**
	 * Each setting key below is followed by the string values it can take. They are Strings such
	 * as "0" and "1", so comparing them needs equals, not ==.
	 */
	public static final String APP_USE_TRACKING ="USETRACKING";
	public static final String APP_TRACKING_ = "TRACKING";
	public static final String APP_TRACKING_SI = "TRACKINGSI";
	public static final String APP_TRACKING_NO = "TRACKINGNO";
	
	public static final String USE_IG_SEARCH = "USE_IG_SEARCH";
	public static final String USE_APROX_SEARCH = "USE_APROX_SEARCH";
	
	public static final String HABILITAR_GALERIA_FOTOS = "USE_PHOTO_LIST";
	public static final String HABILITAR_GALERIA_FOTOS_0 = "0";
	public static final String HABILITAR_GALERIA_FOTOS_1 = "1";
	
	/**
	 * Three string options for this key: "0", "1" and "2".
	 */
	public static final String CAMPO_DE_TEXTO_A_USAR = "CAMPO_DE_TEXTO_A_USAR";
	public static final String CAMPO_DE_TEXTO_A_USAR_NO = "0";
	public static final String CAMPO_DE_TEXTO_A_USAR_NORMAL = "1";
	public static final String CAMPO_DE_TEXTO_A_USAR_CODIGO_BARRAS = "2";

	public static final String GRILLA_COLUMNA = "COLUMNA";
	public static final String GRILLA_VALOR = "VALOR";
		
	public static final String CARACTER_BUSQUEDA = "";


	public static final String USE_PRINTER = "USE_PRINTER";
	
	public static final String LATEST_APP_VERSION = "APP_VERSION";
	public static final String LATEST_DB_VERSION = "DB_VERSION";
	public static final String PTOVTA = "PTOVTA";
		
	public static final String FORM_KEYDKID = "dkid";
	public static final String FORM_KEYSERIALIZACION = "serializacion";
	public static final String FORM_KEYENTIDAD = "entidad";
	public static final String FORM_KEYENTIDAD_PADRE = "entidadPadre";
	public static final String FORM_KEYTITULO = "titulo";
	public static final String FORM_VALORESPREDETERMINADOS = "valorespredeterminados";
	
	
	public static final String CAMPO_FECHA = "XFECHA";
	
	public static final String LISTADEDATOS_CODIGOS ="codigo";
	public static final String LISTADEDATOS_VALORES ="valor";
	
	/**
	 * These form kinds use 0 to 3. They are a separate numbering from the FORMULARIO_ codes
	 * further down, which use 1 to 4, so equal numbers in the two groups mean different things and
	 * must not be mixed.
	 */
	public static final int FORM_TIPO_NORMAL = 0;
	public static final int FORM_TIPO_PANEL = 1;
	public static final int FORM_TIPO_BROWSER = 2;
	public static final int FORM_TIPO_CONSULTA = 3;
	
	public static final String PANEL_REQUERIDOS = "requeridos";
	public static final String PANEL_TRUEREQUERIDOS = "1";
	public static final String PANEL_FALSEREQUERIDOS = "0";

	public static final String APP_MENUPRINCIPAL_ACTUALIZAR = "MENUPRINCIPALACTUALIZAR";
	
	public static final String ACTION_SINCRONIZ = "ACTION_SINCRONIZ";
	public static final String ACTION_SINCRONIZ_MSJ = "ACTION_SINCRONIZ_MSJ";
	public static final String ACTION_ACCESO = "ACTION_ACCESO";
	public static final String ACTION_ACCESO_XQR = "XQR";
	
	/**
	 * The key SYNC_MENSAJE holds the text "error", while the SINC_ values name the structure and
	 * data sync outcomes, each with a "_sd" variant.
	 */
	public static final String SYNC_MENSAJE ="error";
	public static final String SYNC_MENSAJE_SINC_STRUC ="sincr_struc";
	public static final String SYNC_MENSAJE_SINC_STRUC_SINDATA ="sincr_struc_sd";
	public static final String SYNC_MENSAJE_SINC_DATA ="sincr_data";
	public static final String SYNC_MENSAJE_SINC_DATA_SINDATA ="sincr_data_sd";
	
	
	public static final String BORRAR_FOTOS_CAMARA = "BORRAR_FOTOS_CAMARA";
	public static final String BORRAR_FOTOS_CAMARA_1 = "1";
	
	/**
	 * Three string modes for GPS reading, "0" to "2".
	 */
	public static final String GPS_TIPO_LECTURA = "GPS_TIPO_LECTURA";
	public static final String GPS_TIPO_LECTURA_NO = "0";
	public static final String GPS_TIPO_LECTURA_AUTO = "1";
	public static final String GPS_TIPO_LECTURA_MANUAL = "2";
	
	
	
	/**
	 * Cached image folder path. It is null until getCarpetaAlmacenamientoImagenes first succeeds
	 * and is never reset afterwards.
	 */
	private static String CARPETA_ALMACENAMIENTO_IMAGENES = null;
	/**
	 * Returns the cached path, building it on the first call from the app's dataDir. For a dataDir
	 * of D it returns D + "/imagenesdeentidades/".
	 */
	public static String getCarpetaAlmacenamientoImagenes(){	
		// The method is not synchronized, so two threads may both build the path, but both produce
		// the same string.
		if(CARPETA_ALMACENAMIENTO_IMAGENES == null){
			//si no esta definida armamos la ruta dentro del directorio de datos de la app
			Context contexto = (Context)DkCoreContext.getInstance().getValueFromAppContext(APP_CTX_KEY_APP_CONTEXT);
			// If no Context was stored under APP_CTX_KEY_APP_CONTEXT, getValueFromAppContext
			// returns null and this call throws NullPointerException. The cache then stays null,
			// and a later call tries again.
			String directorioActual = contexto.getApplicationInfo().dataDir;
			// The trailing slash lets a file name be appended directly.
			CARPETA_ALMACENAMIENTO_IMAGENES = directorioActual + "/imagenesdeentidades/";
		}
		return CARPETA_ALMACENAMIENTO_IMAGENES;
	}
	
	
	/*
	 * manejo authorities seguridad acceso a objetos fuera de la app ( otras entidades )
	 */ 
	public static String FILE_PROVIDER_AUTHORITIES = ".fileprovider";
	
	
	/**
	 * A case-sensitive substring check on Build.MODEL for only two markers. A model string
	 * containing neither returns false, even on an emulator.
	 */
	public static boolean isEmulator(){
		return ( Build.MODEL.contains( "google_sdk" ) || Build.MODEL.contains( "Emulator" ) );
	}
	
	
	public static final String COUNT_FOR_FILTER = "COUNT_FOR_FILTER";
	
	public static final String TABLA_LICENCIAS ="LICENCIAS";
	
	public static final String TABLA_CONTROLACCESOS ="CONTROLACCESO";
	
	
	public static final String TABLA_DEVICEDATA_CEL = "PERFILRRHH";
	
	
	//error que se produjo en la ultima sincronizacion desde el servidor
	public static final String SYNC_COMPLETA_ERROR = "SYNC_COMPLETA_ERROR";
	/**
	 * Joined at compile time to "SYNC_COMPLETA_ERROR_EXCEPTION", so it always follows the base
	 * key.
	 */
	public static final String SYNC_COMPLETA_ERROR_EXCEPTION = SYNC_COMPLETA_ERROR + "_EXCEPTION";
	//inicio y fin de la ultima sincronizacion desde los sincronizadores
	public static final String SYNC_COMPLETA_INICIO = "SYNC_COMPLETA_INICIO";
	public static final String SYNC_COMPLETA_FIN = "SYNC_COMPLETA_FIN";
	
	
	/**
	 *	Identificadores de dialogos, barra de progreso
	 */
	public static final int DIALOG_PROGRESSBAR_INFINITE = 654;
	/**
	 * Dialog identifiers, which must stay different from each other to tell dialogs apart.
	 */
	public static final int DIALOG_YES_NO_MESSAGE = 444;

	/*******************************************************
	 * Claves para el servicio de acceso
	 */
	public static final String RS_ACCESO_MSG ="RS_ACCESO_MSG";
	public static final String RS_ARCHIVO = "DKControlAccesoarc";
	public static final String RS_ENTORNO = "DKControlAccesoenv";
	
	/****************************************************
	 * APPCONTEXT 
	 */
	
	public static final String APP_CTX_KEY_NAMEAPP ="NAMEAPP";
	/**
	 * Keys into DkCoreContext. APP_CONTEXT must hold an android Context for
	 * getCarpetaAlmacenamientoImagenes. The Bluetooth, telephony and location keys are filled by
	 * DkCoreInicializador.inicializar.
	 */
	public static final String APP_CTX_KEY_APP_CONTEXT ="APP_CONTEXT";
	public static final String APP_CTX_KEY_DEBUGMODE ="DEBUGMODE";
	public static final String APP_CTX_KEY_WIZARDMODE ="WIZARDMODE";
	/**
	 * Request code for starting wizard mode with an Intent.
	 */
	public static final int INTENT_WIZARDMODE_REQCODE = 111;
	public static final String APP_CTX_KEY_BLUETOOTH_ADAPTER ="BLUETOOTH_ADAPTER";
	public static final String APP_CTX_KEY_TELEPHONY_MANAGER ="TEL_MAN";
	public static final String APP_CTX_LOCATIONMANAGER ="LBS_LOC_MAN";
		
	
	public static final String HABILITAR_BORRADOR = "HABILITAR_BORRADOR";
	public static final String HABILITAR_BORRADOR_0 = "0";
	public static final String HABILITAR_BORRADOR_1 = "1";
	
	public static final String CLASE_PARCHE = "CLASE_PARCHE";

	public static final String SKIP_PHOTO_VALIDATION = "SKIP_PHOTO_VALIDATION";
	public static final String SKIP_GPS_VALIDATION = "SKIP_GPS_VALIDATION";
	
	
	public static final String CLASE_LLAMAR_NOTIFICATION = "CLASE_LLAMAR_NOTIFICATION";

	
	
	/*
	 * Tipos de formulario
	 */
	public static final int FORMULARIO_ALTA = 1;
	public static final int FORMULARIO_CONSULTA = 2;
	public static final int FORMULARIO_MODIFICACION = 3;
	public static final int FORMULARIO_ALTA_PLANTILLA_OTRO = 4;
	/**
	 * FORMULARIO_ESTADO and FORMULARIO_ESTADO_HIJO are keys, and the ints after them are their
	 * values, with 0 for no state.
	 */
	public static final String FORMULARIO_ESTADO = "FORMULARIO_ESTADO";
	public static final int FORMULARIO_SIN_ESTADO = 0;
	public static final String FORMULARIO_ESTADO_HIJO = "FORMULARIO_ESTADO_HIJO";
	public static final int FORMULARIO_ESTADO_HIJO_ALTA_PLANTILLA_OTRO = 1;

	public static final String SEMI_JA_TEST1 = "SEMI_JA_TEST1";
	
	
	/**
	 * CODIGOS_PUSH lists the six kinds of push message that can be received.
	 */
	public static final String CLASE_LLAMAR_PUSH = "CLASE_LLAMAR_PUSH";	
	//definicion enum tipos de push recibidos
	public enum CODIGOS_PUSH { REGISTRO, DESREGISTRO, MENSAJE, ERROR, CODIGO, DATA};
	
	
	public static final String SYNC_EACH_MINUTES = "SYNC_EACH_MINUTES";
	
	/**
	 * Menu items
	 */
	public static final String MENU_BUSCAR= "Buscar";
	/**
	 * These labels are user-visible Spanish text, so changing one changes what the user sees in
	 * the menu.
	 */
	public static final String MENU_MODIFICAR= "Modificar";
	public static final String MENU_CONSULTAR= "Consultar";
	public static final String MENU_SELECCIONAR= "Seleccionar";
	public static final String MENU_NUEVO= "Nuevo";
	public static final String MENU_NUEVO_PLANTILLA_OTRO= "Crear Desde";
	public static final String MENU_ELIMINAR= "Eliminar";
	public static final String MENU_IMPRIMIR= "Imprimir";
	public static final String MENU_CONFIRMAR= "Confirmar";
	public static final String MENU_CONFIRMAR_TODOS= "Confirmar Todos";
	public static final String MENU_LIMPIAR= "Limpiar";
	public static final String MENU_VOLVER= "Volver";
	public static final String MENU_GUARDAR= "Guardar";
	public static final String MENU_SALIR= "Salir";
	public static final String MENU_CANCELAR= "Cancelar";
	public static final String MENU_CONTINUAR= "Continuar";
	public static final String MENU_LOGIN= "Login";
	public static final String MENU_SIN_IMPRESORA= "Sin Impresora";
	public static final String MENU_TEST_IMPRIMIR= "Imprimir Test";
	public static final String MENU_DEPURAR= "Depurar";
	public static final String MENU_SYNCOMPLETA="Sincr. Completa";
	public static final String MENU_SYNBASICA="Sincr. Simple";
	public static final String MENU_ERROR_SERVIDOR= "Error Servidor";
	public static final String MENU_VER_ESTADO= "Ver Estado";
	public static final String MENU_BANDEJA= "Bandeja";
	public static final String MENU_VER_LOG="Ver Log";
	public static final String MENU_BORRADOR= "Borrador";
	public static final String MENU_FILTRAR= "Filtrar";
	public static final String MENU_MAPA= "Mapa";
	public static final String MENU_HISTORICOS= "Historicos";
	public static final String MENU_GAFICAR= "Graficar";

	
	
	/**
	 * The 33 menu ids are not in label order, but together they use each number from 1 to 33
	 * exactly once. A new item needs 34 or higher to stay unique.
	 */
	public static final int MENU_ID_MAPAGROUP= 32;
	public static final int MENU_ID_LOGIN= 1;
	public static final int MENU_ID_HISTORICOS= 27;
	public static final int MENU_ID_GRAFICAR= 26;
	public static final int MENU_ID_DEPURAR= 25;
	public static final int MENU_ID_ERROR_SERVIDOR= 24;
	public static final int MENU_ID_BORRADOR= 23;
	public static final int MENU_ID_BANDEJA= 28;
	public static final int MENU_ID_VER_ESTADO= 18;
	public static final int MENU_ID_CONFIRMAR= 19;
	public static final int MENU_ID_CONFIRMAR_TODOS= 20;
	public static final int MENU_ID_LIMPIAR= 21;
	public static final int MENU_ID_VOLVER= 22;
	public static final int MENU_ID_IMPRIMIR= 17;
	public static final int MENU_ID_ELIMINAR= 16;
	public static final int MENU_ID_CONSULTAR= 15;
	public static final int MENU_ID_MODIFICAR= 14;
	public static final int MENU_ID_NUEVO= 13;
	public static final int MENU_ID_NUEVO_PLANTILLA_OTRO= 30;
	public static final int MENU_ID_SELECCIONAR= 12;
	public static final int MENU_ID_BUSCAR= 11;
	public static final int MENU_ID_GUARDAR= 8;
	public static final int MENU_ID_SALIR= 3;
	public static final int MENU_ID_CANCELAR= 2;
	public static final int MENU_ID_CONTINUAR= 5;
	public static final int MENU_ID_FILTRAR= 29;
	public static final int MENU_ID_SIN_IMPRESORA= 10;
	public static final int MENU_ID_SYNCOMPLETA= 7;
	public static final int MENU_ID_SYNBASICA= 6;
	public static final int MENU_ID_VER_LOG= 4;
	public static final int MENU_ID_TEST_IMPRIMIR= 9;
	public static final int MENU_ID_MAPA= 31;
	public static final int MENU_ID_TECLADO= 33;
	
	/**
	 * Result codes 1 to 6 for activities that return results. They are unique only within this
	 * group.
	 */
	public static final int ACTIVITY_RESULT_PANEL = 1;
	public static final int ACTIVITY_RESULT_BOTONBUSQUEDA = 2;
	public static final int ACTIVITY_RESULT_BOTONITEMS = 3;	
	public static final int ACTIVITY_RESULT_LISTCONFIGURACION = 4;
	public static final int ACTIVITY_RESULT_COMPONENTE_PROPIETARIO = 5;
	public static final int ACTIVITY_RESULT_COMPONENTE_PROPIETARIO_ID = 6;
	
}
