// Stand-in for the Branch SDK (obfuscated names as called): no link server is reached, so a session's link data is the opening link's own query parameters.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BranchError;

public class Branch
{
	private static Branch instance;

	public interface g
	{
		void a(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError error);
	}

	public interface e
	{
		void a(JSONObject referringParams, BranchError error);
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

	/** A link that opens the app (scheme://open?...) carries its link data as its query parameters; any other start opens no link. */
	public void a(g callback, Uri data, Activity activity)
	{
		if(callback == null)
			return;
		if(data != null && data.toString().contains("://open") && !data.getQueryParameterNames().isEmpty())
		{
			BranchUniversalObject content = new BranchUniversalObject();
			try
			{
				for(String name : data.getQueryParameterNames())
					content.c().put(name, data.getQueryParameter(name));
				content.c().put("+clicked_branch_link", true);
				content.c().put("+click_timestamp", System.currentTimeMillis());
			}
			catch(JSONException e)
			{
				throw new IllegalArgumentException(e);
			}
			callback.a(content, new LinkProperties(), null);
		}
		else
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
