package ar.com.branonix.core;

import java.util.Hashtable;

/**
 *  Clase que se encarga de mantener un esquema base del contexto
 *  de la aplicacion (App Context)
 */
public class DkCoreContext {	
	
	/**
	 * This is a Hashtable, so neither keys nor values may be null, and every method here throws on
	 * a null key.
	 */
	private Hashtable<String, Object> _appContext;
	private static DkCoreContext _instance = null;
	
	private DkCoreContext() {
		//incializamos el contexto hash
		this._appContext = new Hashtable<String,Object>();
    }
	
	/**
	 * Devuelve la instancia (singleton) del appcontext
	 * @return la instancia del contexto
	 */
	public static DkCoreContext getInstance() {
		// Created on the first call; every caller then shares the same table.
		if (_instance == null) {
			_instance = new DkCoreContext();
		}
		return _instance;
	}
		
	
	/**
	 * Agrega al contexto un elemento
	 * @param key
	 * @param value
	 * @return true si el elemento se agrego
	 */
	public boolean addToContext(String key, Object value){
		boolean resultado = false;
		// Never overwrites. An existing key or a null value leaves the table unchanged and returns
		// false.
		if(!this._appContext.containsKey(key)){
			if(value!=null){
				this._appContext.put(key, value);
				resultado = true;
			}
		}
		return resultado;
	}

	/**
	 * Agrega/Actualiza al contexto un elemento
	 * @param key
	 * @param newValue
	 * @return true si el elemento se agrego o actualizo
	 */
	public boolean updateValueInContext(String key, Object newValue){
		boolean resultado = false;
		// An existing key is replaced by a non-null value. Anything else goes through addToContext,
		// so a null value is not stored and false is returned.
		if(this._appContext.containsKey(key) && newValue!=null){
			this._appContext.remove(key);
			this._appContext.put(key, newValue);
			resultado = true;
		}
		else 
			resultado = addToContext(key, newValue);
		return resultado;
	}

	
	/**
	 * Elimina del contexto el elemento con la clave indicada
	 * @param key
	 * @return true si el elemento existia y se elimino
	 */
	public boolean removeFromContext(String key) {
		boolean resultado = false;
		if (this._appContext.containsKey(key)) {
			this._appContext.remove(key);
			resultado = true;
		}
		return resultado;
	}
	
	public Object getValueFromAppContext(String key) {
		Object resultado = null;
		// Stored values are never null, so a null result means the key is absent.
		if (this._appContext.containsKey(key))
			resultado = this._appContext.get(key);
		return resultado;
	}
	
	/**
	 * Indica si el contexto contiene la clave
	 * @param key
	 * @return true si la clave existe
	 */
	public boolean hasKey(String key) {
		return this._appContext.containsKey(key);
	}

}
