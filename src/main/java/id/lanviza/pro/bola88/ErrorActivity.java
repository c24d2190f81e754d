/*
 * Shows an error screen whose text depends on the "ERROR" intent extra: the value "CONNECTION"
 * gives a message about failing to reach the server, and any other value gives a generic error
 * message.
 */
package id.lanviza.pro.bola88;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ErrorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_activity);

        TextView errorText = findViewById(R.id.error_text);
        // Calling equals on the constant means a missing extra (null) does not throw and gets the
        // generic message.
        if ("CONNECTION".equals(getIntent().getStringExtra("ERROR"))) {
            errorText.setText("Tidak dapat terhubung ke server. Periksa koneksi internet Anda.");
        } else {
            errorText.setText("Terjadi kesalahan.");
        }
    }
}
