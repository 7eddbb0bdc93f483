/*
 * Shows an about page filled entirely from the launching Intent's extras: a title, a body text and
 * an optional picture resource.
 */
package com.pririvel.weather;

import air.OSC.scale.micro.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutActivity extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		Intent intent = getIntent();
		((TextView) findViewById(R.id.aboutTitle)).setText(intent.getStringExtra("aboutTitle"));
		((TextView) findViewById(R.id.aboutText)).setText(intent.getStringExtra("aboutText"));
		
		ImageView picture = findViewById(R.id.aboutPicture);
		// A missing extra reads as 0, so a caller that sends no picture has the image view removed
		// from the layout.
		int pictureId = intent.getIntExtra("aboutPicture", 0);
		if(pictureId != 0)
			picture.setImageResource(pictureId);
		else
			picture.setVisibility(View.GONE);
	}
}
