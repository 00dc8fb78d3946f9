/*
 * Callback for game lifecycle events: start, level change, pause, resume, finish and reset.
 */
package unnamed;

public interface GameEventListener {
	public void onStart();
	
	public void onLevelChanged(long level);
	
	public void onPause();
	
	public void onResume();
	
	public void onFinish();

	public void onReset();
}
