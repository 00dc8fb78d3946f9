package com.brisaro.common.platform.responses;

/**
 * The resources of the current season. A seasonalResourcesId of 0 means no season; a resource
 * field above 0 means that resource is to be downloaded.
 */
public class SeasonalResourcesResponse {

	public int seasonalResourcesId;
	public int sound, menu_image, particles_image, purchases_image, special_menu_image;
}
