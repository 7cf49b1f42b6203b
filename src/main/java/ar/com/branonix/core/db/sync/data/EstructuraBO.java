/*
 * Declares an empty class with no fields or methods of its own.
 */
package ar.com.branonix.core.db.sync.data;

public class EstructuraBO {

}
