/*
 * Shows a purchase prompt for one theme and, when its button is pressed, passes that theme to
 * every registered ThemeListener. Callers use show(theme, title, content) rather than the plain
 * show(), because it stores the theme and both texts first. Android runs onCreate during the first
 * show, and onCreate reads those stored texts; on later calls the texts go straight to the views
 * already found. Listeners are kept in a set, and this class never removes them.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.brisaro.common.views.MyButton;
import com.brisaro.common.views.MyTextView;
import com.brisaro.slots.responses.ThemeResponse;
import com.brisaro.tango.slots.R;

import java.util.HashSet;
import java.util.Set;

public class BuyThemeDialog extends GeneralClosableDialog {


    private String titleString;
    private String contentString;
    private ThemeResponse theme;
    private MyTextView titleText;
    private MyTextView contentText;
    private MyButton button;
    /**
     * A HashSet, so adding the same listener twice registers it once, and the order in which
     * listeners are notified is not defined.
     */
    private Set<ThemeListener> listeners = new HashSet<ThemeListener>();

    public BuyThemeDialog(Context context) {
        super(context, R.layout.buy_theme_layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText = (MyTextView) findViewById(R.id.buyThemeDialogTitle);
        contentText = (MyTextView) findViewById(R.id.buyThemeDialogContent);
        button = (MyButton) findViewById(R.id.buyThemeDialogButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmPurchase();
            }
        });
        // Texts stored by show before onCreate ran are applied here, and a null text becomes an
        // empty string.
        titleText.setText(titleString == null ? "" : titleString);
        contentText.setText(contentString == null ? "" : contentString);
    }

    public void show(ThemeResponse theme, String titleString, String contentString) {
        this.theme = theme;
        this.titleString = titleString;
        this.contentString = contentString;
        // The fields are set before show() so that onCreate, run by the first show, sees them. On
        // that first call the views are found inside show(), so the updates below repeat what
        // onCreate did; on later calls they are the only updates, and they pass null through
        // unchanged.
        show();
        if(this.titleText != null){
            titleText.setText(titleString);
        }
        if(this.contentText != null){
            contentText.setText(contentString);
        }
    }

    public void addListener(ThemeListener listener) {
        listeners.add(listener);
    }

    private void confirmPurchase() {
        for(ThemeListener listener :listeners){
            // Each listener gets the theme stored by the latest show call; this class does nothing
            // else on the button press.
            listener.onThemeSelected(theme);
        }
    }
}
