package com.igaworks.install;

import android.content.Context;
import android.content.pm.PackageManager;

public class InstallChecker {

	/**
	 * Whether the package is installed on this device; false for a null or unknown name.
	 */
	public static boolean isInstalled(Context context, String packageName) {
		if (packageName == null) return false;
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
