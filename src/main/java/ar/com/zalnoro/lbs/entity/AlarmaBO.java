package ar.com.zalnoro.lbs.entity;

/**
 * Alarma que dispara el envio de la ultima posicion (LBSManager.pluginAlarmTrigger).
 */
public class AlarmaBO {

	private long id;

	public long getId() {
		return id;
	}
}
