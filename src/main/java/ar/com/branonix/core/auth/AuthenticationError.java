/*
 * Translates authentication result codes sent by the server, held as strings, into user-facing
 * messages taken from the app's Android string resources. validateErrorLogin handles login results
 * and validateErrorNewUser handles user-registration results. Each method looks up a Context
 * stored in DkCoreContext under the key "APP_CONTEXT" and walks an if/else chain that compares the
 * code with the constants declared here. Many constants are not final, so code that reassigns one
 * at runtime changes which branch later calls take.
 */
package ar.com.branonix.core.auth;

import android.content.Context;

import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.R;

public class AuthenticationError {
	
	public static final String ERROR_CAMPOS_REQUERIDOS="1111";
	public static final String ERROR_CAMPOS_PASSW="1112";
	public static final String ERROR_TERMINOS_CONDICIONES="1113";

	/**
	 * Prefix that marks registration results: registration codes such as 1630, 1680 and 1700 begin
	 * with this "1".
	 */
	public static final String SALVEDAD_ERRORES="1";
	/**
	 * Same value as RESULTADO_SERVIDOR_LOGIN_OK; validateErrorNewUser counts it as a success and
	 * gives an empty message part.
	 */
	public static String RESULTADO_SERVIDOR_OK = "600";
	/**
	 * Built once during class initialization by concatenation, "1" + "630" = "1630". Reassigning
	 * SALVEDAD_ERRORES later does not change this value.
	 */
	public static String RESULTADO_SERVIDOR_REGISTRACION_OK = SALVEDAD_ERRORES+"630";
	
	//Errores de loguin
	public static final String RESULTADO_SERVIDOR_LOGIN_OK="600";
	/**
	 * In validateErrorLogin this code is mapped to the invalid-login message s_error_login_inv,
	 * not to the generic unknown-error text.
	 */
	public static final String RESULTADO_SERVIDOR_UNKNOW_ERROR="650";
	public static final String RESULTADO_SERVIDOR_DOMAIN_NOT_FOUND="680";
	public static final String RESULTADO_SERVIDOR_DOMAIN_INACTIVE="681";
	public static final String RESULTADO_SERVIDOR_DOMAIN_INACTIVE_FOR_USER="682";
	public static final String RESULTADO_SERVIDOR_PACK_NOT_FOUND="683";
	public static final String RESULTADO_SERVIDOR_PACK_INACTIVE="684";
	public static final String RESULTADO_SERVIDOR_PACK_INACTIVE_FOR_USER="685";
	public static final String RESULTADO_SERVIDOR_PACK_INACTIVE_FOR_DOMAIN="686";
	public static final String RESULTADO_SERVIDOR_USER_NOT_EXISTS="687";
	public static final String RESULTADO_SERVIDOR_USER_NOT_ACTIVE="688";
	public static final String RESULTADO_SERVIDOR_NO_ROLES_ASSIGNED="689";
	public static final String RESULTADO_SERVIDOR_NO_ROLES_ACTIVES="690";
	public static final String RESULTADO_SERVIDOR_PASSWORD_INCORRECT="691";
	public static final String RESULTADO_SERVIDOR_CHANGE_PASSWORD_REQUIRED="692";
	public static final String RESULTADO_SERVIDOR_CREATE_DEVICE_ERROR="693";
	
	/**
	 * Falls outside the 680–693 block; validateErrorLogin maps it to the expiration-date message.
	 */
	public static final String RESULTADO_SERVIDOR_EXPIRATION_DATE="788";
	
	//Errores de new user
	public static String RESULTADO_SERVIDOR_USUARIO_YA_EXISTE_ = "1650";
	/**
	 * Registration code 1680 maps to s_error_user_exist in validateErrorNewUser.
	 */
	public static String RESULTADO_SERVIDOR_USUARIO_YA_EXISTE = "1680";	
	public static String RESULTADO_SERVIDOR_DOMAIN_NO_EXISTE = "1681";
	public static String RESULTADO_SERVIDOR_PACK_NO_EXISTE = "1682";
	public static String RESULTADO_SERVIDOR_PACK_NO_PERMITE_REG_AUTOMATICA = "1683";
	public static String RESULTADO_SERVIDOR_PASSWORD_VACIA = "1684";
	public static String RESULTADO_SERVIDOR_PASSWORD_MUY_CORTA = "1685";
	public static String RESULTADO_SERVIDOR_PACK_DOMAIN_NOEXISTE = "1686";
	public static String RESULTADO_SERVIDOR_ERROR_CREANDO_USUARIO = "1687";
	public static String RESULTADO_SERVIDOR_ERROR_ASOCIANDO_USUARIO_AL_PACK = "1688";
	public static String RESULTADO_SERVIDOR_NOMBRE_DE_USUARIO_NO_VALIDO = "1689";
	public static String RESULTADO_SERVIDOR_PASSWORD_MUY_LARGA = "1690";
	public static String RESULTADO_SERVIDOR_PARAM_EMPRESA_VACIO = "1691";
	public static String RESULTADO_SERVIDOR_PARAM_PACK_VACIO = "1692";
	public static String RESULTADO_SERVIDOR_PARAM_DEVICEID_VACIO = "1693";
	public static String RESULTADO_SERVIDOR_DEVICE_CODE_INVALIDO = "1694";
	public static String RESULTADO_SERVIDOR_DEVICE_YA_EXISTE = "1695";
	public static String RESULTADO_SERVIDOR_ERROR_CREANDO_DEVICE = "1696";
	/**
	 * validateErrorNewUser has no branch for this code, so 1697 produces the generic unknown-error
	 * message.
	 */
	public static String RESULTADO_SERVIDOR_PACKSERVICE_NO_EXISTE = "1697";
	
