/*
 * Builds the signup form from a config bundle plus a prefilled username and password, and
 * validates the entries when the create-account button is clicked. newInstance copies the config
 * bundle and adds the two prefill strings under fixed keys, which onCreateView reads back. The
 * host activity must implement the login-success and loading listeners, checked in onAttach.
 * Validation stops at the first failing check and shows a toast for it.
 */
package com.wellaren.auth.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.malayalam.troll.center.R;

public class AuthSignupFragment extends AuthBaseFragment implements
        View.OnClickListener {

    private com.wellaren.activity.auth.AuthOnLoginSuccessListener signupListener;
    private Button createAccountButton;
    private EditText emailInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private EditText usernameInput;
    private com.wellaren.activity.auth.AuthConfig authConfig;
    private int minPasswordLength;
    private EditText nameInput;

    /**
     * The bundle is copied, so adding the prefill keys leaves the caller's bundle unchanged.
     */
    public static AuthSignupFragment newInstance(
            Bundle configOptions, String prefillUsername, String prefillPassword) {
        AuthSignupFragment signupFragment = new AuthSignupFragment();
        Bundle fragmentArguments = new Bundle(configOptions);
        fragmentArguments.putString("com.parse.ui.AuthSignupFragment.USERNAME", prefillUsername);
        fragmentArguments.putString("com.parse.ui.AuthSignupFragment.PASSWORD", prefillPassword);
        signupFragment.setArguments(fragmentArguments);

        return signupFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle args = getArguments();
        authConfig = com.wellaren.activity.auth.AuthConfig.fromBundle(args, getActivity());
        // Defaults to 6 characters unless the config supplies a minimum.
        minPasswordLength = 6;
        if (authConfig.minPasswordLength != null) {
            minPasswordLength = authConfig.minPasswordLength;
        }
        String username = args.getString("com.parse.ui.AuthSignupFragment.USERNAME");
        String password = args.getString("com.parse.ui.AuthSignupFragment.PASSWORD");

        View v = inflater
                .inflate(R.layout.auth_signup_fragment, container, false);

        ImageView appLogo = (ImageView) v.findViewById(R.id.app_logo);
        usernameInput = (EditText) v.findViewById(R.id.signup_username_input);
        passwordInput = (EditText) v.findViewById(R.id.signup_password_input);
        confirmPasswordInput = (EditText) v
                .findViewById(R.id.signup_confirm_password_input);
        emailInput = (EditText) v.findViewById(R.id.signup_email_input);
        nameInput = (EditText) v.findViewById(R.id.signup_name_input);
        createAccountButton = (Button) v.findViewById(R.id.create_account);


        // The username and password fields are used without null checks, so the layout must
        // contain them; the email and name fields are optional and null-checked later.
        usernameInput.setText(username);
        passwordInput.setText(password);

        if (appLogo != null && authConfig.appLogo != null) {
            appLogo.setImageResource(authConfig.appLogo);
        }


        // In email mode the username field takes the email and the separate email field is hidden,
        // so onClick reads the email from the username field instead.
        if (authConfig.isEmailAsUsername()) {
            usernameInput.setHint(R.string.auth_email_input_hint);
            usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            if (emailInput != null) {
                emailInput.setVisibility(View.GONE);
            }
        }

        if (authConfig.signupSubmitButtonText != null) {
            createAccountButton.setText(authConfig.signupSubmitButtonText);
        }
        createAccountButton.setOnClickListener(this);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof com.wellaren.activity.auth.AuthOnLoginSuccessListener)) {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoginSuccessListener");
        }
        signupListener = (com.wellaren.activity.auth.AuthOnLoginSuccessListener) activity;

        if (!(activity instanceof AuthOnLoadingListener)) {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoadingListener");
        }
        onLoadingListener = (AuthOnLoadingListener) activity;
    }

    public void onClick(View v) {

        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        String passwordAgain = confirmPasswordInput.getText().toString();
        // The email stays null when there is no email field and email mode is off, which skips the
        // email check below. The name works the same way with its own field.
        String email = null;
        if (authConfig.isEmailAsUsername()) {
            email = usernameInput.getText().toString();
        } else if (emailInput != null) {
            email = emailInput.getText().toString();
        }

        String name = null;
        if (nameInput != null) {
            name = nameInput.getText().toString();
        }


        // Validate the sign up data
        if (username.length() == 0) {
            // As with the login screen, the empty-username toast uses email or username wording
            // depending on the config.
            if (authConfig.isEmailAsUsername()) {
                showToast(R.string.auth_no_email_toast);
            } else {
                showToast(R.string.auth_no_username_toast);
            }
        } else if (password.length() == 0) {
            showToast(R.string.auth_no_password_toast);
        } else if (password.length() < minPasswordLength) {
            // The plural form is picked by the minimum length, which also fills the placeholder.
            // For example, with a minimum of 6, "abc12" (5 characters) fails here and the message
            // is formatted for 6.
            showToast(getResources().getQuantityString(
                    R.plurals.auth_password_too_short_toast,
                    minPasswordLength, minPasswordLength));
        } else if (passwordAgain.length() == 0) {
            showToast(R.string.auth_reenter_password_toast);
        } else if (!password.equals(passwordAgain)) {
            // On a mismatch the confirm field is selected and focused, so typing replaces its
            // text.
            showToast(R.string.auth_mismatch_confirm_password_toast);
            confirmPasswordInput.selectAll();
            confirmPasswordInput.requestFocus();
        } else if (email != null && email.length() == 0) {
            // Reached only when the email is non-null. In email mode the email comes from the
            // username field, which the first check already required to be non-empty.
            showToast(R.string.auth_no_email_toast);
        } else if (name != null && name.length() == 0) {
            showToast(R.string.auth_no_name_toast);
        }


    }

}
