/*
 * Defines public static constants, almost all strings, grouped by name prefix into key names and
 * the coded values each key may hold. The class has no methods and no state beyond these fields,
 * so there is no call order to respect. Members marked final with literal values are compile-time
 * constants, which Java copies into every class that reads them. The many non-final ones are
 * ordinary mutable statics: any class may reassign them at runtime, and every reader then sees the
 * new text. Several groups reuse the same text, such as "NAME", "READONLY", "ID" or "IDROWLOCAL",
 * so a value alone does not show which group it came from.
 */
package ar.com.branonix.core.db.sync;

/**
 * Every member is static and no constructor is declared, so an instance would carry nothing;
 * fields are read through the class name.
 */
public class DKDBConstantes {

	//internal para preferencias
	public static final String APP_NAME = "DkcoreAA";

	public static final String PRINTER_INFO  = "info";
	public static final String PRINTER_ERROR  = "error";

	/**
	 * Neither final nor a String: it starts true and stays true until some code assigns it, after
	 * which all readers in the same class loader see the change.
	 */
	public static  boolean DEMO = true;

	//DKAPPCONFIG
	public static final String DKAPPCONFIG = "DKAPPCONFIG";
	/**
	 * These final keys can serve as case labels in a switch on a String, which the non-final keys
	 * further down cannot.
	 */
	public static final String DKAPPCONFIG_NAME = "NAME";
	public static final String DKAPPCONFIG_READONLY = "READONLY";
	public static final String DKAPPCONFIG_VALOR = "VALOR";
	public static final String DKAPPCONFIG_TOSERVER = "TOSERVER";
	public static final String DKAPPCONFIG_DTYPE = "DTYPE";
	public static final String DKAPPCONFIG_IDENTITY = "IDENTITY";
	public static final String DKAPPCONFIG_FORMAT = "FORMAT";
	public static final String DKAPPCONFIG_CAPTION = "CAPTION";

	//TIPO
	public static final String DKAPPCONFIG_NAME_SERVERTOMOBILE = "SERVERTOMOBILE";
	//FECHAS
	public static final String DKAPPCONFIG_NAME_FECULTIMADEP = "FECULTIMADEP";
	public static final String DKAPPCONFIG_NAME_DEPURAR_DIAS = "DEPURAR_DIAS";
	public static final String DKAPPCONFIG_NAME_FECSYNSTRUCTURE = "FECSYNSTR";
	public static final String DKAPPCONFIG_NAME_FECSYN = "FECSYN";
	public static final String DKAPPCONFIG_NAME_FECSYN_NOTIFICACIONES = "FECSYNNOTIFICACION";
	public static final String DKAPPCONFIG_NAME_FECSYN_NOTIFICACIONES_CATEGORIAS = "FECSYNNOTIFICACIONCATEGORIAS";


