/*
 * Full-screen store dialog that lists chip or diamond price points in two tabs and reports the
 * chosen one to registered CheckoutListener objects. showTab is the entry point. It shows the
 * dialog, which runs onCreate and binds the views. It then picks the background and calls
 * selectTab, which builds a fresh PricePointListAdapter over the matching price-point list from
 * CommonApplication. Item clicks record a position in the adapter, and the buy button turns the
 * checked or recorded position into a price point for notifyPurchase. The earn button dismisses
 * the dialog and fires onCheckoutCancelled on the listeners.
 */
package unnamed;

import com.brisaro.tango.slots.R;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.GameSubId;
import com.brisaro.common.platform.responses.CheckoutPricePointResponse;
import com.brisaro.common.platform.responses.enumerations.VirtualGoodType;
import com.brisaro.common.views.MyButton;

import java.util.HashSet;
import java.util.Set;

public class BuyChipsDialog extends Dialog {

    /**
     * Kept for resources, strings and the adapters that selectTab builds after construction.
     */
    Context context;

    private ListView itemList;

    private FrameLayout dialogLayout;

    /**
     * A HashSet, so a listener added twice is notified once, and the order of notification is not
     * defined.
     */
    private Set<CheckoutListener> listeners;

    /**
     * Replaced on every chips or diamonds selectTab call, so a row selected in one tab is not
     * carried over to the other.
     */
    private PricePointListAdapter itemAdapter;

    private MyButton chipsTab;
    private MyButton diamondsTab;
    private MyButton buyButton;

    private MyButton earnButton;

    /**
     * Active tab. Both showTab and selectTab set it, and the tab click handlers compare against it
     * to skip reselecting the current tab.
     */
    private VirtualGoodType selectedType;

    /**
     * Public flag set to true both in onCreate and in showTab.
     */
    public boolean visible;

