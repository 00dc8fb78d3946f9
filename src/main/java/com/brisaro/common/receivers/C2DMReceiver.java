/*
 * Handles two push broadcasts. A registration broadcast sends the delivered registration id to the
 * server on a background thread, and it saves the id and a "registered" flag only when the server
 * answers SUCCESS. A message broadcast first saves any numeric action and pending promo action
 * from the extras. It then briefly wakes the device and posts one notification that opens
 * DeepLinkHelperActivity. Anything thrown on the receiving thread is logged and not rethrown. The
 * two wake locks live in static fields that acquireWakeLock writes and releaseWakeLock reads, and
 * both methods lock on the class.
 */
package com.brisaro.common.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Pair;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.activities.DeepLinkHelperActivity;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.requests.AndroidC2DMRegisterRequest;
import com.brisaro.common.platform.responses.GeneralResponse;
import com.crashlytics.android.Crashlytics;

import com.brisaro.tango.slots.R;
import unnamed.Logger;

public class C2DMReceiver extends BroadcastReceiver
{
    /**
     * These are shared across broadcasts. They may be null or already released, which is why
     * releaseWakeLock checks both null and isHeld before releasing.
     */
    static PowerManager.WakeLock screenWakeLock = null;
    static PowerManager.WakeLock cpuWakeLock = null;

    @Override
	public void onReceive(final Context context, Intent intent)
	{

		try
		{
			String action = intent.getAction();

			if ("com.google.android.c2dm.intent.REGISTRATION".equals(action))
			{
				Logger.error("C2DMReceiver", "Received registration ID");
				final String registrationId = intent.getStringExtra("registration_id");
				String error = intent.getStringExtra("error");

				Logger.info("C2DMReceiver", "dmControl: " + "registrationId = " + registrationId + ", error = " + error);

                // The network request must not run on the broadcast's main thread, so it runs
                // here. Exceptions inside run() are not covered by the try/catch around onReceive.
                new Thread()
                {
                    @Override
                    public void run()
                    {
                        Pair result = new AndroidC2DMRegisterRequest(registrationId).call();
                        // A null first element means no parsed response. Otherwise valueOf maps
                        // the code string to the enum by name, so an unknown code string throws
                        // inside the thread and nothing is saved.
                        if(result.first != null && GeneralResponse.GeneralResponseCode.valueOf(((GeneralResponse) result.first).code) == GeneralResponse.GeneralResponseCode.SUCCESS)
                        {
                            Logger.info("AndroidC2DMRegisterRequest", "SUCCESS");
                            CommonApplication.getInstance().saveString(context.getString(R.string.gcm_registration_id_preference_key), registrationId);
                            CommonApplication.getInstance().saveBoolean(context.getString(R.string.is_gcm_registered_preference_key), true);
                        }
                    }
                }.start();

			}
			else if ("com.google.android.c2dm.intent.RECEIVE".equals(action))
			{
                final String payload = intent.getStringExtra("payload");
                String title = intent.getStringExtra("title");
                String promo = intent.getStringExtra("promo");
                String promoExtra = intent.getStringExtra("promoExtra");

                String omAction = intent.getStringExtra("omAction");
                // The value is stored only when present. A non-numeric string makes Long.valueOf
                // throw, which the outer catch logs, and no notification is shown.
                if(omAction!=null){
                    long omActionValue = Long.valueOf(omAction);
                    CommonApplication.getInstance().saveLong(context.getString(R.string.omAction), omActionValue);
                }
				Logger.error("C2DMReceiver","Received message,  payload: " + payload + " promo: " + promo + " promoExtra: " + promoExtra + " " + intent.getExtras().toString());
                // Integer.parseInt throws NumberFormatException for a null or non-numeric promo.
                // For example, promo "3" stores 3 together with promoExtra. Promo "abc", or no
                // promo at all, stores 0 and leaves any earlier extra unchanged.
                try{
                    CommonApplication.getInstance().saveInt(context.getString(R.string.pending_action_from_intent), Integer.parseInt(promo));
                    CommonApplication.getInstance().saveString(context.getString(R.string.pending_action_from_intent_extra), promoExtra);
                }catch (NumberFormatException e){
                    CommonApplication.getInstance().saveInt(context.getString(R.string.pending_action_from_intent), 0);
                }

				// The id is the same for every push of this game. Each new message therefore
				// replaces the previous notification, and the same number is reused as the
				// PendingIntent request code.
				int not_id = Integer.parseInt(Constants.GAME_ID.getId() + Constants.GAME_SUB_ID.getId() + "9");

				String default_message = context.getString(R.string.you_have_a_notification);
				Context ctx = context.getApplicationContext();
				context.getString(R.string.app_name);

				if (title == null)
				{
					title = default_message;
				}

                // The lock is acquired before notify so a dark screen turns on for the
                // notification. It is released right after posting.
                acquireWakeLock(context);

                Intent deepLinkAction = new Intent(context, DeepLinkHelperActivity.class);
                deepLinkAction.putExtra("notification_parameter", true);

                // With FLAG_UPDATE_CURRENT and the fixed request code, an existing PendingIntent
                // is reused with its extras updated rather than duplicated.
                PendingIntent pendingNotificationIntent = PendingIntent.getActivity( context, not_id, deepLinkAction , PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder noti = new NotificationCompat.Builder(ctx)
                        .setContentTitle(title)
                        .setTicker(payload)
                        .setContentText(payload)
                        .setAutoCancel(true)
                        .setContentIntent(pendingNotificationIntent)
                        .setDefaults(Notification.DEFAULT_LIGHTS);

                // On API 22 and later the launcher icon becomes the large icon, a dedicated small
                // icon is used, and the payload is shown expanded. Older versions use the launcher
                // icon as the small icon.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP_MR1)
                {

                    noti.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
                    noti.setSmallIcon(R.drawable.push_notification);
                    noti.setStyle(new NotificationCompat.BigTextStyle().bigText(payload));
                } else{
                    noti.setSmallIcon(R.drawable.ic_launcher);
                }

                // The sound comes from a raw resource through an android.resource URI. The
                // vibration pattern is no delay, 1000 ms on, 0 ms off, and the lights blink blue 1
                // s on and 1 s off.
                noti.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sound_push));
                noti.setVibrate(new long[] { 0, 1000, 0 });
                noti.setLights(Color.BLUE, 1000, 1000);

				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.notify(not_id, noti.build());

                releaseWakeLock();
			}
		}
		catch (Exception e)
		{
			// Failures are logged and swallowed, so a malformed push never crashes the receiver.
			Logger.logException("C2DMReceiver", "onReceive: ", e);
		}
		catch (Throwable e)
		{
			Logger.logException("C2DMReceiver", "onReceive: ", e);
		}
	}

    /**
     * A full wake lock object is created on every call but acquired only when the screen is off
     * and the API level is 11 or higher. In that case a partial CPU lock is also taken. Both locks
     * have 10 s timeouts, so they end even if releaseWakeLock is never reached. The 2 s sleep
     * blocks the calling thread before the notification is posted. When the screen is already on,
     * neither lock is acquired.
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
     * Each lock is released only if it is still held. A timed-out lock, or one left over from an
     * earlier call, is skipped this way instead of throwing.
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
}
