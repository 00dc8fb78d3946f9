/*
 * Holds a prize's text, icon and suffix; WinTextOverlay shows SORRY when the suffix is empty.
 */
package unnamed;

import android.graphics.Bitmap;

public class Prize
{
	public String text; 
	public Bitmap icon;
	public String suffix;
	
	public Prize(String text, Bitmap icon, String suffix)
	{
		this.text = text;
		this.icon = icon;
		this.suffix = suffix;
	}
}