	//XENTI
	public static String XENTI = "XENTI";
	//	 Entidad
	public static String XENTI_NOMBRE = "NOMBRE";
	public static String XENTI_DESCRIP = "DESCRIP";
	public static String XENTI_TABLAMAESTRA = "TABLAMAESTRA";
	/**
	 * Yes/no encodings differ by group: TABLAMAESTRA uses "1"/"0" while SERVERTOMOBILE uses
	 * "true"/"false", so testing one flag with the other group's codes never matches.
	 */
	public static String XENTI_TABLAMAESTRA_SI = "1";
	public static String XENTI_TABLAMAESTRA_NO = "0";
	public static String XENTI_WIZARDONLINE = "WIZARDONLINE";
	/**
	 * A comma has no special meaning in a regular expression, so this separator behaves the same
	 * with String.split as with a plain substring search.
	 */
	public static String XENTI_WIZARDONLINE_separador = ",";
	public static String XENTI_COUNTROWS = "COUNTROWS";
	public static String XENTI_LOADORDER = "LOADORDER";
	public static String XENTI_LASTUPDATEDDATE = "LASTUPDATEDDATE";//last DESCARGA ANTERIOR
	public static String XENTI_SERVERTOMOBILE = "SERVERTOMOBILE";
	public static String XENTI_SERVERTOMOBILE_SI = "true";
	public static String XENTI_SERVERTOMOBILE_NO = "false";
	/**
	 * This key takes three codes, "0", "1" and "2" (AMBOS), so reducing it to a boolean loses the
	 * third case.
	 */
	public static String XENTI_SERVERTOMOBILENEW = "SERVERTOMOBILENEW";
	public static String XENTI_SERVERTOMOBILENEW_NO = "0";
	public static String XENTI_SERVERTOMOBILENEW_SI = "1";
	public static String XENTI_SERVERTOMOBILENEW_AMBOS = "2";
	public static String XENTI_ALERTONLINE = "ALERTONLINE";
	public static String XENTI_SYNCMODE = "SYNCMODE";
	/**
	 * Two sync modes are coded, "1" for record GUID and "2" for record key; no constant here
	 * carries "0".
	 */
	public static String XENTI_SYNCMODE_POR_RECORDGUID = "1";
	public static String XENTI_SYNCMODE_POR_RECORDKEY = "2";


	//ENTIDADSTATUS
	public static String ENTIDADSTATUS = "ENTIDADSTATUS";
	public static String ENTIDADSTATUS_ID = "ID";
	public static String ENTIDADSTATUS_NAME = "NAME";
	public static String ENTIDADSTATUS_TITLE = "TITLE";
	public static String ENTIDADSTATUS_INTERNALKEY = "INTERNALKEY";
	public static String ENTIDADSTATUS_ACTION = "ACTION";
	/**
	 * The four ACTION codes "0" to "3" are final, unlike most neighbours, so they are compile-time
	 * constants usable as switch case labels.
	 */
	public static final String ENTIDADSTATUS_ACTION_S2D = "0";//server to device
	public static final String ENTIDADSTATUS_ACTION_D2S = "1";//device to server
	public static final String ENTIDADSTATUS_ACTION_NADA = "2";
	public static final String ENTIDADSTATUS_ACTION_AMBOS = "3";
	public static String ENTIDADSTATUS_NEXTSTATUS= "NEXTSTATUS";
	/**
	 * Holds a backslash followed by a pipe, the regex escape for a literal '|'. With String.split,
	 * "1|2" yields "1" and "2"; an unescaped "|" would match the empty string and split between
	 * every character. Used as a plain substring it would look for the backslash too.
	 */
	public static String ENTIDADSTATUS_NEXTSTATUS_separador="\\|";
	public static String ENTIDADSTATUS_EXTERNALACTION ="EXTERNALACTION";
	/**
	 * The three EXTERNALACTION codes run "0" editable, "1" not editable, "2" historic.
	 */
	public static String ENTIDADSTATUS_EXTERNALACTION_EDITABLE ="0";//S2DEDITABLE
	public static String ENTIDADSTATUS_EXTERNALACTION_NOEDITABLE ="1";//NOEDITABLE
	public static String ENTIDADSTATUS_EXTERNALACTION_HISTORICO ="2";//HISTORICO
	public static String ENTIDADSTATUS_ERRORSTATUS = "ERRORSTATUS";

	//ERRORSERVER
	public static String ERRORSERVER ="ERRORSERVER";
	public static String ERRORSERVER_IDROWLOCAL ="IDROWLOCAL";
	public static String ERRORSERVER_ENTIDAD ="ENTIDAD";
	public static String ERRORSERVER_IDREGISTRO ="IDREGISTRO";
	public static String ERRORSERVER_ERROR ="ERROR";

