/*
 * Persists app configuration in three private SharedPreferences files named from one prefix: a
 * configured flag in the "arc" file, environment settings and options in the "env" file, and a
 * changed-environment marker in the "cmb" file. Each method opens its file through the app Context
 * taken from DkCoreContext, writes with commit, and catches any exception, returning a default.
 * existeEntorno combines the stored environment and the marker to decide whether to reapply the
 * environment to Version through cambiarEntorno, accept it, or discard it. Getters returning
 * Boolean give null when their key was never written.
 */
package ar.com.branonix.core.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.util.Version;

public class GuardaConfiguracion {

	public static final String CONFIG_ENTORNO = "CONFIG_ENTORNO";
	
	/**
	 * The four values setDebugLevel accepts; anything else is ignored there.
	 */
	public static final String DEBUG_LEVEL_DEBUG = "DEBUG";
	public static final String DEBUG_LEVEL_ERROR = "ERROR";
	public static final String DEBUG_LEVEL_SUPPRESS = "SUPPRESS";
	public static final String DEBUG_LEVEL_INFO = "INFO";
	
	private Context _ctx = null;
	private String rsArchivo;
	private String rsCambioEntorno;
	private String rsEntorno;
	
	/**
	 * A null prefix throws NullPointerException, and a blank one or one longer than 30 characters
	 * after trimming throws IllegalArgumentException. The suffixes go on the untrimmed prefix, so
	 * "app" gives the files "apparc", "appenv" and "appcmb".
	 */
	public GuardaConfiguracion(String rsArchivo) {
		if (rsArchivo == null) {
			throw new NullPointerException("El parametro rsArchivo no puede ser null.");
		} else {
			if (rsArchivo.trim().equals("")) {
				throw new IllegalArgumentException("El parametro rsArchivo no puede ser una cadena vacial.");
			} else {
				if (rsArchivo.trim().length() > 30){
					throw new IllegalArgumentException("El parametro rsArchivo puede tener mas de 32 caracteres.");
				}
			}
		}
		
		this.rsArchivo = rsArchivo + "arc";
		this.rsEntorno = rsArchivo + "env";
		this.rsCambioEntorno = rsArchivo + "cmb";
		
		// The context is captured once; if it is absent, every method fails inside its try block
		// and returns its default.
		this._ctx = (Context) DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT");
	}
	
