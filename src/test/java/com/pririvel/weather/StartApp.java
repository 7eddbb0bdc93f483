/*
 * Builds whatever launcher activity the manifest names, rather than a fixed class, then idles the
 * main looper so setup work runs. It finds views by position as MainActivityTest does and prints
 * the caption, size text, video URI and state, the ruler image, each Buy button's left edge and
 * the menu titles. Nothing is asserted, so only an exception fails it.
 */
package com.pririvel.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import air.OSC.scale.micro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

// The app's start: `mvn test -Dtest=StartApp` launches the manifest's launcher activity and prints its main screen.
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// With no launcher in the manifest, launch is null and this throws; asSubclass throws if
		// the class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		VideoView video = activity.findViewById(R.id.videoView1);
		ScrollViewCustom ruler = (ScrollViewCustom) ((ViewGroup) activity.findViewById(R.id.bottomLayout)).getChildAt(0);
		ViewGroup content = (ViewGroup) ruler.getChildAt(0);
		ImageView rulerImage = (ImageView) content.getChildAt(0);
		int rulerId = shadowOf(rulerImage.getDrawable()).getCreatedFromResId();

		System.out.println("== " + launcher.getSimpleName());
		System.out.println("caption: " + ((TextView) activity.findViewById(R.id.videoTitleText)).getText());
		System.out.println("size:    " + ((TextView) activity.findViewById(R.id.sizeTextView)).getText());
		String uri = shadowOf(video).getVideoURIString();
		// The URI ends in the numeric raw resource id, so the text after the last slash is parsed
		// and named, e.g. raw/video19.
		System.out.println("video:   " + uri + " (raw/" + app.getResources().getResourceEntryName(Integer.parseInt(uri.substring(uri.lastIndexOf('/') + 1)))
				+ (video.isPlaying() ? ", playing)" : ")"));
		System.out.println("ruler:   " + app.getResources().getResourceEntryName(rulerId) + ", "
				+ rulerImage.getDrawable().getIntrinsicWidth() + " px wide, scrolled to x=" + ruler.getScrollX());
		// Starts at 1 because child 0 is the ruler image; once bought, the loop prints nothing.
		for(int i = 1; i < content.getChildCount(); i++)
			System.out.println("Buy button at x=" + content.getChildAt(i).getLeft());
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		StringBuilder titles = new StringBuilder("menu:");
		for(int i = 0; i < menu.size(); i++)
			titles.append(" [").append(menu.getItem(i).getTitle()).append(']');
		System.out.println(titles);
	}
}
