/*
 * Plays a video whose URL arrives in the EXTRA_VIDEO intent extra. A missing or empty extra shows
 * an error dialog whose OK leaves the screen. Otherwise a loading dialog that the user cannot
 * cancel stays up until the player is prepared and playback starts, or until an error closes it.
 * Leaving the screen stops playback, and pausing the screen pauses the video when the view allows
 * it.
 */
package com.belririo.crapplication.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belririo.crapplication.R;

public class VideoActivity extends BaseActivity {

  @BindView(R.id.video_view)  VideoView _videoView;

  private ProgressDialog _progressDialog;
  /**
   * Key that callers use to pass the video URL string.
   */
  public static final String EXTRA_VIDEO = "extraVideo";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initLayout(R.layout.activity_video);
    getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_SECURE,
        WindowManager.LayoutParams.FLAG_SECURE);
    mUnbinder = ButterKnife.bind(this);

    // Starting from an empty string lets one equals check cover both a missing extra and an empty
    // one.
    String videoURL = "";
    if (this.getIntent().getStringExtra(EXTRA_VIDEO) != null) {
      videoURL = this.getIntent().getStringExtra(EXTRA_VIDEO);
    }

    if (videoURL.equals("")) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Base_Theme_AppCompat_Light_Dialog);
      builder.setMessage(R.string.impossible_play_video);

      builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          dialogInterface.dismiss();
          onBackPressed();
        }
      });
      builder.show();
    } else {
      _progressDialog = new ProgressDialog(VideoActivity.this);
      _progressDialog.setMessage("Carregando...");
      _progressDialog.setIndeterminate(false);
      _progressDialog.setCancelable(false);
      _progressDialog.show();

      try {
        MediaController mediacontroller = new MediaController(VideoActivity.this);
        // The controller is anchored to the video view so its playback controls appear over it.
        mediacontroller.setAnchorView(_videoView);
        Uri video = Uri.parse(videoURL);
        _videoView.setMediaController(mediacontroller);
        _videoView.setVideoURI(video);

      } catch (Exception e) {
        Log.e("Error", e.getMessage());
        e.printStackTrace();
      }

      _videoView.requestFocus();
      // Playback starts only once the player is prepared, which is also when the loading dialog
      // closes.
      _videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
          _progressDialog.dismiss();
          _videoView.start();
        }
      });
      _videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
          // The loading dialog closes; returning false lets the player report the error.
          _progressDialog.dismiss();
          return false;
        }
      });

      // Orientation follows the device sensor, so the video can turn between portrait and
      // landscape.
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
  }

  @Override
  public void onBackPressed() {
    // stopPlayback ends playback and releases the player before the screen closes.
    if(_videoView != null){
      _videoView.stopPlayback();
    }

    super.onBackPressed();
  }

  @Override
  protected void onPause() {
    // canPause guards against sources that cannot be paused.
    if(_videoView != null && _videoView.canPause()) {
      _videoView.pause();
    }

    super.onPause();
  }

  @Override
  public void onConfigurationChanged (Configuration config) {
    super.onConfigurationChanged(config);
  }
}
