package unnamed;

import com.brisaro.tango.slots.R;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.widget.ListView;

public class InvitationsHistoryDialog extends GeneralClosableDialog {

    private ListView listView;
    private AcceptedInvitationsAdapter bitmapAdapter;
    private LruCache<Long, Bitmap> bitmapCache;

    public InvitationsHistoryDialog(Context context) {
        super(context, R.layout.accepted_invitations_history_dialog_layout);

        // Memory class of this device, in megabytes.
        final int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = 1024 * 1024 * memClass / 8;

        // The budget is in bytes, not entries. For example, a memory class of 64 gives 1024 * 1024
        // * 64 / 8 = 8,388,608 bytes.
        bitmapCache = new LruCache<Long, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(Long key, Bitmap bitmap) {
                // The cache size will be measured in bytes rather than number
                // of items.
                return bitmapSize(key, bitmap);
            }

            // Row stride times height, so any row padding counts toward the budget along with the
            // pixels.
            protected int bitmapSize(Long key, Bitmap bitmap) {
                // The cache size will be measured in bytes rather than number
                // of items.
                return bitmap.getRowBytes() * bitmap.getHeight();
            }

        };

        this.bitmapAdapter = new AcceptedInvitationsAdapter(context, bitmapCache);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(bitmapAdapter);
    }

    @Override
    protected void onStop() {
        // Clears every cached bitmap when the dialog stops, so reopening it starts with an empty
        // cache.
        bitmapCache.evictAll();
    }

}
