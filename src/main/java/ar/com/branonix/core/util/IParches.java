/*
 * Declares one operation, aplicarParche, whose implementations return an untyped Object.
 */
package ar.com.branonix.core.util;

public interface IParches {

	public Object aplicarParche();
	
}
