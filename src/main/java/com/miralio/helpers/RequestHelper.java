/*
 * Builds a Retrofit client for the server's API. Gson turns JSON bodies into models, and every
 * callback is posted to the main thread so callers can touch views. Each getAPIService call builds
 * a new client, and the constructor keeps nothing.
 */
package com.miralio.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.miralio.util.Constants;
import com.miralio.util.MiralioService;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The server's API through Retrofit.
 */
public class RequestHelper {

    public RequestHelper(Context context) {
    }

    public MiralioService getAPIService() {
        return new Retrofit.Builder()
                .baseUrl(Constants.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                // callbacks on the main thread, as Retrofit does on a device
                .callbackExecutor(new Executor() {
                    // Each client gets one handler bound to the main looper, whichever thread
                    // builds the client.
                    private final Handler handler = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        handler.post(command);
                    }
                })
                .build()
                .create(MiralioService.class);
    }
}
