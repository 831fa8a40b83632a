/*
 * Finds nearby people, shows them as a swipeable card deck and sends a like for each right swipe.
 * Startup runs as a chain: onStart connects the Google API client, and onConnected checks the
 * fine-location permission, asking for it if needed, with the answer arriving in
 * permissionResultHandler. getLocation then checks the device location settings and requests
 * updates, and the first fix in onLocationChanged stops the updates and starts FetchHuntTask,
 * which fills the deck. The refusals and failures handled here end in a 'location unavailable'
 * dialog whose OK leaves the screen. The distance spinner saves its position in shared preferences
 * and reloads the deck once a location is known.
 */
package com.belririo.crapplication.activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belririo.crapplication.Application;
import com.belririo.crapplication.R;
import com.belririo.crapplication.adapters.CardsDataAdapter;
import com.belririo.crapplication.api.ServiceHelper;
import com.belririo.crapplication.dialog.MachDialog;
import com.belririo.crapplication.models.ApiGenericResponse;
import com.belririo.crapplication.models.PermissionModel;
import com.belririo.crapplication.models.SeekModel;
import com.daprlabs.cardstack.SwipeDeck;
import com.daprlabs.cardstack.SwipeFrameLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class SeekActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener, AdapterView.OnItemSelectedListener,
    LocationListener {

  @BindView(R.id.view_cards)            SwipeFrameLayout _viewCards;
  @BindView(R.id.spinner_distance)      AppCompatSpinner _spinnerDistance;

  /**
   * Shown from onCreate and kept up until the first load finishes or a failure path closes it;
   * FetchHuntTask shows it again for later loads only when it is not already up.
   */
  private ProgressDialog    _progressDialog;
  /**
   * Holds the current deck's list. A count of zero is what lets onStart connect and
   * onLocationChanged start a load.
   */
  private CardsDataAdapter  _cardAdapter;
  private SwipeDeck         _cardStack;
  private View              _rightButton;
  private View              _leftButton;
  private View              _viewNotFound;

  /**
   * getLocation does nothing while this is false, so each path into getLocation sets it true
   * first.
   */
  private boolean _locationPermission  = false;
  private GoogleApiClient _googleApiClient;
  /**
   * Request code for the settings resolution dialog. The failure paths here also call
   * onActivityResult directly with this code and RESULT_CANCELED.
   */
  private static final int REQUEST_CHECK_SETTINGS = 1001;
  /**
   * First usable fix. While it is null, a spinner change stores the distance but starts no load.
   */
  private Location _location;
  /**
   * Key taken from distance_keys at the spinner's position. While it is null, the request sends an
   * empty distance.
   */
  private String _distance;

  @Override
  protected void onCreate (Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Built but not connected here; onStart connects it, and its results come back to onConnected
    // or onConnectionFailed.
    _googleApiClient = new GoogleApiClient.Builder(this)
        .addApi(LocationServices.API)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .build();

    initLayout(R.layout.activity_seek);
    // FLAG_SECURE keeps this screen's contents out of screenshots and non-secure displays.
    getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_SECURE,
        WindowManager.LayoutParams.FLAG_SECURE
    );
    mUnbinder = ButterKnife.bind(this);

    // The dialog is shown before any location work starts and the user cannot cancel it, so the
    // first load blocks the screen until a result or a failure path closes it.
    _progressDialog = new ProgressDialog(this);
    _progressDialog.setCancelable(false);
    _progressDialog.setMessage(getString(R.string.loading));
    _progressDialog.show();

    //noinspection ConstantConditions
    setSupportActionBar(findViewById(R.id.toolbar));
    ActionBar actionBar = getSupportActionBar();
    //noinspection ConstantConditions
    actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setTitle(R.string.nav_seek);

    //noinspection ConstantConditions
    ((Toolbar) findViewById(R.id.toolbar)).setTitleTextColor(Color.WHITE);

    // The spinner shows labels from distance_values, while onItemSelected sends the entry at the
    // same index of distance_keys, so the two arrays must line up by index.
    ArrayAdapter<String> distanceAdapter = new ArrayAdapter<>(
        this,
        R.layout.black_spinner_item,
        getResources().getStringArray(R.array.distance_values)
    );
    distanceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    _spinnerDistance.setAdapter(distanceAdapter);

    // The same preferences file also holds the one-time tutorial flags written below.
    SharedPreferences prefs = getSharedPreferences("com.belririo.casalrealapplication.userPreference", Context.MODE_PRIVATE);
    // Index 0 is the default, so only a stored non-zero index needs restoring; the listener is
    // attached after the restore.
    int position = prefs.getInt("seekDistance", 0);
    if (position != 0) {
      _spinnerDistance.setSelection(position);
    }
    _spinnerDistance.setOnItemSelectedListener(this);

    _cardAdapter = new CardsDataAdapter(this);

    _cardStack = findViewById(R.id.swipe_deck);
    //noinspection ConstantConditions
    _cardStack.setHardwareAccelerationEnabled(true);
    _cardStack.setAdapter(_cardAdapter);
    // A left swipe only shows a one-time tutorial, while a right swipe sends a like.
    _cardStack.setEventCallback(new SwipeDeck.SwipeEventCallback() {
      @Override
      public void cardSwipedLeft(final int position) {
        SharedPreferences prefs = getSharedPreferences("com.belririo.casalrealapplication.userPreference", Context.MODE_PRIVATE);
        // The 'leftTutorial' flag is written before the dialog shows, so the explanation appears
        // on the first left swipe only, even if the user cancels it.
        int count = prefs.getInt("leftTutorial", 0);
        if (count == 0) {
          SharedPreferences.Editor editor = prefs.edit();
          editor.putInt("leftTutorial", 1);
          editor.apply();
          AlertDialog.Builder builder = new AlertDialog.Builder(SeekActivity.this, R.style.Base_Theme_AppCompat_Light_Dialog);
          builder.setTitle(R.string.are_you_not_interested);
          builder.setMessage(R.string.not_interested_tutorial_message);

          builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              // Cancel sets the deck's selection back to the swiped card's position.
              _cardStack.setSelection(position);
            }
          });

          builder.setCancelable(false);
          builder.setPositiveButton(R.string.not_interested, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              dialogInterface.dismiss();
            }
          });

          builder.create().show();
        }
      }

      @Override
      public void cardSwipedRight(final int position) {
        // The item is read before any dialog opens, so the final reference can be used from the
        // button callback. position indexes the adapter's current list.
        final SeekModel seek = (SeekModel) _cardAdapter.getItem(position);
        SharedPreferences prefs = getSharedPreferences("com.belririo.casalrealapplication.userPreference", Context.MODE_PRIVATE);
        // On the first right swipe only, the like waits for the tutorial dialog: Liked sends it,
        // while Cancel sends nothing and moves the deck selection back to this card. Later right
        // swipes send it straight away.
        int count = prefs.getInt("rightTutorial", 0);
        if (count == 0) {
          SharedPreferences.Editor editor = prefs.edit();
          editor.putInt("rightTutorial", 1);
          editor.apply();
          AlertDialog.Builder builder = new AlertDialog.Builder(SeekActivity.this, R.style.Base_Theme_AppCompat_Light_Dialog);
          builder.setTitle(R.string.are_you_liked);
          builder.setMessage(R.string.liked_tutorial_message);

          builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              _cardStack.setSelection(position);
            }
          });

          builder.setCancelable(false);
          builder.setPositiveButton(R.string.liked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
              dialogInterface.dismiss();
              sendFlirt(seek);
            }
          });

          builder.create().show();
        } else {
          sendFlirt(seek);
        }
      }

      @Override
      public void cardsDepleted() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SeekActivity.this, R.style.Base_Theme_AppCompat_Light_Dialog);
        builder.setMessage(R.string.no_more_people);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
            onBackPressed();
          }
        });

        builder.create().show();
      }

      @Override
      public void cardActionDown() {
        Log.i(LOG_TAG, "action down");
      }

      @Override
      public void cardActionUp() {
        Log.i(LOG_TAG, "action up");
      }
    });

    _viewNotFound = findViewById(R.id.view_not_found);
    //noinspection ConstantConditions
    _viewNotFound.setVisibility(View.GONE);

    _leftButton = findViewById(R.id.button_left);
    _leftButton.setOnClickListener(this);

    _rightButton = findViewById(R.id.button_right);
    _rightButton.setOnClickListener(this);
  }

  /**
   * Sends a like for the person's id without blocking. The match dialog can appear only on HTTP
   * 200, and only when the model's flirted flag was already true as loaded with the deck. Any
   * other status is dropped without a message, and a network failure shows a connection-error
   * toast.
   */
  private void sendFlirt (final SeekModel seek) {
    ServiceHelper.getInstance().getService().flirt(seek.id).enqueue(new Callback<ApiGenericResponse>() {
      @Override
      public void onResponse (Response<ApiGenericResponse> response, Retrofit retrofit) {
        if (response.code() == 200) {
          if (seek.flirted) {
            MachDialog dialog = new MachDialog();
            dialog.setPerson(seek);
            dialog.show(getSupportFragmentManager(), "MachDialog");
          }
        }
      }

      @Override
      public void onFailure (Throwable t) {
        Application.showToast(R.string.connection_error);
      }
    });
  }

  @Override
  protected void onStart() {
    // Connects only while the deck is empty, so returning to this screen with cards already loaded
    // does not rerun the location chain and the reload.
    if (_googleApiClient != null && _cardAdapter.getCount() <= 0) {
      _googleApiClient.connect();
    }

    super.onStart();
  }

  @Override
  protected void onStop() {
    if (_googleApiClient != null) {
      // Disconnects on every stop, which pairs with the conditional connect in onStart.
      _googleApiClient.disconnect();
    }

    super.onStop();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Besides the real answer from the settings dialog, this branch is the shared failure path. A
    // denied permission, a failed connection and a failed resolution launch all call it directly
    // with RESULT_CANCELED and null data.
    if (requestCode == REQUEST_CHECK_SETTINGS) {
      if (resultCode == RESULT_OK) {
        // The settings were accepted. The flag that RESOLUTION_REQUIRED cleared is set again, and
        // the settings check runs once more, now expected to pass.
        _locationPermission = true;
        getLocation();
      } else {
        // The blocking progress dialog is closed first so it does not cover the message.
        if (_progressDialog.isShowing()) {
          _progressDialog.dismiss();
        }

        _locationPermission = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Base_Theme_AppCompat_Light_Dialog);
        builder.setMessage(R.string.location_unavailable);

        builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
            // OK leaves the screen, because nothing can load without a location.
            onBackPressed();
          }
        });

        builder.create().show();
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch(item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onClick (View v) {
    // Each button moves the top card off the deck through the deck's own swipe call, passing 1000.
    switch (v.getId()) {
      case R.id.button_left:      _cardStack.swipeTopCardLeft(1000);      break;
      case R.id.button_right:     _cardStack.swipeTopCardRight(1000);     break;
    }
  }

  @Override
  protected void permissionResultHandler(List<PermissionModel> data) {
    for (PermissionModel perm : data) {
      // Only the fine-location permission is acted on here; any other result in the list is
      // ignored. A denied one ends as a refused location setting does.
      if (perm.name.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
        if (perm.granted) {
          _locationPermission = true;
          getLocation();
        } else {
          onActivityResult(REQUEST_CHECK_SETTINGS, RESULT_CANCELED, null);
        }
      }
    }
  }

  @Override
  public void onConnected(@Nullable Bundle bundle) {
    // checkPermissionStatus reports whether fine location is granted and whether a rationale
    // should be shown. With a rationale, the user first sees an explanation whose OK starts the
    // request; otherwise the request starts at once. The answer comes back through
    // permissionResultHandler.
    final PermissionModel locationPerm = checkPermissionStatus(Manifest.permission.ACCESS_FINE_LOCATION);
    if (!locationPerm.granted) {
      _locationPermission = false;
      if (locationPerm.rationale) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Base_Theme_AppCompat_Light_Dialog);
        builder.setMessage(R.string.request_location_resource_access);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            requestPermissions(locationPerm.name);
          }
        });

        builder.show();
      } else {
        requestPermissions(locationPerm.name);
      }
    } else {
      _locationPermission = true;
      getLocation();
    }
  }

  @Override
  public void onConnectionSuspended(int i) {
    Log.d(LOG_TAG, "Connection suspended");
  }

  @Override
  public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    Log.d(LOG_TAG, "Connection failed");
    // A failed connection is handled like refused location settings and ends in the unavailable
    // dialog.
    onActivityResult(REQUEST_CHECK_SETTINGS, RESULT_CANCELED, null);
  }

  /**
   * Asks Play services whether the current device settings allow a high-accuracy request. SUCCESS
   * starts updates to onLocationChanged. RESOLUTION_REQUIRED opens the system dialog, whose answer
   * reaches onActivityResult. Unavailable or cancelled settings close the progress dialog and show
   * the unavailable dialog.
   */
  private void getLocation () {
    if (_locationPermission) {
      if (_googleApiClient != null) {
        final LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Intervals are in milliseconds: 30 * 1000 = 30000 ms normally, and updates never come
        // faster than 5 * 1000 = 5000 ms apart.
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        // Asks Play services to show the settings dialog whenever a change is needed.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
            LocationServices.SettingsApi.checkLocationSettings(_googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
          @Override
          public void onResult (LocationSettingsResult result) {
            final Status status = result.getStatus();

            switch (status.getStatusCode()) {
              case LocationSettingsStatusCodes.SUCCESS:
                // Updates go to this activity's onLocationChanged, which removes them after the
                // first usable fix.
                LocationServices.FusedLocationApi.requestLocationUpdates(_googleApiClient, locationRequest, SeekActivity.this);
                break;
              case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                // Cleared until the user answers; onActivityResult sets it again on RESULT_OK.
                _locationPermission = false;
                try {
                  // Show the dialog by calling startResolutionForResult(), and check the result
                  // in onActivityResult().
                  status.startResolutionForResult(SeekActivity.this, REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException e) {
                  // If the resolution dialog cannot be launched, the shared failure path runs.
                  onActivityResult(REQUEST_CHECK_SETTINGS, RESULT_CANCELED, null);
                }
                break;
              case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                Log.d(LOG_TAG, "UNAVAILABLE!");
                // falls through to show the unavailable dialog
              case LocationSettingsStatusCodes.CANCELED:
                if (_progressDialog.isShowing()) {
                  _progressDialog.dismiss();
                }

                _locationPermission = false;
                AlertDialog.Builder builder = new AlertDialog.Builder(SeekActivity.this, R.style.Base_Theme_AppCompat_Light_Dialog);
                builder.setMessage(R.string.location_unavailable);

                builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    onBackPressed();
                  }
                });

                builder.create().show();
                break;
            }
          }
        });


      }
    }
  }

  @Override
  public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
    // Saves the chosen index under 'seekDistance' for the next start, then maps it to a key; for
    // example, picking index 2 sends distance_keys[2]. With no location yet, only _distance
    // changes, and the first fix's load picks it up.
    SharedPreferences prefs = getSharedPreferences("com.belririo.casalrealapplication.userPreference", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putInt("seekDistance", position);
    editor.apply();

    if (_cardAdapter != null) {
      String[] array = getResources().getStringArray(R.array.distance_keys);
      _distance = array[position];
      if (_location != null) {
        new FetchHuntTask().execute();
      }
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> adapterView) { }

  @Override
  public void onLocationChanged(Location location) {
    // Only a non-null fix while the deck is empty is used. It is saved, updates are removed so
    // later fixes cannot start another load, and FetchHuntTask runs. Any other call closes the
    // progress dialog and shows the unavailable dialog, whose OK leaves the screen.
    if (location != null && _cardAdapter != null && _cardAdapter.getCount() <= 0) {
      _location = location;
      LocationServices.FusedLocationApi.removeLocationUpdates(_googleApiClient, this);
      new FetchHuntTask().execute();
    } else {
      if (_progressDialog != null && _progressDialog.isShowing()) {
        _progressDialog.dismiss();
      }

      AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Base_Theme_AppCompat_Light_Dialog);
      builder.setMessage(R.string.location_unavailable);

      builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          dialogInterface.dismiss();
          onBackPressed();
        }
      });

      builder.create().show();
    }
  }

  /**
   * Loads the deck for _location and _distance. onPreExecute shows the progress dialog,
   * doInBackground runs the request synchronously off the main thread, and onPostExecute replaces
   * the deck's contents on the main thread.
   */
  private class FetchHuntTask extends AsyncTask<Void, Void, List<SeekModel>> {
    @Override
    protected void onPreExecute() {
      // The first load from onCreate finds the dialog already showing and leaves it alone, while
      // spinner reloads show it again and hide the not-found view.
      if (_progressDialog != null && !_progressDialog.isShowing()) {
        _viewNotFound.setVisibility(View.GONE);
        _progressDialog.show();
      }
    }

    @Override
    protected List<SeekModel> doInBackground(Void... voids) {
      if (_location != null) {
        try {
          // Coordinates are sent as decimal strings; for example, a latitude of -23.5 becomes
          // "-23.5".
          String lat = String.valueOf(_location.getLatitude());
          String lon = String.valueOf(_location.getLongitude());

          String distance = (_distance != null) ? _distance : "";

          Response<List<SeekModel>> response =
              ServiceHelper.getInstance().getService().seek(lat, lon, distance).execute();

          // A non-success status falls through to return null, as an IOException does, and
          // onPostExecute treats null as an empty list.
          if (response.isSuccess()) {
            return response.body();
          }
        } catch (IOException e) {
          e.printStackTrace();
          Application.showToast(R.string.connection_error);
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(List<SeekModel> seekList) {
      if (_cardStack != null) {
        // Old card views are cleared and the selection is reset to 0 before the adapter gets the
        // new list, so the deck restarts at the first person.
        _cardStack.removeAllViews();
        _cardStack.setSelection(0);
      }

      if (seekList == null) {
        seekList = new ArrayList<>();
      }

      if (_cardAdapter != null) {
        _cardAdapter.setData(seekList);

        if (_progressDialog != null && _progressDialog.isShowing()) {
          _progressDialog.dismiss();
        }

        // A non-empty list shows the swipe buttons and, the first time only, a tip about opening
        // profiles, after which 'cardClickTutorial' is 1. An empty list hides the buttons and
        // shows the not-found view instead.
        if (seekList.size() > 0) {
          _leftButton.setVisibility(View.VISIBLE);
          _rightButton.setVisibility(View.VISIBLE);
          _viewNotFound.setVisibility(View.GONE);

          SharedPreferences prefs = getSharedPreferences("com.belririo.casalrealapplication.userPreference", Context.MODE_PRIVATE);
          int count = prefs.getInt("cardClickTutorial", 0);
          if (count == 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("cardClickTutorial", 1);
            editor.apply();
            AlertDialog.Builder builder = new AlertDialog.Builder(SeekActivity.this, R.style.Base_Theme_AppCompat_Light_Dialog);
            builder.setMessage(R.string.see_profile_tutorial_message);

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
              }
            });
            builder.create().show();
          }
        } else {
          _leftButton.setVisibility(View.GONE);
          _rightButton.setVisibility(View.GONE);
          _viewNotFound.setVisibility(View.VISIBLE);
        }
      }
    }

    @Override
    protected void onCancelled() {
      // A cancelled task never reaches onPostExecute, so the dialog is closed here.
      if (_progressDialog != null && _progressDialog.isShowing()) {
        _progressDialog.dismiss();
      }
    }
  }
}
