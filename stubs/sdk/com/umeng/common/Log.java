/*
 * Stand-in for the Umeng SDK's log switch (the SDK is not available here).
 */
package com.umeng.common;

public class Log {

	public static boolean LOG = false;
}
