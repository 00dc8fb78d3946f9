/*
 * Polls a SoundPool every 100 ms to find which queued sounds can be played yet. It plays each one
 * at zero volume and stops it at once, then calls onSoundLoaded with status 0 and drops the id.
 * The timer starts when an id goes into an empty list and is cancelled once the list empties
 * again.
 */
package unnamed;

import android.media.SoundPool;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

abstract class DelayedSoundRelease
{
	private SoundPool soundPool;
	final int intervalMs = 100;
	private Timer timer;
	private ArrayList<Integer> pendingSoundIds;

	public DelayedSoundRelease(SoundPool soundPool)
	{
		this.pendingSoundIds = new ArrayList<>();
		this.soundPool = soundPool;
	}

	public void enqueue(int id)
	{
		boolean firstElement;

		synchronized (this)
		{
			pendingSoundIds.add(id);
			// Only the add that makes the list non-empty starts a timer; later adds join the
			// polling already running.
			firstElement = pendingSoundIds.size() == 1;
		}

		if (firstElement)
		{
			timer = new Timer();
			TimerTask timerTask = new TimerTask()
			{
				@Override
				public void run()
				{
					processPending();
				}
			};
			timer.scheduleAtFixedRate(timerTask, 0, intervalMs);
		}
	}

	private synchronized void processPending()
	{
		ArrayList<Integer> releaseList = new ArrayList<>();
		for (int id : pendingSoundIds)
		{
			int streamId = soundPool.play(id, 0.0f, 0.0f, 0, 0, 1.0f);
			// A positive stream id means the sound has loaded; the silent stream is stopped right
			// away.
			if (streamId > 0)
			{
				soundPool.stop(streamId);
				onSoundLoaded(soundPool, id, 0);
				releaseList.add(id);
			}
		}

		pendingSoundIds.removeAll(releaseList);
		if (pendingSoundIds.size() == 0)
		{
			timer.cancel();
			timer.purge();
		}
	}

	public abstract void onSoundLoaded(SoundPool pool, int soundId, int status);
}
