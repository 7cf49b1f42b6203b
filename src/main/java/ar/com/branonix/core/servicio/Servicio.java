package ar.com.branonix.core.servicio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Date;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.R;
import ar.com.branonix.core.ui.custom.screen.AbstractMainActivityScreen;

/**
 * Servicio de fondo de la aplicacion. Avisa en la barra de estado cuando una sincronizacion trae
 * datos nuevos; la notificacion abre la clase guardada en DkCoreContext bajo
 * CLASE_LLAMAR_NOTIFICATION.
 */
public class Servicio extends Service {

	/** Mismo id que usa AbstractMainActivityScreen, asi una notificacion reemplaza a la otra. */
	public static final int NOTIF_ID = 1;
	private static final String CANAL = "DKCORE";

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("DKCORE", "***** Servicio, onCreate *******");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("DKCORE", "***** Servicio, onStartCommand *******");
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Notificacion de "datos nuevos" en la barra de estado. Al tocarla abre
	 * CLASE_LLAMAR_NOTIFICATION con el extra STATUS_BAR_NOTIFICATION, que la limpia.
	 */
	public static void dispararNotificacion() {
		Context context = (Context) DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT");
		Object clase = DkCoreContext.getInstance().getValueFromAppContext(DkCoreConstants.CLASE_LLAMAR_NOTIFICATION);
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= 26 && mNotificationManager.getNotificationChannel(CANAL) == null) {
			mNotificationManager.createNotificationChannel(new NotificationChannel(CANAL, CANAL, NotificationManager.IMPORTANCE_DEFAULT));
		}
		CharSequence contentTitle = (String) DkCoreContext.getInstance().getValueFromAppContext("NAMEAPP");
		CharSequence contentText = contentTitle + " - " + new Date().toLocaleString();

		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.putExtra(AbstractMainActivityScreen.STATUS_BAR_NOTIFICATION, 1);
		DkCoreContext.getInstance().updateValueInContext("MENUPRINCIPALACTUALIZAR", Boolean.TRUE);
		notificationIntent.setClass(context, (Class<?>) clase);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));

		Notification notification = new NotificationCompat.Builder(context, CANAL)
				.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.icon)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(contentTitle)
				.setContentText(contentText)
				.setAutoCancel(true).build();
		mNotificationManager.notify(NOTIF_ID, notification);
	}

	/**
	 * Quita de la barra de estado la notificacion con ese id.
	 */
	public static void cancelNotification(int id) {
		Context context = (Context) DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT");
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(id);
	}
}