	//Estructura
	public static String ESTRUCTURA = "ESTRUCTURA";
	public static String ESTRUCTURA_XENTIDAD ="XENTIDAD";
	public static String ESTRUCTURA_NOMBRE = "NOMBRE";
	public static String ESTRUCTURA_NOMINT = "NOMINT";
	public static String ESTRUCTURA_TITULO = "TITULO";
	public static String ESTRUCTURA_ISDESCRIPCION = "ISDESC";
	public static String ESTRUCTURA_TIPODATO = "TIPODATO";
	/**
	 * Data type codes are single letters that do not always match the type's initial: list of data
	 * is "F", foreign key "T", digital signature "I", so map them through these constants.
	 */
	public static String ESTRUCTURA_TIPODATO_STRING = "S";
	public static String ESTRUCTURA_TIPODATO_NUMERICO = "N";
	public static String ESTRUCTURA_TIPODATO_LISTADEDATOS = "F";
	public static String ESTRUCTURA_TIPODATO_FORENKEY = "T";
	public static String ESTRUCTURA_TIPODATO_LOGICO = "L";
	public static String ESTRUCTURA_TIPODATO_DATE_TIME = "D";
	public static String ESTRUCTURA_TIPODATO_FOTO = "P";
	public static String ESTRUCTURA_TIPODATO_FIRMADIG = "I";
	public static String ESTRUCTURA_DECIMALCOUNT = "DECIMALCOUNT"; //para numericos nro de decimales
	public static String ESTRUCTURA_LONGIT = "LONGIT"; //para string la cantidad de caracteres del campo
	public static String ESTRUCTURA_CLAVE = "CLAVE";
	public static String ESTRUCTURA_REQUER = "REQUER";
	public static String ESTRUCTURA_RANGEMIN = "RANGEMIN";
	public static String ESTRUCTURA_RANGEMAX = "RANGEMAX";
	public static String ESTRUCTURA_TABREL = "TABREL";
	public static String ESTRUCTURA_READONLY = "READONLY";
	public static String ESTRUCTURA_FORMAT="FORMAT";
	public static String ESTRUCTURA_LISTCODE="LISTCODE";
	public static String ESTRUCTURA_LISTTEXT="LISTTEXT";
	public static String ESTRUCTURA_ISSTATUSFLOW ="ISSTATUSFLOW";
	/**
	 * Stored as the text "true"/"false"; Boolean.parseBoolean reads both, while a comparison with
	 * "1" matches neither.
	 */
	public static String ESTRUCTURA_ISSTATUSFLOW_TRUE ="true";
	public static String ESTRUCTURA_ISSTATUSFLOW_FALSE ="false";
	public static String ESTRUCTURA_INITIALVALUE="INITIALVALUE";
	public static String ESTRUCTURA_UVALUE="UVALUE";
	public static String ESTRUCTURA_SENTENCE="SENTENCE";
	public static String ESTRUCTURA_TRUETEXT="TRUETEXT";
	public static String ESTRUCTURA_FALSETEXT="FALSETEXT";


	//Perspective
	public static String PERSPECTIVE = "PERSPECTIVE";
	public static String PERSPECTIVE_XENTIDAD ="XENTIDAD";
	public static String PERSPECTIVE_TYPE ="TYPE";
	/**
	 * Perspective types are "0", "1", "2" and "4"; no constant here carries "3".
	 */
	public static String PERSPECTIVE_TYPE_BROWSER ="0";
	public static String PERSPECTIVE_TYPE_FORM ="1";
	public static String PERSPECTIVE_TYPE_SELECCION ="2";
	public static String PERSPECTIVE_TYPE_PRINT ="4";
	public static String PERSPECTIVE_DEFINITION="DEFINITION";
	public static String PERSPECTIVE_UVALUE="UVALUE";

