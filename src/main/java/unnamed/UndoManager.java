/*
 * Keeps a linear history of UndoableActions, with position counting how many are applied. Undo
 * steps the cursor back over applied entries, and redo steps it forward over the rest. Every
 * change notifies the optional listener.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class UndoManager {

    private List<UndoableAction> actions = new ArrayList<UndoableAction>();
    private int position;
    private UndoChangeListener listener;

    // adds a new undoable action
    public void add(UndoableAction action) {
        // Adding first drops every action past the cursor, so a new action after undoing ends the
        // redo branch. Redo then runs the new action's redo once. Example: with 3 actions at
        // position 1, add leaves 2 actions at position 2.
        discardRedo();
        actions.add(action);
        redo();
    }

    // undo one step
    public void undo() {
        if (canUndo()) {
            // Pre-decrement: at position 3 this undoes index 2 and leaves position at 2.
            actions.get(--position).undo();
            notifyListener();
        }
    }

    // redo one step
    public void redo() {
        if (canRedo()) {
            actions.get(position++).redo();
            notifyListener();
        }
    }

    public boolean canUndo() {
        return position > 0;
    }

    public boolean canRedo() {
        return position < actions.size();
    }

    public void setListener(UndoChangeListener listener) {
        this.listener = listener;
    }

    private void notifyListener() {
        if (listener != null) listener.onUndoStateChanged();
    }

    private void discardRedo() {
        while (actions.size() > position && actions.size() > 0) {
            actions.remove(actions.size() - 1);
        }
    }

    public void clear() {
        position = 0;
        actions.clear();
        notifyListener();
    }

}