	/**
	 * The 1700–1710 codes are resolved through the msj_ string resources, not the s_error_ ones.
	 */
	public static String USUARIO_ACTIVO_EN_VARIOS_DOMAIN = "1700";
	public static String USUARIO_INACTIVO = "1701";
	public static String USUARIO_NO_PERTENECE_AL_PACK = "1702";
	public static String USUARIO_NO_EXISTE = "1703";
	public static String USUARIO_INACTIVO_PARA_PACKDOMAIN = "1704";
	public static String USUARIO_UPDATE_ERROR = "1705";
	public static String PACK_INACTIVO_FOR_DOMAIN = "1710";
	
	/**
	 * Matched against the incoming code as whole text with case-sensitive equals, so the server
	 * must send exactly this phrase.
	 */
	public static  String ERROR_CREDENCIALES_INVALIDAS = "Credenciales invalidas";
	/**
	 * Codes 601–604 reuse the registration messages: 601 gives domain-not-exists, 602 gives
	 * pack-domain-not-exists, and 603 and 604 both give invalid-username.
	 */
	public static  String PackDomainNotFound = "601";
	public static  String TrackPositionInactive = "602";
	public static  String DestinataryNotFound = "603";
	public static  String DestinataryInactive = "604";
	/**
	 * No branch matches 605, so validateErrorNewUser returns the generic unknown-error message for
	 * it.
	 */
	public static  String NothingToDo  = "605";
	/**
	 * Gives the same message as the final else branch in validateErrorNewUser.
	 */
	public static  String UnknowError = "666";
	
	
	