	//TABRELA
	public static String TABRELA = "TABRELA";
	public static String TABRELA_TABLA1 = "TABLA1";
	public static String TABRELA_TABLA2 = "TABLA2";
	public static String TABRELA_TIPO = "TIPO";
	/**
	 * Relation types are lowercase words, and String.equals is case sensitive, so "Maestro" would
	 * not match.
	 */
	public static String TABRELA_TIPO_MAESTRO="maestro";
	public static String TABRELA_TIPO_PARTE="parte";
	public static String TABRELA_REFTABLA1 = "REFTABLA1";
	public static String TABRELA_REFTABLA2 = "REFTABLA2";

	// ENTIDADHIJA

	public static String ESTRUCTURA_ENTIDADHIJA_ID="ID";
	public static String ESTRUCTURA_ENTIDADHIJA_CHILDNAME="CHILDNAME"; //significa que hijo voy a insertar (child) desde el padre = XENTI
	public static String ESTRUCTURA_ENTIDADHIJA_CHILDFIELDNAME="CHILDFIELDNAME";//campo padre= id del padre  que parte la relacion
	public static String ESTRUCTURA_ENTIDADHIJA_INSERTRULE="INSERTRULE";
	public static String ESTRUCTURA_ENTIDADHIJA_UPDATERULE="UPDATERULE";
	public static String ESTRUCTURA_ENTIDADHIJA_DELETERULE="DELETERULE";

	// ENTIDADPADRE
	public static String ESTRUCTURA_ENTIDADPADRE_ID="ID";
	public static String ESTRUCTURA_ENTIDADPADRE_INSERTRULE="INSERTRULE";
	public static String ESTRUCTURA_ENTIDADPADRE_UPDATERULE="UPDATERULE";
	public static String ESTRUCTURA_ENTIDADPADRE_FATHERFIELDNAME="FATHERFIELDNAME";
	public static String ESTRUCTURA_ENTIDADPADRE_CHILDFIELDNAME="CHILDFIELDNAME";
	public static String ESTRUCTURA_ENTIDADPADRE_DELETERULE="DELETERULE";
	public static String ESTRUCTURA_ENTIDADPADRE_FATHERNAME="FATHERNAME"; //significa mi padre es ==XENTI



	/**
	 * Same text as ERRORSERVER_IDROWLOCAL, but a separate non-final field, so reassigning one
	 * leaves the other unchanged.
	 */
	public static String ID_ROW_LOCAL = "IDROWLOCAL";






	//SYNCDOCS
	public static final String SYNCDOCS ="SYNCDOCS";



	//Preferences
	public static String PREF_GPS ="XGPS";
	public static String ENTIDAD_FIELD_XGPSLATLON ="XGPSLATLON";
	public static String ENTIDAD_FIELD_XGPSSTREET ="XGPSSTREET";
	public static String PREF_TABLA_IMAGENES="IMG";
	public static String TABLA_IMAGENES_CAMPO_SOURCE="SOURCE";
	public static String TABLA_IMAGENES_CAMPO_ALTO="ALTO";
	public static String TABLA_IMAGENES_CAMPO_ANCHO="ANCHO";


