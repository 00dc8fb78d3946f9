/*
 * Downloads theme zip archives one at a time on a background thread and tells registered listeners
 * about progress and completion. refreshThemes picks the themes that need a fresh download and
 * passes them to enqueue, which fills a blocking queue that DownloadThread drains. progressMap,
 * shared by both threads, holds the themes whose files are being written. The thread pauses itself
 * while a mobile connection is up, and stays paused until setPaused(false) is called, as
 * refreshThemes does.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Pair;

import com.brisaro.common.CommonApplication;
import com.brisaro.slots.SlotsApplication;
import com.brisaro.slots.responses.ThemeResponse;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;

public class ThemeDownloadManager {
    private Handler handler = new Handler();

    /**
     * A copy-on-write set lets listeners be added or removed from any thread while the download
     * thread iterates over it.
     */
    private Set<DownloadListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Maps theme id to the fraction written, from 0 to 1; an entry exists only while that theme's
     * file is being written, which enqueue and cancelDownload check.
     */
    private Map<Long, Float> progressMap = new ConcurrentHashMap<>();


    private ConnectivityManager connectivityManager = (ConnectivityManager) CommonApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners run on the download thread and receive the live map, not a copy.
     */
    private void notifyProgress(Map<Long, Float> progress) {
        for (DownloadListener listener : listeners) {
            listener.onProgressChanged(progress);
        }
    }

    private void notifyComplete(long themeId) {
        for (DownloadListener listener : listeners) {
            listener.onDownloadComplete(themeId);
        }
    }

    /**
     * Unbounded; take in DownloadThread blocks until enqueue adds a theme.
     */
    private LinkedBlockingQueue<ThemeResponse> pendingQueue = new LinkedBlockingQueue<>();
    private DownloadThread downloadThread = new DownloadThread();

    public class DownloadThread extends Thread {
        /**
         * Volatile so that the unsynchronized check after take sees a change made on another
         * thread.
         */
        private volatile boolean paused = false;

        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                long currentId = -1;
                try {
                    // ovde je poenta ako treba pauzirati thread, ovako sam mislio
                    // da uzimamo singl theme
                    // ako je potreban pause ara sa wait-om
                    // probudi se kada se notifyuje u resume fukciji
                    final ThemeResponse theme =  pendingQueue.take();
                    currentId = theme.id;
                    // The pause is checked only after a theme is taken, so a theme taken before
                    // pausing is held here, outside the queue, until resumed.
                    if (paused) {
                        synchronized (this) {
                            while (paused) {
                                wait();
                            }
                        }
                    }

                    // On a connected mobile network the theme goes back to the queue tail and the
                    // thread pauses itself; nothing downloads until setPaused(false).
                    NetworkInfo activeNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    boolean isCellularConn = activeNetwork != null && activeNetwork.isConnected();
                    if (isCellularConn) {
                        pendingQueue.add(theme);
                        setPaused(true);
                        continue;
                    }

                    DownloadThemeZipRequest downloadThemeZipRequest = new DownloadThemeZipRequest(theme.id, SlotsApplication.precomputations.WIDTH, SlotsApplication.precomputations.HEIGHT);
                    // A null first means no stream was obtained, and the theme is skipped.
                    Pair<Pair<InputStream, Long>, ?> result = downloadThemeZipRequest.call();
                    if (result.first != null) {
                        //Save the theme zip to a local file
                        ThemeFileStore.saveThemeConfiguration(SlotsApplication.getInstance(), theme.id, result.first.first, result.first.second, new ThemeFileStore.ProgressCallback() {
                            @Override
                            public void onProgress(int progress) {
                                // 100 ends the download: the entry is removed before listeners are
                                // told, so they no longer see the theme as in progress.
                                if (progress == 100) {
                                    progressMap.remove(theme.id);
                                    notifyProgress(progressMap);
                                    notifyComplete(theme.id);
                                } else {
                                    // A whole percent is stored as a fraction, so 37 becomes 0.37.
                                    progressMap.put(theme.id, progress / 100f);
                                    notifyProgress(progressMap);
                                }
                            }
                        });
                        ThemeFileStore.saveVersion(theme.id, theme.version_number);
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt flag cleared by the exception, so the loop condition
                    // ends the thread.
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    Logger.log("TRACK" , "DownloadThread " + e);
                }
                // A theme still in progress here failed partway: it is dropped so it can be queued
                // again, and waiters are told so they find no file.
                if (progressMap.remove(currentId) != null) {
                    notifyProgress(progressMap);
                    notifyComplete(currentId);
                }
            }
        }

        /**
         * Synchronized because notify needs the monitor that wait releases; setPaused(false) wakes
         * the waiting thread.
         */
        public synchronized void setPaused(boolean paused) {
            this.paused = paused;
            notify();
        }
    }

    public interface DownloadListener {
        void onProgressChanged(Map<Long, Float> progressMap);

        /**
         * Called when a theme's download has ended; after a failure its configuration file is
         * missing.
         */
        void onDownloadComplete(long themeId);
    }


    /**
     * Starts the thread at once; it blocks on the empty queue until a theme is enqueued.
     */
    public ThemeDownloadManager(){
        downloadThread.start();
    }

    public void refreshThemes() {
        downloadThread.setPaused(false);
        if (SlotsApplication.otherThemesResponse != null && SlotsApplication.getInstance().mainResponse != null) {
            // only the first locked theme is still handled, later locked ones are skipped
            boolean allowLocked = true;
            for (ThemeResponse theme : SlotsApplication.otherThemesResponse.themesResponse) {

                // A theme is unlocked when the player's level reaches its level or it was bought:
                // level 12 with available_on_level 15 and is_purchased 0 is locked.
                boolean lockStatus = SlotsApplication.getInstance().mainResponse.level >= theme.available_on_level || theme.is_purchased == 1;

                if (!lockStatus) {
                    if (!allowLocked) {
                        continue;
                    }
                    allowLocked = false;
                }

                // A theme is downloaded again when no version is saved (-1), when the server
                // offers a newer version (saved 3, offered 4), or when its configuration file is
                // gone; its theme_ and configuration_ files are deleted first.
                boolean deleteOlder = false;

                final int savedVersion = ThemeFileStore.getSavedVersion(theme.id);
                //version is -1 if theme is not downloaded
                if (savedVersion == -1) {
                    deleteOlder = true;
                } else if (theme.version_number > savedVersion) {
                    deleteOlder = true;
                } else if (!Arrays.asList(SlotsApplication.getInstance().fileList()).contains("configuration_" + String.valueOf(theme.id))) {
                    deleteOlder = true;
                }

                if (deleteOlder) {
                    SlotsApplication.getInstance().deleteFile("theme_" + String.valueOf(theme.id));
                    SlotsApplication.getInstance().deleteFile("configuration_" + String.valueOf(theme.id));
                }

                //Check if file does not exist
                if (!Arrays.asList(SlotsApplication.getInstance().fileList()).contains("configuration_" + String.valueOf(theme.id))) {
                    enqueue(theme);
                }
            }
        }
    }

    /**
     * A download already running finishes; the flag stops the thread only after its next take.
     */
    public void pauseDownloads() {
        downloadThread.setPaused(true);
    }

    public boolean cancelDownload(long themeId) {
        // queue.remove matches by equals, so a theme with the same id is enough
        pendingQueue.remove(new ThemeResponse(themeId));
        // True means the theme is being written right now, and this call does not stop it.
        return progressMap.containsKey(themeId);
    }

    public void enqueue(ThemeResponse theme) {
        // Skips themes already queued, matched by equals, and themes currently being written.
        if (!pendingQueue.contains(theme) && !progressMap.containsKey(theme.id)) {
            pendingQueue.add(theme);
        }
    }
}
