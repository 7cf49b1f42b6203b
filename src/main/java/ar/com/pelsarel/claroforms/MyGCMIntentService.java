/*
 * Handles push-messaging intents that MyWakefulBroadcastReceiver hands over, on the IntentService
 * worker thread. Registration and unregistration results are packed into a Message bundle, with a
 * CODIGOS_PUSH code and a data string, and posted to the shared static handler
 * AbstractListMenuScreen.handlerMainActivity, but only while that handler is set. Received pushes
 * are not posted there. Their mensajeEnviado text is acted on here instead, and can trigger a
 * re-login, a start of the tracking service, or a simple table sync. Handling ends with
 * completeWakefulIntent, which releases the wake lock the receiver took with startWakefulService.
 */
package ar.com.pelsarel.claroforms;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import ar.com.branonix.core.DkCoreConstants;
import ar.com.branonix.core.auth.CredencialesBO;
import ar.com.branonix.core.auth.LoginDataManager;
import ar.com.branonix.core.auth.LoginService;
import ar.com.branonix.core.db.sync.SyncManager;
import ar.com.branonix.core.tracking.ManagerTrackService;
import ar.com.branonix.core.ui.custom.screen.AbstractListMenuScreen;
import ar.com.branonix.core.util.Version;

import com.crashlytics.android.Crashlytics;

public class MyGCMIntentService extends IntentService {

    /**
     * Extra key read from RECEIVE intents; its value becomes the command text that mensaje
     * matches.
     */
    public static final String MENSAJE_ENVIADO = "mensajeEnviado";
    // Constantes referentes al GCM
    public static final String REGISTER_ACTION = "com.google.android.c2dm.intent.REGISTRATION";

    public static final String UNREGISTER_ACTION = "com.google.android.c2dm.intent.UNREGISTRATION";

    public static final String REGISTRATION_ID_INTENT_EXTRA_KEY = "registration_id";

    public static final String RECIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";

    public static final String UNREGISTERED = "unregistered";
    public static final int NOTIFICATION_ID = 1;

    /**
     * IntentService uses this name for its worker thread.
     */
    public MyGCMIntentService() {
        super(MyGCMIntentService.class.getName());
    }

    /**
     * Posts a code and a text to the main screen's handler, and does nothing when no handler is
     * registered.
     */
    protected void enviarMensaje(DkCoreConstants.CODIGOS_PUSH codigo,String mensaje){
        if (AbstractListMenuScreen.handlerMainActivity!=null){
            Message myMessage= new Message();
            Bundle bundle = new Bundle();
            bundle.putSerializable(DkCoreConstants.CODIGOS_PUSH.CODIGO.toString(),codigo);
            bundle.putString(DkCoreConstants.CODIGOS_PUSH.DATA.toString(),mensaje);
            myMessage.setData(bundle);
            AbstractListMenuScreen.handlerMainActivity.sendMessage(myMessage);
        }
    }

