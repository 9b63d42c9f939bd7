/*
 * Constants for setup keys, a version string and directory paths under external storage; the paths
 * are computed once, when the class loads.
 */
package com.zenrenia.camera.threed.utils;

import android.os.Environment;

import java.io.File;

/**
 * Class that stores all the Settings used by the app.
 *
 */
public class Settings {
	public static final String APP_SETUP = "SETUP";
	public static final String APP_SETUP_VERSION = "1.0.0";
	public static final String RES_PREFIX = "RESF_";
	public static final String RES_NAME = "RES_NAME";
	/**
	 * Each path ends with a separator so file names can be appended directly; the RES and TMP
	 * directories sit inside CAMERA3D_DIR.
	 */
	public static final String PHOTO_DIR = Environment.getExternalStorageDirectory()+File.separator+"VECAMERA3D"+File.separator+"RES"+File.separator;
	public static final String PHOTO_TMP_DIR = Environment.getExternalStorageDirectory()+File.separator+"VECAMERA3D"+File.separator+"TMP"+File.separator;
	public static final String CAMERA3D_DIR = Environment.getExternalStorageDirectory()+File.separator+"VECAMERA3D"+File.separator;
}
