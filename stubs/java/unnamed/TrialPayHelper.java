// Stand-in for the TrialPay SDK's offer-wall helper: the wall has no offers, so showOffers shows nothing.
package unnamed;

import android.app.Activity;

public class TrialPayHelper
{
	public static TrialPayHelper create(Activity activity)
	{
		return new TrialPayHelper();
	}

	public void setUserId(String userId)
	{
	}

	public void setParameter(String name, String value)
	{
	}

	public void showOffers(String touchpointName)
	{
	}
}
