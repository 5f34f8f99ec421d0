/*
 * Shows a login help screen with the app logo, instructions and an email field, all driven by one
 * submit button whose clicks this fragment handles. In onAttach the host activity is checked for
 * the loading listener and for AuthLoginHelpListener. What a click does depends on helpSubmitted:
 * until it is set, the click validates the email, and afterwards it reports success to the
 * activity.
 */
package com.wellaren.auth.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.malayalam.troll.center.R;

public class AuthLoginHelpFragment extends AuthBaseFragment implements View.OnClickListener {


    public interface AuthLoginHelpListener {


        void onLoginHelpSucceeded();
    }


    /**
     * Set in onAttach from the host activity; onClick calls it once helpSubmitted is true.
     */
    private AuthLoginHelpListener helpListener;
    private TextView instructionsText;
    private EditText emailInput;
    private Button submitButton;
    /**
     * Chooses what a click does. While false, the email is validated; once true, the click reports
     * success. This class only initializes it.
     */
    private boolean helpSubmitted = false;
    private AuthConfig authConfig;

    public static AuthLoginHelpFragment newInstance(Bundle configOptions) {
        AuthLoginHelpFragment helpFragment = new AuthLoginHelpFragment();
        helpFragment.setArguments(configOptions);
        return helpFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        authConfig = AuthConfig.fromBundle(args, getActivity());

        View v = inflater.inflate(R.layout.auth_login_help_fragment, container, false);

        ImageView appLogo = (ImageView) v.findViewById(R.id.app_logo);
        instructionsText = (TextView) v.findViewById(R.id.login_help_instructions);
        emailInput = (EditText) v.findViewById(R.id.login_help_email_input);
        submitButton = (Button) v.findViewById(R.id.login_help_submit);

        if (appLogo != null && authConfig.appLogo != null) {
            appLogo.setImageResource(authConfig.appLogo);
        }



        // Unlike the logo, the submit button is used without a null check, so the layout must
        // provide it.
        submitButton.setOnClickListener(this);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof AuthOnLoadingListener)) {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoadingListener");
        }
        onLoadingListener = (AuthOnLoadingListener) activity;

        if (!(activity instanceof AuthLoginHelpListener)) {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoginHelpSuccessListener");
        }
        helpListener = (AuthLoginHelpListener) activity;
    }

    /**
     * An empty email field shows a toast. Any non-empty text, even spaces, shows the loading
     * state.
     */
    public void onClick(View v) {
        if (!helpSubmitted) {
            if (emailInput.getText().toString().length() == 0) {
                showToast(R.string.auth_no_email_toast);
            } else {
                showLoading();
            }
        } else {
            helpListener.onLoginHelpSucceeded();
        }
    }

}
