/*
 * Gives every ItemListener callback an empty body, so subclasses override only the events they
 * need.
 */
package unnamed;

public abstract class ItemListenerAdapter implements ListenableItem.ItemListener {

    public void onStart(ListenableItem li) {

    }

    public void onCancel(ListenableItem li) {

    }

    public void onEnd(ListenableItem li) {

    }

    public void onRepeat(ListenableItem li) {

    }
}
