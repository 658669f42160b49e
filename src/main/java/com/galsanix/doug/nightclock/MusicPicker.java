/*
 * Lets the user browse a music folder tree and pick a song or an optional "Random" entry,
 * returning "filename" and "cleanname" extras. Listings come from ScannerThread objects kept in a
 * static map keyed by directory, so reopening or preloading a folder reuses the same scanner. Each
 * activity hands its scanner a ListUpdater that redraws the list on the UI thread. Choosing a
 * subfolder opens a nested picker whose pick is passed back up the chain. Static helpers gather
 * song files recursively for random play and turn file names into display titles.
 */
package com.galsanix.doug.nightclock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Pattern;

public class MusicPicker extends Activity {
	File dirFile;
	String directory;
	boolean stopped;
	ListView lv;
	Toast toast;
	ScannerThread scannerThread;
	static HashMap<String,TreeMap<String,String>> dirCache;
	static HashMap<String,ScannerThread> scannerThreads;
	static Vector<String> allFilesCache;
	static String lastScannedFile;

	/**
	 * These statics start out null, so resetCache must run before onCreate or preLoadDirectory
	 * touch scannerThreads. Replacing the map discards the known scanners, so later visits start
	 * new ones.
	 */
	public static void resetCache() {
		dirCache = new HashMap<String,TreeMap<String,String>>();
		allFilesCache = null;
		scannerThreads = new HashMap<String,ScannerThread>();
	}

	boolean showRandom;
	@Override
	public
	void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
    	// The toast is created before the directory check because showMessage needs it on that
    	// early exit.
    	toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
    	Intent intent = getIntent();
    	directory = intent.getStringExtra("directory");
    	showRandom = intent.getBooleanExtra("showRandom", false);

    	dirFile = new File(directory);
    	if (!dirFile.isDirectory())
    	{
    		showMessage("Cannot read: "+directory);
    		finish();
    		return;
    	}

    	lv = new ListView(this);

    	ListUpdater listUpdater = new ListUpdater(this);
    	// Keeps one scanner per directory path. A missing one is started and recorded; an existing
    	// one just receives this activity's ListUpdater so its updates reach this list.
    	scannerThread = scannerThreads.get(directory);
    	if (scannerThread == null) {
    		scannerThread = new ScannerThread(directory, listUpdater);
    		scannerThread.start();
    		scannerThreads.put(directory, scannerThread);
    	} else {
    		scannerThread.setCallback(listUpdater);
    	}

		AbsoluteLayout al = new AbsoluteLayout(this);
		al.addView(lv);
    	setContentView(al);

