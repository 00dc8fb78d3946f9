/*
 * Shows a scheduled local notification built from the intent's extras, but only when the
 * preference named by the "prefString" extra is true and the app's package is not the top task.
 * With the "sound" extra set, it adds sound, vibration and blue lights and wakes the device around
 * posting. Without it, sound and vibration are cleared. The notification id doubles as the
 * PendingIntent request code. The wake locks are static fields shared by acquireWakeLock and
 * releaseWakeLock, which lock on the class.
 */
package com.brisaro.common.receivers;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.activities.DeepLinkHelperActivity;
import com.crashlytics.android.Crashlytics;

import java.util.List;

import com.brisaro.tango.slots.R;

public class LocalPushNotification extends BroadcastReceiver
{
    /**
     * Shared between calls. They may be null or already released, so releaseWakeLock checks both
     * before releasing.
     */
    static PowerManager.WakeLock screenWakeLock = null;
    static PowerManager.WakeLock cpuWakeLock = null;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try{
            String title = intent.getStringExtra("title");
            String content = intent.getStringExtra("content");
            String prefString = intent.getStringExtra("prefString");
            boolean withSound = intent.getBooleanExtra("sound", false);

            // Distinct ids give separate notifications and separate PendingIntents. A missing
            // extra defaults to 0, so all such notifications replace one another.
            int mNotificationId = intent.getIntExtra("notifID", 0);

            // A preference key that is absent reads as false, and then nothing is shown.
            if(CommonApplication.getInstance().getAppPreferences().getBoolean(prefString, false))
            {
                // Nothing is posted while the user is in the app.
                if(!isAppInForeground(context))
                {
                    Intent onClickIntent = new Intent(context, DeepLinkHelperActivity.class);
                    onClickIntent.putExtra("notification_parameter", true);

                    // FLAG_UPDATE_CURRENT with the same request code reuses an existing
                    // PendingIntent and refreshes its extras.
                    PendingIntent pendingNotificationIntent = PendingIntent.getActivity( context, mNotificationId, onClickIntent , PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context)
                                    .setContentTitle(title)
                                    .setTicker(content)
                                    .setContentText(content)
                                    .setAutoCancel(true)
                                    .setContentIntent(pendingNotificationIntent)
                                    .setDefaults(Notification.DEFAULT_LIGHTS);

                    // API 22 and later gets the large icon, a dedicated small icon and expanded
                    // text. Older versions use the launcher icon as the small icon.
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP_MR1)
                    {

                        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
                        mBuilder.setSmallIcon(R.drawable.push_notification);
                        mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
                    } else{
                        mBuilder.setSmallIcon(R.drawable.ic_launcher);
                    }

                    if(withSound)
                    {
                        mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sound_push));
                        mBuilder.setVibrate(new long[] { 0, 1000, 0 });
                        mBuilder.setLights(Color.BLUE, 1000, 1000);

                        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                        boolean isScreenOn =  pm.isScreenOn();
                        // The lock is taken before notify so a dark screen lights up. It is
                        // released right after the notification is posted.
                        acquireWakeLock(context);

                        NotificationManager mNotifyMgr =
                                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotifyMgr.notify(mNotificationId, mBuilder.build());
                        releaseWakeLock();
                    }else{
                        // Sound and vibration are cleared explicitly so this notification stays
                        // silent. The default lights set above still apply.
                        mBuilder.setSound(null);
                        mBuilder.setVibrate(null);
                        NotificationManager mNotifyMgr =
                                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotifyMgr.notify(mNotificationId, mBuilder.build());
                    }
                }
            }
        }catch (Exception e)
        {
            Crashlytics.logException(e);
        }
    }

    /**
     * Only a screen that is off on API 11 or higher gets the full and CPU locks. Each has a 10 s
     * timeout. The caller then sleeps 2 s before posting.
     */
    private synchronized static  void acquireWakeLock(Context context)
    {
        try{
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn =  pm.isScreenOn();
            screenWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,  context.getClass().getName());

            if(!isScreenOn && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                screenWakeLock.acquire(10000);
                cpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
                cpuWakeLock.acquire(10000);
                Thread.sleep(2000);
            }
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }
    }

    /**
     * Each lock is released only if still held, so timed-out or never-acquired locks are skipped
     * without throwing.
     */
    private synchronized static  void releaseWakeLock()
    {
        try{
            if(screenWakeLock != null && screenWakeLock.isHeld())
            {
                screenWakeLock.release();
            }

            if(cpuWakeLock != null && cpuWakeLock.isHeld())
            {
                cpuWakeLock.release();
            }
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }
    }

    /**
     * Compares the package of the top activity in the most recent running task with this app's
     * package. An empty task list, or any exception (logged), yields false.
     */
    private boolean isAppInForeground(Context context) {
        boolean isInForeground = false;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

            if (!taskInfo.isEmpty()) {
                ComponentName topActivity = taskInfo.get(0).topActivity;
                if (topActivity.getPackageName().equals(context.getPackageName())) {
                    isInForeground = true;
                }
            }

        }catch(NullPointerException e){
            Crashlytics.logException(e);
        }
        catch (Exception e)
        {
            Crashlytics.logException(e);
        }
        return isInForeground;
    }

}
