/*
 * Defines one integer intent flag and three broadcast action strings as shared constants, with no
 * logic.
 */
package net.dravavan.android.imsmediaplayer.common.utils;

public class PhilipsIntent {

	public static final int FLAG_RECEIVER_INCLUDE_BACKGROUND = 0x01000000;
	
	// Broadcast events
	public static final String ACTION_UPDATE_APK = "php.intent.action.UPDATE_APK";
	public static final String ACTION_TAKE_SCREENSHOT =  "php.intent.action.TAKE_SCREENSHOT";
	public static final String ACTION_REBOOT = "php.intent.action.REBOOT";

}
