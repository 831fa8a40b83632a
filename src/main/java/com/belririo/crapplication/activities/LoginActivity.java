/*
 * Runs the sign-in screen: it either checks an existing session silently or, when started for
 * logout, clears cookies and the server session and shows the login form. Child fragments report
 * user intent through onAction, whose "login", "register" and "requestPassword" actions either
 * swap in a form fragment via callFragment or send a request. LoginTask and RegisterTask share the
 * loading overlay (mViewTryAgain, mIconLoading, mButtonTryAgain) and hide the fragment container
 * while they run. On success they store the session token in ServiceHelper and the user in
 * Application, then open the next screen and finish. The isChecking flag decides whether a failed
 * login falls back to the form or shows an error.
 */
package com.belririo.crapplication.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belririo.crapplication.Application;
import com.belririo.crapplication.R;
import com.belririo.crapplication.actions.BaseAction;
import com.belririo.crapplication.api.ServiceHelper;
import com.belririo.crapplication.fragments.ForgottenPasswordFragment;
import com.belririo.crapplication.fragments.LoginFragment;
import com.belririo.crapplication.fragments.RegisterFragment;
import com.belririo.crapplication.interfaces.OnActionListener;
import com.belririo.crapplication.models.ApiGenericResponse;
import com.belririo.crapplication.models.FriendModel;
import com.belririo.crapplication.models.LoginModel;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.Map;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class LoginActivity extends BaseActivity
        implements FragmentManager.OnBackStackChangedListener, OnActionListener {


    /**
     * Keys read from the Map carried in BaseAction.data when onAction submits a login,
     * registration or password request.
     */
    public static final String CITY = "city";

    public static final String STATE = "state";

    public static final String PROFILE_TYPE = "profileType";

    public static final String PASSWORD = "password";

    public static final String USERNAME = "username";

    public static final String EMAIL = "email";

    /**
     * Form fragments are created on first use and then reused, so returning to a form shows the
     * same instance.
     */
    private LoginFragment _loginFragment;

    private RegisterFragment _registerFragment;

    private ForgottenPasswordFragment _forgottenPasswordFragment;

    /**
     * Boolean intent extra. When true, onCreate runs the logout path instead of checking the
     * stored session.
     */
    public static final String EXTRA_LOGOUT = "logout";

    @BindView(R.id.button_back)
    ImageButton mButtonBack;

    /**
     * Overlay shown while a request runs. It holds the spinner and the retry button. Every
     * callback checks it for null before touching views, which skips UI work once the bound views
     * are gone.
     */
    @BindView(R.id.view_try_again)
    View mViewTryAgain;

    @BindView(R.id.icon_loading)
    ProgressBar mIconLoading;

    @BindView(R.id.button_try_again)
    Button mButtonTryAgain;

    /**
     * True only while the LoginTask started by checkUser runs. In that case a failure means "no
     * valid session", so the login form is shown instead of an error toast.
     */
    private boolean isChecking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_login);
        this.mUnbinder = ButterKnife.bind(this);
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        // Normal start: checkUser runs a LoginTask with no credentials. The form appears only if
        // that check fails.
        if (!getIntent().getBooleanExtra(EXTRA_LOGOUT, false))
            checkUser();
        else {
            // On logout the form is shown at once and the spinner is hidden, because no session
            // check runs.
            ButterKnife.findById(this, R.id.view_container).setVisibility(View.VISIBLE);
            mIconLoading.setVisibility(View.GONE);

            if (_loginFragment == null)
                _loginFragment = new LoginFragment();

            callFragment(_loginFragment);

            // Clears WebView cookies so that web pages opened later do not carry the previous
            // session.
            CookieManager cookieManager = CookieManager.getInstance();

            // removeAllCookies(ValueCallback) exists from API 21. Older versions use the
            // deprecated synchronous call. The callback's result is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean aBoolean) {

                    }
                });
            } else
                //noinspection deprecation
                cookieManager.removeAllCookie();

            // The server logout call runs off the main thread. LogoutTask clears the stored token
            // even if that call fails.
            new LogoutTask().execute();
        }
        // Both buttons route to onClick and start hidden. The back button is shown later by
        // checkBackButtonVisibility, and the retry button only by LoginTask.onCancelled.
        mButtonBack.setOnClickListener(this);
        mButtonBack.setVisibility(View.GONE);

        mButtonTryAgain.setOnClickListener(this);
        mButtonTryAgain.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                onBackPressed();
                break;

            // Retry repeats the silent session check, so isChecking is set again.
            case R.id.button_try_again:
                checkUser();
                break;
        }
    }

    @Override
    public void onBackStackChanged() {
        checkBackButtonVisibility();
    }

    @Override
    public void onAction(BaseAction action) {
        switch (action.type) {
            case "login":
                Map<String, String> data = (Map<String, String>) action.data;
                // Started with two params, so LoginTask sends these credentials. isChecking stays
                // false, so a failure shows a toast instead of the form.
                new LoginTask().execute(data.get(EMAIL), data.get(PASSWORD));
                break;

            case "register":
                if (action.data == null) {
                    if (_registerFragment == null)
                        _registerFragment = new RegisterFragment();

                    callFragment(_registerFragment);
                } else {
                    Map<String, String> userData = (Map<String, String>) action.data;
                    // Argument order must match the indexes read in RegisterTask.doInBackground: 0
                    // username, 1 email, 2 password, 3 profile type, 4 state, 5 city.
                    new RegisterTask().execute(
                            userData.get(USERNAME), userData.get(EMAIL), userData.get(PASSWORD),
                            userData.get(PROFILE_TYPE), userData.get(STATE), userData.get(CITY)
                    );
                }
                break;

            case "requestPassword":
                if (action.data == null) {
                    if (_forgottenPasswordFragment == null)
                        _forgottenPasswordFragment = new ForgottenPasswordFragment();

                    callFragment(_forgottenPasswordFragment);
                } else {
                    // This request is queued directly on Retrofit instead of through an AsyncTask,
                    // so the overlay that onPreExecute would show is set up here by hand.
                    if (mViewTryAgain != null) {
                        ButterKnife.findById(this, R.id.view_container).setVisibility(View.GONE);
                        mViewTryAgain.setVisibility(View.VISIBLE);
                        mIconLoading.setVisibility(View.VISIBLE);
                        mButtonTryAgain.setVisibility(View.GONE);

                        Application.hideSoftKeyBoard(mViewTryAgain);
                    }

                    Map<String, String> userData = (Map<String, String>) action.data;
                    // enqueue runs the call asynchronously. Each callback restores the form before
                    // reporting the outcome.
                    ServiceHelper.getInstance().getService().requestForgottenPassword(
                            "recuperarsenha",
                            userData.get(EMAIL)
                    ).enqueue(new Callback<ApiGenericResponse>() {
                        @Override
                        public void onResponse(Response<ApiGenericResponse> response, Retrofit retrofit) {
                            if (mViewTryAgain != null) {
                                ButterKnife.findById(LoginActivity.this, R.id.view_container).setVisibility(View.VISIBLE);
                                mViewTryAgain.setVisibility(View.GONE);
                                mIconLoading.setVisibility(View.GONE);
                                mButtonTryAgain.setVisibility(View.GONE);
                            }
                            // There are three outcomes. HTTP success with success=true shows a
                            // dialog. HTTP success with success=false toasts the parsed server
                            // message. An HTTP error parses the error body and toasts its message.
                            if (response.isSuccess()) {
                                if (response.body().success) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this, R.style.Base_Theme_AppCompat_Light_Dialog);
                                    builder.setMessage(R.string.password_recovery_email_sent);
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Pressing OK returns to the login fragment. A
                                            // fragment is already in the container, so
                                            // callFragment pushes a back stack entry and Back
                                            // returns to the recovery form.
                                            if (_loginFragment == null)
                                                _loginFragment = new LoginFragment();
                                            callFragment(_loginFragment);
                                        }
                                    });
                                    builder.create().show();
                                } else
                                    Application.showToast(ServiceHelper.parseApiMessage(response.body().message));
                            } else {
                                ApiGenericResponse apiError = ServiceHelper.parseApiError(response.errorBody());
                                Application.showToast(apiError.message);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            // Network failure: toast, then show the form again so the user can
                            // resubmit.
                            Application.showToast(R.string.connection_error);
                            if (mViewTryAgain != null) {
                                ButterKnife.findById(LoginActivity.this, R.id.view_container).setVisibility(View.VISIBLE);
                                mViewTryAgain.setVisibility(View.GONE);
                                mIconLoading.setVisibility(View.GONE);
                                mButtonTryAgain.setVisibility(View.GONE);
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * Replaces the container's fragment and hides the overlay and keyboard. A back stack entry is
     * added only when a fragment is already present, so the first fragment shown is the root. For
     * example, login then register pushes one entry, and Back pops to login.
     */
    private void callFragment(Fragment fragment) {
        if (mViewTryAgain.getVisibility() == View.VISIBLE)
            mViewTryAgain.setVisibility(View.GONE);

        Application.hideSoftKeyBoard(mViewTryAgain);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.view_container, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        if (getSupportFragmentManager().findFragmentById(R.id.view_container) != null)
            transaction.addToBackStack(null);

        transaction.commit();
        // Called directly after commit. Later pops are handled by onBackStackChanged.
        checkBackButtonVisibility();
    }

    private void checkBackButtonVisibility() {
        Application.hideSoftKeyBoard(mButtonBack);
        // The login form and an empty container are the root screens, so Back is hidden for them
        // and shown for register or recovery.
        if (((getSupportFragmentManager().findFragmentById(R.id.view_container) instanceof LoginFragment) ||
                getSupportFragmentManager().findFragmentById(R.id.view_container) == null)) {
            mButtonBack.setVisibility(View.GONE);
        } else
            mButtonBack.setVisibility(View.VISIBLE);
    }

    private void checkUser() {
        // Set before execute so that onPostExecute and onCancelled of this task see the
        // silent-check mode.
        isChecking = true;
        new LoginTask().execute();
    }

    /**
     * Sends the registration form. On success the user goes straight to the locked home screen.
     */
    private class RegisterTask extends AsyncTask<String, Void, LoginModel> {

        @Override
        protected void onPreExecute() {
            if (mViewTryAgain != null) {
                ButterKnife.findById(LoginActivity.this, R.id.view_container).setVisibility(View.GONE);
                mViewTryAgain.setVisibility(View.VISIBLE);
                mIconLoading.setVisibility(View.VISIBLE);
                mButtonTryAgain.setVisibility(View.GONE);

                Application.hideSoftKeyBoard(mViewTryAgain);
            }
        }

        @Override
        protected LoginModel doInBackground(String... params) {
            // Reads six positional values, in the order onAction passes them.
            if (params.length >= 2) {
                String name = params[0];
                String email = params[1];
                String password = params[2];
                String profileType = params[3];
                String state = params[4];
                String city = params[5];

                // The Firebase instance ID token is sent along with the registration data.
                String firebaseToken = FirebaseInstanceId.getInstance().getToken();

                try {
                    Response<LoginModel> response = ServiceHelper.getInstance().getService().register(
                            "cadastrar",
                            name,
                            email,
                            password,
                            profileType,
                            state,
                            city,
                            firebaseToken
                    ).execute();

                    // When success is true, the response's message field holds the session token,
                    // which is stored for later requests. An HTTP error falls through and returns
                    // null, which onPostExecute reports as a connection error.
                    if (response.isSuccess()) {
                        if (response.body().success)
                            ServiceHelper.getInstance().setToken(response.body().message);
                        return response.body();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Application.showToast(R.string.connection_error);
                    this.cancel(true);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(LoginModel loginModel) {

            if (mViewTryAgain != null) {
                // Unlike LoginTask, a successful registration does not check allowedProfile and
                // always opens HomeLockedActivity.
                if (loginModel != null && loginModel.success) {
                    Application.getInstance().setUser(loginModel.user);

                    Intent intent = new Intent(LoginActivity.this, HomeLockedActivity.class);
                    intent.putExtra("extraPage", loginModel.initialUrl);
                    startActivity(intent);
                    finish();
                } else {
                    ButterKnife.findById(LoginActivity.this, R.id.view_container).setVisibility(View.VISIBLE);
                    mViewTryAgain.setVisibility(View.GONE);
                    mIconLoading.setVisibility(View.GONE);
                    mButtonTryAgain.setVisibility(View.GONE);

                    // A null model means an HTTP error. Otherwise the server's message is parsed
                    // for display.
                    String msg = loginModel != null
                            ? ServiceHelper.parseApiMessage(loginModel.message)
                            : getString(R.string.connection_error);

                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this, R.style.Base_Theme_AppCompat_Light_Dialog);
                    builder.setMessage(msg);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        }

        @Override
        protected void onCancelled() {
            // Restores the form after a network failure. The toast was already shown in
            // doInBackground.
            if (mViewTryAgain != null) {
                ButterKnife.findById(LoginActivity.this, R.id.view_container).setVisibility(View.VISIBLE);
                mViewTryAgain.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used in two ways: with (email, password) from the form, or with no params from checkUser. In
     * the second case empty credentials are sent.
     */
    private class LoginTask extends AsyncTask<String, Void, LoginModel> {

        @Override
        protected void onPreExecute() {
            if (mViewTryAgain != null) {
                ButterKnife.findById(LoginActivity.this, R.id.view_container).setVisibility(View.GONE);
                mViewTryAgain.setVisibility(View.VISIBLE);
                mIconLoading.setVisibility(View.VISIBLE);
                mButtonTryAgain.setVisibility(View.GONE);

                Application.hideSoftKeyBoard(mViewTryAgain);
            }
        }

        @Override
        protected LoginModel doInBackground(String... params) {
            // Defaults: with fewer than two params the credentials stay empty. version stays empty
            // when versionCode is 0 or the package lookup fails.
            String email = "", password = "", version = "";
            String firebaseToken = FirebaseInstanceId.getInstance().getToken();

            if (params.length >= 2) {
                email = params[0];
                password = params[1];
            }

            try {
                // The app's own versionCode is sent to the server with the login.
                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                if (pInfo.versionCode != 0)
                    version = String.valueOf(pInfo.versionCode);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            try {
                Response<LoginModel> response = ServiceHelper.getInstance().getService().login(
                        "logar",
                        email,
                        password,
                        version,
                        firebaseToken
                ).execute();
                // As in RegisterTask: the token from message is stored on success, an HTTP error
                // returns null, and an IOException cancels the task.
                if (response.isSuccess()) {
                    if (response.body().success)
                        ServiceHelper.getInstance().setToken(response.body().message);
                    return response.body();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Application.showToast(R.string.connection_error);
                this.cancel(true);
            }
            return null;
        }

        @Override
        protected void onPostExecute(LoginModel loginModel) {

            if (mViewTryAgain != null) {
                if (loginModel != null && loginModel.success) {
                    // allowedProfile picks HomeActivity or HomeLockedActivity. With a "tipo" extra
                    // of "chat", the user goes to ChatActivity instead.
                    Application.getInstance().setUser(loginModel.user);
                    if (loginModel.user.allowedProfile) {

                        String notificationType = getIntent().getStringExtra("tipo");

                        if (notificationType != null && notificationType.equals("chat")) {
                            try {
                                // The friend comes from the parcelable extra or, failing that,
                                // from the JSON string in "perfil_para".
                                FriendModel friendModel = getIntent().getParcelableExtra("extraFriend");
                                if (friendModel == null) {
                                    String perfilPara = getIntent().getStringExtra("perfil_para");
                                    friendModel = new Gson().fromJson(perfilPara, FriendModel.class);
                                }
                                Intent intent = new Intent(LoginActivity.this, ChatActivity.class);
                                intent.putExtra("extraFriend", friendModel);
                                startActivity(intent);
                            } catch (JsonSyntaxException jse) {
                                jse.printStackTrace();
                                FirebaseCrash.report(jse);
                                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                                intent.putExtra("extraPage", loginModel.initialUrl);
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                            intent.putExtra("extraPage", loginModel.initialUrl);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(LoginActivity.this, HomeLockedActivity.class);
                        intent.putExtra("extraPage", loginModel.initialUrl);
                        startActivity(intent);
                    }
                    // Finishing removes the login screen, so Back from the next screen does not
                    // return here.
                    finish();
                } else {
                    // A failed silent check shows the login form. A failed explicit login shows a
                    // toast and restores the form.
                    if (isChecking) {
                        isChecking = false;
                        ButterKnife.findById(LoginActivity.this, R.id.view_container).setVisibility(View.VISIBLE);

                        if (_loginFragment == null)
                            _loginFragment = new LoginFragment();

                        callFragment(_loginFragment);
                    } else {
                        Application.showToast("Erro de login");
                        ButterKnife.findById(LoginActivity.this, R.id.view_container).setVisibility(View.VISIBLE);
                        mViewTryAgain.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
            if (mViewTryAgain != null) {
                if (isChecking) {
                    isChecking = false;

                    // After a network failure during the silent check, an empty stored token leads
                    // to the login form. A non-empty token keeps the overlay and offers the retry
                    // button, which runs checkUser again.
                    if (ServiceHelper.getInstance().getToken().equals("")) {
                        ButterKnife.findById(LoginActivity.this, R.id.view_container).setVisibility(View.VISIBLE);

                        if (_loginFragment == null)
                            _loginFragment = new LoginFragment();

                        callFragment(_loginFragment);
                    } else {
                        mViewTryAgain.setVisibility(View.VISIBLE);
                        mIconLoading.setVisibility(View.GONE);
                        mButtonTryAgain.setVisibility(View.VISIBLE);
                    }
                } else {
                    ButterKnife.findById(LoginActivity.this, R.id.view_container).setVisibility(View.VISIBLE);
                    mViewTryAgain.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Logs out on the server. Failures are reported to Firebase Crash, and the finally block
     * always clears the cache folder and the stored token.
     */
    private class LogoutTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                ServiceHelper.getInstance().getService().logout().execute();
            } catch (Exception e) {
                FirebaseCrash.report(e);
            } finally {
                Application.clearCacheFolder(getApplicationContext().getCacheDir(), 0);
                ServiceHelper.getInstance().setToken(null);
            }

            return null;
        }
    }
}
