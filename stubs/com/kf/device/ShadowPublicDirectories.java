/*
 * Drops every leading slash from the type first; a null type passes through.
 */
package com.kf.device;

import android.os.Environment;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Stand-in for the device's shared storage folders: a public directory is the folder of that name
 * in the external storage, as on a device, also when the name starts with "/" (Robolectric's own
 * shadow would place such a folder at the host's file-system root).
 */
@Implements(Environment.class)
public class ShadowPublicDirectories extends ShadowEnvironment {

	@Implementation
	protected static File getExternalStoragePublicDirectory(String type) {
		return ShadowEnvironment.getExternalStoragePublicDirectory(type == null ? null : type.replaceFirst("^/+", ""));
	}
}
