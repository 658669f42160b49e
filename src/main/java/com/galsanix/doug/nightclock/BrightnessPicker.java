/*
 * Activity with one slider that changes the backlight live and returns the chosen level in the
 * "brightness" result extra. The caller's current level arrives in that same extra.
 */
package com.galsanix.doug.nightclock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

public class BrightnessPicker extends Activity {
	static final int minBright = 10;
	BrightnessController brightnessController;
	@Override
	public
	void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brightness);
		Window w = getWindow();
		// Clears the dim-behind flag so the window behind this one is not darkened while the user
		// judges brightness.
		w.setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		Intent intent = getIntent();
		int brightness = intent.getIntExtra("brightness", minBright);
		
		brightnessController = new BrightnessController();

		SeekBar sb = (SeekBar) findViewById(R.id.SeekBar01);
		// The slider runs from 0 to 245 and is offset by minBright, giving levels from 10 to 255.
		// For example, an incoming 10 shows as progress 0, and progress 245 sends 255.
		sb.setMax(255-minBright);
		sb.setProgress(brightness - minBright);
		sb.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener() {
				    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUserInput) {
				    	int num = seekBar.getProgress() + minBright;
				    	Intent i = new Intent();
				    	i.putExtra("brightness", num);
						// The result is replaced on every move, so the caller receives the last
						// slider position.
						setResult(Activity.RESULT_OK, i);
				    	brightnessController.setBrightness(num);
				    }
				    public void onStartTrackingTouch(SeekBar seekBar) { }
				    public void onStopTrackingTouch(SeekBar seekBar) { } } );
	}
}
