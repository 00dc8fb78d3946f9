/*
 * Caches a server-defined seasonal set of resources: a menu image, a particles image, a purchases
 * image and a sound, each in an app-private file, plus a JSON SeasonalPreferences record saved
 * under one preference key. refresh compares the server response with that record, clears stale
 * files and downloads on a background thread. The record's state is 0 only when every requested
 * item was saved, and 1 otherwise. openFile, loadBitmap, getSeasonalId and the image and sound
 * getters return data only while the state is 0, so a partial set is never handed out. The shared
 * AtomicBoolean keeps at most one download running.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.requests.GetSeasonalMenuImageRequest;
import com.brisaro.common.platform.requests.GetSeasonalParticlesImageRequest;
import com.brisaro.common.platform.requests.GetSeasonalPurchasesImageRequest;
import com.brisaro.common.platform.requests.GetSeasonalSoundImageRequest;
import com.brisaro.common.platform.responses.SeasonalResourcesResponse;
import com.brisaro.common.util.SeasonalPreferences;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SeasonalResourceCache {

    /**
     * Set while a download thread runs; a refresh made meanwhile starts a thread that exits
     * without doing anything.
     */
    private static volatile AtomicBoolean downloading = new AtomicBoolean();

    public static void refresh(final SeasonalResourcesResponse response) {

        // No response, or a zero id, means there is no seasonal set: the files and the record are
        // wiped.
        if (response == null || response.seasonalResourcesId == 0) {
            clearCache();
            CommonApplication.getInstance().saveString("seasonal_preference_stored_key", null);
            return;
        }

        String seasonalPrefStr= CommonApplication.getInstance().getAppPreferences().getString("seasonal_preference_stored_key", null);

        if (seasonalPrefStr != null) {
            SeasonalPreferences seasonalPreferences = new Gson().fromJson(seasonalPrefStr, SeasonalPreferences.class);

            // A different id always restarts from empty. With the same id and a complete record
            // (state 0), only a change in menu_image triggers a fresh download; otherwise the
            // cache is current and nothing runs. A same-id record in state 1 keeps its files and
            // falls through to download again.
            if (seasonalPreferences.id != response.seasonalResourcesId) {
                clearCache();
                CommonApplication.getInstance().saveString("seasonal_preference_stored_key", null);
            } else if (seasonalPreferences.state == 0) {
                if (seasonalPreferences.menu_image != response.menu_image) {
                    clearCache();
                    CommonApplication.getInstance().saveString("seasonal_preference_stored_key", null);
                } else {
                    return;
                }
            }
        }

        // Network and file work run on a new thread, so refresh returns immediately.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (downloading.compareAndSet(false, true)) {
                    try {
                        Logger.verbose("THREAD", "STARTED");

                        // Each download skips its item when the matching response field is zero or
                        // less; otherwise it overwrites any earlier file of that name.
                        downloadMenuImage(response);
                        downloadParticlesImage(response);
                        downloadPurchasesImage(response);
                        downloadSound(response);

                        boolean allFilesDownloaded = true;
                        List<String> fileList = Arrays.asList(CommonApplication.getInstance().fileList());

                        Gson gson = new Gson();

                        // An item counts as missing when its field is nonzero and it is not both
                        // positive and present as a file. Example: menu_image 7 with no
                        // seasonal_menu_image file makes the set incomplete; a field of 0 is never
                        // checked; a negative field always counts as missing. A file left from an
                        // earlier run of the same id still counts as present.
                        if ((response.menu_image != 0 && !(response.menu_image > 0 && fileList.contains("seasonal_menu_image")) ) ||
                            (response.particles_image != 0 && !(response.particles_image > 0 && fileList.contains("seasonal_particle_image"))) ||
                            (response.purchases_image != 0 && !(response.purchases_image > 0 && fileList.contains("seasonal_purchase_image"))) ||
                            (response.sound != 0 && !(response.sound > 0 && fileList.contains("seasonal_sound")))
                        ) {
                            allFilesDownloaded = false;
                            // State 1 hides everything from the readers, and the next refresh with
                            // the same id downloads again.
                            CommonApplication.getInstance().saveString("seasonal_preference_stored_key", gson.toJson(new SeasonalPreferences(response.seasonalResourcesId, response.sound, response.menu_image, response.particles_image, response.purchases_image, 1)));
                        }

                        if (allFilesDownloaded) {
                            // State 0 publishes the set to the readers.
                            CommonApplication.getInstance().saveString("seasonal_preference_stored_key", gson.toJson(new SeasonalPreferences(response.seasonalResourcesId, response.sound, response.menu_image, response.particles_image, response.purchases_image, 0)));
                        }

                        Logger.verbose("THREAD", "ENDED");
                    } finally {
                        // Cleared in finally, so an exception during a download does not block
                        // later refreshes.
                        downloading.set(false);
                    }
                }
            }
        }).start();
    }

    // DOWNLOADS

    private static void downloadMenuImage(SeasonalResourcesResponse response) {
        if (response.menu_image <= 0) {
            return;
        }

        // call() returns the result directly. pair.first holds the image; when it is null nothing
        // is written, and the completeness check in refresh then reports the item as missing.
        Pair pair = new GetSeasonalMenuImageRequest(response.seasonalResourcesId).call();

        if (pair.first != null) {
            // Menu and purchases images are stored as JPEG at quality 80.
            saveBitmap("seasonal_menu_image", (Bitmap) pair.first, Bitmap.CompressFormat.JPEG, 80);
        }
    }

    private static void downloadParticlesImage(SeasonalResourcesResponse response) {
        if (response.particles_image <= 0) {
            return;
        }

        Pair pair = new GetSeasonalParticlesImageRequest(response.seasonalResourcesId).call();

        if (pair.first != null) {
            // Particles are stored as lossless PNG at quality 100, which, unlike JPEG, keeps an
            // alpha channel.
            saveBitmap("seasonal_particle_image", (Bitmap) pair.first, Bitmap.CompressFormat.PNG, 100);
        }
    }

    private static void downloadPurchasesImage(SeasonalResourcesResponse response) {
        if (response.purchases_image <= 0) {
            return;
        }

        Pair pair = new GetSeasonalPurchasesImageRequest(response.seasonalResourcesId).call();

        if (pair.first != null) {
            saveBitmap("seasonal_purchase_image", (Bitmap) pair.first, Bitmap.CompressFormat.JPEG, 80);
        }
    }

    private static void downloadSound(SeasonalResourcesResponse response) {
        if (response.sound <= 0) {
            return;
        }

        Pair pair = new GetSeasonalSoundImageRequest(response.seasonalResourcesId).call();

        if (pair.first != null) {
            // Here pair.first is an InputStream, which saveSound reads to the end and closes.
            saveSound((InputStream) pair.first);
        }
    }

    // SAVES

    private static void saveBitmap(String fileName, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        FileOutputStream out = null;

        try {
            // Mode 0 is Context.MODE_PRIVATE, which replaces any existing file of that name.
            out = CommonApplication.getInstance().openFileOutput(fileName, 0);
            // A failed compress, an exception or a failed close deletes the file, so a
            // half-written image is never counted as downloaded.
            if (!bitmap.compress(format, quality, out)) {
                CommonApplication.getInstance().deleteFile(fileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonApplication.getInstance().deleteFile(fileName);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                CommonApplication.getInstance().deleteFile(fileName);
            }
        }
    }

    /**
     * Copies the stream into seasonal_sound in 1 KB chunks, and any failure while copying deletes
     * the file. Both streams are closed again in finally; a second close of an already closed
     * stream has no effect.
     */
    public static void saveSound(InputStream inputStream) {
        FileOutputStream fileOutputStream = null;
        try {
            byte buffer[] = new byte[1024];

            fileOutputStream = CommonApplication.getInstance().openFileOutput("seasonal_sound", 0);
            BufferedInputStream bi = new BufferedInputStream(inputStream);
            int read = bi.read(buffer);

            while (read != -1) {
                fileOutputStream.write(buffer, 0, read);
                read = bi.read(buffer);
            }
            fileOutputStream.flush();
            fileOutputStream.close();
            bi.close();
        } catch (Exception ex) {
            CommonApplication.getInstance().deleteFile("seasonal_sound");
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes all four cache files; for a file that does not exist, deleteFile just returns false.
     */
    private static void clearCache() {
        CommonApplication.getInstance().deleteFile("seasonal_menu_image");
        CommonApplication.getInstance().deleteFile("seasonal_particle_image");
        CommonApplication.getInstance().deleteFile("seasonal_purchase_image");
        CommonApplication.getInstance().deleteFile("seasonal_sound");
    }

    /**
     * Returns null when there is no record, the record is incomplete or the file does not exist.
     * Otherwise the caller owns the stream and must close it.
     */
    public static FileInputStream openFile(String fileName) {
        String seasonalPrefStr = CommonApplication.getInstance().getAppPreferences().getString("seasonal_preference_stored_key", null);
        FileInputStream fileInputStream = null;

        if (seasonalPrefStr != null) {
            SeasonalPreferences seasonalPreferences = new Gson().fromJson(seasonalPrefStr, SeasonalPreferences.class);

            if (seasonalPreferences.state == 0) {
                try {
                    fileInputStream = CommonApplication.getInstance().openFileInput(fileName);
                } catch (FileNotFoundException e) {
                }
            }
        }
        return fileInputStream;
    }

    /**
     * Returns 0 when no complete set is cached, the same value refresh treats as having no season.
     */
    public static int getSeasonalId() {
        String seasonalPreferences = CommonApplication.getInstance().getAppPreferences().getString("seasonal_preference_stored_key", null);

        if (seasonalPreferences != null) {
            SeasonalPreferences seasonalPrefsObj = new Gson().fromJson(seasonalPreferences, SeasonalPreferences.class);
            if (seasonalPrefsObj.state == 0){
                return seasonalPrefsObj.id;
            }
        }

        return 0;
    }

    /**
     * Closes the stream after decoding, whether or not decoding succeeds.
     */
    public static Bitmap loadBitmap(String fileName) {
        FileInputStream in = SeasonalResourceCache.openFile(fileName);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // IMAGES

    public static Bitmap getMenuImage() {
        return loadBitmap("seasonal_menu_image");
    }

    public static Bitmap getParticlesImage() {
        return loadBitmap("seasonal_particle_image");
    }

    public static Bitmap getPurchasesImage() {
        return loadBitmap("seasonal_purchase_image");
    }

    // SOUND

    public static FileInputStream openSound() {
        // The caller must close the returned stream; it is null until a complete set is cached.
        return openFile("seasonal_sound");
    }
}
