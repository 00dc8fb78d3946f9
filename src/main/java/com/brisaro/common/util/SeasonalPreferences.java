package com.brisaro.common.util;

/**
 * The stored record of the cached seasonal resources, kept as JSON by SeasonalResourceCache.
 * state 0 means the set is complete, 1 that it is partial.
 */
public class SeasonalPreferences {

	public int id;
	public int sound, menu_image, particles_image, purchases_image;
	public int state;

	public SeasonalPreferences(int id, int sound, int menu_image, int particles_image, int purchases_image, int state) {
		this.id = id;
		this.sound = sound;
		this.menu_image = menu_image;
		this.particles_image = particles_image;
		this.purchases_image = purchases_image;
		this.state = state;
	}
}
