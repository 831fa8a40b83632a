/*
 * Tests the WebView-based screens while signed in as user "1". Each test starts an activity with a
 * page extra and checks the loaded URL and its Authorization header against the session token.
 * Further tests drive the JavaScript bridge, the friendship-request and message lists built from
 * the backend data, photo upload through the image chooser, the profile summary screen, video
 * playback errors and logout. list and waitFor cover the asynchronous loads by pumping the looper
 * until the expected rows appear.
 */
package com.belririo.crapplication;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.belririo.crapplication.activities.HomeActivity;
import com.belririo.crapplication.activities.HomeLockedActivity;
import com.belririo.crapplication.activities.LoginActivity;
import com.belririo.crapplication.activities.ProfileActivity;
import com.belririo.crapplication.activities.SeekActivity;
import com.belririo.crapplication.activities.VideoActivity;
import com.belririo.crapplication.api.ServiceHelper;
import com.belririo.crapplication.web.WebAppInterface;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    private String _token;

    @Before
    public void signInAna() throws Exception {
        // The token is kept because every page load must carry it as its Authorization header.
        _token = signIn("ana@exemplo.com.br", "ana123").message;
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static HomeActivity home(String page) {
        return start(HomeActivity.class, new Intent().putExtra("extraPage", page));
    }

    private static ShadowWebView page(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    private void assertLoaded(Activity activity, String path) {
        // Every page is expected under one fixed https host, with the given path appended.
        assertEquals("https://www.app-host.example/" + path, page(activity).getLastLoadedUrl());
        assertEquals(_token, page(activity).getLastAdditionalHttpHeaders().get("Authorization"));
    }

    private static RecyclerView list(Activity activity, int id, int rows) throws Exception {
        RecyclerView list = activity.findViewById(id);
        // Waiting for the exact row count and a finished layout means the getChildAt indices match
        // the adapter rows when they are read. A list whose count never reaches rows fails by
        // timeout.
        waitFor(() -> list.getChildCount() == rows && !list.isComputingLayout());
        return list;
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void pageLoadsWithTokenAndBridgeReachesTheApp() throws Exception {
        HomeActivity activity = home("inicio.php");
        assertLoaded(activity, "inicio.php");
        // A link to another host is claimed by the client (it returns true) and opened through an
        // ACTION_VIEW intent, while the WebView keeps its current page.
        assertTrue(page(activity).getWebViewClient().shouldOverrideUrlLoading(activity.findViewById(R.id.webview), "https://outro.example/"));
        assertEquals(Intent.ACTION_VIEW, waitForStarted(activity).getAction());
        assertLoaded(activity, "inicio.php");
        TextView name = activity.findViewById(R.id.lbl_user_name);
        assertEquals("Ana Paula Souza", name.getText().toString());

        WebAppInterface bridge = (WebAppInterface) page(activity).getJavascriptInterface(WebAppInterface.HOOK);
        bridge.showToast("Perfil salvo");
        waitFor(() -> "Perfil salvo".equals(ShadowToast.getTextOfLatestToast()));
        // showAlert runs on its own thread because a WebView calls JavaScript interface methods
        // off the main thread; the dialog must still appear once the looper runs.
        Thread bridgeThread = new Thread(() -> bridge.showAlert("Atenção"));
        bridgeThread.start();
        bridgeThread.join();
        assertEquals("Atenção", message(waitForDialog()));
        // updateUser changes the shown name at once, without a looper pass.
        bridge.updateUser("Ana Souza", null);
        assertEquals("Ana Souza", name.getText().toString());

        bridge.watchVideo("http://videos.example/apresentacao.mp4");
        Intent video = waitForStarted(activity);
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        VideoView player = start(VideoActivity.class, video).findViewById(R.id.video_view);
        assertEquals("http://videos.example/apresentacao.mp4", shadowOf(player).getVideoURIString());
        // The latest dialog is the loading dialog VideoActivity shows while the video prepares,
        // and a player error must dismiss it.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        shadowOf(player).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(loading.isShowing());

        bridge.startSeek();
        assertEquals(SeekActivity.class.getName(), waitForStarted(activity).getComponent().getClassName());
    }

    @Test
    public void videoWithoutAddressShowsErrorAndLeaves() throws Exception {
        // An empty EXTRA_VIDEO address produces the playback error dialog, and its OK button
        // finishes the activity.
        VideoActivity activity = start(VideoActivity.class, new Intent().putExtra(VideoActivity.EXTRA_VIDEO, ""));
        AlertDialog dialog = waitForDialog();
        assertEquals(activity.getString(R.string.impossible_play_video), message(dialog));
        click(dialog, POSITIVE);
        waitFor(activity::isFinishing);
    }

    @Test
    public void chosenImageBecomesThePhotoCroppedWhenAsked() throws Exception {
        File image = new File(Application.getInstance().getCacheDir(), "foto.png");
        // A 40x20 opaque red PNG in the cache directory serves as the chosen image.
        Bitmap red = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        HomeLockedActivity activity = start(HomeLockedActivity.class, new Intent().putExtra("extraPage", "perfil-editar.php"));
        WebAppInterface bridge = (WebAppInterface) page(activity).getJavascriptInterface(WebAppInterface.HOOK);

        for (boolean crop : new boolean[]{true, false}) {
            // The reload count is read before each round because a page reload after the upload is
            // the sign that the photo reached the backend.
            int reloads = page(activity).getReloadInvocations();
            bridge.chooseImage(crop);
            waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
            Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser result hands back the file URI, as if the image had been picked in
            // another app.
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
            waitFor(() -> page(activity).getReloadInvocations() > reloads);

            byte[] png = backend.photoBytes("1");
            Bitmap photo = BitmapFactory.decodeByteArray(png, 0, png.length);
            // When cropped, the uploaded photo is 20 px wide, the image's height, and its top-left
            // pixel is fully transparent. When not cropped, it keeps its width of 40 and an opaque
            // corner.
            assertEquals(crop ? 20 : 40, photo.getWidth());
            assertEquals(crop ? 0 : 255, Color.alpha(photo.getPixel(0, 0)));
        }
    }

    @Test
    public void requestsAreAnsweredAndTheirProfilesOpen() throws Exception {
        HomeActivity activity = home("inicio.php");
        RecyclerView requests = list(activity, R.id.list_friendship, 2);
        assertEquals("Carla Mendes", text(requests, 0, R.id.lbl_user_name));

        // Tapping the requester loads that person's full profile page in the WebView; the first
        // request comes from profile 3.
        requests.getChildAt(0).findViewById(R.id.view_user).performClick();
        assertLoaded(activity, "perfil.php?cod_perfil=3");
        // The condition is already true, so this runs exactly one 50 ms looper pass before the
        // next click.
        waitFor(() -> true);
        // Accepting removes the row, leaving one request, and makes users 1 and 3 friends on the
        // backend.
        requests.getChildAt(0).findViewById(R.id.button_accept).performClick();
        waitFor(() -> "Amizade aceita".equals(ShadowToast.getTextOfLatestToast()));
        list(activity, R.id.list_friendship, 1);
        assertEquals("Fernanda Lima", text(requests, 0, R.id.lbl_user_name));
        assertTrue(backend.areFriends("1", "3"));

        waitFor(() -> true);
        requests.getChildAt(0).findViewById(R.id.button_refuse).performClick();
        waitFor(() -> "Solicitação recusada".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, the API reports no pending requests.
        assertTrue(ServiceHelper.getInstance().getService().getFriendshipNotification().execute().body().isEmpty());
    }

    @Test
    public void requestsAnsweredTogetherBothLeave() throws Exception {
        HomeActivity activity = home("inicio.php");
        RecyclerView requests = list(activity, R.id.list_friendship, 2);
        synchronized (backend) { // no answer before the click guard resets
            requests.getChildAt(0).findViewById(R.id.button_accept).performClick();
            waitFor(() -> true);
        }
        // the second row is clicked once the first row's answer waits on the main thread
        while (!backend.areFriends("1", "3") || shadowOf(Looper.getMainLooper()).isIdle())
            Thread.sleep(10);
        // The refuse click lands while the accept's answer is queued but not yet run. Both answers
        // must still apply to the list, and both toasts must appear.
        requests.getChildAt(1).findViewById(R.id.button_refuse).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        // With both rows answered, the list shows only the placeholder row.
        assertEquals(activity.getString(R.string.no_solicitations), text(list(activity, R.id.list_friendship, 1), 0, R.id.lbl_message));
    }

    @Test
    public void messagesOpenTheirPage() throws Exception {
        HomeActivity activity = home("inicio.php");
        RecyclerView messages = list(activity, R.id.list_messages, 2);
        assertEquals("Oi, Ana! Tudo bem?", text(messages, 0, R.id.lbl_message));
        // Tapping a message loads its page, with the message id as a query parameter.
        messages.getChildAt(0).performClick();
        assertLoaded(activity, "recados.php?cod_recado=101");
    }

    @Test
    public void emptyListsShowPlaceholders() throws Exception {
        // This user's lists are empty in the backend data, and the token is replaced so the header
        // checks match the new session.
        _token = signIn("carla@exemplo.com.br", "carla123").message;
        HomeActivity activity = home("inicio.php");
        assertEquals(activity.getString(R.string.no_solicitations), text(list(activity, R.id.list_friendship, 1), 0, R.id.lbl_message));
        assertEquals(activity.getString(R.string.no_messages), text(list(activity, R.id.list_messages, 1), 0, R.id.lbl_message));
    }

    @Test
    public void profileSummaryLoadsAndOpensTheFullProfile() throws Exception {
        // EXTRA_PERSON_ID chooses the summary page, and EXTRA_PERSON_NAME sets the action bar
        // title.
        ProfileActivity activity = start(ProfileActivity.class, new Intent()
                .putExtra(ProfileActivity.EXTRA_PERSON_ID, "2").putExtra(ProfileActivity.EXTRA_PERSON_NAME, "Bruno Oliveira"));
        assertLoaded(activity, "perfil-resumo.php?cod_perfil=2");
        assertEquals("Bruno Oliveira", activity.getSupportActionBar().getTitle());

        WebView web = activity.findViewById(R.id.webview);
        // A same-host link given with http is loaded in place at the https address with the token
        // header, while a link to another host opens externally.
        assertTrue(page(activity).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.app-host.example/fotos.php"));
        assertLoaded(activity, "fotos.php");
        assertTrue(page(activity).getWebViewClient().shouldOverrideUrlLoading(web, "https://outro.example/"));
        assertEquals(Intent.ACTION_VIEW, waitForStarted(activity).getAction());
        assertLoaded(activity, "fotos.php");

        // The see-profile button hands HomeActivity the full profile path for the same id, then
        // finishes the summary screen.
        activity.findViewById(R.id.button_see_profile).performClick();
        Intent home = waitForStarted(activity);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("perfil.php?cod_perfil=2", home.getStringExtra("extraPage"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuLogsOut() throws Exception {
        HomeLockedActivity activity = start(HomeLockedActivity.class, new Intent().putExtra("extraPage", "perfil-editar.php"));
        assertLoaded(activity, "perfil-editar.php");
        // The logout item starts LoginActivity with EXTRA_LOGOUT set and finishes the current
        // screen.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_logout));
        Intent login = waitForStarted(activity);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra(LoginActivity.EXTRA_LOGOUT, false));
        assertTrue(activity.isFinishing());
        assertNotEquals("", _token);
    }
}
