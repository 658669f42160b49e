/*
 * Lists one directory's files on a background thread, mapping each cleaned file name to its
 * absolute path in a sorted map. It reuses or fills MusicPicker.dirCache. It hands the map to a
 * callback that can be attached after the scan has finished.
 */
package com.galsanix.doug.nightclock;

import java.io.File;
import java.util.TreeMap;

class ScannerThread extends Thread {

	TreeMap<String, String> fileNames;

	String scanDir;

	volatile MusicPicker.ListUpdater callback;
	
	/**
	 * Set only once fileNames holds the finished map, so setCallback can hand it straight to a
	 * late callback.
	 */
	volatile boolean done = false;

	public ScannerThread(String scanDir, MusicPicker.ListUpdater callback) {
		this.scanDir = scanDir;
		this.callback = callback;
	}

	public void run() {
		TreeMap<String, String> cached = MusicPicker.dirCache.get(scanDir);
		if (cached == null) {
			fileNames = new TreeMap<String, String>();
			File dirFile = new File(scanDir);
			File[] files = dirFile.listFiles();
			// listFiles gives null when the path is not a readable directory, and the thread then
			// ends without setting done or calling back.
			if (files == null) {
				MusicPicker.dirCache.remove(scanDir);
				return;
			}
			for (File file : files) {
				String filename = file.getName();
				String cleanName = MusicPicker.cleanFileName(filename);
				// Two files that clean to the same name keep only the later path.
				fileNames.put(cleanName, file.getAbsolutePath());
				if (callback != null && fileNames.size() % 100 == 0)
					callback.updateListInOtherThread(fileNames);
			}
			MusicPicker.dirCache.put(scanDir, fileNames);
		} else {
			fileNames = cached;
		}

		done = true;

		if (callback != null)
			callback.updateListInOtherThread(fileNames);
	}
	
	public void setCallback(MusicPicker.ListUpdater callback) {
		this.callback = callback;
		if (callback != null && done)
			callback.updateList(fileNames);
	}
	
	public boolean isDone() {
		return done;
	}
}