	public void setConfiguracion(boolean plConfig){
		try{
			// commit writes synchronously before it returns.
			SharedPreferences sharedPreferences = _ctx.getSharedPreferences(this.rsArchivo, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("CONFIG", plConfig);
			editor.commit();
		}catch (Exception ex){
			Log.e("DKCORE", ex.getMessage());
		}
	}
	
	/**
	 * False both when the flag was never stored and when reading fails.
	 */
	public boolean estaConfigurada(){
		boolean result = false;
		try{
			SharedPreferences sharedPreferences = _ctx.getSharedPreferences(this.rsArchivo, Context.MODE_PRIVATE);
			result = sharedPreferences.getBoolean("CONFIG", false);
		}catch (Exception ex){
			Log.e("DKCORE", ex.getMessage());
		}
		return result;
	}
	
	/**
	 * Only ever stores true; no method here clears the "cmb" file, so once set, existeEntorno
	 * always takes its reapply branch.
	 */
	public void setConfigEntornoCambio() {
		try{
			SharedPreferences sharedPreferences = _ctx.getSharedPreferences(this.rsCambioEntorno, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("rsCambioEntornoCore", true);
			editor.commit();
		}catch (Exception ex){
			Log.e("DKCORE", ex.getMessage());
		}
	}
	
	/**
	 * Unlike the other readers it returns false on failure without logging.
	 */
	public boolean getConfigEntornoCambio() {
		boolean result = false;
		try{
			SharedPreferences sharedPreferences = _ctx.getSharedPreferences(this.rsCambioEntorno, Context.MODE_PRIVATE);
			result = sharedPreferences.getBoolean("rsCambioEntornoCore", false);
		}catch (Exception ex){
		}
		return result;
	}
	
	/**
	 * Clears only the "arc" file; environment settings survive.
	 */
	public void borrarConfiguracion(){
		try{
			SharedPreferences sharedPreferences = _ctx.getSharedPreferences(this.rsArchivo, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.clear();
			editor.commit();
		}catch (Exception ex){
			Log.e("DKCORE", ex.getMessage());
		}
	}
	
	/**
	 * When no environment is stored, the current Version environment is returned, so a missing
	 * value compares equal to the current one; on failure the result is "".
	 */
	public String getEntorno(){
		String entorno = "";
		try{
			SharedPreferences sharedPreferences = _ctx.getSharedPreferences(this.rsEntorno, Context.MODE_PRIVATE);
			entorno = sharedPreferences.getString("ENTORNO", Version.getEntornolocal());
		}catch (Exception ex){
			Log.e("DKCORE", ex.getMessage());
		}
		return entorno;
	}
	
	/**
	 * Stores the current environment and resets the debug level to ERROR in the same file.
	 */
	public void setEntorno(){
		try{
			SharedPreferences sharedPreferences = _ctx.getSharedPreferences(this.rsEntorno, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("ENTORNO", Version.getEntornolocal());
			editor.commit();
			setDebugLevel(DEBUG_LEVEL_ERROR);
			sharedPreferences.getString("ENTORNO", "nada");
			Log.i("DKCORE", "setEntorno " + Version.ENTORNO);
		}catch (Exception ex){
			Log.e("DKCORE", ex.getMessage());
		}
	}
	
	/**
	 * An empty "env" file gives false. With the change marker set, a stored production, test or
	 * manual code is reapplied through cambiarEntorno and gives true, and any other code gives
	 * false. Without the marker, the stored value must match the current environment, otherwise
	 * the whole "env" file is cleared. Example: if only DEBUGLEVEL was ever written, the file is
	 * non-empty, getEntorno falls back to the current environment, and the result is true.
	 */
	public boolean existeEntorno(){
		boolean result = false;
		try{
			SharedPreferences sharedPreferences = _ctx.getSharedPreferences(this.rsEntorno, Context.MODE_PRIVATE);
			if (sharedPreferences != null){
				if (sharedPreferences.getAll().size() > 0){	
					boolean isconfCambio = this.getConfigEntornoCambio();
					if (isconfCambio) {
						String entornoConf = this.getEntorno();
						if (entornoConf.equalsIgnoreCase(Version.ENTORNO_PRODUCCION)) {
							this.cambiarEntorno(Version.ENTORNO_PRODUCCION, null);
							result = true;
						}
						else if (entornoConf.equalsIgnoreCase(Version.ENTORNO_TEST)) {
							this.cambiarEntorno(Version.ENTORNO_TEST, null);
							result = true;
						}
						else if (entornoConf.equalsIgnoreCase(Version.ENTORNO_CONF_MANUAL)) {
							this.cambiarEntorno(Version.ENTORNO_CONF_MANUAL, null);
							result = true;
						}
						else {
							result = false;
						}
					}
					else {
						//verificar que sea el mismo a Version.getEntornolocal()
						if (entornoConfiguradoIsEqualsEntornoActual()) {
							result = true;
						}
						else {
							// Clears the whole "env" file, including the debug level, the option
							// flags, the default company and keys stored by addNewValue.
							this.borrarEntorno();
							result = false;
						}
					}
				}
			}
		}catch (Exception ex){
			Log.e("DKCORE", ex.getMessage());
			result = false;
		}
		return result;
	}
	
	/**
	 * Compared ignoring case, so "test" and "TEST" match.
	 */
	public boolean entornoConfiguradoIsEqualsEntornoActual() {
		String entornoConf = this.getEntorno();
		String entornoAct = Version.getEntornolocal();
		
		return entornoConf.equalsIgnoreCase(entornoAct);
	}
	
	@Deprecated
	public void borrarEntorno(){
		try{
			SharedPreferences sharedPreferences = _ctx.getSharedPreferences(this.rsEntorno, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.clear();
			editor.commit();
		}catch (Exception ex){
			Log.e("DKCORE", ex.getMessage());
		}
	}
	
	/**
	 * Null and unknown levels are silently ignored, leaving the stored level unchanged.
	 */
	public void setDebugLevel(String debugLevel) {
		if (DEBUG_LEVEL_DEBUG.equals(debugLevel) 
				|| DEBUG_LEVEL_ERROR.equals(debugLevel)
				|| DEBUG_LEVEL_SUPPRESS.equals(debugLevel)
				|| DEBUG_LEVEL_INFO.equals(debugLevel)) { 
			try {
				SharedPreferences sharedPreferences = _ctx.getSharedPreferences(this.rsEntorno, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("DEBUGLEVEL", debugLevel);
				editor.commit();
			} catch (Exception ex) {
				Log.e("DKCORE", ex.getMessage());
			}
		}
	}
	
	/**
	 * Defaults to DEBUG when never stored, although setEntorno stores ERROR.
	 */
	public String getDebugLevel() {
		String result = "";
		try{
			SharedPreferences sharedPreferences = _ctx.getSharedPreferences(this.rsEntorno, Context.MODE_PRIVATE);
			result = sharedPreferences.getString("DEBUGLEVEL", DEBUG_LEVEL_DEBUG);
		}catch (Exception ex){
			Log.e("DKCORE", ex.getMessage());
		}
		return result;
	}
	
	public void setModoMasiva(boolean modoMasiva) {
		try	{
			SharedPreferences sharedPreferences = _ctx.getSharedPreferences(this.rsEntorno, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("MODOMASIVA", modoMasiva);
			editor.commit();
		}
		catch (Exception ex) {
			Log.e("DKCORE", ex.getMessage());
		}
	}
	
	/**
	 * Checking contains first lets null mean "never set", which getBoolean alone could not
	 * express; the other Boolean getters follow the same pattern.
	 */
	public Boolean isModoMasiva() {
		Boolean result = null;
		try	{
			SharedPreferences sharedPreferences = _ctx.getSharedPreferences(this.rsEntorno, Context.MODE_PRIVATE);
			
			if (sharedPreferences.contains("MODOMASIVA")) {
				result = sharedPreferences.getBoolean("MODOMASIVA", false);
			}
		}
		catch (Exception ex) {
			Log.e("DKCORE", ex.getMessage());
		}
		return result;
	}
	
	/**
	 * Kept in the "env" file, so borrarEntorno and limpiarDatosAplicacion erase it too.
	 */
	public void setEmpresaDefault(String empresaDefault) {
		try	{
			SharedPreferences sharedPreferences = _ctx.getSharedPreferences(this.rsEntorno, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("EMPRESADEFAULT", empresaDefault);
			editor.commit();
		}
		catch (Exception ex) {
			Log.e("DKCORE", ex.getMessage());
		}
	}
	
	public String getEmpresaDefault() {
		String result = "";
		try	{
			SharedPreferences sharedPreferences = _ctx.getSharedPreferences(this.rsEntorno, Context.MODE_PRIVATE);
			result = sharedPreferences.getString("EMPRESADEFAULT", "");
		}
		catch (Exception ex) {
			Log.e("DKCORE", ex.getMessage());
		}
		return result;
	}
	
	public void setAllowExit(boolean allowexit) {
		try	{
			SharedPreferences sharedPreferences = _ctx.getSharedPreferences(this.rsEntorno, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("ALLOWEXIT", allowexit);
			editor.commit();
		}
		catch (Exception ex) {
			Log.e("DKCORE", ex.getMessage());
		}
	}
	
	public Boolean isAllowExit() {
		Boolean result = null;
		try	{
			SharedPreferences sharedPreferences = _ctx.getSharedPreferences(this.rsEntorno, Context.MODE_PRIVATE);
			
			if (sharedPreferences.contains("ALLOWEXIT")) {
				result = sharedPreferences.getBoolean("ALLOWEXIT", false);
			}
		}
		catch (Exception ex) {
			Log.e("DKCORE", ex.getMessage());
		}
		return result;
	}

	public void setTrackAlwaysOn(boolean trackAlwaysOn) {
		try	{
			SharedPreferences sharedPreferences = _ctx.getSharedPreferences(this.rsEntorno, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("TRACKALWAYSON", trackAlwaysOn);
			editor.commit();
		}
		catch (Exception ex) {
			Log.e("DKCORE", ex.getMessage());
		}
	}

	public Boolean isTrackAlwaysOn() {
		Boolean result = null;
		try	{
			SharedPreferences sharedPreferences = _ctx.getSharedPreferences(this.rsEntorno, Context.MODE_PRIVATE);
			
			if (sharedPreferences.contains("TRACKALWAYSON")) {
				result = sharedPreferences.getBoolean("TRACKALWAYSON", false);
			}
		}
		catch (Exception ex) {
			Log.e("DKCORE", ex.getMessage());
		}
		return result;
	}
	
	public void setAllowUSBFileDetection(boolean allowUSBFileDetection) {
		try	{
			SharedPreferences sharedPreferences = _ctx.getSharedPreferences(this.rsEntorno, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("USBFILEDETECT", allowUSBFileDetection);
			editor.commit();
		}
		catch (Exception ex) {
			Log.e("DKCORE", ex.getMessage());
		}
	}

	public Boolean isAllowUSBFileDetection() {
		Boolean result = null;
		try	{
			SharedPreferences sharedPreferences = _ctx.getSharedPreferences(this.rsEntorno, Context.MODE_PRIVATE);
			
			if (sharedPreferences.contains("USBFILEDETECT")) {
				result = sharedPreferences.getBoolean("USBFILEDETECT", false);
			}
		}
		catch (Exception ex) {
			Log.e("DKCORE", ex.getMessage());
		}
		return result;
	}
	
	/**
	 * Clears the "arc" and "env" files but leaves the "cmb" marker.
	 */
	public void limpiarDatosAplicacion(){
		this.borrarConfiguracion();
		this.borrarEntorno();
	}
	
	/**
	 * Shares the "env" file with the named settings, so a key such as "ENTORNO" or "DEBUGLEVEL"
	 * overwrites that setting.
	 */
	public void addNewValue(String key, String value) {
		try{
			SharedPreferences sharedPreferences = _ctx.getSharedPreferences(this.rsEntorno, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(key, value);
			editor.commit();
		}catch (Exception ex){
			Log.e("DKCORE", ex.getMessage());
		}
	}
	
	/**
	 * Gives "" for a missing key and on failure.
	 */
	public String getValue(String key) {
		String result = "";
		try{
			SharedPreferences sharedPreferences = _ctx.getSharedPreferences(this.rsEntorno, Context.MODE_PRIVATE);
			result = sharedPreferences.getString(key, "");
		}catch (Exception ex){
			Log.e("DKCORE", ex.getMessage());
		}
		return result;
	}
	
	
	/**
	 * Stores the chosen environment (production, test, or manual with its web URL in titulo), marks
	 * the change, and applies it to Version's service and web URLs. existeEntorno calls it again with
	 * a null titulo at every later start, so the stored manual URL is used then. The manual service
	 * URL is the manual web URL plus the build's service path (the part of the production service URL
	 * after its web URL).
	 */
	public void cambiarEntorno(String cdEntorno, String titulo){
		try{
			SharedPreferences sharedPreferences = _ctx.getSharedPreferences(this.rsEntorno, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("ENTORNO", cdEntorno);
			// A null titulo keeps any manual URL stored earlier, which is how the reapply from
			// existeEntorno reuses it.
			if (titulo != null) {
				editor.putString("URLMANUAL", titulo);
			}
			editor.commit();
			// Setting the marker makes later existeEntorno calls reapply the stored environment
			// instead of comparing it with the current one.
			setConfigEntornoCambio();
			// Any code other than production or test, unknown codes included, takes the manual
			// branch.
			if (cdEntorno.equalsIgnoreCase(Version.ENTORNO_PRODUCCION)) {
				Version.setUrllocal(Version.getURLProduccion());
				Version.setUrl_weblocal(Version.getURLWEBProduccion());
			} else if (cdEntorno.equalsIgnoreCase(Version.ENTORNO_TEST)) {
				Version.setUrllocal(Version.getURLTest());
				Version.setUrl_weblocal(Version.getURLWEBTest());
			} else {
				// Without a stored manual URL, the current web URL from Version is kept.
				String urlWeb = sharedPreferences.getString("URLMANUAL", Version.getUrl_weblocal());
				// The service path is cut from the production service URL at the length of the
				// production web URL. If the web URL has 20 characters and the service URL adds
				// "/ws", substring(20) gives "/ws", appended to the manual URL.
				Version.setUrllocal(urlWeb + Version.getURLProduccion().substring(Version.getURLWEBProduccion().length()));
				Version.setUrl_weblocal(urlWeb);
			}
			// Recorded after the URLs, so Version's environment changes only once both URLs are
			// set.
			Version.setEntornolocal(cdEntorno);
			Log.i("DKCORE", "cambiarEntorno " + cdEntorno + " " + Version.getUrllocal());
		}catch (Exception ex){
			Log.e("DKCORE", ex.getMessage());
		}
	}
	
}
