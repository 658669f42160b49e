/*
 * Robolectric tests that drive NightClockActivity and its pickers in a landscape configuration,
 * the way a user would: menu items, clicks, long clicks and touch drags. They then check toasts,
 * views, the "NightClock" SharedPreferences and Settings.System values. setUp moves any real
 * /sdcard/Music aside so each test sees only the songs it creates with make, and tearDown deletes
 * those newest first before putting the folder back. Picker results reach the clock through back,
 * which pairs the clock's next started Intent with the picker's result. Songs that must play are
 * registered with ShadowMediaPlayer; an unregistered song drives the error path.
 */
package com.galsanix.doug.nightclock;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Each job of the clock, started as a user starts it, then the rules that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class NightClockTest {
	/**
	 * MUSIC is the folder the pickers list (picker.directory is "/sdcard/Music"); ASIDE holds an
	 * existing folder for the length of a test.
	 */
	static final File MUSIC = new File("/sdcard/Music"), ASIDE = new File("/sdcard/Music.before-test");
	/**
	 * Creations are recorded parents before children, which is why tearDown walks this list
	 * backwards.
	 */
	final List<File> made = new ArrayList<File>();
	final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
	/**
	 * Tests write settings here before start() so the clock reads them as it is created.
	 */
	final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("NightClock", Context.MODE_PRIVATE);
	/**
	 * Kept so tests can drive pause, stop and destroy; start() replaces it along with clock.
	 */
	ActivityController<NightClockActivity> controller;
	NightClockActivity clock;

	@Before
	public void setUp() {
		// The result of renameTo is ignored, so with no folder to move a test simply starts
		// without MUSIC, as withoutMusicFolderAlarmStaysOff needs.
		MUSIC.renameTo(ASIDE);
		// The field is static, so without this reset it would carry an earlier test's value into
		// this one.
		MusicPicker.lastScannedFile = null;
	}

	@After
	public void tearDown() {
		// Reverse order deletes files before the folders holding them, because File.delete fails
		// on a non-empty folder.
		for (int i = made.size() - 1; i >= 0; --i) {
			made.get(i).delete();
		}
		// Runs after the deletions, so a MUSIC folder made by the test has already been removed
		// and no longer stands in the way.
		ASIDE.renameTo(MUSIC);
	}

	/** Makes a file or folder and the folders above it, to be removed after the test. */
	private File make(File f, boolean folder) throws IOException {
		if (!f.getParentFile().exists()) {
			// The recursion creates missing ancestors first, so each one lands in made before its
			// child.
			make(f.getParentFile(), true);
		}
		// A file that already exists, or that fails to be created, is not recorded, so tearDown
		// only removes what this test made.
		if (!f.exists() && (folder ? f.mkdir() : f.createNewFile())) {
			made.add(f);
		}
		return f;
	}

	private File song(String name) throws IOException {
		// The name may carry a subfolder: "Rock/01 Deep.mp3" creates MUSIC/Rock first.
		return make(new File(MUSIC, name), false);
	}

	/** A song that Robolectric's MediaPlayer can play. */
	private String playable(String name) throws Exception {
		String path = song(name).getAbsolutePath();
		// Robolectric's MediaInfo takes a duration of 60000 ms and a preparation delay of 0, so
		// the player prepares at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
		return path;
	}

	/** Minutes since midnight, waiting out the last seconds of a minute so that a test stays in it. */
	private static int minutesNow() throws InterruptedException {
		// Stopping at 55 seconds leaves at least five seconds for the clock to start before the
		// minute turns and the expected time goes stale.
		while (Calendar.getInstance().get(Calendar.SECOND) >= 55) {
			Thread.sleep(200);
		}
		Calendar c = Calendar.getInstance();
		// For example, 14:07 gives 14 * 60 + 7 = 847.
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	/** The clock's 12 hour text for a minute of the day, 0 giving "12:00". */
	private static String twelveHour(int minutes) {
		// The int arithmetic runs before the string concatenation: 0 gives (0 + 11) % 12 + 1 = 12,
		// so "12:00", and 780 (13:00) gives (13 + 11) % 12 + 1 = 1, so "1:00".
		return (minutes / 60 + 11) % 12 + 1 + String.format(":%02d", minutes % 60);
	}

	private NightClockActivity start() {
		// setup() runs create, start, resume and makes the window visible, so the clock is fully
		// shown on return.
		controller = Robolectric.buildActivity(NightClockActivity.class).setup();
		return clock = controller.get();
	}

	private static String toast() {
		// Null when no toast has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * A depth-first search through the items and their submenus by title; returns null when
	 * nothing matches.
	 */
	private static MenuItem find(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(item.getTitle().toString())) {
				return item;
			}
			MenuItem inSubMenu = item.hasSubMenu() ? find(item.getSubMenu(), title) : null;
			if (inSubMenu != null) {
				return inSubMenu;
			}
		}
		return null;
	}

	/** Picks a menu item of the clock; returns the Intent it started, if any. */
	private Intent choose(String title) {
		// A fresh menu on every call makes the clock build its menu again, as it does when the
		// user opens it.
		RoboMenu menu = new RoboMenu(clock);
		clock.onCreateOptionsMenu(menu);
		clock.onOptionsItemSelected(find(menu, title));
		// Peeking leaves the Intent queued for back to consume; it is null when the item started
		// nothing.
		return shadowOf(clock).peekNextStartedActivity();
	}

	private <T extends Activity> T open(String title, Class<T> picker) {
		Intent intent = choose(title);
		// Fails early if the menu item targets a different activity than the one the test expects.
		assertEquals(picker.getName(), intent.getComponent().getClassName());
		// The picker is built from the clock's own Intent, so any extras the clock set reach it.
		return Robolectric.buildActivity(picker, intent).setup().get();
	}

	/** Hands the picker's result back to the activity that started it. */
	private static void back(Activity picker, Activity to) {
		// getNextStartedActivity takes the Intent off the queue, so one start is never answered
		// twice.
		shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivity(),
				shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static void drag(View root, int dx, int dy) {
		// A press at (300, 250), a move by dx and dy 1000 ms later, then a release there. The
		// whole gesture goes to the root view so the layout sees it from down to up.
		root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 250, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 300 + dx, 250 + dy, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 300 + dx, 250 + dy, 0));
	}

	private static int drawable(NightClockActivity clock) {
		// Gives the resource id the icon was loaded from, so tests can compare it with
		// R.drawable.alarm or alarmoff.
		return shadowOf(clock.alarmImg.getDrawable()).getCreatedFromResId();
	}

	/** Waits, as the main thread does, until the picker's scanner has filled its list. */
	private static List<String> list(MusicPicker picker) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about five seconds. Each round idles the main looper so that
		// work the scanner posts there gets to run.
		for (int i = 0; i < 500 && (picker.lv.getAdapter() == null || !picker.scannerThread.isDone()); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < picker.lv.getAdapter().getCount(); i++) {
			// The adapter items are the names as shown, so they are read as Strings.
			names.add((String) picker.lv.getAdapter().getItem(i));
		}
		return names;
	}

	private static void pick(MusicPicker picker, String name) throws InterruptedException {
		int i = list(picker).indexOf(name);
		Adapter adapter = picker.lv.getAdapter();
		// The row view comes from the adapter itself, with the position used as both position and
		// id.
		picker.lv.performItemClick(adapter.getView(i, null, picker.lv), i, i);
	}

	@Test
	public void launcherStartsClockShowingTimeDimmedUntilStopped() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.galsanix.doug.nightclock");
		assertEquals(NightClockActivity.class.getName(), launch.getComponent().getClassName());
		// System brightness is 150 with dimming off, and the clock's own brightness is 30.
		// Starting should apply 30 and set dimming; stopping should restore both system values.
		Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 150);
		Settings.System.putInt(cr, Settings.System.DIM_SCREEN, 0);
		prefs.edit().putInt("brightness", 30).commit();
		int now = minutesNow();
		start();
		assertEquals(twelveHour(now), clock.timeText.getText().toString());
		// 720 minutes is noon.
		assertEquals(now < 720 ? "AM" : "PM", clock.ampm.getText().toString());
		assertEquals(1, Settings.System.getInt(cr, Settings.System.DIM_SCREEN));
		assertEquals(30, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS));
		controller.pause().stop();
		assertEquals(0, Settings.System.getInt(cr, Settings.System.DIM_SCREEN));
		assertEquals(150, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS));
	}

	@Test
	public void firstRunShowsHelpUntilAlarmIsSet() {
		start();
		// With no saved settings, the clock opens in help mode.
		assertTrue(clock.helpMode);
		assertEquals(View.VISIBLE, clock.helpText.getVisibility());
		assertEquals("Long press icon to set alarm\nClick to turn alarm on/off", clock.helpText.getText().toString());
		clock.alarmImg.performLongClick();
		assertFalse(clock.helpMode);
		assertEquals(View.GONE, clock.helpText.getVisibility());
	}

	@Test
	public void tapTogglesAlarm() throws Exception {
		// A song exists, so the alarm starts on, unlike in withoutMusicFolderAlarmStaysOff.
		song("Song.mp3");
		start();
		assertEquals(R.drawable.alarm, drawable(clock));
		clock.alarmImg.performClick();
		assertEquals("Alarm Off", toast());
		assertEquals(R.drawable.alarmoff, drawable(clock));
		clock.alarmImg.performClick();
		assertEquals("Alarm On", toast());
		assertEquals(R.drawable.alarm, drawable(clock));
	}

	@Test
	public void longPressAndDragSetsAlarm() {
		start();
		clock.alarmImg.performLongClick();
		assertEquals("Drag time to set alarm", toast());
		// Dragging 40 pixels right moves the alarm two minutes, here to 8:02;
		// dragWrapsPastMidnight moves the same distance back from midnight.
		drag(clock.findViewById(R.id.AbsoluteLayout01), 40, 0);
		assertEquals("8:02", clock.timeText.getText().toString());
		// 20 pixels up moves one more minute, which gives the 8:03 reported below.
		drag(clock.findViewById(R.id.AbsoluteLayout01), 0, -20);
		// A plain click ends setting mode and reports the time.
		clock.alarmImg.performClick();
		assertEquals("Alarm set to 8:03 am", toast());
	}

	@Test
	public void alarmMinutePlaysMusicAtSetVolume() throws Exception {
		playable("03 - Song.mp3");
		// With the alarm at this very minute, the clock rings as soon as it starts, at volume 9.
		prefs.edit().putInt("alarmMinutes", minutesNow()).putInt("volume", 9).commit();
		start();
		// No alarmMusicFile is stored, and the toast reads Random with the track number and
		// extension stripped.
		assertEquals("Random: Song", toast());
		assertTrue(clock.mp.isPlaying());
		assertEquals(9, clock.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(View.VISIBLE, clock.snoozeButton.getVisibility());
	}

	@Test
	public void snoozeStopsMusicAndRingsAgainAtItsMinute() throws Exception {
		playable("Song.mp3");
		int now = minutesNow();
		// A snooze delay of 0 puts the snooze minute at now, so the test can ring again without
		// waiting.
		prefs.edit().putInt("alarmMinutes", now).putInt("snoozeDelay", 0).commit();
		start();
		// Snoozing responds to a touch-down, not a click.
		clock.snoozeButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertFalse(clock.mp.isPlaying());
		assertEquals(View.GONE, clock.snoozeButton.getVisibility());
		assertEquals(View.VISIBLE, clock.snoozing.getVisibility());
		assertEquals("Snoozing until " + twelveHour(now) + (now < 720 ? " am" : " pm"), toast());
		clock.lastMinutesShown = -1; // the snooze minute comes round
		// Calls the clock's tick directly instead of waiting for it to be scheduled.
		clock.run();
		assertTrue(clock.mp.isPlaying());
		assertEquals(View.GONE, clock.snoozing.getVisibility());
	}

	@Test
	public void musicPickerListsCleanNamesAndOpensFolders() throws Exception {
		song("03 - Song.mp3");
		song("Other.mp3");
		String deep = song("Rock/01 Deep.mp3").getAbsolutePath();
		start();
		MusicPicker picker = open("Music", MusicPicker.class);
		assertEquals("/sdcard/Music", picker.directory);
		// In this data, Random comes first and then the cleaned names in alphabetical order, with
		// the Rock folder among the songs.
		assertEquals(List.of("Random", "Other", "Rock", "Song"), list(picker));
		pick(picker, "Rock");
		// Picking a folder starts a nested picker instead of finishing.
		Intent folder = shadowOf(picker).peekNextStartedActivity();
		MusicPicker nested = Robolectric.buildActivity(MusicPicker.class, folder).setup().get();
		assertEquals(List.of("Deep"), list(nested));
		pick(nested, "Deep");
		assertTrue(nested.isFinishing());
		// The result passes from the nested picker to its parent, which then finishes and passes
		// it on to the clock.
		back(nested, picker);
		assertTrue(picker.isFinishing());
		back(picker, clock);
		assertEquals("Music set to Deep", toast());
		assertEquals(deep, prefs.getString("alarmMusicFile", null));
	}

	@Test
	public void snoozePickerSetsDelay() {
		start();
		SnoozePicker picker = open("Snooze", SnoozePicker.class);
		EditText edit = (EditText) picker.findViewById(R.id.EditText01);
		// Starts at 5; Button02 adds a minute and Button01 takes one away.
		assertEquals("5", edit.getText().toString());
		picker.findViewById(R.id.Button02).performClick();
		assertEquals("6", edit.getText().toString());
		picker.findViewById(R.id.Button01).performClick();
		assertEquals("5", edit.getText().toString());
		edit.setText("12");
		// Enter finishes the picker with the typed value.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(picker.isFinishing());
		back(picker, clock);
		assertEquals("Snooze delay set to 12 minutes", toast());
		assertEquals(12, prefs.getInt("snoozeDelay", -1));
	}

	@Test
	public void colorPickerColoursClock() {
		start();
		ColorPicker picker = open("Color", ColorPicker.class);
		SeekBar red = (SeekBar) picker.findViewById(R.id.SeekBar01);
		assertEquals(255, red.getMax());
		// Red shows 0x33 and blue 0x55. Red set to 0xff gives 0xffff3355, so green was 0x33 and
		// alpha stays 0xff.
		assertEquals(0x33, red.getProgress());
		assertEquals(0x55, ((SeekBar) picker.findViewById(R.id.SeekBar03)).getProgress());
		red.setProgress(0xff);
		assertEquals(0xffff3355, ((ColorDrawable) picker.layout.getBackground()).getColor());
		back(picker, clock);
		assertEquals(0xffff3355, clock.timeText.getCurrentTextColor());
		assertEquals(0xffff3355, ((ColorDrawable) clock.snoozeButton.getBackground()).getColor());
	}

	@Test
	public void brightnessPickerStartsAtBrightnessAndSetsScreen() throws Exception {
		prefs.edit().putInt("brightness", 200).commit();
		start();
		BrightnessPicker picker = open("Brightness", BrightnessPicker.class);
		SeekBar slider = (SeekBar) picker.findViewById(R.id.SeekBar01);
		// The slider runs 10 below the stored brightness: 200 shows 190, and 100 on the slider
		// sets 110.
		assertEquals(190, slider.getProgress());
		slider.setProgress(100);
		back(picker, clock);
		assertEquals("Brightness changed", toast());
		assertEquals(110, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS));
	}

	@Test
	public void volumePickerPreviewsMusicAndSetsVolumeAndFade() throws Exception {
		String file = playable("Song.mp3");
		prefs.edit().putString("alarmMusicFile", file).commit();
		start();
		VolumePicker picker = open("Volume", VolumePicker.class);
		assertTrue(picker.mp.isPlaying());
		// The slider's range matches the music stream's maximum volume.
		assertEquals(picker.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), picker.sb.getMax());
		picker.sb.setProgress(7);
		((CheckBox) picker.findViewById(R.id.CheckBox01)).setChecked(true);
		back(picker, clock);
		assertEquals(7, prefs.getInt("volume", -1));
		assertTrue(prefs.getBoolean("volumeFade", false));
	}

	@Test
	public void menuSwitches24And12Hours() throws Exception {
		int now = minutesNow();
		start();
		choose("24 / 12 hr");
		assertEquals("24 hour clock", toast());
		assertEquals(View.GONE, clock.ampm.getVisibility());
		// The 24 hour text has no leading zero on the hour: 9:05 shows "9:05".
		assertEquals(now / 60 + String.format(":%02d", now % 60), clock.timeText.getText().toString());
		assertEquals(24, Settings.System.getInt(cr, Settings.System.TIME_12_24));
		choose("24 / 12 hr");
		assertEquals(View.VISIBLE, clock.ampm.getVisibility());
		assertEquals(12, Settings.System.getInt(cr, Settings.System.TIME_12_24));
	}

	@Test
	public void helpShowsAboutText() {
		start();
		AboutActivity about = open("Help", AboutActivity.class);
		String text = ((TextView) about.findViewById(R.id.TextView01)).getText().toString();
		// The text is passed as the failure message so a mismatch shows what was displayed.
		assertTrue(text, text.startsWith("Night Clock\n"));
		assertTrue(text, text.contains("Long press the icon to set the alarm"));
	}

	@Test
	public void settingsAreKeptAcrossRestart() throws Exception {
		song("Song.mp3");
		start();
		clock.alarmImg.performLongClick();
		drag(clock.findViewById(R.id.AbsoluteLayout01), 40, 0);
		clock.alarmImg.performClick();
		// The first click ends setting mode at 8:02 and the second turns the alarm off; the
		// restart must keep both.
		clock.alarmImg.performClick();
		// A full destroy means the new instance learns the settings only from what was saved.
		controller.pause().stop().destroy();
		start();
		assertFalse(clock.alarmOn);
		assertEquals(R.drawable.alarmoff, drawable(clock));
		assertEquals(View.GONE, clock.helpText.getVisibility());
		clock.alarmImg.performLongClick();
		assertEquals("8:02", clock.timeText.getText().toString());
	}

	// The rules that the jobs rest on.

	@Test
	@Config(qualifiers = "port")
	public void portraitOnlyAsksForLandscape() {
		start();
		// In portrait the clock only asks for landscape and builds no views, so timeText stays
		// null.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, clock.getRequestedOrientation());
		assertNull(clock.timeText);
	}

	@Test
	public void cleanNamesDropTrackNumbersAndThreeLetterExtensions() {
		// The "03 - ", "03 " and "1-03 " prefixes are all dropped; only a three-letter extension
		// is cut, so ".flac" stays.
		assertEquals("Song", MusicPicker.cleanFileName("03 - Song.mp3"));
		assertEquals("Song", MusicPicker.cleanFileName("03 Song.mp3"));
		assertEquals("Song", MusicPicker.cleanFileName("1-03 Song.mp3"));
		assertEquals("Song.flac", MusicPicker.cleanFileName("Song.flac"));
		// Also drops the folders; null gives "none".
		assertEquals("Song", MusicPicker.superCleanFileName("/sdcard/Music/Rock/04 Song.m4a"));
		assertEquals("none", MusicPicker.superCleanFileName(null));
	}

	@Test
	public void dragWrapsPastMidnight() {
		// Alarm at 0 (midnight); a 40 pixel drag left subtracts two minutes and wraps to 1438,
		// which is 11:58 pm.
		prefs.edit().putInt("alarmMinutes", 0).commit();
		start();
		clock.alarmImg.performLongClick();
		drag(clock.findViewById(R.id.AbsoluteLayout01), -40, 0);
		clock.alarmImg.performLongClick();
		assertEquals("Alarm set to 11:58 pm", toast());
	}

	@Test
	public void alarmRingsOnlyAtItsMinuteAndNotWhileSnoozing() throws Exception {
		playable("Song.mp3");
		int now = minutesNow();
		// % 1440 keeps the next minute in range: at 23:59 it gives 0.
		prefs.edit().putInt("alarmMinutes", (now + 1) % 1440).commit();
		start();
		assertFalse(clock.mp.isPlaying());
		controller.pause().stop().destroy();
		// The alarm minute is now, but a snooze five minutes ahead is pending, so the clock must
		// not ring.
		prefs.edit().putInt("alarmMinutes", now).putInt("snoozeMinutes", (now + 5) % 1440).commit();
		start();
		assertFalse(clock.mp.isPlaying());
	}

	@Test
	public void unplayableMusicTakesErrorPath() throws Exception {
		// Not registered with ShadowMediaPlayer, so starting it fails; the toast shows the cleaned
		// name.
		song("04 Broken.mp3");
		prefs.edit().putInt("alarmMinutes", minutesNow()).commit();
		start();
		assertEquals("Error starting music Broken", toast());
		assertFalse(clock.mp.isPlaying());
		assertEquals(View.GONE, clock.snoozeButton.getVisibility());
	}

	@Test
	public void withoutMusicFolderAlarmStaysOff() {
		start();
		// setUp moved the folder aside and none was created, so the clock reports no music.
		assertEquals(clock.noMusicMessage, toast());
		assertEquals(R.drawable.alarmoff, drawable(clock));
		clock.alarmImg.performClick();
		assertFalse(clock.alarmOn);
		// The Music item starts nothing and shows exactly one more toast.
		int shown = ShadowToast.shownToastCount();
		assertNull(choose("Music"));
		assertEquals(shown + 1, ShadowToast.shownToastCount());
	}

	@Test
	public void colorSliderChangesItsChannelAlone() {
		// Built without an Intent from the clock.
		ColorPicker picker = Robolectric.buildActivity(ColorPicker.class).setup().get();
		((SeekBar) picker.findViewById(R.id.SeekBar02)).setProgress(0x80);
		// Only the green byte, bits 8 to 15, becomes 0x80; the result is set as soon as the slider
		// moves.
		assertEquals(0xff3380ff, shadowOf(picker).getResultIntent().getIntExtra("color", 0));
	}

	@Test
	public void snoozePickerLeavesNonNumbersAndZeroAlone() {
		SnoozePicker picker = Robolectric.buildActivity(SnoozePicker.class).setup().get();
		EditText edit = (EditText) picker.findViewById(R.id.EditText01);
		// A non-number is left as typed and no result is set.
		edit.setText("x");
		picker.findViewById(R.id.Button02).performClick();
		assertEquals("x", edit.getText().toString());
		assertNull(shadowOf(picker).getResultIntent());
		// The minus button does not take 0 any lower.
		edit.setText("0");
		picker.findViewById(R.id.Button01).performClick();
		assertEquals("0", edit.getText().toString());
	}
}
