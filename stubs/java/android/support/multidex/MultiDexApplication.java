// Stand-in for Android multidex: the Application base class; on this platform every class is in one dex, so it adds nothing.
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application
{
}
