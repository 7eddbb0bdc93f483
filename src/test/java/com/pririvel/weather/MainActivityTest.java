/*
 * Drives MainActivity under Robolectric, checking the demo and bought ruler screens, how drags
 * snap to points, video looping, about pages, purchase, menu links and analytics. Each test calls
 * start() to build a fresh activity and idle the main looper. Helpers reach views by position: the
 * ruler is bottomLayout's first child, and its content holds the ruler image at index 0 plus, only
 * in the demo, two more children, of which child 1 starts the purchase. Analytics is read back
 * from the FlurryAgent stub's log lines, and the Billing stub's private s_paid is flipped by
 * reflection.
 */
package com.pririvel.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import air.OSC.scale.micro.R;

import com.android.vending.billing.Billing;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	/**
	 * s_paid is static, so it is set back to false after each test, so that every test begins
	 * unpaid.
	 */
	@After
	public void unpay() throws Exception
	{
		setPaid(false);
	}

	@Test
	public void mainScreenShowsDemoOrBoughtVersion()
	{
		start();
		// The demo opens on point 19, scrolled to centre 72.29 % of the ruler image's width.
		assertShows(19);
		assertTrue(video().isPlaying());
		assertEquals(R.drawable.ruler_unactive, rulerImage());
		assertEquals(pointX(72.29), ruler().getScrollX());
		assertEquals(3, content().getChildCount());

		// Writes the same preference that BuyActivity sets; the second start() then shows the
		// active ruler without the two Buy buttons.
		RuntimeEnvironment.getApplication().getSharedPreferences("SCALE_MICRO_PREFS", 0).edit().putBoolean("PURCHAISED", true).commit();
		start();
		assertEquals(R.drawable.ruler_active, rulerImage());
		assertEquals(1, content().getChildCount());
	}

	@Test
	public void dragSnapsToNearestAvailablePoint()
	{
		start();
		// Eight pixels past a point still snaps back onto it, and the demo logs a videoShownFree
		// event.
		drag(pointX(67.73) + 8);
		assertShows(17);
		assertEquals(pointX(67.73), ruler().getScrollX());
		assertTrue(flurry().contains("event videoShownFree {video=17}"));

		// At 64.54 the demo snaps to 14; once bought (see buyingUnlocksAllPoints) the same spot
		// shows 16.
		drag(pointX(64.54)); // the demo lacks this point
		assertShows(14);
	}

	@Test
	public void shortDragStepsToNextPointAndTapStays()
	{
		start();
		drag(pointX(67.73));
		drag(ruler().getScrollX());
		assertShows(17);
		// Five pixels right of 17 counts as a short drag and steps on to the next point, 19,
		// instead of snapping back.
		drag(ruler().getScrollX() + 5);
		assertShows(19);
		// A long drag from 19 to just short of 17 snaps to the nearest point, 17, rather than
		// stepping.
		drag(pointX(67.73) - 5);
		assertShows(17);
		// From 17, five pixels left skips to 14, the next point the demo offers.
		drag(ruler().getScrollX() - 5);
		assertShows(14);
	}

	@Test
	public void videoStartsAgainWhenItCompletes()
	{
		start();
		video().stopPlayback();
		// The shadow plays nothing, so completion is triggered by hand; the activity must restart
		// the same clip, video19.
		shadowOf(video()).getOnCompletionListener().onCompletion(null);
		assertTrue(video().isPlaying());
		assertTrue(shadowOf(video()).getVideoURIString().endsWith("/" + R.raw.video19));
	}

	@Test
	public void touchingTheVideoOpensItsAboutPage()
	{
		start();
		// Video 19 passes a caption and text but no picture, so the image is gone; video 17 does
		// pass a picture.
		Activity about = touchVideo();
		assertEquals(text(R.string.video19caption), ((TextView) about.findViewById(R.id.aboutTitle)).getText().toString());
		assertEquals(text(R.string.video19text), ((TextView) about.findViewById(R.id.aboutText)).getText().toString());
		assertEquals(View.GONE, about.findViewById(R.id.aboutPicture).getVisibility());

		drag(pointX(67.73));
		ImageView picture = touchVideo().findViewById(R.id.aboutPicture);
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertEquals(R.drawable.video17, shadowOf(picture.getDrawable()).getCreatedFromResId());
		assertTrue(flurry().contains("event infoShownFree {info=19}"));
		assertTrue(flurry().contains("event infoShownFree {info=17}"));
	}

	@Test
	public void buyingUnlocksAllPoints() throws Exception
	{
		start();
		// The Billing stub answers unpaid here, so nothing changes and no success dialog appears.
		buy();
		assertEquals(R.drawable.ruler_unactive, rulerImage());
		assertEquals(3, content().getChildCount());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With the stub paid, the result fed back switches to the active ruler, drops the Buy
		// buttons and unlocks 64.54, which now shows 16.
		setPaid(true);
		buy();
		assertEquals(R.drawable.ruler_active, rulerImage());
		assertEquals(1, content().getChildCount());
		drag(pointX(64.54));
		assertShows(16);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text(R.string.onBuySuccessTitle), shadowOf(dialog).getTitle().toString());
		assertEquals(text(R.string.onBuySuccessMessage), shadowOf(dialog).getMessage().toString());

		// A restart stays bought even with the stub unpaid again, because the purchase was saved
		// to preferences and CGlobals.
		setPaid(false);
		start();
		assertEquals(R.drawable.ruler_active, rulerImage());
	}

	@Test
	public void menuItemsOpenTheirLinks()
	{
		start();
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		// The items must appear in this order; each one opens an ACTION_VIEW link and logs its
		// key.
		String[] links = { "fb_link", "twit_link", "games_link", "rate_link" };
		assertEquals(links.length, menu.size());
		for(int i = 0; i < links.length; i++)
		{
			assertTrue(main.onOptionsItemSelected(menu.getItem(i)));
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertNotNull(intent.getData());
			assertTrue(flurry().contains("event menuSelected {menu=" + links[i] + "}"));
		}
	}

	@Test
	public void analyticsSessionFollowsStartAndStop()
	{
		start();
		assertTrue(flurry().contains("session start MainActivity"));
		assertFalse(flurry().contains("session end MainActivity"));
		// The session end is logged on stop; the controller pauses first because the lifecycle
		// must run in order.
		controller.pause().stop();
		assertTrue(flurry().contains("session end MainActivity"));
	}

	private void start()
	{
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// Idles the main looper so that work posted during setup runs before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void drag(int scrollX)
	{
		// Scrolls directly, then sends only the touch release. Idling one second lets
		// ScrollViewCustom's 100 ms polls see that the scroll has stopped, so the snap runs.
		ruler().scrollTo(scrollX, 0);
		ruler().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private Activity touchVideo()
	{
		// Robolectric only records started activities, so the about page is built by hand from the
		// Intent the touch produced.
		video().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
	}

	private void buy()
	{
		// Clicks the first Buy button and builds BuyActivity from the recorded request; it
		// finishes at once with the stub, and its result is fed back to MainActivity.
		content().getChildAt(1).performClick();
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		Activity buy = Robolectric.buildActivity(BuyActivity.class, request.intent).setup().get();
		assertTrue(buy.isFinishing());
		shadowOf(main).receiveResult(request.intent, shadowOf(buy).getResultCode(), shadowOf(buy).getResultIntent());
	}

	private void assertShows(int video)
	{
		String name = "video" + video;
		// Resolves resources by name; for 17 these are string video17caption and raw video17,
		// checked against the title and the video URI.
		assertEquals(text(main.getResources().getIdentifier(name + "caption", "string", main.getPackageName())),
				((TextView) main.findViewById(R.id.videoTitleText)).getText().toString());
		assertTrue(shadowOf(video()).getVideoURIString().endsWith("/" + main.getResources().getIdentifier(name, "raw", main.getPackageName())));
	}

	private int pointX(double percent)
	{
		ImageView image = (ImageView) content().getChildAt(0);
		// Turns a percent of the ruler image's width into the scrollX that centres it on screen:
		// with a 2000 px image on a 1080 px screen, 72.29 gives 1445 − 540 = 905.
		return (int) (percent * image.getDrawable().getIntrinsicWidth() / 100) - main.getResources().getDisplayMetrics().widthPixels / 2;
	}

	private int rulerImage()
	{
		return shadowOf(((ImageView) content().getChildAt(0)).getDrawable()).getCreatedFromResId();
	}

	private ScrollViewCustom ruler()
	{
		return (ScrollViewCustom) ((ViewGroup) main.findViewById(R.id.bottomLayout)).getChildAt(0);
	}

	private ViewGroup content()
	{
		return (ViewGroup) ruler().getChildAt(0);
	}

	private VideoView video()
	{
		return main.findViewById(R.id.videoView1);
	}

	private String text(int id)
	{
		return main.getString(id);
	}

	private static List<String> flurry()
	{
		List<String> messages = new ArrayList<>();
		// Collects the FlurryAgent stub's log messages, so analytics can be checked as plain
		// strings.
		for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
			messages.add(item.msg);
		return messages;
	}

	private static void setPaid(boolean paid) throws Exception
	{
		// The stub's field is private, so reflection sets it; the null target works because the
		// field is static.
		Field field = Billing.class.getDeclaredField("s_paid");
		field.setAccessible(true);
		field.setBoolean(null, paid);
	}
}
