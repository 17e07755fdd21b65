package com.drateno.sdk.base.android;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class Yodo1BaseUtils {

	/**
	 * A content uri for a file under the given provider authority: the file's absolute path
	 * becomes the uri path.
	 */
	public static Uri getUriForFile(Context context, String authority, File file) {
		return new Uri.Builder().scheme("content").authority(authority)
				.encodedPath(Uri.encode(file.getAbsolutePath(), "/")).build();
	}
}
