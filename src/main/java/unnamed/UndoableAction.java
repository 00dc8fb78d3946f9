package unnamed;

// implemented by descendants that hold undo/redo information
public interface UndoableAction {

    // called when the action should be undone
    void undo();

    // called when the action should be performed again
    void redo();

}
