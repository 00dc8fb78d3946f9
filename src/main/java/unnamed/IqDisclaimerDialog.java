/*
 * Non-cancelable disclaimer. onCreate loads iq_disclaimer.txt from assets and renders it as HTML
 * with clickable links. The start button dismisses the dialog and then calls onStartSubscription
 * on every registered DisclaimerListener.
 */
package unnamed;

import com.brisaro.tango.slots.R;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brisaro.common.CommonApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

public class IqDisclaimerDialog extends GeneralNotClosableDialog {

    private Button startButton;

    private Set<DisclaimerListener> listeners;

    public IqDisclaimerDialog(Context context) {
        super(context, R.layout.iq_disclaimer_dialog_layout);
        listeners = new HashSet<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView text = (TextView) findViewById(R.id.text);
        // If reading fails, the stack trace is printed and the text view keeps whatever its layout
        // set, while the start button is still wired below.
        try {
            text.setText(Html.fromHtml(readAssetText("iq_disclaimer.txt")));
            // Makes the anchors in the rendered HTML respond to taps.
            text.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (IOException e) {
            e.printStackTrace();
        }

        startButton = (Button) findViewById(R.id.startSubscriptionButton);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before notifying, so listeners run with the dialog already closed.
                dismiss();
                notifyStart();
            }
        });
    }

    public void addListener(DisclaimerListener disclaimerListener) {
        listeners.add(disclaimerListener);
    }

    private void notifyStart() {
        for (DisclaimerListener l : listeners) {
            l.onStartSubscription();
        }
    }

    /**
     * readLine strips line terminators and the lines are appended with no separator, so "a\nb"
     * becomes "ab". The stream is decoded with the platform default charset.
     */
    private static String readAssetText(final String assetFileName) throws IOException {
        StringBuilder result = new StringBuilder();

        InputStream inputStream = CommonApplication.getInstance().getAssets()
                .open(assetFileName);

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

        String line;
        while ((line = reader.readLine()) != null) {
            result.append(line);
        }

        reader.close();

        return result.toString();
    }

}
