/*
 * A profile dialog variant whose canEditProfile override always returns false.
 */
package unnamed;

import android.content.Context;

public class BlockedDialog extends ProfileDialog {

	
	public BlockedDialog(Context context) {
		super(context);
	}

	@Override
	public boolean canEditProfile() {
		return false;
	}
}
