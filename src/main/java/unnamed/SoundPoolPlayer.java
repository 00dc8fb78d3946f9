/*
 * Loads a keyed set of sound resources into a SoundPool with up to 10 streams on the music stream,
 * then plays them by the caller's key. Volume is scaled by the system music volume. An optional
 * progress dialog is shown while loading and cancelled when pendingLoads reaches zero. On API 8
 * and above, completions come from OnLoadCompleteListener; below that, DelayedSoundRelease polls
 * for them. The play and stop methods share playingStreams, and the paused flag blocks new plays.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.sounds.CommonSoundResource;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class SoundPoolPlayer
{
	private SoundPool soundPool;

	/**
	 * Starts at the number of map entries and drops by one per completed load, but only when a
	 * progress dialog was given.
	 */
	private int pendingLoads;

	private Map<Integer, Integer> playingStreams;
	private Map<Integer, Integer> soundIds;

	/**
	 * Default multiplier; the volume constructors set it only after the loads have begun.
	 */
	private float volume = 1.0f;
	private boolean paused = false;

	@SuppressLint({"NewApi", "UseSparseArrays"})
	public SoundPoolPlayer(final CustomProgressDialog progressDialog, Map<Integer, CommonSoundResource> map)
	{
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		pendingLoads = map.keySet().size();

		// Stays null on API 8 and above; only the polling branch uses it.
		DelayedSoundRelease delayedSoundRelease = null;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
			{
				@Override
				public void onLoadComplete(SoundPool sp, int soundId, int status)
				{
					if(progressDialog != null)
					{
						// The status is not checked, so a failed load still counts toward zero.
						pendingLoads--;
						if(pendingLoads == 0)
						{
							progressDialog.cancel();
							progressDialog.setCancelable(false);
						}
					}
				}
			});
		}
		else // Android versions under API version 8: load completion is detected by polling.
		{
			delayedSoundRelease = new DelayedSoundRelease(soundPool)
			{
				@Override
				public void onSoundLoaded(SoundPool pool, int soundId, int status)
				{
					if(progressDialog != null)
					{
						pendingLoads--;
						if(pendingLoads == 0)
						{
							progressDialog.cancel();
							progressDialog.setCancelable(false);
						}
					}
				}
			};
		}

		// Shown after the completion handling is set up and before any load starts.
		if(progressDialog != null)
		{
			progressDialog.show();
		}

		soundIds = new HashMap<>();
		playingStreams = new HashMap<>();

		for(Integer exportedSoundEnumVal : map.keySet())
		{
			CommonSoundResource sound = map.get(exportedSoundEnumVal);

			switch(sound.getType())
			{
				case ID:
					// The id returned by load, not the caller's key, is what soundPool.play needs;
					// soundIds maps one to the other.
					soundIds.put(exportedSoundEnumVal, soundPool.load(CommonApplication.getInstance(), sound.getResourceId(), 1));
					break;
				case STRING:
					soundIds.put(exportedSoundEnumVal, soundPool.load(sound.getPath(), 1));
					break;
			}
		}


		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
		{
			// Poll each loaded sound until it can be played.
			for(int id : soundIds.values())
				delayedSoundRelease.enqueue(id);
		}
	}

	public SoundPoolPlayer(final CustomProgressDialog progressDialog, Map<Integer, CommonSoundResource> map, float volume)
	{
		this(progressDialog, map);
		this.volume = volume;
	}

	public SoundPoolPlayer(Map<Integer, CommonSoundResource> map, float volume)
	{
		this((CustomProgressDialog) null, map, volume);
	}

	public synchronized void pause()
	{
		// Only blocks new plays; streams already playing go on.
		paused = true;
	}

	public synchronized void resume()
	{
		paused = false;
	}

	//Key is the one the sound was registered with in the constructor.
	public synchronized int play(int key, int priority, int loop, float volume)
	{
		// Stays -1 when sounds are disabled or playback is paused, and then no stream is recorded.
		int streamId = -1;

		if(CommonApplication.areSoundsEnabled() && !paused)
		{
			final float systemVolume = CommonApplication.getInstance().getAudioManager()
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			final float maximumVolume = CommonApplication.getInstance().getAudioManager()
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Example: system volume 7 of a maximum of 15 gives about 0.467; with volume 0.5, each
			// channel plays at about 0.233.
			final float playVolume = systemVolume / maximumVolume;

			// The key must be one registered in the constructor; an unknown key yields null, which
			// throws NullPointerException when unboxed.
			streamId = soundPool.play(soundIds.get(key), playVolume * volume, playVolume * volume, priority, loop, 1f);
			// Only the latest stream per key is kept, so stopSound stops just the most recent play
			// of that key.
			playingStreams.put(key, streamId);
		}

		return streamId;
	}

	//Key is the one the sound was registered with in the constructor, uses default configured volume.
	public synchronized int play(int key, int priority, int loop)
	{
		return play(key, priority, loop, volume);
	}

	//Key is the one the sound was registered with in the constructor, more simplified play.
	public synchronized int play(int key)
	{
		return play(key, 1, 0, volume);
	}

	public synchronized void stopStream(int streamId)
	{
		soundPool.stop(streamId);
	}

	public synchronized void stopSound(int key)
	{
		Integer streamPlaying = playingStreams.get(key);

		if(streamPlaying != null)
		{
			stopStream(streamPlaying);
		}
	}

	public synchronized void stopAll()
	{
		// Entries are never removed, so this also calls stop on streams that have already ended.
		for(int streamId : playingStreams.values())
		{
			soundPool.stop(streamId);
		}
	}

	public synchronized void release()
	{
		soundPool.release();
	}
}