    	lv.setOnItemClickListener(
    			new AdapterView.OnItemClickListener() {
    				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    					TextView t = (TextView) view;
    					Intent i = new Intent();
    					String cleanName = t.getText().toString();
    					// The "Random" row has no entry in the scanner's map, so it returns the
    					// marker filename "random" instead.
    					if (cleanName.equals("Random")) {
    						i.putExtra("filename", "random");
    						i.putExtra("cleanname", cleanName);
    						setResult(Activity.RESULT_OK, i);
    						MusicPicker.this.finish();
    					} else {
    						// Maps the clicked display name back to its full path through the
    						// scanner's map.
    						String filename = scannerThread.fileNames.get(cleanName);
    						if (filename == null) {
    							showMessage("Error loading: "+cleanName);
    						} else {
    							File f = new File(filename);
    							if (f.isFile())  {
    								i.putExtra("filename", filename);
    								i.putExtra("cleanname", cleanName);
    								setResult(Activity.RESULT_OK, i);
    								MusicPicker.this.finish();
    							} else if (f.isDirectory()) {
    								// A subfolder opens another picker for a result, and
    								// onActivityResult forwards whatever it picks.
    								Intent newIntent = new Intent(MusicPicker.this, MusicPicker.class);
    								newIntent.putExtra("directory", filename);
    								startActivityForResult(newIntent, 0);
    							} else {
    								showMessage("Error loading: "+t.getText());
    							}
    						}
    					}
    				}
    			});
	}

	/**
	 * Starts a scan ahead of time with no callback. A later onCreate for the same path finds this
	 * thread and attaches its own updater.
	 */
	public static void preLoadDirectory(String dir) {
		ScannerThread st = scannerThreads.get(dir);
		if (st == null) {
			ScannerThread thread = new ScannerThread(dir, null);
			thread.start();
			scannerThreads.put(dir, thread);
		}
	}

	public static String getRandomFile(String directory)
	{
		Vector<String> files;
		// The first non-empty scan is cached and returned for all later calls without looking at
		// the directory argument. An empty scan is not cached, so the next call scans again.
		if (allFilesCache == null) {
			files = new Vector<String>(2000);
			getAllFiles(directory, new FileFilter() {
				public boolean accept(File f) {
					String s = f.getName();
					// Matches by suffix only, e.g. "song.mp3" or "live.wma". lastScannedFile holds
					// each accepted path as the walk goes on.
					boolean isSong = (s.endsWith("mp3") || s.endsWith("m4a") || s.endsWith("mp4") || s.endsWith("wma"));
					if (isSong) {
						lastScannedFile = f.getAbsolutePath();
					}
					return isSong;
				}
			}, files);
			if (files.size() > 0)
				allFilesCache = files;
		} else {
			files = allFilesCache;
		}
		if (files.size() == 0)
			return null;
		// Math.random() lies in [0,1), so the index falls between 0 and size-1. For example, size
		// 3 and 0.7 give index 2.
		int i = (int) (Math.random() * files.size());
		return files.get(i);
	}

	public static String getLastScannedFile() {
		return lastScannedFile;
	}

	/**
	 * Adds the filter's matches in this folder first, then recurses into each subfolder, so a
	 * folder's own files come before those of its subfolders. A root that is not a directory adds
	 * nothing.
	 */
	public static void getAllFiles(String rootDir, FileFilter filter, Vector<String> fileList) {
		File dirFile = new File(rootDir);
		if (dirFile.isDirectory()) {
			File[] files = dirFile.listFiles(filter);
			// listFiles gives null when the folder cannot be listed; it is skipped.
			if (files == null)
				return;
			for (File file : files) {
				fileList.add(file.getAbsolutePath());
			}

			File[] dirs = dirFile.listFiles(new FileFilter() {
				public boolean accept(File f) { return f.isDirectory(); } });
			for (File dir : dirs) {
				getAllFiles(dir.getAbsolutePath(), filter, fileList);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only a child result that carries a "filename" is forwarded, and it closes this picker
	    // too. Backing out of a child sends no data and leaves this list open.
	    if (data != null) {
	    	Bundle b = data.getExtras();
	    	if (b != null) {
	    		if (b.getString("filename") != null) {
	    			setResult(Activity.RESULT_OK, data);
	    			finish();
	    		}
	    	}
	    }
	}
	
	Handler handler;

	public void showMessage(String text) {
		// Messages are suppressed while the activity is stopped. Cancelling first makes a new
		// message replace the old one at once.
		if (stopped) return;
		toast.cancel();
		toast.setText(text);
		toast.show();
	}

	public static String cleanFileName(String filename) {
		// Strips track-number prefixes: "01 - Song.mp3" loses 5 characters, "05 Intro.mp3" loses
		// 3, and "1-02 Track.wma" loses 5. The extension step then turns each into "Song", "Intro"
		// or "Track".
		if (Pattern.matches("^[0-9][0-9] - .*", filename)) {
			filename = filename.substring(5);
		} else if (Pattern.matches("^[0-9][0-9] .*", filename)) {
			filename = filename.substring(3);
		} else if (Pattern.matches("^[0-9]-[0-9][0-9] .*", filename)) {
			filename = filename.substring(5);
		}
		// Drop a three-character extension
		if (Pattern.matches(".*\\....$", filename)) {
			filename = filename.substring(0, filename.length() - 4);
		}
		return filename;
	}

	/**
	 * Reduces a full path to its file name before cleaning it; null yields "none".
	 */
	public static String superCleanFileName(String filename) {
		if (filename == null)
			return "none";
		File f = new File(filename);
		filename = f.getName();
		return cleanFileName(filename);
	}

	@Override
	public
	void onStop() {
		super.onStop();
		stopped = true;
		toast.cancel();
	}

	@Override
	public
	void onStart() {
		super.onStart();
		stopped = false;
	}

	/**
	 * Carries file lists from a scanner thread to this activity's ListView.
	 */
	class ListUpdater {
		Runnable callback;
		MusicPicker picker;
		volatile boolean callbackDone;
		TreeMap<String,String> myFileNames;
		ListUpdater(MusicPicker owner) {
			picker = owner;
			callback = new Runnable() { public void run() { updateList(myFileNames); callbackDone = true; } };
		}
		// Posts the list update to the UI thread and waits until it has run
		public void updateListInOtherThread(TreeMap<String,String> fileNames) {
			myFileNames = fileNames;
			callbackDone = false;
			// This must be called off the UI thread, because the posted callback runs on the
			// handler's thread and could never run while that thread spins here. callbackDone is
			// volatile so the flag set on the UI thread is seen by this loop, and myFileNames
			// stays unchanged until the UI has read it.
			handler.post(callback);
			while(!callbackDone) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		public void updateList(TreeMap<String,String> fileNames) {
			// TreeMap keys come sorted, so the rows appear in alphabetical order, with "Random"
			// prepended when showRandom is set. Only the display names are shown, not the paths.
			Vector<String> cleanVec = new Vector<String>(fileNames.keySet());
			if (picker.showRandom) {
				cleanVec.insertElementAt("Random", 0);
			}
			lv.setAdapter(new ArrayAdapter<String>(MusicPicker.this, R.layout.list, cleanVec));

			// The loading notice stays up until the scanner reports that it is done.
			if (scannerThread.isDone()) {
				toast.cancel();
			} else {
				picker.showMessage("Loading Music, please wait...");
			}
		}
	}
}
