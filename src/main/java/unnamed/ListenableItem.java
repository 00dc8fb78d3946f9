/*
 * Base for items that report start, cancel, end and repeat events to listeners and can be copied
 * and sought in time. Listeners live in a lazily created list that is kept null whenever none are
 * registered.
 */
package unnamed;

import java.util.ArrayList;

public abstract class ListenableItem implements Cloneable {

    public interface ItemListener {
        public void onStart(ListenableItem item);
        public void onCancel(ListenableItem item);
        public void onEnd(ListenableItem item);
        public void onRepeat(ListenableItem item);
    }
    /**
     * Null means no listeners, so getListeners can return null.
     */
    ArrayList<ItemListener> listeners=null;

    @Override
    public Object clone() {
        // Routes through copy so the clone gets its own listener list instead of sharing this one.
        return copy();
    }

    public void begin() {

    }

    public void finish() {

    }

    public void reset() {

    }

    public boolean isFinished() {
        return isDone();
    }

    public void addListener(ItemListener l) {
        if (listeners == null) {
            listeners = new ArrayList<ItemListener>();
        }

        listeners.add(l);
    }

    public void removeListener(ItemListener l) {

        if (listeners != null) {
            listeners.remove(l);
            // Dropping the emptied list keeps the rule that no listeners is stored as null.
            if (listeners.size()==0) {
                listeners=null;
            }
        }
    }

    public ArrayList<ItemListener> getListeners() {
        return listeners;
    }

    public void clearListeners() {
        if (listeners!=null) {
            listeners.clear();
            listeners=null;
        }
    }

    public abstract boolean isDone();

    public abstract ListenableItem seekTo(long millisOffset);

    public ListenableItem copy() {
        try {
            // Field-by-field copy; the listener list is then replaced with a new list holding the
            // same listener objects, so adding or removing on the copy leaves the original
            // untouched.
            ListenableItem copy = (ListenableItem) super.clone();

            if (listeners != null) {
                ArrayList<ItemListener> list = listeners;
                copy.listeners = new ArrayList<ItemListener>();
                int n = list.size();
                for (int i = 0; i < n; i++) {
                    copy.listeners.add(list.get(i));
                }
            }
            return copy;

        } catch (CloneNotSupportedException e) {
            // Cannot happen, because this class implements Cloneable.
            throw new AssertionError(); // we support clone
        }
    }
}
