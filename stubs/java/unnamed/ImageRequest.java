// Stand-in for Volley's ImageRequest, flattened into this package: hands on to com.android.volley.
package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class ImageRequest extends com.android.volley.toolbox.ImageRequest
{
	public ImageRequest(String url, ResponseListener listener, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, ErrorListener errorListener)
	{
		super(url, listener, maxWidth, maxHeight, scaleType, decodeConfig, errorListener);
	}
}
