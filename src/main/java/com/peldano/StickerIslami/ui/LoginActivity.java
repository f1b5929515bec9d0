/*
 * Asks for a numeric account id. On a valid id, it saves the id together with the logged-in flag
 * and closes, returning to HomeActivity, whose onResume then reloads the following page. On a bad
 * id, it sets an error on the field and stays open.
 */
package com.peldano.StickerIslami.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.peldano.StickerIslami.R;
import com.peldano.StickerIslami.settings.Preferences;

/**
 * Plain stand-in for the sign-in service, which can't be had here: the user gives an account id,
 * which is stored as the logged-in user. No password, no server.
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        final EditText idText = findViewById(R.id.edit_text_user_id);
        findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String id = idText.getText().toString().trim();
                // The following page parses ID_USER as an int.
                if (!id.matches("[0-9]{1,9}")) {
                    idText.setError(getString(R.string.login_id_error));
                    return;
                }
                Preferences preferences = new Preferences(getApplicationContext());
                preferences.setString("ID_USER", id);
                // Both keys are set before finish, so HomeActivity's onResume finds them when it
                // reloads the following page.
                preferences.setString("LOGGED", "TRUE");
                finish();
            }
        });
    }
}
