/*
 * Drives LoginActivity under Robolectric through sign-in, a kept session, offline retry,
 * registration, password recovery and logout. It checks which fragment fills view_container, the
 * toasts and dialogs shown, and the intent the activity starts. The input helpers act on whatever
 * fragment is shown, so each step first waits for the expected fragment to be resumed. Tests that
 * stop the backend restart it on the same port in a finally block, so later steps and tests can
 * still reach it.
 */
package com.belririo.crapplication;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.EditText;

import com.belririo.crapplication.activities.HomeActivity;
import com.belririo.crapplication.activities.HomeLockedActivity;
import com.belririo.crapplication.activities.LoginActivity;
import com.belririo.crapplication.api.ServiceHelper;
import com.belririo.crapplication.fragments.ForgottenPasswordFragment;
import com.belririo.crapplication.fragments.LoginFragment;
import com.belririo.crapplication.fragments.RegisterFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SignInTest extends AppTest {

    private LoginActivity _activity;

    /**
     * Builds the activity and runs it through setup, storing it for the helpers; a null intent
     * gives a plain launch.
     */
    private LoginActivity start(Intent intent) {
        return _activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Returns the fragment now in view_container, where the activity swaps its screens.
     */
    private Fragment shown() {
        return _activity.getSupportFragmentManager().findFragmentById(R.id.view_container);
    }

    /**
     * Looks the field up in the shown fragment's view only, so a field with the same id elsewhere
     * is not hit.
     */
    private void type(int id, String text) {
        ((EditText) shown().getView().findViewById(id)).setText(text);
    }

    private void click(int id) {
        _activity.findViewById(id).performClick();
    }

    private void showLoginForm() throws Exception {
        start(null);
        // Waiting for isResumed as well as the fragment type makes sure its view exists before
        // type() uses it.
        waitFor(() -> shown() instanceof LoginFragment && shown().isResumed());
        assertEquals(View.VISIBLE, _activity.findViewById(R.id.view_container).getVisibility());
    }

    private Intent loginWith(String email, String password) throws Exception {
        showLoginForm();
        type(R.id.input_email, email);
        type(R.id.input_password, password);
        click(R.id.button_enter);
        return waitForStarted(_activity);
    }

    @Test
    public void loginOpensTheHomeOfItsProfile() throws Exception {
        Intent home = loginWith("ana@exemplo.com.br", "ana123");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("inicio.php", home.getStringExtra("extraPage"));
        assertEquals("Ana Paula Souza", Application.getInstance().getCurrentUser().name);
        assertTrue(_activity.isFinishing());

        // The token is cleared so that the second login is not taken as a kept session and the
        // form shows again.
        ServiceHelper.getInstance().setToken(null);
        Intent locked = loginWith("gabriel@exemplo.com.br", "gabriel123");
        // A different account leads to HomeLockedActivity, so the target follows the profile
        // returned, not the form.
        assertEquals(HomeLockedActivity.class.getName(), locked.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsLoginError() throws Exception {
        showLoginForm();
        type(R.id.input_email, "ana@exemplo.com.br");
        type(R.id.input_password, "errada");
        click(R.id.button_enter);
        waitFor(() -> "Erro de login".equals(ShadowToast.getTextOfLatestToast()));
        // After a failed login the token is an empty string, not null.
        assertEquals("", ServiceHelper.getInstance().getToken());
    }

    @Test
    public void keptSessionGoesStraightOn() throws Exception {
        signIn("ana@exemplo.com.br", "ana123");
        start(null);
        // With a stored session, the activity starts HomeActivity without showing the form.
        assertEquals(HomeActivity.class.getName(), waitForStarted(_activity).getComponent().getClassName());
    }

    @Test
    public void unreachableServerOffersToTryAgain() throws Exception {
        signIn("ana@exemplo.com.br", "ana123");
        // The port is saved so the backend can return at the address the app already uses. The
        // restart sits in finally so that a failed assertion cannot leave the backend down for
        // other tests.
        int port = backend.getPort();
        backend.stop();
        try {
            start(null);
            waitFor(() -> _activity.findViewById(R.id.button_try_again).getVisibility() == View.VISIBLE);
            assertEquals(_activity.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
        } finally {
            backend.start(port);
        }
        // With the backend back, try again repeats the check and moves on to the home screen.
        click(R.id.button_try_again);
        assertEquals(HomeActivity.class.getName(), waitForStarted(_activity).getComponent().getClassName());
    }

    @Test
    public void registrationLoadsCitiesMarksFieldsRefusesTakenEmailAndOpensLockedHome() throws Exception {
        showLoginForm();
        click(R.id.button_register);
        waitFor(() -> shown() instanceof RegisterFragment && shown().isResumed());
        AlertDialog info = waitForDialog();
        assertEquals(_activity.getString(R.string.registration_message_info), message(info));
        click(info, POSITIVE);

        // Submitting the empty form marks the name and e-mail fields with errors.
        click(R.id.button_enter);
        assertNotNull(((EditText) _activity.findViewById(R.id.input_username)).getError());
        assertNotNull(((EditText) _activity.findViewById(R.id.input_email)).getError());

        AppCompatSpinner states = _activity.findViewById(R.id.spinner_states);
        AppCompatSpinner cities = _activity.findViewById(R.id.spinner_cities);
        states.setSelection(13);
        // The states spinner is re-enabled once its cities have loaded, so waiting for it covers
        // the load.
        waitFor(() -> cities.getAdapter() != null && states.isEnabled());
        assertEquals("Belo Horizonte", cities.getAdapter().getItem(1));

        type(R.id.input_username, "Helena Costa");
        // The e-mail of an existing account is used here to get the taken-email reply later.
        type(R.id.input_email, "ana@exemplo.com.br");
        type(R.id.input_password, "helena123");
        ((AppCompatSpinner) _activity.findViewById(R.id.spinner_profile_type)).setSelection(3);
        cities.setSelection(1);
        waitFor(() -> cities.getSelectedItemPosition() == 1);
        int port = backend.getPort();
        backend.stop();
        try {
            // With the backend down, the confirmed submission returns to the form without showing
            // the try-again view.
            click(R.id.button_enter);
            click(waitForDialog(), POSITIVE);
            waitFor(() -> _activity.findViewById(R.id.view_container).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, _activity.findViewById(R.id.view_try_again).getVisibility());

            // Picking another state while offline fails the city load: the states spinner falls
            // back to position 0 and the cities adapter is removed.
            states.setSelection(10);
            waitFor(() -> states.getSelectedItemPosition() == 0 && cities.getAdapter() == null && states.isEnabled());
        } finally {
            backend.start(port);
        }
        states.setSelection(13);
        waitFor(() -> cities.getAdapter() != null && states.isEnabled());
        cities.setSelection(1);
        waitFor(() -> cities.getSelectedItemPosition() == 1);
        click(R.id.button_enter);
        click(waitForDialog(), POSITIVE);
        AlertDialog taken = waitForDialog();
        // The expected text has no markup, and the wait covers the message being filled in after
        // the dialog appears.
        waitFor(() -> message(taken).equals("Este e-mail já está cadastrado."));
        click(taken, POSITIVE);

        waitFor(() -> shown().isResumed());
        type(R.id.input_email, "helena@exemplo.com.br");
        click(R.id.button_enter);
        // A confirmation dialog repeats the new e-mail before the account is created.
        AlertDialog confirm = waitForDialog();
        assertTrue(message(confirm).contains("helena@exemplo.com.br"));
        click(confirm, POSITIVE);
        Intent locked = waitForStarted(_activity);
        assertEquals(HomeLockedActivity.class.getName(), locked.getComponent().getClassName());
        assertEquals("Helena Costa", Application.getInstance().getCurrentUser().name);
    }

    @Test
    public void leavingTheFormWhileCitiesLoad() throws Exception {
        showLoginForm();
        click(R.id.button_register);
        waitFor(() -> shown() instanceof RegisterFragment && shown().isResumed());
        ((RegisterFragment) shown()).setCurrentStateId(13);
        _activity.onBackPressed(); // the form's view is gone before its cities arrive
        CountDownLatch fetched = new CountDownLatch(1);
        // This task is queued on AsyncTask's serial executor behind the city load, so once it has
        // run, that load has already delivered its result to the removed form.
        AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);
        waitFor(() -> fetched.getCount() == 0);
        // Getting back to the login fragment without a crash is the check.
        waitFor(() -> shown() instanceof LoginFragment);
    }

    @Test
    public void forgottenPasswordOfKnownAndUnknownEmail() throws Exception {
        showLoginForm();
        click(R.id.button_forgotten_password);
        waitFor(() -> shown() instanceof ForgottenPasswordFragment && shown().isResumed());
        type(R.id.input_email, "ninguem@exemplo.com.br");
        click(R.id.button_send);
        // An unknown e-mail shows the server's not-found message as a toast.
        waitFor(() -> "E-mail não encontrado".equals(ShadowToast.getTextOfLatestToast()));

        // After the error, the form container is shown again before the next attempt.
        waitFor(() -> _activity.findViewById(R.id.view_container).getVisibility() == View.VISIBLE);
        type(R.id.input_email, "ana@exemplo.com.br");
        click(R.id.button_send);
        AlertDialog sent = waitForDialog();
        assertEquals(_activity.getString(R.string.password_recovery_email_sent), message(sent));
        click(sent, POSITIVE);
        waitFor(() -> shown() instanceof LoginFragment);
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        // The message of signIn's reply holds the session token; it is kept to be tried again
        // after logout.
        String token = signIn("ana@exemplo.com.br", "ana123").message;
        File cached = new File(Application.getInstance().getCacheDir(), "page.html");
        // A cached page dated at the epoch, which logout is expected to delete.
        assertTrue(cached.createNewFile() && cached.setLastModified(0));

        start(new Intent(Application.getInstance(), LoginActivity.class).putExtra(LoginActivity.EXTRA_LOGOUT, true));
        // The logout extra ends the session locally, leaving the token empty and the login form
        // shown.
        waitFor(() -> ServiceHelper.getInstance().getToken().isEmpty());
        assertTrue(shown() instanceof LoginFragment);
        assertFalse(cached.exists());

        ServiceHelper.getInstance().setToken(token);
        // Restoring the old token and sending an empty login fails, which shows the server ended
        // the session too, not just the local copy.
        assertFalse(ServiceHelper.getInstance().getService().login("logar", "", "", "1", "").execute().body().success);
    }
}
