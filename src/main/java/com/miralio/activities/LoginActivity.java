/*
 * Login flow. The button calls login with the trimmed e-mail. login rejects blank fields, shows a
 * progress view and sends the credentials through the Retrofit service. A successful reply hides
 * the form and attaches AppListFragment with the LoginModel under loginModel; an error status or a
 * network failure shows a toast instead. Retrofit delivers these callbacks on the main thread, so
 * views are changed there directly.
 */
package com.miralio.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.miralio.fragments.AppListFragment;
import com.miralio.helpers.RequestHelper;
import com.miralio.models.LoginModel;
import com.miralio.preview.R;
import com.miralio.util.ProgressView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher: the preview user logs in with e-mail and password, then picks one of the apps
 * that the server holds for them in AppListFragment.
 */
public class LoginActivity extends AveActivity {

    private EditText emailText;
    private EditText passwordText;
    private View loginForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);

        loginForm = findViewById(R.id.login_form);
        emailText = (EditText) findViewById(R.id.email);
        passwordText = (EditText) findViewById(R.id.password);
        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the e-mail is trimmed; the password is sent exactly as typed, spaces
                // included.
                login(emailText.getText().toString().trim(), passwordText.getText().toString());
            }
        });
    }

    private void login(String email, String password) {
        // Blank fields never reach the server and only show a prompt.
        if (email.isEmpty() || password.isEmpty()) {
            showMessage(R.string.enter_email_password);
            return;
        }
        // progressView is the inherited field, and each login attempt replaces it with a new one.
        progressView = new ProgressView(this);
        progressView.show();
        new RequestHelper(this).getAPIService().login(email, password).enqueue(new Callback<LoginModel>() {
            @Override
            public void onResponse(Call<LoginModel> call, Response<LoginModel> response) {
                progressView.dismiss();
                // A 2xx reply with an empty body also counts as a failed login.
                if (response.isSuccessful() && response.body() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("loginModel", response.body());
                    AppListFragment fragment = new AppListFragment();
                    fragment.setArguments(bundle);
                    // The form is hidden, so the app list shows in its place.
                    loginForm.setVisibility(View.GONE);
                    setFragment(fragment, "appListFragment");
                } else {
                    showMessage(R.string.login_failed);
                }
            }

            @Override
            public void onFailure(Call<LoginModel> call, Throwable t) {
                progressView.dismiss();
                showMessage(R.string.please_check_your_internet_connection);
            }
        });
    }

    private void showMessage(int message) {
        Toast.makeText(getApplicationContext(), getResources().getString(message), Toast.LENGTH_LONG).show();
    }
}
