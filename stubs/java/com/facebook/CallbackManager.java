// Stand-in for the Facebook SDK: receives activity results; the local sign-in answers at once, so none is awaited.
package com.facebook;

import android.content.Intent;

public interface CallbackManager
{
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory
	{
		public static CallbackManager create()
		{
			return new CallbackManager()
			{
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data)
				{
					return false;
				}
			};
		}
	}
}
