/*
 * Mutable static fields hold process-wide session state, null or zero until assigned.
 */
package com.zenrenia.camera.threed.to;

public class Session {

	public static String currentPath;
	public static int displayWidth;
	public static int displayHeight;
	public static String images;
}
