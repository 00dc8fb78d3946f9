package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.Pair;
import android.widget.ImageView;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.requests.AbstractRequest;
import com.brisaro.common.platform.responses.ResponseError;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

/**
 * Binds bitmaps fetched by Long key to ImageViews, caching results in the given LruCache.
 */
public class BitmapLoader
{

	public static void load(
			Activity activity,
			Long key,
			ImageView imageView,
			LruCache<Long, Bitmap> cacheList,
			AbstractRequest<Bitmap> responsePack,
			Bitmap defaultBitmap)
	{
		// Loads nothing when this view already has a running task for the same key.
		if(cancelPotentialWork(key, imageView))
		{
			Bitmap currentBitmap = cacheList.get(key);
			if(currentBitmap == null)
			{
				// The same work is not already in progress, start a new task to fetch the image.
				final BitmapLoadTask task = new BitmapLoadTask(activity, imageView, cacheList, responsePack);
				// The placeholder carries the task, so a later call on the same view can find and
				// cancel it.
				final LoadingDrawable loadedDrawable = new LoadingDrawable(CommonApplication.getInstance().getResources(), defaultBitmap, task);
				imageView.setImageDrawable(loadedDrawable);

				// The task stores its key only when the background work starts, so until then its
				// key is null and a new load for the view cancels it.
				task.execute(key);
			}
			else
			{
				// A cache hit is shown at once and starts no task.
				imageView.setImageBitmap(currentBitmap);
			}
		}
	}

	/*
	A 'LoadingDrawable' is a placeholder or default drawable that is mingled with the ImageView, while retrieval of the bitmap that will be eventually set is happening.
	It takes BitmapLoadTask as an argument to cancel pending work later on, in case the ImageView has to load another image.
	*/
	public static class LoadingDrawable extends BitmapDrawable
	{
		/**
		 * Weak, so the placeholder does not keep a finished task alive.
		 */
		private final WeakReference<BitmapLoadTask> bitmapTaskRef;

		public LoadingDrawable(Resources resources, Bitmap bitmap, BitmapLoadTask bitmapTask)
		{
			super(resources, bitmap);
			bitmapTaskRef = new WeakReference<>(bitmapTask);
		}

		public BitmapLoadTask getBitmapTask()
		{
			return bitmapTaskRef.get();
		}
	}

	/*
	Async task that retrieves the desired image.
	1. loadBitmap: Actual bitmap retrieval happens in that function.
	2. showBitmap: Looks up the bitmap imageView weak reference to set it upon async work completion.
	Holds weak reference to ImageView so it can be garbage collected.
	*/
	public static class BitmapLoadTask extends AsyncTask<Long, Void, Bitmap>
	{
		public Long key;
		private LruCache<Long, Bitmap> cache;
		private final WeakReference<ImageView> imageViewRef;
		private final Callable<Pair<Bitmap, ResponseError>> request;
		public Activity activity;

		public BitmapLoadTask(Activity activity, ImageView imageView, LruCache<Long, Bitmap> cache, Callable<Pair<Bitmap, ResponseError>> responsePack)
		{
			this.cache = cache;
			this.request = responsePack;
			this.activity = activity;
			imageViewRef = new WeakReference<>(imageView);
		}

		// Fetch image in background.
		@Override
		protected Bitmap doInBackground(Long... params)
		{
			return loadBitmap(params);
		}

		// Once complete, see if ImageView is still around and set bitmap.
		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			showBitmap(bitmap);
		}

		protected Bitmap loadBitmap(Long... params)
		{
			key = params[0];

			Pair<Bitmap, ResponseError> response = null;
			Bitmap b = null;
			try
			{
				response = request.call();
				// If the call throws, the trace is printed and null is returned.
				b = response.first;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// Only non-null bitmaps are cached; on failure the placeholder stays in the view.
			if (b != null)
				cache.put(params[0], b);
			return b;
		}

		protected void showBitmap(final Bitmap bitmap)
		{
			// A null bitmap leaves the view untouched.
			if (imageViewRef != null && bitmap != null)
			{
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// The view may have been collected meanwhile; then nothing is set.
						final ImageView imageView = imageViewRef.get();
						if(bitmap != null && imageView != null) // Set bitmap.
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		}
	}

	/**
	 * Returns null when the view is null, shows another drawable, or its task was already
	 * collected.
	 */
	private static BitmapLoadTask getBitmapTask(ImageView imageView)
	{
		if(imageView != null)
		{
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof LoadingDrawable)
			{
				final LoadingDrawable loadingDrawable = (LoadingDrawable)drawable;
				return loadingDrawable.getBitmapTask();
			}
		}
		return null;
	}

	/*
	Whenever we set an image to an ImageView via load(...) method, we prevent double loading, in case the load task was already running,
	we simply leave the previous task going on.
	*/
	public static boolean cancelPotentialWork(Long key, ImageView imageView)
	{
		final BitmapLoadTask bitmapTask = getBitmapTask(imageView);
		boolean performLoading = true;

		if(bitmapTask != null)
		{
			if (key == null ? bitmapTask.key != null : !key.equals(bitmapTask.key))
				bitmapTask.cancel(true); // Cancel previous task.
			else // The same work is already in progress, do nothing, let it load its thing for the new ImageView.
				performLoading = false;
		}

		return performLoading;
	}
}
