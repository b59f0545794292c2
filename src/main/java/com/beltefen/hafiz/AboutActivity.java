/*
 * Shows the about screen and renders its copy text in the shared asset font from Gui.FONT, at size
 * 20.
 */
package com.beltefen.hafiz;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

public class AboutActivity extends Gui{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initGui(R.layout.act_about);
		TextView tx = (TextView)findViewById(R.id.act_about_copy_text);

		Typeface tf = Typeface.createFromAsset(getAssets(), FONT);
		tx.setTypeface(tf);
		tx.setTextSize(20);
	}
}
