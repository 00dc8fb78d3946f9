package unnamed;

import android.graphics.Picture;
import android.graphics.RectF;

/**
 * A decoded accessory image: the recorded picture and the area it covers.
 */
public class CachedPicture {

	private final Picture picture;
	private final RectF bounds;

	public CachedPicture(Picture picture, RectF bounds) {
		this.picture = picture;
		this.bounds = bounds;
	}

	public Picture getPicture() {
		return picture;
	}

	public RectF getBounds() {
		return bounds;
	}
}
