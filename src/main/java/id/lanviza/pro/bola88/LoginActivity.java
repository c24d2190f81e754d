/*
 * Takes a user name and password and refuses the sign-in with a toast when either is empty.
 * Otherwise it records the trimmed name through BL88DB.CreateNotifDb and starts BrowseActivity
 * with both values and Constant.URL_LOGIN as extras. It then finishes, so Back does not return to
 * this screen.
 */
package id.lanviza.pro.bola88;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import id.lanviza.pro.bola88.storage.BL88DB;
import id.lanviza.pro.bola88.utils.Constant;

public class LoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        EditText username = findViewById(R.id.username);
        EditText password = findViewById(R.id.password);

        findViewById(R.id.login_button).setOnClickListener(view -> {
            // Only the user name is trimmed. A name of spaces counts as empty, but a password of
            // spaces passes the check.
            String user = username.getText().toString().trim();
            String pass = password.getText().toString();
            if (user.isEmpty() || pass.isEmpty()) {
                Toast.makeText(this, "Username dan password harus diisi!", Toast.LENGTH_SHORT).show();
                return;
            }

            new BL88DB(this).CreateNotifDb(this, user);

            Intent intent = new Intent(this, BrowseActivity.class);
            intent.putExtra("Username", user);
            intent.putExtra("Password", pass);
            intent.putExtra("loginprompt", Constant.URL_LOGIN);
            startActivity(intent);
            finish();
        });
    }
}
