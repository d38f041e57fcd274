package com.w38s.utils;

import android.content.Context;
import android.os.Handler;

import com.kuotagrosir.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;

/**
 * Sends API requests as form POSTs off the UI thread and answers on the UI thread.
 */
public class ApiClient {

    /**
     * Both methods are called on the UI thread.
     */
    public interface ApiCallback {
        void onSuccess(String body);

        void onFailure(String error);
    }

    //////////
    // Variables
    //////////
    private final Context context;
    private final Handler uiHandler;

    //////////
    // Functions
    //////////
    public ApiClient(Context appContext) {
        context = appContext;
        uiHandler = new Handler(appContext.getMainLooper());
    }

    public void request(String url, Map<String, String> params, ApiCallback callback) {
        new Thread(() -> {
            try {
                // Encode the fields as a form
                StringBuilder form = new StringBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    if (form.length() > 0)
                        form.append('&');
                    form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                }

                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setDoOutput(true);
                try (OutputStream outputStream = connection.getOutputStream()) {
                    outputStream.write(form.toString().getBytes(StandardCharsets.UTF_8));
                }

                // An error status is a failure, with the status in the message
                int status = connection.getResponseCode();
                if (status >= 400) {
                    String error = context.getString(R.string.error_connecting) + " (HTTP " + status + ")";
                    uiHandler.post(() -> callback.onFailure(error));
                    return;
                }

                Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
                String body = scanner.hasNext() ? scanner.next() : "";
                scanner.close();
                uiHandler.post(() -> callback.onSuccess(body));
            } catch (IOException e) {
                uiHandler.post(() -> callback.onFailure(context.getString(R.string.error_connecting)));
            }
        }).start();
    }
}
