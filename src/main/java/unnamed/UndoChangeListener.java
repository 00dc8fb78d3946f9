package unnamed;

/**
 * Told when what the UndoManager can undo or redo has changed.
 */
public interface UndoChangeListener {

	void onUndoStateChanged();
}
