/*
 * Builds a GET request that downloads one user's profile image as a Bitmap, with the user id and a
 * pixel size placed in the URL path under the general-user resource. The shared platform, game and
 * API version values are added as parameters. The short constructor snaps the requested size to
 * the nearest entry in a fixed table before delegating, while the full constructor puts the size
 * into the path unchanged. getResponse reads the bitmap back from the same RestClient that
 * getClient exposes.
 */
package com.brisaro.common.platform.requests;

import android.graphics.Bitmap;

import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.Parameter;
import com.brisaro.common.platform.RestClient;
import com.brisaro.common.platform.RestResource;
import com.brisaro.common.platform.RestServer;

public class GetGeneralUserProfileImageRequest extends
		AbstractRequest<Bitmap> {

	/**
	 * Supported sizes in ascending order; the ascending order together with the strict comparison
	 * in findApppropriateSize is what makes a tie resolve to the smaller size.
	 */
	private static final int[] SIZES = new int[] { 30, 35, 48, 50, 75, 100,
			150, 200, 300 };

	private final RestClient client;

	public GetGeneralUserProfileImageRequest(RestServer restServer,
			long userId, int size) {
		super(RestClient.RequestMethod.GET, Constants.DEFAULT_NORMAL_TIME_OUT);

		final String URL = "http://" + restServer.getUrl() + "/"
				+ RestResource.GENERAL_USER.getResource() + "/" + userId
				+ "/image/" + size;
		RestClient c = new RestClient(URL);

		c.AddParam(Parameter.PLATFORM.toString(), Constants.PLATFORM.getId());
		c.AddParam(Parameter.GAME_ID.toString(), Constants.GAME_ID.getId());
		c.AddParam(Parameter.GAME_SUB_ID.toString(), Constants.GAME_SUB_ID.getId());
		c.AddParam(Parameter.GAME_VERSION_NAME.toString(),
				Constants.GAME_VERSION_NAME);
		c.AddParam(Parameter.GAME_VERSION_NUMBER.toString(),
				Constants.GAME_VERSION_NUMBER);
		c.AddParam(Parameter.GAME_PACKAGE.toString(), Constants.GAME_PACKAGE);
		c.AddParam(Parameter.API_VERSION_NAME.toString(),
				Constants.API_VERSION_NAME);
		c.AddParam(Parameter.API_VERSION_NUMBER.toString(),
				Constants.API_VERSION_NUMBER);

		client = c;
	}

	public GetGeneralUserProfileImageRequest(long userId, int size) {
		// The size is snapped inside the this() call because nothing may run before it; for
		// example, a request for 40 gives differences 10, 5 and 8 against 30, 35 and 48, so 35 is
		// sent.
		this(Constants.REST_SERVER, userId, findApppropriateSize(size));
	}

	@Override
	public Bitmap getResponse() {
		return client.getBitmap();
	}

	@Override
	public RestClient getClient() {
		return client;
	}

	/**
	 * Returns the supported size closest to the requested size; on a tie the
	 * smaller size is kept.
	 */
	private static int findApppropriateSize(int sizeRequested) {
		// -1 could only come back if SIZES were empty, since the first difference is always below
		// Integer.MAX_VALUE.
		int sizeReturned = -1;
		int sizeDifference = Integer.MAX_VALUE;

		for (int s : SIZES) {
			final int tmp = Math.abs(s - sizeRequested);

			// Strict less-than keeps the earlier, smaller size on a tie: a request for 49 is 1
			// away from both 48 and 50, and 48 is kept.
			if (tmp < sizeDifference) {
				sizeDifference = tmp;
				sizeReturned = s;
			}
		}

		return sizeReturned;
	}
}
