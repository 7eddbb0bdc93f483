/*
 * Stand-in for the app store's in-app billing, which can't be had here.
 * It takes no payment: every purchase answers unpaid.
 */
package com.android.vending.billing;

import android.app.Activity;

public final class Billing
{
	public interface OnPurchaseListener
	{
		void onPurchaseFinished(boolean purchased);
	}

	private static boolean s_paid = false;

	public static void purchase(Activity activity, String sku, OnPurchaseListener listener)
	{
		// The listener is called before purchase returns and the activity and sku are ignored,
		// whereas store billing shows its own purchase screen and answers later.
		listener.onPurchaseFinished(s_paid);
	}
}
