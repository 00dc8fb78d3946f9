/*
 * Callbacks reporting when spinning starts or stops, and when it is finished.
 */
package unnamed;

public interface WheelStateListener 
{
	void onSpinningChanged(boolean spinning);
	void onFinished();
}
