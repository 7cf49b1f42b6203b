/*
 * Shared base screen that, on creation, clears its own status-bar notification if it was opened
 * from one and offers to resume an unfinished serial data load. It posts and cancels one fixed-ID
 * status-bar notification whose tap brings the given activity back to the front. It also checks
 * push registration: registracionPush runs verificarRegistracionPush on a worker thread, which
 * compares the GCM registration ID with the one saved by PushManager and sends it to the server
 * when they differ. It publishes handlerPush through the static handlerMainActivity so
 * registration IDs and push messages can be handed back to this screen.
 */
package ar.com.branonix.core.ui.custom.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.DkCoreContext;
import ar.com.branonix.core.R;
import ar.com.branonix.core.push.PushManager;
import ar.com.branonix.core.push.PushValue;
import ar.com.branonix.core.tracking.ManagerTrackService;

import com.crashlytics.android.Crashlytics;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class AbstractMainActivityScreen extends AppCompatActivity {
	protected static final boolean DEBUG = false;
	public static final String STATUS_BAR_NOTIFICATION = "STATUS_BAR_NOTIFICATION";
	protected boolean initManual = false;
	protected Context mycontext;
	
	public static Handler handlerMainActivity;
	public static Handler notificaciones;
	/**
	 * Any message posted here rebuilds the status-bar notification that points back to this
	 * screen.
	 */
	private Handler manejarNotificaciones = new Handler() {
		public void handleMessage(Message msg) {
			notifyStatusBar();
		}
	};
	/**
	 * One fixed ID, so each new notification replaces the previous one and clearStatusBarNotif can
	 * remove it.
	 */
	private final int NOTIF_ID = 1;
	
	public AbstractMainActivityScreen(){
		// Stores this instance in the shared DkCoreContext under "CLASE_LLAMAR_PUSH" as soon as it
		// is constructed, before onCreate.
		DkCoreContext.getInstance().addToContext("CLASE_LLAMAR_PUSH",this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("DKCORE","***** AbstractMainActivityScreen, onCreate  *******");
		Bundle extras = getIntent().getExtras();
        
        // The extra is present only when the screen was launched from the notification built in
        // notifyStatusBar, so the notification is removed once the user has opened it.
        if (extras != null && extras.containsKey(STATUS_BAR_NOTIFICATION)) {
        	clearStatusBarNotif();
		}
		
 mycontext = this;

		// Verifica si hay borrador de la carga de un Serial
		verificarBorradorSerial();
		
	}

	protected void verificarBorradorSerial() {
		// A non-null result means a draft of an unfinished load exists. "Yes" reopens DekaForm
		// with the "serializacion" extra to continue it, and "No" deletes the draft.
		String entidad = DekaForm.hayBorradorGuardado(this);
		if (entidad != null) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			final Activity screen = this; 
			alert.setTitle(getTitle());
			alert.setMessage("La ultima carga de datos no ha finalizado.\n ¿Desea continuar con la carga?");
			alert.setPositiveButton(R.string.s_SI, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent intent = new Intent(screen, DekaForm.class);
					intent.putExtra("serializacion", "serializacion");
			    	startActivity(intent);
				}
				}).setNegativeButton(R.string.s_NO, 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					DekaForm.borrarBorradorSerial(screen);
				}
				}).create();
			
			alert.show();
		}
		
	}
	
	public void notifyStatusBar() {
		this.notifyStatusBar(false,this);
	}
	
	/**
	 * Envia una notificacion a la barra de tareas del dispositivo con un PendingIntent hacia la activity indicada.
	 * 
	 * @param createNewNotif
	 * @param activity
	 */
	
	public void notifyStatusBar(boolean createNewNotif, Activity activity) {
		// Uses the application context kept in DkCoreContext rather than this activity, so the
		// system service and PendingIntent do not depend on the activity's lifetime.
		Context context = (Context) DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT");
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

		int icon = R.drawable.icon;
		String text = (String) DkCoreContext.getInstance().getValueFromAppContext("NAMEAPP");
		long when = System.currentTimeMillis();
		CharSequence contentTitle = (String) DkCoreContext.getInstance().getValueFromAppContext("NAMEAPP");
		// For example, with an app name of "Agenda" the text reads "Agenda - " followed by the
		// current local date and time.
		CharSequence contentText = contentTitle + " - " + new Date().toLocaleString();
		Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		notificationIntent.putExtra(STATUS_BAR_NOTIFICATION, 1);
		
		// Flags the main menu for refresh whenever a notification is posted.
		DkCoreContext.getInstance().updateValueInContext("MENUPRINCIPALACTUALIZAR", new Boolean(true)); 
		notificationIntent.setClass(context, activity.getClass());
		// REORDER_TO_FRONT with SINGLE_TOP brings an existing instance of the activity forward
		// instead of stacking a new copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and only refreshes its
		// extras each time.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		Notification notification = builder
				.setContentIntent(contentIntent)
				.setSmallIcon(icon)
				.setWhen(when)
				.setContentTitle(contentTitle)
				.setContentText(contentText).build();
		notification.defaults = Notification.DEFAULT_ALL;
		// Auto-cancel removes the notification when it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotificationManager.notify(NOTIF_ID, notification);
	}
	
	/**
	 * Limpia la notification de la barra de tareas a traves de su ID.
	 */
	public void clearStatusBarNotif(){
		Context context =(Context) DkCoreContext.getInstance().getValueFromAppContext("APP_CONTEXT");
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		mNotificationManager.cancel(NOTIF_ID);
		
	}
	
	final Handler pushHandler = new Handler() {

		public void handleMessage(Message msg) {
			Log.d("DKCORE","***** verificacion push  ***** ");
		}

	};

	protected void registracionPush() {
		Thread workerThread = new Thread(new Runnable() {

			@Override
			public void run() {
				Message mensajeThread = pushHandler.obtainMessage();
				verificarRegistracionPush();
			}
		});

		workerThread.start();
		// Publishes handlerPush through the static field so registration codes and push messages
		// can be delivered to this screen.
		handlerMainActivity = handlerPush;
		
	}

	private Handler handlerPush = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			/**
			 * @objetivo: Segun el tipo de codigo enviado, registra el
			 *            dispositivo en el servidor o procesa los mensajes
			 *            recibidos.
			 */

			DkCoreConstants.CODIGOS_PUSH codigo = (DkCoreConstants.CODIGOS_PUSH) msg.getData().getSerializable(DkCoreConstants.CODIGOS_PUSH.CODIGO.toString());
			final String datos = msg.getData().getString(DkCoreConstants.CODIGOS_PUSH.DATA.toString());

			// REGISTRO carries a new registration ID in datos. The ID is sent to the server only
			// if no saved ID exists or the saved one differs, ignoring case.
			if (codigo == DkCoreConstants.CODIGOS_PUSH.REGISTRO) {
				/**
				 * Si el handler recibe un CODIGO_REGISTRO se registra el
				 * dispositivo en el servidor del proyecto
				 *
				 */
				String claveDispoGuardada = null;
				if(value != null)
					claveDispoGuardada = value.getPushServiceDeviceId();

				// Solo se enviara a registrar el deviceID si no esta ya
				// registrado
				// o si se cambio la clave en GCM y es diferente a la
				// guardada en nuestras preferencias
				if (claveDispoGuardada == null
						|| (claveDispoGuardada != null
								&& datos != null && !datos.equalsIgnoreCase(claveDispoGuardada))) {
					// The server call runs on its own thread because this handler runs on the
					// thread that owns its looper.
					new Thread("Registrar ID PUSH\t en el servidor DeKa") {
						public void run() {
							try {
								PushManager.getInstance().registeredDevice(
										datos);
							} catch (Exception e) {
								Crashlytics.logException(e);
								Log.d("DKCORE",
										this.getClass()
												.getName()
												+ "  PushManager.getInstance().registeredDevice(claveDispositivo) PushValue "
												+ e.toString());
							}
						}
					}.start();

				}
			} else if (codigo == DkCoreConstants.CODIGOS_PUSH.MENSAJE) {
				// A MENSAJE whose payload is "UPD" in any case reloads the tracking configuration.
				if(datos.equalsIgnoreCase("UPD")) {
					ManagerTrackService.getInstance(AbstractMainActivityScreen.this).obtenerConfiguracionTracking();
				}
			}
		}

	};


	private String idProyectoPush;
	private PushValue value = null;


	/**
	 * Runs on the worker thread from registracionPush. If PushManager throws or returns null,
	 * value stays null and nothing further happens.
	 */
	private void verificarRegistracionPush() {

		try {
			//Verificamos el registro
			value = PushManager.getInstance().isDeviceRegistered();
		} catch (Exception e) {
			Log.d("DKCORE",
					this.getClass().getName()
							+ "  PushManager.getInstance().isDeviceRegistered() PushValue "
							+ e.toString(),e);
		}

		if (value != null) {
			idProyectoPush = value.getPushServiceAppId();
			String claveDispositivo = controlRegistracionDispositivo();

			// An empty ID means GCM has no registration on this device, or the device/manifest
			// checks failed. register then starts the asynchronous GCM registration for the
			// project ID taken from PushValue.
			if ((claveDispositivo.equals(""))) {

				GCMRegistrar.register(this, idProyectoPush);


			} else {
				Log.d("DKCORE", "YA registrado.");
				String claveDispoGuardada = null;


					claveDispoGuardada = value.getPushServiceDeviceId();
				// Solo se enviara a registrar el deviceID si no esta ya
				// registrado
				// o si se cambio la clave en GCM y es diferente a la
				// guardada en nuestras preferencias
				if (claveDispoGuardada == null
						|| (claveDispoGuardada != null && claveDispoGuardada
						.equalsIgnoreCase(""))
						|| (claveDispositivo != null && !claveDispositivo
						.equalsIgnoreCase(claveDispoGuardada))) {
					try {
						PushManager.getInstance().registeredDevice(
								claveDispositivo);
					} catch (Exception e) {
						Log.d("DKCORE",
								this.getClass()
										.getName()
										+ "  PushManager.getInstance().registeredDevice(claveDispositivo) PushValue "
										+ e.toString());
					}
				}
			}
		}

	}

	private void desregistrarDispositivo() {
		GCMRegistrar.unregister(this);
	}



	/**
	 * Closes a streaming entity's content so the underlying connection can be released; an absent
	 * entity or stream is skipped.
	 */
	private void consumeBody(HttpResponse response) throws IOException {
		HttpEntity body = response.getEntity();
		if (body != null) {
			if (body.isStreaming()) {
				InputStream instream = body.getContent();
				if (instream != null) {
					instream.close();
				}
			}
		}
	}


	private String controlRegistracionDispositivo() {

		String claveDispositivo = "";
		try {
			// checkDevice and checkManifest throw when GCM is unsupported or the manifest is not
			// set up for it. That lands in the catch and returns "".
			GCMRegistrar.checkDevice(this);

			GCMRegistrar.checkManifest(this);
			claveDispositivo = GCMRegistrar.getRegistrationId(this);
		} catch (Exception e) {
			Log.d("DKCORE", "EROOR ERRROOOr");
		}

		return claveDispositivo;

	}

}
