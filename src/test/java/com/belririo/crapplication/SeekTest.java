/*
 * Drives SeekActivity under Robolectric against AppTest's backend. Each test signs in, sets the
 * location permission and the GPS provider on shadows, builds the activity, and feeds it a
 * simulated GPS fix. It then reads the swipe deck's cards and the alert dialogs the activity
 * shows. The helpers all share the _activity field that open sets, so open must run before deck,
 * card, shown, dialog or swipe. The permission and settings tests instead answer the activity's
 * permission request or settings intent by hand, then check that the screen finishes after the
 * location-unavailable dialog.
 */
package com.belririo.crapplication;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belririo.crapplication.activities.ProfileActivity;
import com.belririo.crapplication.activities.SeekActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SeekTest extends AppTest {

    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    /**
     * Set only by open, so it is null until open runs; every other helper reads it.
     */
    private SeekActivity _activity;

    private static LocationManager lm() {
        return RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
    }

    /** Opens the deck signed in as Ana, with or without the permission and GPS. */
    private void open(boolean permission, boolean gps) throws Exception {
        // Session, permission and provider are all set before buildActivity, so they are in place
        // when setup() takes the activity through create, start and resume.
        signIn("ana@exemplo.com.br", "ana123");
        if (permission)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        // Turning GPS off sends the activity down the location-settings path instead of the normal
        // fix path.
        shadowOf(lm()).setProviderEnabled(GPS_PROVIDER, gps);
        _activity = Robolectric.buildActivity(SeekActivity.class).setup().get();
    }

    private void fix(double lat, double lon) throws Exception {
        // simulateLocation reaches only listeners that are already registered, so the fix waits
        // until the activity has asked for GPS updates; sent earlier, it would be lost.
        waitFor(() -> !shadowOf(lm()).getLocationUpdateListeners(GPS_PROVIDER).isEmpty());
        Location location = new Location(GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm()).simulateLocation(location);
    }

    private ViewGroup deck() {
        return _activity.findViewById(R.id.swipe_deck);
    }

    /** Text of a card, counted from the top of the deck. */
    private String card(int fromTop, int id) {
        // Later children of a ViewGroup are drawn over earlier ones, so fromTop 0 maps to index
        // childCount-1. With 2 cards, fromTop 1 is index 0.
        View card = deck().getChildAt(deck().getChildCount() - 1 - fromTop);
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** The dialogs shown so far with this message. */
    private List<AlertDialog> shown(int text) {
        List<AlertDialog> found = new ArrayList<>();
        // getShownDialogs lists every dialog shown in the test, dismissed or not, so counting the
        // matches shows how often a message appeared.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && message((AlertDialog) d).equals(_activity.getString(text)))
                found.add((AlertDialog) d);
        return found;
    }

    private AlertDialog dialog(int text) throws Exception {
        waitFor(() -> shown(text).stream().anyMatch(Dialog::isShowing));
        // Several dialogs with this message may have been shown; reduce keeps the last one still
        // showing in the list, which is the latest.
        return shown(text).stream().filter(Dialog::isShowing).reduce((a, b) -> b).get();
    }

    private void swipe(int button, int explanation) throws Exception {
        _activity.findViewById(button).performClick();
        // The explanation dialog must be confirmed with POSITIVE before the swipe takes effect.
        click(dialog(explanation), POSITIVE);
    }

    @Test
    public void deckShowsNearbyProfilesOpensTappedOneAndRefetchesForAnotherDistance() throws Exception {
        open(true, true);
        fix(-23.5614, -46.6559);
        // The see-profile tutorial is dismissed before the deck is read.
        click(dialog(R.string.see_profile_tutorial_message), POSITIVE);
        // Two profiles are within the default distance. The nearer one is on top at under 1 km,
        // and the next is at 3 km.
        assertEquals(2, deck().getChildCount());
        assertEquals("Carla Mendes", card(0, R.id.lbl_name));
        assertEquals("São Paulo - São Paulo", card(0, R.id.lbl_city));
        assertEquals("< 1 km", card(0, R.id.lbl_distance));
        assertEquals("3 km", card(1, R.id.lbl_distance));

        deck().getChildAt(1).performClick(); // the top card
        Intent profile = waitForStarted(_activity);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("3", profile.getStringExtra("personId"));
        assertEquals("Carla Mendes", profile.getStringExtra("personName"));

        ((AppCompatSpinner) _activity.findViewById(R.id.spinner_distance)).setSelection(4);
        // Moving the distance spinner makes the activity fetch again. The test waits for a third
        // card, at 84 km, while the nearest profile stays on top.
        waitFor(() -> deck().getChildCount() == 3);
        assertEquals("Carla Mendes", card(0, R.id.lbl_name));
        assertEquals("84 km", card(2, R.id.lbl_distance));
        // The refetch does not show the tutorial a second time.
        assertEquals(1, shown(R.string.see_profile_tutorial_message).size());
    }

    @Test
    public void swipesExplainOnceFlirtOnTheRightMatchAndEndTheDeck() throws Exception {
        // The seekDistance preference is written before the activity is built, so the deck opens
        // with it instead of the default.
        RuntimeEnvironment.getApplication().getSharedPreferences(
                "com.belririo.casalrealapplication.userPreference", Context.MODE_PRIVATE)
                .edit().putInt("seekDistance", 4).commit();
        open(true, true);
        fix(-23.5614, -46.6559);
        click(dialog(R.string.see_profile_tutorial_message), POSITIVE);

        // A left swipe removes the top card and brings the next profile to the top.
        swipe(R.id.button_left, R.string.not_interested_tutorial_message);
        assertEquals("Bruno Oliveira", card(0, R.id.lbl_name));
        swipe(R.id.button_right, R.string.liked_tutorial_message);
        // The right swipe opens the match dialog fragment, found under the tag the activity uses;
        // the flirt is then checked on the backend.
        waitFor(() -> _activity.getSupportFragmentManager().findFragmentByTag("MachDialog") != null);
        AlertDialog match = (AlertDialog) ((DialogFragment) _activity.getSupportFragmentManager()
                .findFragmentByTag("MachDialog")).getDialog();
        assertTrue(backend.flirted("1", "2"));
        assertTrue(((TextView) match.findViewById(R.id.lbl_message)).getText().toString().contains("Bruno Oliveira"));
        click(match, POSITIVE);

        // This right press brings no explanation dialog, since that was already shown once. It
        // takes the last card, after which the deck reports no more people.
        _activity.findViewById(R.id.button_right).performClick();
        click(dialog(R.string.no_more_people), POSITIVE);
        waitFor(() -> backend.flirted("1", "4"));
        assertEquals(1, shown(R.string.liked_tutorial_message).size());
        // The first profile was swiped left, so no flirt to it is recorded.
        assertFalse(backend.flirted("1", "3"));
        waitFor(_activity::isFinishing);
    }

    @Test
    public void noOneNearbyShowsNotFoundWithoutButtons() throws Exception {
        open(true, true);
        // A fix for which the test expects no profile in range.
        fix(-3.1, -60.0);
        waitFor(() -> _activity.findViewById(R.id.view_not_found).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, _activity.findViewById(R.id.button_left).getVisibility());
        assertEquals(View.GONE, _activity.findViewById(R.id.button_right).getVisibility());
    }

    @Test
    public void askedPermissionOnceGrantedGoesOnToLoadTheDeck() throws Exception {
        open(false, true);
        // Without the permission, the activity requests it and registers no GPS listener, as the
        // empty listener list checks.
        waitFor(() -> shadowOf(_activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(_activity).getLastRequestedPermission();
        assertEquals(FINE, asked.requestedPermissions[0]);
        assertTrue(shadowOf(lm()).getLocationUpdateListeners(GPS_PROVIDER).isEmpty());

        // The shadow grant is made as well as the callback, since the callback alone leaves
        // checkSelfPermission reporting denied.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        _activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        fix(-23.5614, -46.6559);
        dialog(R.string.see_profile_tutorial_message);
        assertEquals("Carla Mendes", card(0, R.id.lbl_name));
    }

    @Test
    public void deniedPermissionLeavesTheScreen() throws Exception {
        open(false, true);
        waitFor(() -> shadowOf(_activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(_activity).getLastRequestedPermission();
        // A denied result makes the activity show the location-unavailable dialog, and dismissing
        // it with the neutral button finishes the screen.
        _activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        click(dialog(R.string.location_unavailable), AlertDialog.BUTTON_NEUTRAL);
        waitFor(_activity::isFinishing);
    }

    @Test
    public void refusedLocationSettingLeavesTheScreen() throws Exception {
        open(true, false);
        // A one-slot array lets the lambda store the intent it polls for; a plain local could not
        // be assigned inside the lambda.
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (asked[0] = shadowOf(_activity).getNextStartedActivityForResult()) != null);
        // With GPS off, the activity opens the location settings screen for a result.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, asked[0].intent.getAction());

        // A cancelled result stands for the user leaving settings without turning location on.
        shadowOf(_activity).receiveResult(asked[0].intent, Activity.RESULT_CANCELED, null);
        click(dialog(R.string.location_unavailable), AlertDialog.BUTTON_NEUTRAL);
        waitFor(_activity::isFinishing);
    }
}
