package unnamed;

/**
 * Told the text of an EmailInputDialog when it is saved.
 */
public interface EmailInputListener {

	void onTextSaved(String text);
}
