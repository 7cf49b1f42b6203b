package ar.com.branonix.actas.ui;

/**
 * Clase para definir constantes comunes a
 * toda la aplicacion DkActas.
 *
 */
public class DkActasConstantes {

	/**
	 * DkActas passes the same value as the literal "packapp" extra, so the two must stay equal.
	 */
	public static final String PACK = "dkactas";
	public static final String APP_NAME = "DkactasAA";
	public static final String DATABASE_NAME = "dbdkactas";
	// para la base de datos de semiconstantes
	public static final String DKSEMIC_IDACTA = "IDACTA";
	public static final String DKSEMIC_PTOVTA = "PTOVTA";
	public static final String DKSEMIC_DEPURAR_DIAS 	 = "DEPURAR_DIAS";

	// para guardar la configuracion de la aplicacion
	public static final String RS_ENTORNO = "dkactasenv";
	// almacena los archivos de DkActas.
	public static final String RS_ARCHIVO = "dkactasarc";
	
	/**
	 * Mutable flag. DkActas.init resets it to false on every start.
	 */
	public static boolean DEMO = false;
}
