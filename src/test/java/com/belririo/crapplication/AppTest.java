/*
 * Base class for the Robolectric tests. The first time any test runs, it starts one BackendServer
 * from a JSON data file and publishes its url under ServiceHelper.API_URL_PROPERTY, then resets
 * the server before each test. Subclasses drive activities and use waitFor and the helpers built
 * on it to let the main looper and background threads progress until a started activity, a showing
 * dialog or another condition appears.
 */
package com.belririo.crapplication;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.belririo.crapplication.api.ServiceHelper;
import com.belririo.crapplication.models.LoginModel;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the backend stand-in, started once on loopback and reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static BackendServer backend;

    @Before
    public void resetBackend() throws IOException {
        // backend is static, so the server starts and the property is set only once for all
        // subclasses in the same JVM; every later test only resets it.
        if (backend == null) {
            backend = new BackendServer(new File("stubs/backend/data.json"));
            backend.start(0);
            System.setProperty(ServiceHelper.API_URL_PROPERTY, backend.url());
        }
        backend.reset();
    }

    /** Runs the main looper, letting background tasks and the server answer, until it holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each pass advances the main looper clock by 50 ms and runs whatever is due, then sleeps
        // 20 ms of real time so network threads can answer. After 500 passes, about 10 s of
        // sleeping in total, the test fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call())
                return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Signs in through the API as LoginTask does, keeping the session and the user. */
    protected static LoginModel signIn(String email, String password) throws IOException {
        // The token the app sends with later requests comes from login.message, and the current
        // user comes from login.user.
        LoginModel login = ServiceHelper.getInstance().getService().login("logar", email, password, "1", "").execute().body();
        ServiceHelper.getInstance().setToken(login.message);
        Application.getInstance().setUser(login.user);
        return login;
    }

    protected static Intent waitForStarted(Activity activity) throws Exception {
        // A one-element array lets the lambda store the intent. getNextStartedActivity removes the
        // intent from the queue, so a second call would not return it again.
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static AlertDialog waitForDialog() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
    }

    protected static final int POSITIVE = DialogInterface.BUTTON_POSITIVE;
}
