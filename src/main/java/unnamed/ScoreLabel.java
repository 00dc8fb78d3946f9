/*
 * Wraps a TextView that shows a plus sign followed by the NumberFormatter text of the last value
 * passed to setValue.
 */
package unnamed;

import android.widget.TextView;

public class ScoreLabel {
    TextView label;
    Long value;

    public void setValue(Long value) {
        this.value = value;
        label.setText("+" + NumberFormatter.format(value.longValue()));
    }

    public ScoreLabel(TextView label) {
        this.label = label;
    }

    public TextView getLabel() {
        return label;
    }
}
