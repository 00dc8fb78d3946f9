package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.util.Pair;

import com.brisaro.slots.SlotsApplication;
import com.brisaro.slots.activities.SelectThemeActivity;
import com.brisaro.slots.requests.GetThemeImageRequest;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;

/**
 * This class handles the stored files and saved versions of themes
 */
public class ThemeFileStore {
    public static int getSavedVersion(long themeId) {
        SharedPreferences settings = SlotsApplication.getInstance().getSharedPreferences("SelectThemeActivity", Context.MODE_PRIVATE);
        return settings.getInt(String.valueOf(themeId), -1);
    }

    /**
     * Save the version of a theme to the preferences file
     *
     * @param themeId Theme ID of the downloaded theme
     */
    public static void saveVersion(long themeId, int themeVersion) {
        SharedPreferences settings = SlotsApplication.getInstance().getSharedPreferences("SelectThemeActivity", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(String.valueOf(themeId), themeVersion);
        editor.commit();
    }


    //Load functions
    /**
     * Load the theme image from internal storage
     *
     * @param context Context
     * @param themeId Theme ID
     * @param spinCount Spin count
     * @return the decoded image, or null
     */
    public static Bitmap loadThemeImage(Context context, long themeId, int spinCount) {
        //Remove the file without a suffix
        for (String fileName : context.fileList()) {
            if (fileName.equals("theme_" + String.valueOf(themeId))) {
                context.deleteFile(fileName);
            }
        }

        //Version support for replacing old file
        for (String fileName : context.fileList()) {
            if (fileName.startsWith("theme_" + String.valueOf(themeId) + "_")) {
                if (!fileName.equals("theme_" + String.valueOf(themeId) + "_" + String.valueOf(spinCount))) {
                        context.deleteFile(fileName);
                }
            }
        }

        //Check if file exists
        if (Arrays.asList(context.fileList()).contains("theme_" + String.valueOf(themeId) + "_" + String.valueOf(spinCount))) {
            try {
                InputStream fileInputStream = context.openFileInput("theme_" + String.valueOf(themeId) + "_" + String.valueOf(spinCount));
                try {
                    return BitmapFactory.decodeStream(fileInputStream);
                } finally {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Save a generated image to file
     *
     * @param context Context
     * @param themeId Theme ID
     * @param spinCount Spin count
     * @param image Bitmap image
     */
    public static void saveThemeImage(Context context, long themeId, int spinCount, Bitmap image) {
        try {
            FileOutputStream fos = context.openFileOutput("theme_" + String.valueOf(themeId) + "_" + String.valueOf(spinCount), Context.MODE_PRIVATE);
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callback for progress
     */
    public interface ProgressCallback {
        public void onProgress(int progress);
    }

    /**
     * Handler for saving theme configuration files
     * @param context Context
     * @param themeId ID of the theme
     * @param inputStream Input stream object from zip archive
     * @param lenght Length of the downloaded data
     * @param callback Callback for progress changing
     */
    public static void saveThemeConfiguration(Context context, long themeId, InputStream inputStream, long lenght, ProgressCallback callback) {
        FileOutputStream fileOutputStream = null;
        try {
            long byteCounter = 0;
            int lastPercent = -1;
            byte data[] = new byte[1024];
            fileOutputStream = context.openFileOutput("configuration_" + String.valueOf(themeId), Context.MODE_PRIVATE);
            BufferedInputStream bis = new BufferedInputStream(inputStream);

            int count = bis.read(data);
            byteCounter += count;

            if (byteCounter * 100 / lenght != lastPercent) {
                lastPercent = (int) (byteCounter * 100 / lenght);
                if (callback != null) {
                    callback.onProgress((int) (lastPercent));
                }
            }

            while (count != -1) {
                fileOutputStream.write(data, 0, count);

                count = bis.read(data);
                byteCounter += count;

                if (byteCounter * 100 / lenght != lastPercent) {
                    lastPercent = (int) (byteCounter * 100 / lenght);
                    if (callback != null) {
                        callback.onProgress((int) (lastPercent));
                    }
                }
            }

            //Set to 100%
            if (callback != null) {
                callback.onProgress(100);
            }

            fileOutputStream.flush();
            fileOutputStream.close();
            bis.close();
        } catch (IOException e) {
           Logger.log("TRACK" , "saveThemeConfiguration " + e);
            e.printStackTrace();
            closeQuietly(fileOutputStream);
            closeQuietly(inputStream);
            context.deleteFile("configuration_" + String.valueOf(themeId));
        }
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runnable for an async image loading task
     */
    public static class ThemeImageLoader implements Runnable {
        private final Context context;
        private final long themeId;
        private final int imageIndex;
        private final ThemeListAdapter adapter;
        private final Handler handler;
        private final LruCache<Long, Bitmap[]> cache;
        private final GetThemeImageRequest.Size size;
        private final Map<Long, SelectThemeActivity.ThemeLoadingState> loadingStates;

        public ThemeImageLoader(Context context, long themeId, int imageIndex, ThemeListAdapter adapter, Handler handler, LruCache<Long, Bitmap[]> cache, GetThemeImageRequest.Size size, Map<Long, SelectThemeActivity.ThemeLoadingState> loadingStates) {
            this.context = context;
            this.themeId = themeId;
            this.imageIndex = imageIndex;
            this.adapter = adapter;
            this.cache = cache;
            this.handler = handler;
            this.size = size;
            this.loadingStates = loadingStates;
        }

        @Override
        public void run() {
            //Load the saved image
            Bitmap image = ThemeFileStore.loadThemeImage(context, themeId, imageIndex);

            //Check if the image is loaded
            if (image == null) {

                //Load the image since it has failed loading from file
                GetThemeImageRequest request = new GetThemeImageRequest(themeId, size);
                Pair<Bitmap, ?> pair = request.call();
                if (pair.first != null) {
                    //Save image to file
                    image = pair.first;
                    ThemeFileStore.saveThemeImage(context, themeId, imageIndex, image);
                } else {
                    loadingStates.put(themeId, SelectThemeActivity.ThemeLoadingState.NOT_STARTED);
                }
            }

            if (image != null) {

                //Cache this image
                final Bitmap[] images = new Bitmap[] {
                        Bitmap.createBitmap(image, 0, 0, image.getWidth() / 3, image.getHeight()),
                        Bitmap.createBitmap(image, image.getWidth() / 3, 0, image.getWidth() / 3, image.getHeight()),
                        Bitmap.createBitmap(image, image.getWidth() * 2 / 3, 0, image.getWidth() / 3, image.getHeight())
                };

                //Jump to the handler's thread
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //Push this image to LRU cache
                        cache.put(themeId, images);

                        loadingStates.put(themeId, SelectThemeActivity.ThemeLoadingState.FINISHED);

                        adapter.notifyDataSetChanged();
                    }
                });

            }
        }
    }
}
