package unnamed;

import android.graphics.Picture;
import android.graphics.RectF;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

/**
 * Turns the SVG text of an accessory image into a recorded Picture. The bounds are the document's
 * view box, or its size where it has none.
 */
public class PictureDecoder {

	public static CachedPicture decode(String svg) {
		try {
			SVG document = SVG.getFromString(svg);
			Picture picture = document.renderToPicture();
			RectF bounds = document.getDocumentViewBox();
			if (bounds == null) {
				bounds = new RectF(0, 0, picture.getWidth(), picture.getHeight());
			}
			return new CachedPicture(picture, bounds);
		} catch (SVGParseException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
