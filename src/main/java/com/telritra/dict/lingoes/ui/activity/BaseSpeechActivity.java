/*
 * Base activity that binds to both the text-to-speech and the speech-to-text service every time it
 * resumes, and exposes the bound service objects to subclasses and callers through protected
 * fields and getters. One shared connection receives both binders and tells them apart by binder
 * type. Until the matching connection arrives the references are null, so callers must check for
 * null.
 */
package com.telritra.dict.lingoes.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.telritra.dict.lingoes.services.Speech2TextService;
import com.telritra.dict.lingoes.services.Text2SpeechService;

public abstract class BaseSpeechActivity extends AppCompatActivity {
    private static final String TAG = "BaseSpeechActivity";
    protected Text2SpeechService ttsService;
    protected Speech2TextService speechService;

    public Text2SpeechService getTtsService() {
        return ttsService;
    }

    public Speech2TextService getSpeechService() {
        return speechService;
    }

    /**
     * Both binds share this connection, so each callback checks the binder type. A disconnect of
     * either service clears both references, so both getters may return null after any disconnect.
     */
    protected ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service != null) {
                if (service instanceof Text2SpeechService.Text2SpeechBinder) {
                    ttsService = ((Text2SpeechService.Text2SpeechBinder) service).getService();
                }
                if (service instanceof Speech2TextService.Speech2TextBinder) {
                    speechService = ((Speech2TextService.Speech2TextBinder) service).getService();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG,"Service is disconnect " + name.getClassName());
            ttsService = null;
            speechService = null;
        }
    };

    @Override
    protected void onDestroy() {
        try{
            // Android throws when unbinding a connection that is not bound. The exception is
            // swallowed so that super.onDestroy still runs.
            unbindService(serviceConnection);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding is asynchronous: the fields are filled later in onServiceConnected, not by the
        // time onResume returns. BIND_AUTO_CREATE starts a service that is not yet running.
        bindService(new Intent(this, Text2SpeechService.class), serviceConnection,
                Context.BIND_AUTO_CREATE);
        bindService(new Intent(this, Speech2TextService.class), serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

}
