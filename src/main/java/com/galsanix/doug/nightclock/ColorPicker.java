/*
 * Activity that edits an ARGB colour with red, green and blue sliders, previews it as the layout
 * background, and returns it in the "color" result extra. The starting colour comes from that same
 * extra. Each slider's listener rewrites only its own byte of the shared color field, so alpha is
 * kept.
 */
package com.galsanix.doug.nightclock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPicker extends Activity {
    LinearLayout layout;
    int color;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color);
        
    	Intent intent = getIntent();
        color = intent.getIntExtra("color", 0xff3333ff);
        
        // Splits the colour into channels from 0 to 255 to seed the sliders. The listeners are
        // attached after these setProgress calls, so the seeding does not run ColorSliderListener.
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;

        layout = (LinearLayout) findViewById(R.id.LinearLayout01);
        layout.setBackgroundColor(color);

        SeekBar sbRed = (SeekBar) findViewById(R.id.SeekBar01);
        sbRed.setProgress(r);
		sbRed.setOnSeekBarChangeListener(new ColorSliderListener(16));
		findViewById(R.id.View01).setBackgroundColor(0xffff0000);
		
		SeekBar sbGreen = (SeekBar) findViewById(R.id.SeekBar02);
        sbGreen.setProgress(g);
		sbGreen.setOnSeekBarChangeListener(new ColorSliderListener(8));
		findViewById(R.id.View02).setBackgroundColor(0xff00ff00);
		
		SeekBar sbBlue = (SeekBar) findViewById(R.id.SeekBar03);
        sbBlue.setProgress(b);
		sbBlue.setOnSeekBarChangeListener(new ColorSliderListener(0));
		findViewById(R.id.View03).setBackgroundColor(0xff0000ff);
	}
    /**
     * The shift picks the channel: 16 for red, 8 for green and 0 for blue.
     */
    private class ColorSliderListener implements SeekBar.OnSeekBarChangeListener {
    	int shift;
    	ColorSliderListener(int shift) { this.shift = shift; }
	    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUserInput) {
	    	// Masking with 0xff keeps the value within one byte before it is shifted into place.
	    	int num = (seekBar.getProgress() & 0xff)<<shift;
	    	// Clears this channel's byte, then ORs in the new one. For example, with 0xff3333ff
	    	// and green moved to 0x80, the mask gives 0xff3300ff and the OR gives 0xff3380ff.
	    	color &= ~(0xff<<shift);
	    	color |= num;
	    	Intent i = new Intent();
	    	i.putExtra("color", color);
			setResult(Activity.RESULT_OK, i);
			layout.setBackgroundColor(color);
	    }
	    public void onStartTrackingTouch(SeekBar seekBar) { }
	    public void onStopTrackingTouch(SeekBar seekBar) { }
    }
}
