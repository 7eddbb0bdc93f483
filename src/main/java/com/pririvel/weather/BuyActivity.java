/*
 * Starts a purchase of the full version as soon as it is created, with no layout of its own, and
 * always finishes once the billing listener answers.
 */
package com.pririvel.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.Billing;

public class BuyActivity extends Activity 
{
	private static final String SKU_FULL_VERSION = "air.OSC.scale.micro.full";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Billing.purchase(this, SKU_FULL_VERSION, new Billing.OnPurchaseListener() 
		{
			@Override
			public void onPurchaseFinished(boolean purchased) 
			{
				if(purchased)
				{
					// The flag goes both to preferences, so it outlives the process, and to
					// CGlobals for the running one; an unpaid answer sets neither and leaves the
					// result at its default, RESULT_CANCELED.
					getSharedPreferences("SCALE_MICRO_PREFS", Context.MODE_PRIVATE).edit().putBoolean("PURCHAISED", true).commit();
					CGlobals.m_purchaised = true;
					
					Intent data = new Intent();
					data.putExtra("air.OSC.scale.micro.PURCH_RESUTL", true);
					setResult(RESULT_OK, data);
				}
				finish();
			}
		});
	}
}
