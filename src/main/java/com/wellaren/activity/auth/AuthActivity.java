/*
 * Hosts the sign-in screens in one container: the login screen is added on first creation, and
 * sign-up or login help replace it on the back stack, so Back returns to login. The same options
 * bundle goes to each screen it creates. The listener callbacks below switch screens, and
 * onLoadingStart shows the progress view. Activity results are re-posted on EventBus and are not
 * handled here.
 */
package com.wellaren.activity.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.malayalam.troll.center.R;
import com.wellaren.auth.login.AuthLoginFragment;
import com.wellaren.auth.login.AuthLoginHelpFragment;
import com.wellaren.auth.login.AuthSignupFragment;
import com.wellaren.data.ActivityResultEvent;

import de.greenrobot.event.EventBus;

/**
 * Hosts the sign-in screens: login first, then sign-up or login help. The intent's extras are the
 * screens' options (see AuthConfig).
 */
public final class AuthActivity extends AppCompatActivity implements AuthLoginFragment.AuthLoginFragmentListener,
        AuthLoginHelpFragment.AuthLoginHelpListener, AuthOnLoginSuccessListener, AuthOnLoadingListener {

    /**
     * The intent's extras, or an empty bundle when there are none, so the screens never get null
     * options.
     */
    private Bundle configOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_activity);
        this.configOptions = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // After recreation the fragment manager restores the shown screens itself; adding here
        // again would put a second login screen over them.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.auth_fragment_container, AuthLoginFragment.newInstance(this.configOptions)).commit();
        }
    }

    @Override
    public void onLoginCredentials(String email, String password) {
        // The entered email and password go to the sign-up screen along with the shared options.
        show(AuthSignupFragment.newInstance(this.configOptions, email, password));
    }

    @Override
    public void onLoginCodeSent() {
        show(AuthLoginHelpFragment.newInstance(this.configOptions));
    }

    @Override
    public void onLoginHelpSucceeded() {
        // Popping the back stack undoes the last show, which returns to the screen beneath the
        // help screen.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onLoadingStart() {
        findViewById(R.id.auth_progress).setVisibility(View.VISIBLE);
    }

    /** Results of what the screens start, such as Google's account chooser, reach them over EventBus. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Subscribers get only the two codes; the result's data intent is not passed on.
        EventBus.getDefault().post(new ActivityResultEvent(requestCode, resultCode));
    }

    private void show(Fragment fragment) {
        // addToBackStack lets Back undo this replace and bring back the previous screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.auth_fragment_container, fragment).addToBackStack(null).commit();
    }
}
