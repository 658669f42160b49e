/*
 * Shows the about screen by reading the raw about text resource into a fixed buffer, tidying it
 * and placing it in the layout's text view.
 */
package com.galsanix.doug.nightclock;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStreamReader;

public class AboutActivity extends Activity {

	/**
	 * Caps the shown text at 3072 chars; longer text is cut off, and the single read may return
	 * fewer.
	 */
	private final int maxTextSize = 3072;
	
	/** Called when activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		// Read the text from the file
		int bytesRead;
		InputStreamReader isr = new InputStreamReader(getResources().openRawResource(R.raw.about));
		char buf[] = new char[maxTextSize];
		try {
			bytesRead = isr.read(buf, 0, maxTextSize);
		} catch (IOException e) {
			e.printStackTrace();
			// On a read failure the text view keeps whatever the layout gives it.
			return;
		} finally {
			try { isr.close(); } catch (IOException e) { }
		}
		
		// Convert to a trimmed string.
		if (bytesRead >= 0 && bytesRead < maxTextSize)
			buf[bytesRead] = '\0';
		// Unfilled slots hold '\0', which trim drops because it removes chars up to space.
		String textStr = new String(buf);
		// Removing "\r" turns CRLF line endings into single line breaks.
		textStr = textStr.trim().replace("\r", "");
		
		TextView v = (TextView) findViewById(R.id.TextView01);
		v.setText(textStr);
	}
	
}