    /**
     * Runs once per intent, in sequence, on the worker thread. Actions other than the three
     * handled here go straight to completing the wakeful intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        String action = intent.getAction();

        if (REGISTER_ACTION.equals(action)){
            if (AbstractListMenuScreen.handlerMainActivity!=null){
                Message myMessage= new Message();
                Bundle bundle = new Bundle();
                bundle.putSerializable(DkCoreConstants.CODIGOS_PUSH.CODIGO.toString(), DkCoreConstants.CODIGOS_PUSH.REGISTRO);
                // Only a non-null registration_id extra is forwarded, as its toString text;
                // without one, no message is posted.
                if (intent.getExtras().get(REGISTRATION_ID_INTENT_EXTRA_KEY)!=null){
                    bundle.putString(DkCoreConstants.CODIGOS_PUSH.DATA.toString(),intent.getExtras().get(REGISTRATION_ID_INTENT_EXTRA_KEY).toString());
                    myMessage.setData(bundle);
                    AbstractListMenuScreen.handlerMainActivity.sendMessage(myMessage);
                }
            }
        }else if (UNREGISTER_ACTION.equals(action)){
            // Unregistration always sends the fixed text "unregistered" with code DESREGISTRO.
            if (AbstractListMenuScreen.handlerMainActivity!=null){
                Message myMessage= new Message();
                Bundle bundle = new Bundle();
                bundle.putSerializable(DkCoreConstants.CODIGOS_PUSH.CODIGO.toString(), DkCoreConstants.CODIGOS_PUSH.DESREGISTRO);
                bundle.putString(DkCoreConstants.CODIGOS_PUSH.DATA.toString(),UNREGISTERED);
                myMessage.setData(bundle);

                AbstractListMenuScreen.handlerMainActivity.sendMessage(myMessage);
            }
        }else if (RECIVE_ACTION.equals(action)){
            // If the extras are null or the mensajeEnviado extra is missing, enviado is null and
            // the push is ignored.
            Object enviado = intent.getExtras() != null ? intent.getExtras().get(MENSAJE_ENVIADO) : null;
            if (enviado != null){
                Message myMessage= new Message();
                Bundle bundle = new Bundle();
                bundle.putSerializable(DkCoreConstants.CODIGOS_PUSH.CODIGO.toString(), DkCoreConstants.CODIGOS_PUSH.MENSAJE);
                bundle.putString(DkCoreConstants.CODIGOS_PUSH.DATA.toString(),enviado.toString());
                myMessage.setData(bundle);
                // The bundle is read locally rather than sent, so the command runs even when no
                // screen handler exists.
                mensaje(DkCoreConstants.CODIGOS_PUSH.MENSAJE, myMessage);
            }
        }
        // Must run after the branches above, because it releases the wake lock that keeps the
        // device awake during handling.
        MyWakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * Acts only on the MENSAJE code, and every match ignores case. The "atualizar_login" test is a
     * separate if, so it is checked independently of the InitTrack/sync chain. For example, if
     * Version.getPack() returned "abc", then "SYNCSIMPLE_ABC" would run the sync.
     */
    private void mensaje(DkCoreConstants.CODIGOS_PUSH codigo,Message msg){
        String datos = msg.getData().getString(DkCoreConstants.CODIGOS_PUSH.DATA.toString());
        if (codigo==DkCoreConstants.CODIGOS_PUSH.MENSAJE){

            if (datos.equalsIgnoreCase("atualizar_login")){
                realizarLogin();
            }

            if (datos.equalsIgnoreCase("InitTrack")){
                iniciaServicioTracking();
            }else if (datos.equalsIgnoreCase("syncsimple_"+ Version.getPack())){
                getExecutableSynTables();
            }

        }
    }

    /**
     * synchronized, so concurrent calls on this instance log in one at a time. Without stored
     * credentials nothing happens. A non-empty error string is only logged, and exceptions are
     * logged and reported to Crashlytics rather than rethrown.
     */
    public synchronized  void realizarLogin(){
        LoginDataManager loginmanager = LoginDataManager.getInstance();
        CredencialesBO cbo = loginmanager.getCredencialesFromDB();
        if(cbo!=null){
            try {
                LoginService ls = new LoginService(cbo);
                String error = ls.tryLogin();

                if(error!=null && !error.equalsIgnoreCase("")){
                    //HUBO UN ERROR REALIZANDO EL LOGIN
                    Log.d("DKCORE","Hubo un error al intentar realizar un login : "+ error);
                }

            } catch (Exception e) {
                Log.d("DKCORE",this.getClass().getName()+" "+" Error al intentar hacer login por recibir un push que lo solicita " + e.toString());
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Starts the simple sync with a null first argument and true as the second.
     */
    private void getExecutableSynTables() {
        SyncManager.getInstance().sincronizacionSimple(null, true);
    }

    /**
     * A failure to start tracking is logged and swallowed, so intent handling still reaches
     * completion.
     */
    private void iniciaServicioTracking() {
        try {
            ManagerTrackService.getInstance(MyGCMIntentService.this).iniciarService(MyGCMIntentService.this);
        } catch (Exception e) {
            Log.d("DKCORE", " iniciar: WARN : Problemas al intentar iniciar el servicio de tracking : " + e.toString());
        }
    }

}