	/**
	 * The code must not be null, because equalsIgnoreCase is called on it, and a Context must be
	 * registered under "APP_CONTEXT", because it is dereferenced in every branch. The login
	 * success code 600 has no branch of its own, so it falls through to the else text.
	 */
	public static String validateErrorLogin(String coderror) {
		
		String MensajeError = "";
		//validar el string resultado
		
		Context ctx =  (Context) DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT");
		// Codes are distinct, so branch order does not affect the result. Adding a constant that
		// duplicates an existing value would leave the later branch unreachable.
		if(coderror.equalsIgnoreCase(AuthenticationError.RESULTADO_SERVIDOR_DOMAIN_NOT_FOUND)) {
			MensajeError = ctx.getResources().getString(R.string.s_error_login_domain_not_found);
		}
		else if(coderror.equalsIgnoreCase(AuthenticationError.RESULTADO_SERVIDOR_DOMAIN_INACTIVE)) {
			MensajeError = ctx.getResources().getString(R.string.s_error_login_domain_inactive);
		}
		else if(coderror.equalsIgnoreCase(AuthenticationError.RESULTADO_SERVIDOR_DOMAIN_INACTIVE_FOR_USER)) {
			MensajeError = ctx.getResources().getString(R.string.s_error_login_domain_inactive_for_user);
		}
		else if(coderror.equalsIgnoreCase(AuthenticationError.RESULTADO_SERVIDOR_PACK_NOT_FOUND)) {
			MensajeError = ctx.getResources().getString(R.string.s_error_login_pack_not_found);
		}
		else if(coderror.equalsIgnoreCase(AuthenticationError.RESULTADO_SERVIDOR_PACK_INACTIVE)) {
			MensajeError = ctx.getResources().getString(R.string.s_error_login_pack_inactive);
		}
		else if(coderror.equalsIgnoreCase(AuthenticationError.RESULTADO_SERVIDOR_PACK_INACTIVE_FOR_USER)) {
			MensajeError = ctx.getResources().getString(R.string.s_error_login_pack_inactive_for_user);
		}
		else if(coderror.equalsIgnoreCase(AuthenticationError.RESULTADO_SERVIDOR_PACK_INACTIVE_FOR_DOMAIN)) {
			MensajeError = ctx.getResources().getString(R.string.s_error_login_pack_inactive_for_domain);
		}
		else if(coderror.equalsIgnoreCase(AuthenticationError.RESULTADO_SERVIDOR_USER_NOT_EXISTS)) {
			MensajeError = ctx.getResources().getString(R.string.s_error_user_not_exists);
		}
		else if(coderror.equalsIgnoreCase(AuthenticationError.RESULTADO_SERVIDOR_USER_NOT_ACTIVE)) {
			MensajeError = ctx.getResources().getString(R.string.s_error_login_user_not_active);
		}
		else if(coderror.equalsIgnoreCase(AuthenticationError.RESULTADO_SERVIDOR_NO_ROLES_ASSIGNED)) {
			// For 689, 690, 692 and 693 the message is the constant's name as literal text, not a
			// localized resource.
			MensajeError = "RESULTADO_SERVIDOR_NO_ROLES_ASSIGNED";
		}
		else if(coderror.equalsIgnoreCase(AuthenticationError.RESULTADO_SERVIDOR_NO_ROLES_ACTIVES)) {
			MensajeError = "RESULTADO_SERVIDOR_NO_ROLES_ACTIVES";
		}
		else if(coderror.equalsIgnoreCase(AuthenticationError.RESULTADO_SERVIDOR_PASSWORD_INCORRECT)) {
			// The literal word "Password " is placed before the localized text, so this message is
			// not fully localized.
			MensajeError = "Password " + ctx.getResources().getString(R.string.s_error_password_incorrecta);
		}
		else if(coderror.equalsIgnoreCase(AuthenticationError.RESULTADO_SERVIDOR_CHANGE_PASSWORD_REQUIRED)) {
			MensajeError = "RESULTADO_SERVIDOR_CHANGE_PASSWORD_REQUIRED";
		}
		else if(coderror.equalsIgnoreCase(AuthenticationError.RESULTADO_SERVIDOR_CREATE_DEVICE_ERROR)) {
			MensajeError = "RESULTADO_SERVIDOR_CREATE_DEVICE_ERROR";
		}
		else if(coderror.equalsIgnoreCase(AuthenticationError.RESULTADO_SERVIDOR_EXPIRATION_DATE)) {
			MensajeError = ctx.getResources().getString(R.string.s_error_login_expiration_date);
		}
		else if(coderror.equalsIgnoreCase(AuthenticationError.RESULTADO_SERVIDOR_UNKNOW_ERROR)) {
			MensajeError = ctx.getResources().getString(R.string.s_error_login_inv);
		}
		
		else {
			// codigo no reconocido: se informa el codigo recibido
			MensajeError = "Login: " + coderror + " - " + ctx.getResources().getString(R.string.s_error_unknown);
		}
		
		// Always non-empty. An unrecognized code such as "999" returns "Login: 999 - " followed by
		// the unknown-error text.
		return MensajeError;
	}


