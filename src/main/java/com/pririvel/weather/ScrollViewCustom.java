/*
 * Detects the end of a horizontal scroll by polling: startScrollerTask records scrollX and checks
 * again 100 ms later. It repeats while the position still changes and calls the listener once it
 * holds still.
 */
package com.pririvel.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

// a horizontal scroll view that tells when a scroll has come to rest
public class ScrollViewCustom extends HorizontalScrollView 
{
	public interface onScrollStopListner 
	{
		void onScrollStoped();
	}
	
	private static final int CHECK_DELAY = 100;
	
	private onScrollStopListner m_listener;
	private int m_lastScrollX;
	
	private final Runnable m_scrollerTask = new Runnable() 
	{
		@Override
		public void run() 
		{
			// The class never starts polling by itself, so a caller must call startScrollerTask.
			// Each recheck that finds movement starts a new round, so a long fling keeps polling
			// until it settles.
			if(m_lastScrollX != getScrollX())
			{
				startScrollerTask();
			}
			else if(m_listener != null)
			{
				m_listener.onScrollStoped();
			}
		}
	};
	
	public ScrollViewCustom(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	public void setOnScrollStopListner(onScrollStopListner listener)
	{
		m_listener = listener;
	}
	
	public void startScrollerTask()
	{
		m_lastScrollX = getScrollX();
		postDelayed(m_scrollerTask, CHECK_DELAY);
	}
}
