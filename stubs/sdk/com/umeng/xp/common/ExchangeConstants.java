/*
 * Stand-in for the Umeng app-exchange settings (the ad exchange is not available here).
 */
package com.umeng.xp.common;

public class ExchangeConstants {

	public static boolean ONLY_CHINESE = true;
}