	/**
	 * The constants are the receivers of equals, so a null cod raises no exception; it reaches the
	 * else branch and appears as "null" in the result. Matching is case-sensitive, unlike
	 * validateErrorLogin.
	 */
	public static String validateErrorNewUser(String cod) {

		// The context is fetched before the code is checked, so even success codes need
		// "APP_CONTEXT" to be registered.
		Context ctx =  (Context) DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT");
		// Stays empty only for the success codes 1630 and 600; every other path assigns a resource
		// string.
		String mensajeError = "";
		
		// Registracion Ok
		if(RESULTADO_SERVIDOR_REGISTRACION_OK.equals(cod)){mensajeError = "";}
		else if(RESULTADO_SERVIDOR_OK.equals(cod)){mensajeError = "";}
		else if(RESULTADO_SERVIDOR_USUARIO_YA_EXISTE.equals(cod)){mensajeError = ctx.getResources().getString(R.string.s_error_user_exist);}
		else if(RESULTADO_SERVIDOR_DOMAIN_NO_EXISTE.equals(cod)){mensajeError = ctx.getResources().getString(R.string.s_error_domain_notexist);}
		else if(RESULTADO_SERVIDOR_PACK_NO_EXISTE.equals(cod)){mensajeError = ctx.getResources().getString(R.string.s_error_pack_notexist);}
		else if(RESULTADO_SERVIDOR_PACK_NO_PERMITE_REG_AUTOMATICA.equals(cod)){mensajeError = ctx.getResources().getString(R.string.s_error_pack_noautoreg);}
		else if(RESULTADO_SERVIDOR_PASSWORD_VACIA.equals(cod)){mensajeError = ctx.getResources().getString(R.string.s_error_password_empty);}
		else if(RESULTADO_SERVIDOR_PASSWORD_MUY_CORTA.equals(cod)){mensajeError = ctx.getResources().getString(R.string.s_error_password_tooshort);}
		else if(RESULTADO_SERVIDOR_PACK_DOMAIN_NOEXISTE.equals(cod)){mensajeError = ctx.getResources().getString(R.string.s_error_packdomain_notexist);}
		else if(RESULTADO_SERVIDOR_ERROR_CREANDO_USUARIO.equals(cod)){mensajeError = ctx.getResources().getString(R.string.s_error_user_create);}
		else if(RESULTADO_SERVIDOR_ERROR_ASOCIANDO_USUARIO_AL_PACK.equals(cod)){mensajeError = ctx.getResources().getString(R.string.s_error_user_packasoc);}
		else if(RESULTADO_SERVIDOR_NOMBRE_DE_USUARIO_NO_VALIDO.equals(cod)){mensajeError = ctx.getResources().getString(R.string.s_error_username_invalid);}
		else if(RESULTADO_SERVIDOR_PASSWORD_MUY_LARGA.equals(cod)){mensajeError = ctx.getResources().getString(R.string.s_error_password_toolong);}
		else if(RESULTADO_SERVIDOR_PARAM_EMPRESA_VACIO.equals(cod)){mensajeError = ctx.getResources().getString(R.string.s_error_param_empresa_empty);}
		else if(RESULTADO_SERVIDOR_PARAM_PACK_VACIO.equals(cod)){mensajeError = ctx.getResources().getString(R.string.s_error_param_pack_empty);}
		else if(RESULTADO_SERVIDOR_PARAM_DEVICEID_VACIO.equals(cod)){mensajeError = ctx.getResources().getString(R.string.s_error_param_deviceid_empty);}
		else if(RESULTADO_SERVIDOR_DEVICE_CODE_INVALIDO.equals(cod)){mensajeError = ctx.getResources().getString(R.string.s_error_devicecode_invalid);}
		else if(RESULTADO_SERVIDOR_DEVICE_YA_EXISTE.equals(cod)){mensajeError = ctx.getResources().getString(R.string.s_error_device_exists);}
		else if(RESULTADO_SERVIDOR_ERROR_CREANDO_DEVICE.equals(cod)){mensajeError = ctx.getResources().getString(R.string.s_error_device_create);}
		else if(ERROR_CREDENCIALES_INVALIDAS.equals(cod)){mensajeError = ctx.getResources().getString(R.string.s_error_login_inv);}
		else if(PackDomainNotFound.equals(cod)){mensajeError = ctx.getResources().getString(R.string.s_error_domain_notexist);}
		else if(TrackPositionInactive.equals(cod)){mensajeError = ctx.getResources().getString(R.string.s_error_packdomain_notexist);}
		else if(DestinataryNotFound.equals(cod)){mensajeError = ctx.getResources().getString(R.string.s_error_username_invalid);}
		else if(DestinataryInactive.equals(cod)){mensajeError = ctx.getResources().getString(R.string.s_error_username_invalid);}
		else if(USUARIO_ACTIVO_EN_VARIOS_DOMAIN.equals(cod)){mensajeError = ctx.getResources().getString(R.string.msj_usuario_activo_varios_domain);}
		else if(USUARIO_INACTIVO.equals(cod)){mensajeError = ctx.getResources().getString(R.string.msj_usuario_inactivo);}
		else if(USUARIO_NO_PERTENECE_AL_PACK.equals(cod)){mensajeError = ctx.getResources().getString(R.string.msj_usuario_no_pertenece_al_pack);}
		else if(USUARIO_NO_EXISTE.equals(cod)){mensajeError = ctx.getResources().getString(R.string.msj_usuario_no_existe);}
		else if(USUARIO_INACTIVO_PARA_PACKDOMAIN.equals(cod)){mensajeError = ctx.getResources().getString(R.string.msj_usuario_inactivo_para_packdomain);}
		else if(USUARIO_UPDATE_ERROR.equals(cod)){mensajeError = ctx.getResources().getString(R.string.msj_usuario_update_error);}
		else if(PACK_INACTIVO_FOR_DOMAIN.equals(cod)){mensajeError = ctx.getResources().getString(R.string.msj_pack_inactivo_for_domain);}
		else if(UnknowError.equals(cod)){mensajeError = ctx.getResources().getString(R.string.s_error_unknown);}
		else{mensajeError = ctx.getResources().getString(R.string.s_error_unknown);}
		
		// The prefix and code are always added. Success code "1630" returns "Crear Usuario: 1630 -
		// ", so the result is never empty.
		return "Crear Usuario: " + cod + " - " + mensajeError;
	}
	
	
}
