// Stand-in for the Branch SDK (obfuscated names as called): sessions start with no deep link, as no link server is reached.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;

import org.json.JSONObject;

import unnamed.BranchError;
import unnamed.xl;

public class Branch
{
	private static Branch instance;

	public interface g
	{
		void a(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError error);
	}

	public interface e
	{
		void a(JSONObject referringParams, xl error);
	}

	private Branch()
	{
	}

	public static synchronized Branch a(Context context, boolean isReferrable)
	{
		if(instance == null)
			instance = new Branch();
		return instance;
	}

	public static Branch a(Context context)
	{
		return a(context, true);
	}

	public void a(g callback, Uri data, Activity activity)
	{
		if(callback != null)
			callback.a(null, null, null);
	}

	public void a(e callback, boolean isReferrable, Activity activity)
	{
		if(callback != null)
			callback.a(new JSONObject(), null);
	}

	public void a(String action)
	{
	}
}