	/**
	 * These perspective keys are lower or camel case ("listCode", "renderMode") while the matching
	 * ESTRUCTURA keys are upper case ("LISTCODE"), so the two sets are not interchangeable in
	 * case-sensitive lookups.
	 */
	public static String PERSPECTIVE_DECIMALCOUNT= "decimalcount";
	public static String PERSPECTIVE_FORMAT= "format";
	public static String PERSPECTIVE_INITIALVALUE= "initialvalue";
	public static String PERSPECTIVE_LISTCODE= "listCode";
	public static String PERSPECTIVE_LISTTEXT= "listText";
	public static String PERSPECTIVE_LONGIT= "longit";
	public static String PERSPECTIVE_NAME= "name";
	public static String PERSPECTIVE_OPTIONTEXT= "optionText";
	public static String PERSPECTIVE_RANGEMAX= "rangemax";
	public static String PERSPECTIVE_RANGEMIN= "rangemin";
	public static String PERSPECTIVE_READONLY= "readonly";
	public static String PERSPECTIVE_RENDER= "renderMode";
	public static String PERSPECTIVE_SORTASC= "sortAsc";
	public static String PERSPECTIVE_SORTASC_TRUE= "true";
	public static String PERSPECTIVE_SORTASC_FALSE= "false";
	public static String PERSPECTIVE_SORTORDER= "sortOrder";
	public static String PERSPECTIVE_TITLE= "title";
	public static String PERSPECTIVE_WIDTH= "width";
	public static String PERSPECTIVE_RENDER_COMBO = "COMBO";
	/**
	 * Each render code pairs with the FORMAT constant of the same suffix. "d" and "D", like "t"
	 * and "T", differ only by case, so matching must stay case sensitive or short and long forms
	 * collapse.
	 */
	public static String PERSPECTIVE_RENDER_FECHA_d = "d";
	public static String PERSPECTIVE_RENDER_FECHA_D = "D";
	public static String PERSPECTIVE_RENDER_FECHA_F = "F";
	public static String PERSPECTIVE_RENDER_FECHA_t = "t";
	public static String PERSPECTIVE_RENDER_FECHA_T = "T";
	/**
	 * Patterns use java.text.SimpleDateFormat letters: dd day, MM month number, yy two-digit year,
	 * yyyy four-digit year, HH hour of 24, mm minutes, ss seconds. For a time of 14:05:09, format
	 * t gives "14:05" and F ends in "14:05:09".
	 */
	public static String PERSPECTIVE_RENDER_FECHA_FORMAT_d = "dd/MM/yy";
	/**
	 * EEE is the abbreviated weekday name in the formatter's locale and the quoted 'de' is copied
	 * literally, so the month still prints as a number.
	 */
	public static String PERSPECTIVE_RENDER_FECHA_FORMAT_D = "EEE, dd 'de' MM 'de' yy";
	public static String PERSPECTIVE_RENDER_FECHA_FORMAT_F = "dd/MM/yyyy HH:mm:ss";
	public static String PERSPECTIVE_RENDER_FECHA_FORMAT_t = "HH:mm";
	public static String PERSPECTIVE_RENDER_FECHA_FORMAT_T = "HH:mm:ss ";
	public static String TABLA_CAMPO_DESCRIP="DESCRIP";
	public static String TABLA_CAMPO_COUNTROWS="COUNTROWS";
	/**
	 * Same text as XENTI_LASTUPDATEDDATE, just as TABLA_CAMPO_RECORDGUID matches RECORDGUID below,
	 * though the field names differ.
	 */
	public static String TABLA_CAMPO_UPDATE="LASTUPDATEDDATE";
	public static String TABLA_CAMPO_NOMBRE= "NOMBRE";
	public static String TABLA_CAMPO_RECORDGUID= "RECORDGUID";
	public static String TABLA_CAMPO_XBAJA= "XBAJA";
	/**
	 * XBAJA follows the "0"/"1" encoding, not the "true"/"false" one.
	 */
	public static String TABLA_CAMPO_XBAJA_NO = "0";
	public static String TABLA_CAMPO_XBAJA_SI = "1";
	public static String TABLA_CAMPO_DATOEXTRAAPP= "DATOEXTRAAPP";

	public static String TABLA_CAMPO_DATOEXTRAAPP_STATE_FLOW= "STATE_FLOW";
	/**
	 * Ends with an underscore and differs from STATUS, which holds "XSTATUS".
	 */
	public static String STATUS_FLOW="STATUS_";
	public static String STATUS= "XSTATUS";
	/**
	 * Each status is a pair of fields, id and label: "0" borrador, "1" terminado, "2" enviado.
	 * Both are non-final and independent, so changing one does not update its partner.
	 */
	public static String STATUS_IDBORRADOR="0";
	public static String STATUS_BORRADOR="borrador";
	public static String STATUS_IDTERMINADO="1";
	public static String STATUS_TERMINADO="terminado";
	public static String STATUS_IDENVIADO="2";
	public static String STATUS_ENVIADO="enviado";
	public static String XTOTAL= "XTOTAL";
	public static String XCANTIDADITEM= "XCANTITEM";
	public static String XFECHA= "XFECHA";

