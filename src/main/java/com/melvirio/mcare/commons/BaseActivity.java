/*
 * Runs two start-up checks when an activity built on it is created. One is an asynchronous app
 * check whose result is delivered through a main-thread handler; the other is an environment
 * verification. A failure in either starts a popup intent carrying the kill action and a message
 * text. Subclasses get these checks by calling super.onCreate.
 */
package com.melvirio.mcare.commons;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amc.mphr1.mphrui.R;
import com.melvirio.mcare.MCareApplication;

import appcheck.AppChecker;
import app.mcare.MCareIntents;
import app.mcare.EnvironmentChecker;
import framework.McareFrameworkException;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{
            // appCheck only starts the asynchronous check, so verifyEnvironment runs right away
            // without waiting for that result.
            this.appCheck();

            EnvironmentChecker.verifyEnvironment();
        }catch (McareFrameworkException ex){

            // The popup text is the exception message from the failed verification.
            Intent intent = MCareIntents.notifyPopupWithExtraIntent(MCareApplication.getAppContext(), "MCARE_ACTION_APP_KILL", "PARAM_APP_KILL_TEXT", ex.getMessage());
            startActivity(intent);
        }
    }

    private void appCheck(){

        // Binding the handler to the main looper makes the result callbacks run on the UI thread,
        // whatever thread the checker replies from.
        AppChecker.getInstance().check(this, new Handler(Looper.getMainLooper()){

            @Override
            public void handleMessage(android.os.Message msg){

                // A String result leads to no action. A Throwable shows the network error text.
                // Any other object, including null, shows a generic invalid-app message.
                if(msg.obj instanceof String){

                }else if(msg.obj instanceof Throwable){

                    Intent intent = MCareIntents.notifyPopupWithExtraIntent(MCareApplication.getAppContext(), "MCARE_ACTION_APP_KILL", "PARAM_APP_KILL_TEXT", getString(R.string.error_network));
                    startActivity(intent);
                }else{

                    Intent intent = MCareIntents.notifyPopupWithExtraIntent(MCareApplication.getAppContext(), "MCARE_ACTION_APP_KILL", "PARAM_APP_KILL_TEXT", "Invalid app infomation exception.");
                    startActivity(intent);
                }
            };
        });
    }

}