    public BuyChipsDialog(Context context) {
        super(context, R.style.FullScreenDialogTheme);
        this.context = context;
        listeners = new HashSet<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        setContentView(R.layout.buy_chips_diamonds_dialog);

        this.visible = true;

        dialogLayout = (FrameLayout) findViewById(R.id.dialogLayout);
        buyButton = (MyButton) findViewById(R.id.buyButton);
        chipsTab = (MyButton) findViewById(R.id.tabChips);
        diamondsTab = (MyButton) findViewById(R.id.tabDiamonds);
        earnButton = (MyButton) findViewById(R.id.earnBtn);

        itemList = (ListView) findViewById(R.id.listview);

        Button closeBtn = (Button) findViewById(R.id.closeButton);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
                dismiss();
            }
        });

        // A row click only records the position in the adapter; the purchase itself happens on the
        // buy button.
        itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                view.setSelected(true);
                itemAdapter.setSelectedPosition(i);
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the ListView reports no checked row, the position recorded by the item
                // click handler is checked instead. For example, if row 2 was clicked, the next
                // branch buys row 2.
                if (itemAdapter != null && itemList.getCheckedItemPosition() == ListView.INVALID_POSITION) {
                    itemList.setSelection(itemAdapter.getSelectedPosition());
                    itemList.setItemChecked(itemAdapter.getSelectedPosition(), true);
                }
                if (itemList.getCheckedItemPosition() != ListView.INVALID_POSITION) {
                    notifyPurchase(itemAdapter.getPricePoint(itemList.getCheckedItemPosition()), Boolean.FALSE);
                    // Keeps the adapter's recorded position equal to the row just bought.
                    itemAdapter.selectedPosition = itemList.getCheckedItemPosition();
                } else {
                    // Reached only when no row is checked even after the fallback above.
                    CommonApplication.getInstance().showToast(context.getString(R.string.please_select_an_item_to_buy), true);
                }
            }
        });

        chipsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping a click on the active tab avoids rebuilding the adapter, which would
                // drop the current selection.
                if (selectedType != VirtualGoodType.CHIPS) {
                    selectTab(VirtualGoodType.CHIPS);
                }
            }
        });

        diamondsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedType != VirtualGoodType.DIAMONDS) {
                    selectTab(VirtualGoodType.DIAMONDS);
                }
            }
        });

        earnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first, then tells every listener through onCheckoutCancelled.
                dismiss();
                notifyEarnClicked();
            }
        });

        // The earn button and its image are shown only for these three game sub-ids and hidden for
        // every other one.
        if (Constants.GAME_SUB_ID == GameSubId.ABZORBA_ANDROID || Constants.GAME_SUB_ID == GameSubId.ABZORBA_ANDROID_CLASSIC
                || Constants.GAME_SUB_ID == GameSubId.TANGO) {
            earnButton.setVisibility(View.VISIBLE);
            ((ImageView) findViewById(R.id.earnBtnImg)).setVisibility(View.VISIBLE);
        } else {
            earnButton.setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.earnBtnImg)).setVisibility(View.GONE);
        }

        // Below API level HONEYCOMB_MR2 the whole earn layout is hidden, whatever the sub-id
        // branch above decided.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            ((LinearLayout) findViewById(R.id.earnLayout)).setVisibility(View.GONE);
        }
    }

    /**
     * Index 0 maps to chips, 1 to diamonds and 2 to earn chips; any other value, such as 5 or -1,
     * falls back to chips.
     */
    public void showTab(int index) {
        if (index == 0) {
            selectedType = VirtualGoodType.CHIPS;
        } else if (index == 1) {
            selectedType = VirtualGoodType.DIAMONDS;
        } else if (index == 2) {
            selectedType = VirtualGoodType.EARN_CHIPS;
        } else {
            selectedType = VirtualGoodType.CHIPS;
        }
        this.visible = true;
        // Must come before any view access, because the views are bound in onCreate, which runs
        // during the first show.
        this.show();
        Bitmap bitmap = SeasonalResourceCache.getPurchasesImage();
        // The seasonal image is used only when the cache returns a bitmap and the seasonal
        // preference is on, with the preference default read from resources; otherwise the
        // standard background is set.
        if (bitmap != null && CommonApplication.getInstance().getAppPreferences()
                .getBoolean(
                        CommonApplication.getInstance().getString(R.string.seasonal_preference_key),
                        CommonApplication.getInstance().getResources().
                                getBoolean(R.bool.seasonal_preference_default_value))) {
            dialogLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
        } else {
            dialogLayout.setBackgroundResource(R.drawable.buy_screen_background);
        }
        selectTab(selectedType);
    }

    /**
     * Chips selects the left tab and loads checkoutPricePoints, while diamonds selects the right
     * tab and loads alternateCheckoutPricePoints. Earn chips unselects both tabs, presses the earn
     * button and leaves the current adapter in place. Any other type changes nothing.
     */
    private void selectTab(VirtualGoodType type) {
        if (type == VirtualGoodType.CHIPS) {
            chipsTab.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.common_tab_left_selected));
            diamondsTab.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.common_tab_right));
            selectedType = VirtualGoodType.CHIPS;

            itemAdapter = new PricePointListAdapter(context);
            itemAdapter.setPricePoints(CommonApplication.getInstance().checkoutPricePoints);
            itemList.setAdapter(itemAdapter);
        } else if (type == VirtualGoodType.DIAMONDS) {
            chipsTab.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.common_tab_left));
            diamondsTab.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.common_tab_right_selected));
            selectedType = VirtualGoodType.DIAMONDS;

            itemAdapter = new PricePointListAdapter(context);
            itemAdapter.setPricePoints(CommonApplication.getInstance().alternateCheckoutPricePoints);
            itemList.setAdapter(itemAdapter);
        } else if (type == VirtualGoodType.EARN_CHIPS) {
            chipsTab.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.common_tab_left));
            diamondsTab.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.common_tab_right));

            selectedType = VirtualGoodType.EARN_CHIPS;

            earnButton.setPressed(true);
        }
    }

    public void addListener(CheckoutListener checkoutListener) {
        listeners.add(checkoutListener);
    }

    public void removeListener(CheckoutListener checkoutListener) {
        listeners.remove(checkoutListener);
    }

    /**
     * The only caller, the buy button, always passes FALSE for abtestActive.
     */
    private void notifyPurchase(CheckoutPricePointResponse checkoutPricePointResponse, Boolean abtestActive) {
        for (CheckoutListener l : listeners) {
            l.onPricePointLoaded(checkoutPricePointResponse, abtestActive);
        }
    }

    private void notifyEarnClicked() {
        for (CheckoutListener l : listeners) {
            l.onCheckoutCancelled();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sound 1 plays every time the dialog starts.
        CommonApplication.getSoundPlayer().play(1);
    }

    @Override
    public void show() {
        super.show();
    }
}
