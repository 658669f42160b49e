/*
 * Runs a landscape bedside clock that shows the time, plays looping music at a stored alarm
 * minute, and dims the screen while the activity is visible. A Handler repeatedly posts the
 * activity itself as a Runnable, and each run calls tick, which redraws the clock, starts music
 * when the alarm or snooze minute arrives, ramps the fade volume, and returns the delay before the
 * next run. Touch listeners change the shared state: a long press on the icon enters a mode where
 * drags move alarmMinutes, a click toggles the alarm, and the snooze button stops music and
 * schedules a snooze. Settings are read from the "NightClock" preferences in onResume, written in
 * onPause and onActivityResult, and picker activities return new values through result extras.
 */
package com.galsanix.doug.nightclock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class NightClockActivity extends Activity implements Runnable {
	/**
	 * Cancelling first makes the new text replace any message still showing instead of queuing
	 * behind it; toast must already exist from onCreate.
	 */
	private void showMessage(String msg) {
		toast.cancel();
		toast.setText(msg);
		toast.show();
	}
	
	/**
	 * These ids also serve as request codes for startActivityForResult, although onActivityResult
	 * ignores the code and reads whichever extras come back.
	 */
	private static final int MENU_ID_MUSIC = 1, MENU_ID_SETTINGS = 2, MENU_ID_SNOOZE = 3, MENU_ID_COLOR = 4,
		MENU_ID_BRIGHTNESS = 5, MENU_ID_HR24 = 6, MENU_ID_VOLUME = 7, MENU_ID_HELP = 8;
	
	AudioManager audioManager;
	ImageView alarmImg;
	Button snoozeButton;
	BrightnessController brightnessController;
	int brightness, textColor, volume;
	Handler h;
	TextView timeText, snoozing, ampm, helpText;
	/**
	 * Times are minutes since midnight (0 to 1439); snoozeMinutes of -1 means no snooze is
	 * pending, and snoozeDelay is in minutes.
	 */
	int alarmMinutes, snoozeMinutes = -1, snoozeDelay = 5, preMusicVolume;
	String alarmMusicFile,  randomFile, noMusicMessage="Add MP3s to sdcard Music " +
		"folder (capital M) to enable alarm";
	/**
	 * Lets only one background random pick run at a time; the worker thread clears it when done.
	 */
	private boolean randomFileUpdating = false;
	Thread scanThread;
	Toast toast;
	MediaPlayer mp;
	/**
	 * doa is set when onCreate bails out to request landscape; no views exist then, so every
	 * lifecycle method returns early.
	 */
	boolean setting, alarmOn, use24hr, doa, volumeFade, helpMode, helpDone;
	/**
	 * SystemClock.elapsedRealtime when the fade began; tick measures the fade from here.
	 */
	long playStart;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		Resources res = getResources();
		Configuration config = res.getConfiguration();
		// Outside landscape this instance only requests landscape and stops before building views,
		// leaving doa set.
		if(config.orientation != Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			doa = true;
			return;
		}
	    setContentView(R.layout.main);
	    
	    timeText = (TextView)findViewById(R.id.TextView01);
	    snoozeButton = (Button)findViewById(R.id.Button01);
	    snoozing = (TextView)findViewById(R.id.TextView02);
	    ampm = (TextView)findViewById(R.id.TextView03);
	    helpText = (TextView)findViewById(R.id.TextView04);
	    
	    brightnessController = new BrightnessController();
	    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	    mp = new MediaPlayer();
	    h = new Handler();	    
	    toast = Toast.makeText(this, "Hello", Toast.LENGTH_LONG);
	    
	    // The cache is reset on every create, and directory preloading starts only when the music
	    // folder exists.
	    MusicPicker.resetCache();
	    if(noMusic()) {
	    	showMessage(noMusicMessage);
	    }
	    else {
		    MusicPicker.preLoadDirectory("/sdcard/Music");
	    }
	    
	    alarmImg = (ImageView)findViewById(R.id.ImageView01);
	    alarmImg.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				// Any click cancels a pending snooze; in setting mode the click confirms the new
				// alarm time instead of toggling.
				clearSnooze();
				if(setting) {
					leaveSetting();
				}
				else if(noMusic()) {
					showMessage(noMusicMessage);
				}
				else {
					setAlarmOn(!alarmOn);	
					showMessage("Alarm " + (alarmOn ? "On" : "Off"));
					tick(true);
				}
			}
		});
	    
	    alarmImg.setOnLongClickListener(new View.OnLongClickListener() {			
			public boolean onLongClick(View v) {
				// Entering setting mode shows the alarm time instead of the current time, and
				// runForce starts the 500 ms blink ticks.
				setting = !setting;
				clearSnooze();
				setClock(alarmMinutes);
				if(setting) {
					helpModeDone();
					showMessage("Drag time to set alarm");					
					setAlarmOn(true);
					runForce();													
				}
				else {
					leaveSetting();					
				}
				return true;
			}
	    });
	    
	    AbsoluteLayout root = (AbsoluteLayout)findViewById(R.id.AbsoluteLayout01);
	    root.setOnTouchListener(new View.OnTouchListener() {
	    	float startX, startY;
	    	long startTime;
	    	
			public boolean onTouch(View v, MotionEvent e) {
				// Outside setting mode, returning false leaves the touch unhandled.
				if(!setting) {
					return false;
				}
				if(e.getAction() == MotionEvent.ACTION_DOWN) {
					startX = e.getRawX();
					startY = e.getRawY();
					startTime = e.getEventTime();
				}
				else if(e.getAction() == MotionEvent.ACTION_MOVE) {
					float dx = e.getRawX() - startX, dy = e.getRawY() - startY;
					// Dragging right or up raises the alarm time, at 20 pixels per minute; for
					// example dx = 60 and dy = -40 gives m = 3 + 2 = 5 minutes before speed
					// scaling.
					double m = dx / 20.0f - dy / 20.0f;
					long dt = e.getEventTime() - startTime;											
					// faster drags move the alarm time further
					double speed = Math.abs(m) / dt;
					// speed is minutes per millisecond; at 0.1 the multiplier is 3 * (2 - 1) = 3,
					// and below about 0.0215 it falls to 1 or less and is not applied.
					double speedMult = 3 * (2 + Math.log10(speed));
					if(speedMult > 1) {
						m *= speedMult;
					}
					// Steps under a minute are ignored without moving the start point, so slow
					// movement builds up until it reaches a whole minute.
					if(Math.abs(m) < 1) {
						return true;
					}
					alarmMinutes += (int) m;
					startX = e.getRawX();
					startY = e.getRawY();
					startTime = e.getEventTime();
					// Java's % keeps the sign, so four days are added first; for example -30
					// becomes 5730 % 1440 = 1410, which is 23:30. This holds while alarmMinutes is
					// at least -5760.
					alarmMinutes = (4 * 1440 + alarmMinutes) % 1440;
					setClock(alarmMinutes);
				}
				return true;
			}	    	
	    });
	    
	    // Every touch event on the button, not only a tap, stops the music and resets the snooze
	    // from the current minute; returning true consumes it.
	    snoozeButton.setOnTouchListener(new View.OnTouchListener() {		
			public boolean onTouch(View v, MotionEvent event) {
				stopMusic();
				startSnooze();				
				return true;
			}
		});
	}
	
	private void clearSnooze() {
		snoozeMinutes = -1;				
		snoozing.setVisibility(View.GONE);		
	}
	
	private void startSnooze() {
		// Wraps past midnight: at 23:58 with a 5-minute delay, 1443 % 1440 = 3, shown as 12:03 am.
		snoozeMinutes = (getMinutesNow() + snoozeDelay) % 1440;
		showMessage("Snoozing until " + minutesString(snoozeMinutes));
		snoozing.setVisibility(View.VISIBLE);
	}
	
	private void leaveSetting() {
		setting = false;
		// Sets the flag directly rather than through setAlarmOn, so the icon and the no-music
		// check are left as they are; tick(true) redraws the current time and restores the normal
		// text colour.
		alarmOn = true;
		showMessage("Alarm set to " + minutesString(alarmMinutes));	
		tick(true);
	}

	private void setAlarmOn(boolean on) {  
		// The alarm can't be on without the music folder, and switching it off also stops any
		// music playing.
		alarmOn = noMusic() ? false : on;
		if(alarmOn) {
			alarmImg.setImageResource(R.drawable.alarm);
		}
		else {
			alarmImg.setImageResource(R.drawable.alarmoff);
			stopMusic();
		}
	}
	
	private int getMinutesNow() {
		GregorianCalendar g = new GregorianCalendar();
		return g.get(Calendar.HOUR_OF_DAY) * 60 +
			g.get(Calendar.MINUTE);
	}
	
	private void setClock(int minutes) {
		// 720 minutes is noon; the label is hidden in 24-hour mode by set24hr.
		ampm.setText(minutes < 720 ? "AM" : "PM");
		timeText.setText(timeStr(minutes));
	}
	
	private String minutesString(int minutes) {
		String ampm = "";
		if(!use24hr) {
			ampm = " " + (minutes < 720 ? "am" : "pm");
		}
		return timeStr(minutes) + ampm;
	}
	
	/**
	 * Hours are not zero-padded: 785 gives 1:05 in 12-hour mode and 13:05 in 24-hour mode, and 0
	 * gives 12:00 or 0:00.
	 */
	private String timeStr(int minutes) {
		int hour = (minutes % 1440) / 60;
		if(!use24hr) {
			hour %= 12;
			if(hour == 0) {
				hour = 12;
			}
		}
		int minute = minutes % 60;
		String s = hour + ":";
		if(minute < 10) {
			s = s + "0";
		}
		s = s + minute;
		return s;
	}

	private void stopMusic() {
		// Acts only while playing, and puts back the stream volume that playMusic saved.
		if(mp != null && mp.isPlaying()) {
	        mp.stop();
	        snoozeButton.setVisibility(Button.GONE);
    		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, preMusicVolume, 0);
		}
	}
	
	/**
	 * Picks a fixed file or, for "random", a prefetched file; with none prefetched it starts a
	 * pick and polls up to 11 times with 100 ms sleeps, about one second on the calling thread,
	 * and may still return null.
	 */
	private String getMusicFile() {
		if(noMusic()) {
			showMessage(noMusicMessage);
		}
		String filename = alarmMusicFile;
		if(alarmMusicFile.equals("random")) {
			if(randomFile == null) {
				updateRandomFile();
				for(int i = 0; ; ++i) {
					filename = MusicPicker.getLastScannedFile();
					if(filename != null || i >= 10) {
						break;
					}
					try {
						Thread.sleep(100);
					}
					catch(InterruptedException ex) {
						ex.printStackTrace();
					}
				}
			}
			else {
				filename = randomFile;
			}
			// Starts the next background pick so the following alarm can use a different file.
			updateRandomFile();
			showMessage("Random: " + MusicPicker.superCleanFileName(filename));
		}
		return filename;
	}
	
	private void updateRandomFile() {
		if(randomFileUpdating) {
			return;
		}
		randomFileUpdating = true;
		// A null pick is stored as "random", so randomFile becomes non-null after every completed
		// pick.
		new Thread() {
			public void run() {
				randomFile = MusicPicker.getRandomFile("/sdcard/Music");
				if(randomFile == null) {
					randomFile = "random";
				}
				randomFileUpdating = false;
			}
		}.start();		
	}
	
	private void playMusic() {
		if(noMusic()) {
			showMessage("Alarm triggered but no music available");
			return;
		}
		String filename = getMusicFile();
		if(filename == null) {
			showMessage(noMusicMessage);
			return;
		}
        snoozeButton.setVisibility(Button.VISIBLE);
        clearSnooze();
        // Saved so that stopMusic and both error paths can restore the listener's own music
        // volume.
        preMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        try {
	        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);		
	        mp.reset();
	        mp.setDataSource(filename);
	        // Looping keeps the alarm sounding until snooze or stop.
	        mp.setLooping(true);
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.prepare();
			// A fade starts from silence, and tick raises the player volume once a second.
			if(volumeFade) {
				mp.setVolume(0, 0);
				playStart = SystemClock.elapsedRealtime();
				showMessage("Fading on music");
			}
			else {
				mp.setVolume(1, 1);
			}

			// On a playback error the snooze button is hidden and the saved stream volume
			// restored, as in the catch below.
			mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {			
			@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					showMessage("Error playing music " + MusicPicker.superCleanFileName(filename));
			        snoozeButton.setVisibility(Button.GONE);
		    		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, preMusicVolume, 0);					
					return false;
				}
			});			
		
			mp.start();
		}
		catch(Exception ex) {
			ex.printStackTrace();
			showMessage("Error starting music " + MusicPicker.superCleanFileName(filename));
	        snoozeButton.setVisibility(Button.GONE);
    		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, preMusicVolume, 0);			
		}
	}
	
	/**
	 * Removing pending callbacks first keeps a single queued copy; the next run is scheduled after
	 * whatever delay tick returns.
	 */
	public void run() {
		h.removeCallbacks(this);
		h.postDelayed(this, tick(false));
	}
	
	/**
	 * Same as run, but forces the clock to redraw even when the minute hasn't changed.
	 */
	private void runForce() {
		h.removeCallbacks(this);
		h.postDelayed(this, tick(true));
	}
	
	private void helpModeDone() {
		helpMode = false;
		helpDone = true;
		alarmImg.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
		helpText.setVisibility(View.GONE);
	}
	
	/**
	 * Linear blend: v = 0 gives min0 and v = 1 gives max0.
	 */
	private int interpolate(double v, int min0, int max0) {
		return (int)((1.0 - v)*min0 + (max0)*v);
	}
	
	// blends each colour channel separately
	private int interpolateColor(double v, int min0, int max0) {		
		// Each channel is masked before and after so the blend cannot carry into its neighbour.
		int alpha = interpolate(v, min0 & (~0xffffff), max0 & (~0xffffff)) & (~0xffffff);
		// Example at v = 0.5: red 0x330000 and 0xFF0000 blend to 0x990000.
		int red = interpolate(v, min0 & 0xff0000, max0 & 0xff0000) & 0xff0000;
		int green = interpolate(v, min0 & 0xff00, max0 & 0xff00) & 0xff00;
		int blue = interpolate(v, min0 & 0xff, max0 & 0xff) & 0xff;

		return alpha | red | green | blue;
	}
	
	boolean blinker = true;
	int lastMinutesShown = -1;
	
	/**
	 * Later branches override the delay: 20 s on battery, 1 s on power, 100 ms in help mode, 500
	 * ms in setting mode, and 1 s while a fade is playing.
	 */
	private int tick(boolean force) {
		int delay = 20000;
		if(isPluggedIn()) {
			delay = 1000;
		}
		if(helpMode) {
			delay = 100;
			// A triangle wave over 5 seconds, 1 at the start and end and 0 at 2.5 s; at 1250 ms it
			// gives |0.25 - 0.5| * 2 = 0.5.
			double pct = Math.abs((SystemClock.elapsedRealtime() % 5000) / 5000. - 0.5) * 2;
			int col = interpolateColor(pct, textColor, 0xFFFFFFFF); 
			alarmImg.setColorFilter(col, PorterDuff.Mode.MULTIPLY);
		}
		if(setting) {
			delay = 500;
			blinker = !blinker;
			// Alternates two yellow tones on each 500 ms tick; resetting lastMinutesShown forces a
			// full redraw once setting mode ends.
			int col = blinker ? 0xFFAAAA00 : 0xFF888800;
			timeText.setTextColor(col);			
			ampm.setTextColor(col);
			lastMinutesShown = -1;
		}
		else {
			int minutesNow = getMinutesNow();
			// The clock redraws, and the alarm is checked, only when the minute changes or force
			// is set.
			if(force ||	lastMinutesShown != minutesNow) {
				lastMinutesShown = minutesNow;
				setClock(minutesNow);
				timeText.setTextColor(textColor);			
				ampm.setTextColor(textColor);
				// The alarm minute fires only when no snooze is pending, the snooze minute fires
				// on its own, and a playing player blocks a second start.
				if(alarmOn && !mp.isPlaying() && (
					(minutesNow == alarmMinutes && snoozeMinutes == -1)
					|| minutesNow == snoozeMinutes)) {
					playMusic();		
					// check every second while the music is playing
					delay = 1000;
				}
			}
		}
		
		if(volumeFade && mp.isPlaying()) {
			long delta = SystemClock.elapsedRealtime() - playStart;
	        // pct rises from 0 to 1 over 60 s, so volume goes 0.5^10 (about 0.001) at start, 0.5^5
	        // (about 0.031) at 30 s, and 1 at 60 s; a playStart of 0 jumps straight to full
	        // volume.
	        double pct = Math.min(1., delta / (1000. * 60.));
	        float vol = (float) Math.pow(.5, (1. - pct) * 10);
	        mp.setVolume(vol, vol);
	        delay = 1000;
		}
		return delay;		
	}	
 
	/**
	 * The system's current dim and brightness values are saved before being overwritten, so
	 * restoreBrightness can put them back; the user's level defaults to 10.
	 */
	private void reduceBrightness() {
		SharedPreferences settings = getSharedPreferences("NightClock", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
        editor.putInt("DIM_SCREEN", Settings.System.getInt(getContentResolver(), Settings.System.DIM_SCREEN, 0));
        editor.putInt("SCREEN_BRIGHTNESS", Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200));
        editor.commit();
		brightness = settings.getInt("brightness", 10);
		setBrightness(brightness);
		Settings.System.putInt(getContentResolver(), Settings.System.DIM_SCREEN, 1);
	}
	
	/**
	 * The system setting and brightnessController receive the same value.
	 */
	private void setBrightness(int b) {
		Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, b);
		brightnessController.setBrightness(b);
	}
	
	/**
	 * Defaults match those used when saving, in case nothing was saved.
	 */
	private void restoreBrightness() {
		SharedPreferences settings = getSharedPreferences("NightClock", MODE_PRIVATE);
		int oldBrightness = settings.getInt("SCREEN_BRIGHTNESS", 200);
		setBrightness(oldBrightness);
		Settings.System.putInt(getContentResolver(), Settings.System.DIM_SCREEN, settings.getInt("DIM_SCREEN", 0));
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(doa) {
			return;
		}
		// Writes the same keys that onResume reads back with its defaults.
		SharedPreferences settings = getSharedPreferences("NightClock", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("alarmMinutes", alarmMinutes);
		editor.putInt("snoozeMinutes", snoozeMinutes);
		editor.putInt("snoozeDelay", snoozeDelay);
		editor.putBoolean("alarmOn", alarmOn);
		editor.putString("alarmMusicFile", alarmMusicFile);
		editor.putInt("textColor", textColor);
		editor.putInt("brightness", brightness);
		editor.putBoolean("use24hr", use24hr);
		editor.putInt("volume", volume);
		editor.putBoolean("volumeFade", volumeFade);
		editor.putBoolean("helpDone", helpDone);
		editor.commit();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if(doa) {
			return;
		}		
		// While stopped, the system brightness is restored, the tick loop halts and music stops,
		// so no alarm fires until onResume restarts ticking.
		restoreBrightness();
		h.removeCallbacks(this);
		stopMusic();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if(doa) {
			return;
		}		
		reduceBrightness();
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(doa) {
			return;
		}
		restoreBrightness();
		if(mp != null) {
			// Frees the player, which is not used after this.
			mp.release();
		}
		if(toast != null) {
			toast.cancel();
		}
	}
		
	@Override
	public void onResume() {
		super.onResume();
		if(doa) {
			return;
		}
		
		SharedPreferences settings = getSharedPreferences("NightClock", MODE_PRIVATE);		
		alarmMinutes = settings.getInt("alarmMinutes", 60 * 8);  // default 8 am
		snoozeMinutes = settings.getInt("snoozeMinutes", -1);
		snoozeDelay = settings.getInt("snoozeDelay", 5);
		// setAlarmOn forces the alarm off when the music folder is missing.
		setAlarmOn(settings.getBoolean("alarmOn", true));
		setTextColor(settings.getInt("textColor", 0xFF333355));
		volume = settings.getInt("volume", 15);
		volumeFade = settings.getBoolean("volumeFade", false);
		alarmMusicFile = settings.getString("alarmMusicFile", "random");
		if(randomFile == null && alarmMusicFile.equals("random")) {
			updateRandomFile();
		}
		// Follows the system TIME_12_24 setting; an unset value (-1) means 12-hour mode.
		set24hr(Settings.System.getInt(getContentResolver(), Settings.System.TIME_12_24, -1) == 24);
		helpDone = settings.getBoolean("helpDone", false);		
		// check if it's the first time it's been run
		if(alarmMinutes == 60 * 8 && !helpDone) {
			// The help pulse runs until the first long press calls helpModeDone, which also saves
			// helpDone in onPause.
			helpMode = true;			
			helpText.setVisibility(View.VISIBLE);
			helpText.setText("Long press icon to set alarm\nClick to turn alarm on/off");
		}
		// Starts the tick loop and forces an immediate redraw with the loaded settings.
		runForce();		
	}
	
	/**
	 * One colour drives the icon tint, both time labels, the snooze label and the snooze button
	 * background.
	 */
	private void setTextColor(int col) {
		textColor = col;
		alarmImg.setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
		timeText.setTextColor(textColor);			
		ampm.setTextColor(textColor);
		snoozeButton.setBackgroundColor(textColor);
		snoozing.setTextColor(textColor);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu m) {
		SubMenu subMenu = null;
		
		m.add(
				Menu.NONE,					// group id
				MENU_ID_MUSIC,				// item id
				1,							// order number
				"Music");					// menu text
		
		subMenu = m.addSubMenu(Menu.NONE, MENU_ID_SETTINGS, 2, "Settings");
		subMenu.add(Menu.NONE, MENU_ID_SNOOZE, 1, "Snooze");
		subMenu.add(Menu.NONE, MENU_ID_COLOR, 2, "Color");
		subMenu.add(Menu.NONE, MENU_ID_BRIGHTNESS, 3, "Brightness");
		subMenu.add(Menu.NONE, MENU_ID_VOLUME, 4, "Volume");
		subMenu.add(Menu.NONE, MENU_ID_HR24, 5, "24 / 12 hr");
		
		m.add(
				Menu.NONE,					// group id				
				MENU_ID_HELP,				// item id
				3,							// order number
				"Help");					// menu text
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		toast.cancel();
		switch(item.getItemId()) {
			case(MENU_ID_MUSIC):
				if(noMusic()) {
					showMessage(noMusicMessage);
					return true;
				}
				
				// Passes the folder and asks the picker to offer a "random" choice; the chosen
				// file comes back in the "filename" extra.
				Intent intent = new Intent(this, MusicPicker.class);
				intent.putExtra("directory", "/sdcard/Music");
				intent.putExtra("showRandom", true);
				startActivityForResult(intent, MENU_ID_MUSIC); 
				break;
			case(MENU_ID_COLOR):
				intent = new Intent(this, ColorPicker.class);
				intent.putExtra("color", textColor);
				startActivityForResult(intent, MENU_ID_COLOR);
				break;				
			case(MENU_ID_BRIGHTNESS):
				intent = new Intent(this, BrightnessPicker.class);
				intent.putExtra("brightness", brightness);			
				startActivityForResult(intent, MENU_ID_BRIGHTNESS); 
				break;
			case(MENU_ID_VOLUME):
				intent = new Intent(this, VolumePicker.class);
				intent.putExtra("volume", volume);
				intent.putExtra("volumeFade", volumeFade);
				// When idle, a music file goes along with the volume request; when music is
				// playing, any fade is cancelled at full volume, and playStart = 0 makes later
				// fade maths treat it as finished.
				if(!mp.isPlaying()) {
					String filename = getMusicFile();
					if(filename == null) {
						return true;
					}
					intent.putExtra("file", filename);
				}
				else {
					mp.setVolume(1, 1);
					playStart = 0;
				}
				startActivityForResult(intent, MENU_ID_VOLUME);
				break;	
			case(MENU_ID_HELP):
				startActivity(new Intent(this, AboutActivity.class));
				break;				
			case(MENU_ID_SNOOZE):
				intent = new Intent(this, SnoozePicker.class);
				intent.putExtra("snoozeDelay", snoozeDelay);
				startActivityForResult(intent, MENU_ID_SNOOZE);
				break;
			case(MENU_ID_HR24):
				set24hr(!use24hr);
				if(use24hr) {
					showMessage("24 hour clock");					
					// Writing the system setting keeps the choice, since onResume reads TIME_12_24
					// back.
					Settings.System.putInt(getContentResolver(), Settings.System.TIME_12_24, 24);
				}
				else {
					showMessage("12 hour clock");
					Settings.System.putInt(getContentResolver(), Settings.System.TIME_12_24, 12);
				}
				tick(true);
				// tick doesn't draw the time in setting mode, so the alarm time is redrawn in the
				// new format here.
				if(setting) {
					setClock(alarmMinutes);
				}
				break;
		}
		return true;
	}
	
	private void set24hr(boolean on) {
		use24hr = on;		
		if(use24hr) {
			ampm.setVisibility(View.GONE);			
		}
		else {
			ampm.setVisibility(View.VISIBLE);			
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent extras) {
		// A cancelled or empty result carries no extras and changes nothing.
		if(extras == null) {
			return;
		}
		Bundle e = extras.getExtras();
		if(e == null) {
			return;
		}			
		SharedPreferences settings = getSharedPreferences("NightClock", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		String filename = e.getString("filename");
		if(filename != null) {
			showMessage("Music set to " + e.getString("cleanname"));
			alarmMusicFile = filename;
			editor.putString("alarmMusicFile", alarmMusicFile);
			if(randomFile == null && alarmMusicFile.equals("random")) {
				updateRandomFile();
			}
			tick(true);
		}
		
		// Each extra uses -1 as "absent", and only values that differ from the current one are
		// applied and saved.
		int snoozeDelay = e.getInt("snoozeDelay", -1);
		if(snoozeDelay != -1 && snoozeDelay != this.snoozeDelay) {
			this.snoozeDelay = snoozeDelay;
			showMessage("Snooze delay set to " + snoozeDelay + " minutes");
			editor.putInt("snoozeDelay", this.snoozeDelay);
		} 
		
		int b = e.getInt("brightness", -1);
		if(b != -1 && b != this.brightness) {
			showMessage("Brightness changed");
			brightness = b;
			setBrightness(b);
			editor.putInt("brightness", brightness);
		}
		
		int col = e.getInt("color", -1);
		if(col != -1 && col != textColor) {
			showMessage("Color changed");
			setTextColor(col);
			editor.putInt("textColor", textColor);
		}	
		
		int vol = e.getInt("volume", -1);
		if(vol != -1 && vol != this.volume) {
			volume = vol;
			showMessage("Volume changed");
			editor.putInt("volume", volume);
		}
		
		// The fade flag arrives as an int (1 for on), and a playing alarm switches to the new mode
		// at once.
		int vf = e.getInt("volumeFade", -1);
		if(vf != -1) {
			volumeFade = vf == 1;
			editor.putBoolean("volumeFade", volumeFade);
			if(mp.isPlaying()) {
				if(volumeFade) {
					showMessage("Fading on music");
					playStart = SystemClock.elapsedRealtime();
					mp.setVolume(0, 0);
				}
				else {
					mp.setVolume(1, 1);
				}
			}
		}
		
		// All changes made above are saved in one commit.
		editor.commit();
	}
	
	private boolean isPluggedIn() {
        IntentFilter battFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver just returns the last battery broadcast without registering anything.
        Intent battIntent = registerReceiver(null, battFilter);
	    if(battIntent != null) {	        
			// EXTRA_PLUGGED is above zero for any power source and 0 on battery.
			return battIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) > 0;
	    }
	    return false;
	}
	
	private boolean noMusic() {
		// The music folder path is fixed; every no-music check depends on this directory existing.
		return(!new File("/sdcard/Music").isDirectory());
	}
}
