package unnamed;

/**
 * Callback interface used to pass a single string to the caller
 * 
 */
public interface StringCallback {
	/**
	 * Receives the single string result; null is not excluded by the signature.
	 */
	public void onString(String string);
}
