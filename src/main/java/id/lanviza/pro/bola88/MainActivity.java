/*
 * Runs once at launch. It fetches two texts from Constant.URL_DOMAIN and Constant.URL_IP into
 * public static fields that other code reads. It opens LoginActivity when both arrived, or
 * ErrorActivity with ERROR=CONNECTION when either did not, and finishes itself either way.
 */
package id.lanviza.pro.bola88;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import id.lanviza.pro.bola88.utils.Constant;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MainActivity extends AppCompatActivity {
    // The site's own domains and the ISP block-page hosts, as the server sends them: {"host1,host2"}
    public static String ulrdmn;
    public static String urlinpos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ulrdmn = null;
        urlinpos = null;
        try {
            // get() blocks the main thread until each download ends, and the second request starts
            // only after the first returns, so start-up waits for both in turn.
            ulrdmn = new GetText().execute(Constant.URL_DOMAIN).get();
            urlinpos = new GetText().execute(Constant.URL_IP).get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }

        Intent intent;
        // A non-2xx reply or an I/O error makes GetText return null, which is routed here the same
        // way as an interrupted or failed wait.
        if (ulrdmn == null || urlinpos == null) {
            intent = new Intent(this, ErrorActivity.class);
            intent.putExtra("ERROR", "CONNECTION");
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        finish();
    }

    public static class GetText extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... urls) {
            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .url(urls[0])
                    .get()
                    .addHeader("cache-control", "no-cache")
                    .build();

            try (Response response = client.newCall(request).execute()) {
                // body().string() reads the whole reply into memory, and the try-with-resources
                // closes the response once it has been read.
                return response.isSuccessful() ? response.body().string() : null;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
