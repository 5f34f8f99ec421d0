/*
 * Takes a user name and password from the layout's two fields when the button is clicked. It
 * checks the name first and then the password, and toasts about the first one that is empty.
 * Otherwise both are saved in Preferences under the module's id and also handed to ForumManager.
 * The activity then returns RESULT_OK and finishes.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.malayalam.troll.center.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumModule;

/**
 * Takes a user name and password for the forum module whose ARG_MODULE_ID the intent gives and
 * keeps them for it; the account page then signs in with them.
 */
public final class ForumSignInActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_sign_in);
        findViewById(R.id.forum_sign_in).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String userName = ((EditText) findViewById(R.id.forum_user_name)).getText().toString();
        String password = ((EditText) findViewById(R.id.forum_password)).getText().toString();
        // Only empty text is refused, so a name made only of spaces passes.
        if (userName.length() == 0) {
            Toast.makeText(this, R.string.auth_no_username_toast, Toast.LENGTH_LONG).show();
        } else if (password.length() == 0) {
            Toast.makeText(this, R.string.auth_no_password_toast, Toast.LENGTH_LONG).show();
        } else {
            ApplicationContext appContext = (ApplicationContext) getApplicationContext();
            // A missing extra reads as 0. getForumModule gives the module only when this id
            // matches the configured one.
            ForumModule module = appContext.forumManager.getForumModule(getIntent().getLongExtra("ARG_MODULE_ID", 0));
            // Preferences keeps them across restarts, and setCredentials puts them in memory for
            // the next signIn.
            appContext.preferences.setForumUserName(module, userName);
            appContext.preferences.setForumPassword(module, password);
            appContext.forumManager.setCredentials(userName, password);
            setResult(RESULT_OK);
            finish();
        }
    }
}
