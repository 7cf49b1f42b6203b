package ar.com.branonix.core.db.storage.validator;

/**
 * Hands out numeric strings from one shared synchronized counter, starting at the creation time in
 * milliseconds, and each call adds one.
 */
public class Guid {
	
	private static Guid instance;
	private long seed;
	
	private Guid() {
		this.seed = System.currentTimeMillis();
	}
	
	public static synchronized Guid getInstance() {
		if(instance==null) {
			instance = new Guid();
		}
		
		return instance;
	}
	
	public synchronized String newGuid() {
		  seed++;
	      return ""+seed;
	}
}
