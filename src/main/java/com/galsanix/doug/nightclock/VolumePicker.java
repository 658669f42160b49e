/*
 * Lets the user pick a volume for the music stream and a fade flag, with a looping preview of the
 * passed sound file. The starting volume comes from the volume extra, with a default of 15, and is
 * applied at once after the old level is saved in preMusicVolume. The seek bar and checkbox then
 * update the OK result, and the seek bar also updates the live stream. onPause stops the preview
 * and restores the saved level.
 */
package com.galsanix.doug.nightclock;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

public class VolumePicker extends Activity {

	AudioManager audioManager;

	SeekBar sb;

	MediaPlayer mp;

	int volume;
	
	boolean volumeFade;

	/**
	 * The music level before this screen changed it, restored when the preview fails or when
	 * onPause stops it.
	 */
	int preMusicVolume;

	String file;
	
	CheckBox cb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.volume);

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		Intent intent = getIntent();
		volume = intent.getIntExtra("volume", 15);

		preMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

		sb = (SeekBar) findViewById(R.id.SeekBar01);
		// The bar's range matches the stream's maximum, so its progress is used directly as a
		// stream volume index.
		sb.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		sb.setProgress(volume);
		
		volumeFade = intent.getBooleanExtra("volumeFade", false);
		
		cb = (CheckBox)findViewById(R.id.CheckBox01);
		cb.setChecked(volumeFade);
		
		file = intent.getStringExtra("file");
		// The preview plays only when a file was passed and no other music is active; otherwise
		// only the stream level changes.
		if (file != null && !audioManager.isMusicActive()) {
			try {
				mp = new MediaPlayer();
				mp.setDataSource(file);
				mp.setLooping(true);
				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mp.prepare();
				mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						return false;
					}

				});
				mp.start();
			} catch (Exception e) {
				e.printStackTrace();
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, preMusicVolume, 0);
				finish();
			}
		}

		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
				// Each change sets both the returned volume and the live stream, so the preview is
				// heard at the new level.
				volume = seekBar.getProgress();
				updateResult();
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}

		});
		
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				volumeFade = isChecked;
				updateResult();
			}
			
		});
	}

	/**
	 * Rebuilds the whole result each time, so the caller gets the latest volume and checkbox state
	 * whichever control changed.
	 */
	private void updateResult() {
		Intent i = new Intent();
		i.putExtra("volume", volume);
		// the fade flag is returned as an int (1 = on, 0 = off)
		i.putExtra("volumeFade", cb.isChecked() ? 1 : 0);
		Log.d("NightClock", "is checked " + cb.isChecked());
		setResult(Activity.RESULT_OK, i);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The saved level is restored only when the preview was playing; without a preview the
		// picked volume stays on the stream.
		if (mp != null && mp.isPlaying()) {
			mp.stop();
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, preMusicVolume, 0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the player here even if onPause already stopped it.
		if (mp != null)
			mp.release();
	}
}
