/*
 * Tests file helpers: text written twice to external storage is appended and read back, reads give
 * null for an unknown file or unmounted storage, folder size sums subfolders in whole megabytes,
 * and a content Uri is built from an authority and a file path.
 */
package com.drateno.sdk.kit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class YFileUtilsTest {

	@Test
	public void writesAppendsAndReadsExternalFiles() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		YFileUtils.writeFilesToSDCard("debug=", YFileUtils.YODO1FILE);
		// The second write appends to the first, so the read below yields debug=on.
		YFileUtils.writeFilesToSDCard("on", YFileUtils.YODO1FILE);

		assertEquals("debug=on", YFileUtils.readFilesFromSDCard(YFileUtils.YODO1FILE));
		assertNull(YFileUtils.readFilesFromSDCard("missing"));

		// Once storage is unmounted even the existing file reads as null.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertNull(YFileUtils.readFilesFromSDCard(YFileUtils.YODO1FILE));
	}

	@Test
	public void folderSizeCountsSubFoldersInMegabytes() throws Exception {
		File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "size");
		File sub = new File(root, "sub");
		sub.mkdirs();
		sized(new File(root, "a"), 1024 * 1024);
		sized(new File(sub, "b"), 2 * 1024 * 1024);

		// 1 MB in root plus 2 MB in sub gives 3, so nested folders are counted.
		assertEquals(3, YFileUtils.getFolderSize(root));
		// A folder that does not exist counts as 0.
		assertEquals(0, YFileUtils.getFolderSize(new File(root, "none")));
	}

	@Test
	public void uriForFileUsesTheAuthority() {
		// The space in the name checks that the Uri path keeps the file path as given.
		File file = new File("/data/files/shot 1.png");
		Uri uri = YFileUtils.getUriForFile(RuntimeEnvironment.getApplication(), "com.example.fileprovider", file);

		assertEquals("content", uri.getScheme());
		assertEquals("com.example.fileprovider", uri.getAuthority());
		assertEquals("/data/files/shot 1.png", uri.getPath());
	}

	/**
	 * Sets the length without writing data, giving the file an exact size.
	 */
	private static void sized(File file, long length) throws Exception {
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			raf.setLength(length);
		}
	}
}
