/*
 * Application subclass whose onCreate only runs DkActasApplication's own startup.
 */
package ar.com;

import ar.com.branonix.actas.ui.DkActasApplication;

public class FormsApplication extends DkActasApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }

 }
