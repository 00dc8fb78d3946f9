/*
 * Checks where the storage and cache directories land under each external-storage state, using
 * Robolectric's shadow environment. The storage directory is remembered after the first call,
 * while the cache directory is looked up afresh on each call. updateContext saves the package's
 * last update time before it reaches a native call.
 */
package com.prisatro.localstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalStorageTest {

	private final Application context = RuntimeEnvironment.getApplication();

	@Test
	public void storageDirIsOnExternalStorageWhenMountedAndKeptAfterwards() {
		// Mounted on the first call, so the external files directory under "storage" is chosen and
		// the choice is recorded.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String dir = LocalStorage.getStorageDir(context);
		assertEquals(context.getExternalFilesDir("storage").getAbsolutePath(), dir);
		assertTrue(LocalStorage.isUsingExternalStorage(context));

		// The saved choice stands even when the card is gone; a deleted directory is made again.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// Deleting the directory checks that getStorageDir recreates it and does not only return
		// the remembered path.
		new File(dir).delete();
		assertEquals(dir, LocalStorage.getStorageDir(context));
		assertTrue(new File(dir).isDirectory());
	}

	@Test
	public void storageDirIsInternalWithoutExternalStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(LocalStorage.isUsingExternalStorage(context));
		// Mode 0 is Context.MODE_PRIVATE; isUsingExternalStorage stays false both before and after
		// the directory is first chosen.
		assertEquals(context.getDir("storage", 0).getAbsolutePath(), LocalStorage.getStorageDir(context));
		assertFalse(LocalStorage.isUsingExternalStorage(context));
	}

	@Test
	public void cacheDirFollowsTheCurrentMountState() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(context.getExternalCacheDir().getAbsolutePath(), LocalStorage.getCacheDir(context));
		// Same context, new state: the cache path switches at once, unlike the storage path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(context.getCacheDir().getAbsolutePath(), LocalStorage.getCacheDir(context));
	}

	@Test
	public void updateContextStoresTheVersionMarkerAndHandsTheDirectoriesToTheNativeLibrary() throws Exception {
		long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
		try {
			// The marker check after the catch shows that the preference is written before the
			// native call throws.
			LocalStorage.updateContext(context);
			fail("the native library is not in this build");
		} catch (UnsatisfiedLinkError e) {
			// setDirs is native (Tango's library)
		}
		// The stored value must equal PackageInfo.lastUpdateTime; the default of 0 would mean
		// nothing was written.
		assertEquals(installed, context.getSharedPreferences("LocalStorage", 0).getLong("app_version", 0));
	}
}
