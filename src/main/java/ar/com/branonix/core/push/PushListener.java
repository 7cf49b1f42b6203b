/*
 * Callback that PushManager calls with each received push message.
 */
package ar.com.branonix.core.push;

public interface PushListener {

	public String notificarRecepcionPush(String message);

}
