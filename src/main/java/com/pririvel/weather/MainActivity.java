/*
 * Shows one looping video at a time above a horizontally scrolling ruler, where each of 19 marks,
 * placed at a percentage of the ruler image's width, selects a video along with its caption, size
 * text and info screen. The resource tables share one index, held in m_curVidNumber, and
 * m_current_points refers to either the full or the demo mark table, chosen from a stored purchase
 * flag; a zero entry hides that mark. When a scroll stops, the listener snaps to the nearest
 * available mark or steps one mark in the scroll direction, swaps the video if the index changed,
 * and recenters the ruler. Tapping the video opens an info screen, buy buttons at the ruler's ends
 * start a purchase screen, and a successful result unlocks every mark. Analytics events are logged
 * for shown videos, info screens and menu links.
 */
package com.pririvel.weather;

import air.OSC.scale.micro.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends Activity 
{
	
	public static final int IDM_LANG_GROUP = 400;
	public static final int IDM_LANG_EN = 402;
	public static final int IDM_LANG_RU = 401;
	
	private static final String TAG = "ScaleMicro";
	private static final boolean DEBUG_MODE = false;
	
	/**
	 * Request code for the purchase screen; onActivityResult reacts only to this value.
	 */
	private static final int BUY_RESULT = 0;
	
	/**
	 * Index i in this table matches index i in the text, caption, size, picture and point tables,
	 * so all of them must keep 19 entries in the same order.
	 */
	private static final int [] m_videos = new int [] { 
		R.raw.video1,
		R.raw.video2,
		R.raw.video3,
		R.raw.video4,
		R.raw.video5,
		R.raw.video6,
		R.raw.video7,
		R.raw.video8,
		R.raw.video9,
		R.raw.video10,
		R.raw.video11,
		R.raw.video12,
		R.raw.video13,
		R.raw.video14,
		R.raw.video15,
		R.raw.video16,
		R.raw.video17,
		R.raw.video18,
		R.raw.video19,
	};
	private static final int [] m_texts = new int [] { 
		R.string.video1text,
		R.string.video2text,
		R.string.video3text,
		R.string.video4text,
		R.string.video5text,
		R.string.video6text,
		R.string.video7text,
		R.string.video8text,
		R.string.video9text,
		R.string.video10text,
		R.string.video11text,
		R.string.video12text,
		R.string.video13text,
		R.string.video14text,
		R.string.video15text,
		R.string.video16text,
		R.string.video17text,
		R.string.video18text,
		R.string.video19text,
	};
	private static final int [] m_titles = new int [] { 
		R.string.video1caption,
		R.string.video2caption,
		R.string.video3caption,
		R.string.video4caption,
		R.string.video5caption,
		R.string.video6caption,
		R.string.video7caption,
		R.string.video8caption,
		R.string.video9caption,
		R.string.video10caption,
		R.string.video11caption,
		R.string.video12caption,
		R.string.video13caption,
		R.string.video14caption,
		R.string.video15caption,
		R.string.video16caption,
		R.string.video17caption,
		R.string.video18caption,
		R.string.video19caption,
	};
	private static final int [] m_sizes = new int [] { 
		R.string.video1size,
		R.string.video2size,
		R.string.video3size,
		R.string.video4size,
		R.string.video5size,
		R.string.video6size,
		R.string.video7size,
		R.string.video8size,
		R.string.video9size,
		R.string.video10size,
		R.string.video11size,
		R.string.video12size,
		R.string.video13size,
		R.string.video14size,
		R.string.video15size,
		R.string.video16size,
		R.string.video17size,
		R.string.video18size,
		R.string.video19size,
	};
	/**
	 * A zero entry is passed unchanged to the info screen as the picture id for videos that have
	 * no drawable.
	 */
	private static final int [] m_pictures = new int [] { 
		0, // video1
		R.drawable.video2,
		0, // video3
		R.drawable.video4,
		R.drawable.video5,
		R.drawable.video6,
		R.drawable.video7,
		R.drawable.video8,
		R.drawable.video9,
		0, // video10
		0, // video11
		R.drawable.video12,
		0,
		0,
		0,
		R.drawable.video16,
		R.drawable.video17,
		R.drawable.video18,
		0,
	};
	
	private VideoView m_videoView;
	private TextView m_videoTitleText;
	private TextView m_sizeText;
	private ScrollViewCustom m_scroll;
	private CScrollContent sc;
	private ImageView lineImage;
	private ImageButton buyBtn1;
	private ImageButton buyBtn2;
	
	/**
	 * Refers to either m_full_points or m_demo_points, not a copy, so a purchase switches marks by
	 * reassigning this one reference.
	 */
	private double m_current_points[];
	
	/**
	 * Positions as percentages of the ruler width, in ascending order; pixel x is value *
	 * m_rulerWidth / 100.
	 */
	private double m_full_points[] = new double [] { 
			27.96,
			34.44,
			40.89,
			42.16,
			42.81,
			51.65,
			52.65,
			53.46,
			54.43,
			55.28,
			55.96,
			58.09,
			60.23,
			62.41,
			63.91,
			64.54,
			67.73,
			68.87,
			72.29
		};
		
	// demo version: a zero marks a point that is not available
	private double m_demo_points[] = new double [] { 
			27.96,
			0,
			40.89,
			0,
			42.81,
			0,
			52.65,
			0,
			0,
			55.28,
			0,
			58.09,
			0,
			62.41,
			0,
			0,
			67.73,
			0,
			72.29
		};

	/**
	 * Starts on the last mark, which is nonzero in both the full and the demo table, so the first
	 * gotoPoint lands on a real mark.
	 */
	private int m_curVidNumber = 18;
	
	private int m_screenWidth = 0;
	private int m_rulerWidth = 0;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_main);
	    
		// check if purschaised
		SharedPreferences prefs = getSharedPreferences("SCALE_MICRO_PREFS", Context.MODE_PRIVATE);
		// The flag is read once here and shared through CGlobals; the point table, ruler image and
		// buy buttons below all depend on it.
		CGlobals.m_purchaised = prefs.getBoolean("PURCHAISED", false);
		
	    m_current_points = CGlobals.m_purchaised ? m_full_points : m_demo_points;
	    
	    m_videoTitleText = this.findViewById(R.id.videoTitleText);	  
	    m_sizeText = this.findViewById(R.id.sizeTextView);
	    
		m_videoView = this.findViewById(R.id.videoView1);
		// Builds a resource URI from the package name and the raw resource id of the current
		// video.
		m_videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/"+ m_videos[m_curVidNumber]));
		m_videoView.requestFocus(0); 
		m_videoView.start(); 
		
		m_videoView.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				 if (event.getAction() == MotionEvent.ACTION_DOWN) 
				 {
					 Intent intent = new Intent(MainActivity.this, AboutActivity.class);
					 // The info screen receives the title, body text and picture id of the current
					 // index.
					 intent.putExtra("aboutTitle", MainActivity.this.getResources().getString(m_titles[m_curVidNumber]));
					 intent.putExtra("aboutText", MainActivity.this.getResources().getString(m_texts[m_curVidNumber]));
					 intent.putExtra("aboutPicture", m_pictures[m_curVidNumber]);
					 startActivity(intent);
					 
					Map<String, String> tmp_hash_map = new HashMap<String, String>();
					// The logged number is 1-based, so index 18 is reported as "19".
					tmp_hash_map.put("info", Integer.toString(m_curVidNumber + 1));
					if(CGlobals.m_purchaised)
					{
						FlurryAgent.logEvent("infoShownPaid", tmp_hash_map);
					}
					else
					{
						FlurryAgent.logEvent("infoShownFree", tmp_hash_map);
					}
				 }
				 return true; // return is important...
			}});
		
		m_videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
           // Playback starts whenever a newly set URI is prepared, including after a video switch
           // or a loop restart.
           public void onPrepared(MediaPlayer player) 
           {
        	   m_videoView.start(); 
           }
        });
		
		// replay the current video when it ends
		m_videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp) 
			{
				// The URI is set again and playback restarted, which replays the same index in a
				// loop.
				m_videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/"+ m_videos[m_curVidNumber]));
			    m_videoView.start(); 
			}
		});
	    
	    m_scroll = new ScrollViewCustom(this, null);
	    m_scroll.setHorizontalScrollBarEnabled(false);
	    
	    // delay for correct view update
	    m_scroll.post(new Runnable() 
	    {
	        // This runs only after onCreate returns, so m_rulerWidth and m_screenWidth, assigned
	        // further down, are already set when gotoPoint centers the start mark.
	        @Override
	        public void run() 
	        {
	        	m_videoTitleText.setText(MainActivity.this.getResources().getString(m_titles[m_curVidNumber]));
	        	m_sizeText.setText(Html.fromHtml(MainActivity.this.getResources().getString(m_sizes[m_curVidNumber])));
	        	gotoPoint(m_curVidNumber);
	        }
	    });
	    
	    m_scroll.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
		    {
				// When the finger lifts, the scroll view's scroller task is started; returning
				// false lets the scroll view still handle the touch itself.
				if(event.getAction() == MotionEvent.ACTION_UP)
		    	{
		            m_scroll.startScrollerTask();
		    	}
				return false;
		    }
		});
	    
	    m_scroll.setOnScrollStopListner(new ScrollViewCustom.onScrollStopListner()
	    {
			@Override
			public void onScrollStoped() 
			{
				// Example: ruler 2000 px, screen 800 px, scrollX 400 puts the screen center at
				// content x 800; the demo mark 40.89 sits at 817.8, so index 2 is returned and
				// dist = 817 - 800 = 17.
				int nearest_point = getNearestPoint(m_scroll.getScrollX());
				
				int dist = (int) (m_current_points[nearest_point] * m_rulerWidth / 100) 
						- (m_scroll.getScrollX() + m_screenWidth / 2);
				
				if(nearest_point < 0 || nearest_point > m_current_points.length-1)
				{
					nearest_point = 0; // ставим на первое попавшиеся, раз интеллект отсутствует
				}
				
				int cur_point = nearest_point;
				
				// still on the current point: step to the next available one in the scroll direction
				if(m_curVidNumber == nearest_point)
				{
					// A positive dist means the mark lies right of the screen center, so the ruler
					// was pulled left of it and the search goes to lower indices, skipping zero
					// (unavailable) entries. Example in demo: current 6, loop checks 5 (zero) then
					// 4 (42.81), giving cur_point 4. If no earlier mark exists, or dist is 0, the
					// index is unchanged.
					if(dist > 0 && cur_point != 0)
					{
						for(int i = cur_point - 1; i >= 0; i--)
						{
							if(m_current_points[i] == 0)
								continue;
							cur_point = i;
							break;
						}
					}
					else if(dist < 0 && cur_point != m_current_points.length - 1)
					{
						for(int i = cur_point + 1; i < m_current_points.length; i++)
						{
							if(m_current_points[i] == 0)
								continue;
							cur_point = i;
							break;
						}
					}
				}
				
				// Texts, video and the analytics event change only when the index really changed;
				// otherwise the ruler is just recentered.
				if(m_curVidNumber != cur_point)
				{
					m_curVidNumber = cur_point;
					
					m_videoTitleText.setText(MainActivity.this.getResources().getString(m_titles[m_curVidNumber]));
					m_sizeText.setText(Html.fromHtml(MainActivity.this.getResources().getString(m_sizes[m_curVidNumber])));
					m_videoView.stopPlayback();
					m_videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/"+ m_videos[m_curVidNumber]));
					
					Map<String, String> tmp_hash_map = new HashMap<String, String>();
					tmp_hash_map.put("video", Integer.toString(m_curVidNumber + 1));
					if(CGlobals.m_purchaised)
					{
						FlurryAgent.logEvent("videoShownPaid", tmp_hash_map);
					}
					else
					{
						FlurryAgent.logEvent("videoShownFree", tmp_hash_map);
					}
					
					m_videoView.start(); 
				}
				// Always recenters, so a stopped scroll settles exactly with the chosen mark at
				// the screen center.
				gotoPoint(cur_point);
			}
	    });
	    
	    sc = new CScrollContent(this);
	    
	    lineImage = new ImageView(this);
	    
	    if(CGlobals.m_purchaised)
	    	lineImage.setImageResource(R.drawable.ruler_active);
	    else
	    	lineImage.setImageResource(R.drawable.ruler_unactive);
	    
	    // The ruler image is inserted as the first child, ahead of any buy buttons.
	    sc.addView(lineImage, 0);
	    
	    Display display = getWindowManager().getDefaultDisplay();
	    DisplayMetrics metrics = new DisplayMetrics();
	    display.getMetrics(metrics);
	    
	    m_screenWidth = metrics.widthPixels;
	    
	    // The intrinsic drawable width is available before layout, so every mark's pixel position
	    // can be computed here in onCreate.
	    m_rulerWidth = lineImage.getDrawable().getIntrinsicWidth();
	    
	    if(!CGlobals.m_purchaised)
	    {
	    	Bitmap buy_btn = BitmapFactory.decodeResource(getResources(), R.drawable.buy_btn);
	    	// Buy buttons are positioned only after m_rulerWidth is known. Example: ruler 2000,
	    	// button 60 px: left button at 559.2 - 90 = 469, right button at 1445.8 + 150 = 1595.
	    	// Both end marks are nonzero in the demo table.
	    	buyBtn1 = createBuyButton((int) (m_current_points[0] * m_rulerWidth / 100 - buy_btn.getWidth() * 1.5));
	    	sc.addView(buyBtn1);
	    	buyBtn2 = createBuyButton((int) (m_current_points[m_videos.length-1] * m_rulerWidth / 100 + buy_btn.getWidth() * 2.5));
	    	sc.addView(buyBtn2);
	    }
	    
	    m_scroll.addView(sc);
	    
	    // The scroll view is pinned to the bottom of the layout that receives it.
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		m_scroll.setLayoutParams(params);
		
		RelativeLayout relLayout = findViewById(R.id.bottomLayout);
		relLayout.addView(m_scroll);
	}
	
	/**
	 * f_x becomes the button's left margin inside its parent, with the button centered vertically;
	 * a click opens the purchase screen and waits for its result.
	 */
	private ImageButton createBuyButton(int f_x)
	{
		ImageButton buyBtn = new ImageButton(this);
		buyBtn.setBackgroundDrawable(null);
	    buyBtn.setImageResource(R.drawable.button_buy_style);
	    RelativeLayout.LayoutParams paramsBuy = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    buyBtn.setPadding(0, 0, 0, 0);
	    paramsBuy.setMargins(f_x, 0, 0, 0);
	    paramsBuy.addRule(RelativeLayout.CENTER_VERTICAL);
	    buyBtn.setLayoutParams(paramsBuy);
	    
	    buyBtn.setOnClickListener(new View.OnClickListener() 
	    {
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(MainActivity.this, BuyActivity.class);
				startActivityForResult(intent, BUY_RESULT);
			}
		});
	    
	    return buyBtn;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == BUY_RESULT) 
		{
    		if(resultCode == RESULT_OK)
    		{
    			// Only RESULT_OK together with a true extra unlocks; any other outcome leaves the
    			// demo state unchanged.
    			final boolean purch_result = data.getBooleanExtra("air.OSC.scale.micro.PURCH_RESUTL", false);
    			if(purch_result)
    			{
    				// Switching the table reference makes all twelve hidden demo marks selectable
    				// at once, and the ruler image and buy buttons are updated to match.
    				m_current_points = m_full_points;
    				lineImage.setImageResource(R.drawable.ruler_active);
    				sc.removeView(buyBtn1);
    				sc.removeView(buyBtn2);
    				showOnBuyDialog();
    			}
    		}
    	}
    }
	
	@Override
	  public void onStart() {
	    super.onStart();
	    // Opens the analytics session paired with onEndSession in onStop.
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	  }

	@Override
	  public void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	  }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	/**
	 * The dialog cannot be dismissed by back or by an outside touch; only its single button closes
	 * it.
	 */
	private void showOnBuyDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.onBuySuccessTitle));
 	    builder.setMessage(getResources().getString(R.string.onBuySuccessMessage));
 	    builder.setIcon(R.drawable.lock);
 	    builder.setCancelable(false);
 	    builder.setPositiveButton("ОК",
 	            new DialogInterface.OnClickListener() 
 	            {
 	                @Override
					public void onClick(DialogInterface dialog, int id) 
 	                {
 	                    dialog.cancel();
 	                }
 	            });
 	   
 	    AlertDialog alert = builder.create();
 	    alert.show();
	}
	
	/**
	 * Each known item opens an external view intent and logs a menuSelected event tagged with the
	 * item; unknown ids fall through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		Map<String, String> tmp_hash_map;
		switch (item.getItemId()) 
		{
	    	case R.id.action_facebook:
	    		Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
			    facebookIntent.setData(Uri.parse("http://www.facebook.com/pages/ExampleTeam/000000000000000"));
			    startActivity(facebookIntent);
			    
	    		tmp_hash_map = new HashMap<String, String>();
				tmp_hash_map.put("menu", "fb_link");
				FlurryAgent.logEvent("menuSelected", tmp_hash_map);
	    		break;
	    		
	    	case R.id.action_twitter:
	    		Intent twitterIntent = new Intent(Intent.ACTION_VIEW);
			    twitterIntent.setData(Uri.parse("https://twitter.com/ExampleTeam"));
			    startActivity(twitterIntent);
			    
			    tmp_hash_map = new HashMap<String, String>();
				tmp_hash_map.put("menu", "twit_link");
				FlurryAgent.logEvent("menuSelected", tmp_hash_map);
	    		break;
	    	case R.id.action_games:
	    		Intent gamesIntent = new Intent(Intent.ACTION_VIEW);
			    gamesIntent.setData(Uri.parse("market://search?q=pub:Example+Publisher"));
			    startActivity(gamesIntent);
			    
			    tmp_hash_map = new HashMap<String, String>();
				tmp_hash_map.put("menu", "games_link");
				FlurryAgent.logEvent("menuSelected", tmp_hash_map);
	    		break;
	    	case R.id.action_rate:
	    		Intent rateIntent = new Intent(Intent.ACTION_VIEW);
			    rateIntent.setData(Uri.parse("market://details?id=air.OSC.scale.micro"));
			    startActivity(rateIntent);
			    
			    tmp_hash_map = new HashMap<String, String>();
				tmp_hash_map.put("menu", "rate_link");
				FlurryAgent.logEvent("menuSelected", tmp_hash_map);
	    		break;
	    	default:
	    	    return super.onOptionsItemSelected(item);
		}
	    return true;
	}
	
	/**
	 * Converts each nonzero mark to pixel x and measures its distance from the screen center in
	 * content coordinates (f_scrollX + m_screenWidth / 2). Only a strictly smaller distance
	 * replaces the best, so a tie keeps the lower index; if every mark is zero, or none is closer
	 * than the 100000 start, index 0 is returned.
	 */
	private int getNearestPoint(int f_scrollX) // также используется для получения номера точки, в которую автоматически встанет видео
	{
	    int min = 100000; // допустим, точек левеее минимум 100000 пикслей
	    int res = 0;
	    
	    for(int i = 0; i < m_current_points.length; i++)
	    {
	    	if(m_current_points[i] == 0) // для версии demo с отсутсвующими точками
	    		continue;
	    	if (Math.abs(m_current_points[i] * m_rulerWidth / 100 - (m_screenWidth / 2 + f_scrollX)) < min) 
	    	{
	    		min = (int) Math.abs(m_current_points[i] * m_rulerWidth / 100 - (m_screenWidth / 2 + f_scrollX));
	    		res = i;
	    	}
	    }
	    return res;
	}
	
	private void gotoPoint(int f_point)
    {
    	// Scrolls so the mark sits at the screen center. Example: mark 72.29, ruler 2000, screen
    	// 800 gives 1445.8 - 400, truncated to 1045.
    	m_scroll.scrollTo((int) (m_current_points[f_point] * m_rulerWidth / 100 - m_screenWidth / 2), 0);
    }
}
