/*
 * Declares a class that adds no members to FormsSlash, so it inherits all its behaviour.
 */
package ar.com;

import ar.com.branonix.actas.ui.FormsSlash;

public class Forms extends FormsSlash {
}
