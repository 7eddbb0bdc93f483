/*
 * Holds one process-wide purchase flag, which BuyActivity sets after a paid purchase.
 */
package com.pririvel.weather;

public class CGlobals 
{
	// true once the full version is bought
	public static boolean m_purchaised = false;
}