	public static String RECORDGUID = "RECORDGUID";
	public static String ID = "ID";


	public static final String RS_ENTORNO = "env";
	public static final String RS_ARCHIVO = "arc";
	public static final String RS_SCHED = "sched";

	public static final String DATABASE_NAME="DATABASE_NAME";
	public static final String PACK_NAME="PACK_NAME";


	public static final String ENTIDADES_HIJAS = "ENTIDADES_HIJAS";

	/**
	 * The CREDENCIALES keys are final constants copied into reading classes, so code compiled
	 * against them keeps the old text after a change here until it is recompiled.
	 */
	public static final String CREDENCIALES ="CREDENCIALES";
	public static final String CREDENCIALES_EMPRESA ="EMPRESA";
	public static final String CREDENCIALES_PW="PW";
	public static final String CREDENCIALES_LOGINDATE="LOGINDATE";
	public static final String CREDENCIALES_PACK ="PACK";
	public static final String CREDENCIALES_USUARIO ="USUARIO";
	public static final String CREDENCIALES_USERTOKEN ="USERTOKEN";

	/**
	 * Unlike DKAPPCONFIG's bare "NAME" and "VALOR", these keys carry the group name as a prefix.
	 */
	public static final String DKSEMIC = "DKSEMIC";
	public static final String DKSEMIC_NAME = "DKSEMIC_NAME";
	public static final String DKSEMIC_VALOR = "DKSEMIC_VALOR";


	//TABLA LOGS PARA SINCRONIZAR
	public static String DKLOGSYNC = "DKLOGSYNC";
	public static String DKLOGSYNC_XENTIDAD = "XENTIDAD";
	public static String DKLOGSYNC_FECHA= "FECHA";
	public static String DKLOGSYNC_TYPE="TYPE";
	public static String DKLOGSYNC_ERROR="ERROR";
	public static String DKLOGSYNC_DESCRIPCION="DESCRIPCION";

	//TYPES
	public static String DKLOGSYNC_TYPE_ESTRUCTURA = "Estructura";
	public static String DKLOGSYNC_TYPE_DATOS = "Datos";
	/**
	 * Form modes run "1" to "4" for alta, baja, modificacion and consulta; no constant carries
	 * "0".
	 */
	public static String FORMULARIO_ALTA = "1";
	public static String FORMULARIO_BAJA = "2";
	public static String FORMULARIO_MODIFICACION = "3";
	public static String FORMULARIO_CONSULTA = "4";

	public static String OPERADOR_AND="AND";
	public static String OPERADOR_OR="OR";


	/**
	 * Lowercase and camel-case versions of the TABRELA keys above; the two sets differ in
	 * case-sensitive comparison.
	 */
	public static String ESTRUCTURA_TABREL_TABLA1 = "tabla1";
	public static String ESTRUCTURA_TABREL_TABLA2 = "tabla2";
	public static String ESTRUCTURA_TABREL_TIPO = "tipo";
	public static String ESTRUCTURA_TABREL_REFTABLA1 = "refTabla1";
	public static String ESTRUCTURA_TABREL_REFTABLA2 = "refTabla2";

	//formulas
	public static String FORMULA_STATUS = "=STATUS()";
	public static String FORMULA_FORMATFG = "=FORMATFG()";
	public static String FORMULA_TYPOLOG = "=TYPOLOG()";
	/**
	 * Lowercase "descripcion" differs from XENTI_DESCRIP's "DESCRIP" and DKLOGSYNC_DESCRIPCION's
	 * "DESCRIPCION".
	 */
	public static String DESCRIPCION="descripcion";

}
