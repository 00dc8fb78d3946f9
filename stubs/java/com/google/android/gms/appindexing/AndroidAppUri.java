// Stand-in for Google Play services app indexing: reads an android-app://package/scheme/host/path URI.
package com.google.android.gms.appindexing;

import android.net.Uri;

import java.util.List;

public final class AndroidAppUri
{
	private final Uri uri;

	private AndroidAppUri(Uri uri)
	{
		this.uri = uri;
	}

	/**
	 * Play services rejects a non-android-app URI with IllegalArgumentException; this stub checks
	 * nothing.
	 */
	public static AndroidAppUri newAndroidAppUri(Uri uri)
	{
		return new AndroidAppUri(uri);
	}

	public String getPackageName()
	{
		return uri.getAuthority();
	}

	public Uri getDeepLinkUri()
	{
		List<String> segments = uri.getPathSegments();
		if(segments.isEmpty())
			return null;

		Uri.Builder builder = new Uri.Builder().scheme(segments.get(0));
		if(segments.size() > 1)
		{
			builder.authority(segments.get(1));
			for(int i = 2; i < segments.size(); i++)
				builder.appendPath(segments.get(i));
		}
		builder.encodedQuery(uri.getEncodedQuery());
		builder.encodedFragment(uri.getEncodedFragment());
		return builder.build();
	}
}
