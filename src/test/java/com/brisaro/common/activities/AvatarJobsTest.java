package com.brisaro.common.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.platform.Constants;
import com.brisaro.common.platform.responses.AccessoryResponse;
import com.brisaro.host.AppHost;
import com.brisaro.standin.Player;
import com.brisaro.standin.StandIn;
import com.brisaro.tango.slots.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The avatar builder and the avatar sets, opened from the player's own profile panel in the menu;
 * the avatar is checked through the builder's state (drawn accessories, basket) and the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarJobsTest {

	// Body, hair and clothes ids of the stand-in's catalogue; 4 is the cap (3 diamonds), 5 the crown (12)
	private static final Set<Long> MALE_DEFAULTS = ids(1, 2, 6);
	/**
	 * The female body, hair and clothes ids. Like the male ones they are compared as sets, so the
	 * drawing order doesn't matter.
	 */
	private static final Set<Long> FEMALE_DEFAULTS = ids(9, 10, 14);
	private static final int HAIR = 1, HAT = 2;
	/**
	 * Positions within one type's accessory list: LONG_HAIR in the hair list (Short hair, Long
	 * hair), and CAP and CROWN in the hat list (Cap, Crown).
	 */
	private static final int LONG_HAIR = 1, CAP = 0, CROWN = 1;

	/**
	 * Set once in startServer and shared by every test in the class.
	 */
	private static StandIn standIn;
	private AppHost host;
	private Activity menu;
	/**
	 * The intent the menu started for the opened screen; backToMenu delivers the result against
	 * it.
	 */
	private Intent opened;
	private Player player;

	/**
	 * Android's SAX parser reports element names with namespaces, as AndroidSVG needs; the JVM's
	 * default one does not, so it stands in here with namespaces on.
	 */
	public static class NamespaceAwareSaxParserFactory extends SAXParserFactory {
		/**
		 * SAXParserFactory.newDefaultInstance ignores the system property set in startServer and
		 * returns the built-in factory, so this wrapper never ends up wrapping itself.
		 */
		private final SAXParserFactory factory = SAXParserFactory.newDefaultInstance();

		public NamespaceAwareSaxParserFactory() {
			// Set once here, so every parser made afterwards by the wrapped factory reports
			// namespaces.
			factory.setNamespaceAware(true);
		}

		@Override
		public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
			return factory.newSAXParser();
		}

		@Override
		public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
			// Passed on so that features callers set reach the factory that really makes the
			// parsers.
			factory.setFeature(name, value);
		}

		@Override
		public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
			return factory.getFeature(name);
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		standIn = AppHost.standIn();
		// SAXParserFactory.newInstance reads this property and instantiates the named class
		// through its public no-argument constructor, so from here on every newInstance call in
		// this JVM returns the namespace-aware wrapper.
		System.setProperty("javax.xml.parsers.SAXParserFactory", NamespaceAwareSaxParserFactory.class.getName());
	}

	/** This device's guest starts each test with the starting diamonds and no accessories. */
	@Before
	public void resetPlayer() {
		// May return null before any test has logged this device in as a guest, and then there is
		// nothing to reset.
		Player guest = standIn.players.byDevice(Player.GUEST, Constants.UDID);
		if (guest != null) {
			// The tests count from 10: buying the cap (3) and long hair (2) leaves 5, the cap
			// alone leaves 7, and the 9-diamond set leaves 1.
			guest.diamonds = 10;
			guest.accessoriesPurchased.clear();
			guest.accessoriesSaved = null;
		}
	}

	@Test
	public void firstRunAsksSexAndBodyThenBackReturnsToTheMenu() throws Exception {
		openFromProfile(R.id.userProfileBuildYourAvatarButton);
		assertNotNull(host.find(R.id.btnProceed));
		host.click(R.id.btnSexFemale);
		host.click(R.id.t4);
		host.click(R.id.btnProceed);
		host.run(1000);
		// Read with a default of -1, so the test fails if the choice was never stored; tapping t4
		// stores 3.
		assertEquals(3, CommonApplication.getInstance().preferences.getInt(host.activity.getString(R.string.choose_avatar_selected_race), -1));
		// The chosen body 46 replaces the default female body 9, while the female hair 10 and
		// clothes 14 stay.
		assertEquals(ids(46, 10, 14), drawnIds());

		host.activity.onBackPressed();
		// Back finishes the builder with result code 12, which backToMenu then hands to the menu;
		// nothing was bought, so the wallet stays at 10.
		assertEquals(12, shadowOf(host.activity).getResultCode());
		assertTrue(host.activity.isFinishing());
		backToMenu(12);
		assertEquals("10", host.text(R.id.mainMenuDiamondsWalletTextView));
	}

	@Test
	public void maleAndFemaleEachWearTheirDefaults() throws Exception {
		openBuilder();
		assertEquals(MALE_DEFAULTS, drawnIds());
		// Switching sex swaps the whole default set, not only the body.
		host.click(R.id.femaleMode);
		assertEquals(FEMALE_DEFAULTS, drawnIds());
		host.click(R.id.maleMode);
		assertEquals(MALE_DEFAULTS, drawnIds());
	}

	@Test
	public void browsingTypesPutsAnAccessoryOnInPlaceOfTheOld() throws Exception {
		openBuilder();
		tapItem(R.id.accessoryTypesListView, HAIR);
		assertEquals(Arrays.asList("Short hair", "Long hair"), accessoryNames());
		tapItem(R.id.accessoriesListView, LONG_HAIR);
		// Long hair 3 replaces short hair 2, because only one accessory of a type is drawn; body 1
		// and clothes 6 stay.
		assertEquals(ids(1, 3, 6), drawnIds());
		tapItem(R.id.accessoryTypesListView, HAT);
		assertEquals(Arrays.asList("Cap", "Crown"), accessoryNames());
		tapItem(R.id.accessoriesListView, CAP);
		// No hat was drawn before, so the cap 4 is added.
		assertEquals(ids(1, 3, 4, 6), drawnIds());
		// The cap again takes it off; the body can't be taken off
		tapItem(R.id.accessoriesListView, CAP);
		assertEquals(ids(1, 3, 6), drawnIds());
		// Type 0 is the body's type and item 0 its body, already worn, so the drawn set is
		// unchanged.
		tapItem(R.id.accessoryTypesListView, 0);
		tapItem(R.id.accessoriesListView, 0);
		assertEquals(ids(1, 3, 6), drawnIds());
		host.run(2000);
		// A lower bound only: after 2 seconds of loading, the pictures of at least three drawn
		// accessories are expected in the cache.
		assertTrue(((java.util.Map<?, ?>) field("pictureCache")).size() >= 3);
	}

	@Test
	public void undoAndRedoStepThroughTheChanges() throws Exception {
		openBuilder();
		// Two changes give two undo steps.
		putOn(HAT, CAP);
		putOn(HAIR, LONG_HAIR);
		assertEquals(ids(1, 3, 4, 6), drawnIds());
		host.click(R.id.undo);
		// The first undo reverts only the last change: short hair 2 is back and the cap stays.
		assertEquals(ids(1, 2, 4, 6), drawnIds());
		host.click(R.id.undo);
		assertEquals(MALE_DEFAULTS, drawnIds());
		host.click(R.id.redo);
		assertEquals(ids(1, 2, 4, 6), drawnIds());
		// The basket follows the redone state; only the cap is priced at this point.
		assertEquals("Basket (1)", host.text(R.id.showHidePurchaseListButton));
		host.click(R.id.redo);
		// Redo is disabled once every undone step has been redone.
		assertFalse(host.find(R.id.redo).isEnabled());
		assertEquals(ids(1, 3, 4, 6), drawnIds());
	}

	@Test
	public void zoomStopsAtItsLimits() throws Exception {
		openBuilder();
		View zoomIn = host.find(R.id.zoomInButton);
		// 20 presses are more than the limit needs, so the last ones check that zoom no longer
		// rises.
		for (int i = 0; i < 20; i++) {
			press(zoomIn);
		}
		// The zoom is read by reflection from the builder's surface view, and it stops at 3.
		assertEquals(3f, (Float) field(surfaceView(), "zoom"), 0.001f);
		assertFalse(zoomIn.isEnabled());
		View zoomOut = host.find(R.id.zoomOutButton);
		// 30 presses cover the whole range from 3 down to 0.5.
		for (int i = 0; i < 30; i++) {
			press(zoomOut);
		}
		assertEquals(0.5f, (Float) field(surfaceView(), "zoom"), 0.001f);
		assertFalse(zoomOut.isEnabled());
		// Leaving the upper limit enables zoom-in again.
		assertTrue(zoomIn.isEnabled());
	}

	@Test
	public void theBasketHoldsThePricedAccessoriesAndTheirSum() throws Exception {
		openBuilder();
		assertEquals("Basket (0)", host.text(R.id.showHidePurchaseListButton));
		// The basket button is disabled while the basket is empty.
		assertFalse(host.find(R.id.showHidePurchaseListButton).isEnabled());
		putOn(HAT, CAP);
		putOn(HAIR, LONG_HAIR);
		assertEquals("Basket (2)", host.text(R.id.showHidePurchaseListButton));
		// Cap 3 plus long hair 2 gives 5.
		assertEquals("5", host.text(R.id.sumValue));
		host.click(R.id.showHidePurchaseListButton);
		ListView basket = (ListView) host.find(R.id.purchaseListView);
		assertEquals(View.VISIBLE, basket.getVisibility());
		assertEquals(View.VISIBLE, host.find(R.id.purchaseButton).getVisibility());
		// Lets the basket lay out its rows before getChildAt reads them.
		host.run(500);
		// Remove on the basket's hair puts the default hair back
		View hairRow = basket.getChildAt(names(basket).indexOf("Long hair"));
		AppHost.tap(hairRow.findViewById(R.id.removeButton));
		// After the remove, the drawn set is body, cap and clothes, and the sum falls by the
		// hair's 2, from 5 to 3.
		assertEquals(ids(1, 4, 6), drawnIds());
		assertEquals("Basket (1)", host.text(R.id.showHidePurchaseListButton));
		assertEquals("3", host.text(R.id.sumValue));
	}

	@Test
	public void buyingTheBasketPaysDiamondsAfterConfirming() throws Exception {
		openBuilder();
		putOn(HAT, CAP);
		putOn(HAIR, LONG_HAIR);
		host.click(R.id.showHidePurchaseListButton);
		host.click(R.id.purchaseButton);
		// The dialog text is built from the basket's count (2) and its sum (5).
		assertEquals("You are about to pay 5 diamonds for 2 accessories for your avatar", host.text(R.id.yesNoDialogContentTextView));
		tapInDialog("Yes");
		host.run(2000);
		assertEquals(5, player.diamonds);
		assertEquals(ids(3, 4), player.accessoriesPurchased);
		assertEquals("Basket (0)", host.text(R.id.showHidePurchaseListButton));
		// A bought accessory's row shows "Mine" in place of a price.
		assertEquals("Mine", priceOf("Long hair"));
		// The builder stays open after a purchase.
		assertFalse(host.activity.isFinishing());
	}

	@Test
	public void tooFewDiamondsLeadsToBuyingDiamonds() throws Exception {
		openBuilder();
		// The crown costs 12, more than the 10 diamonds.
		putOn(HAT, CROWN);
		host.click(R.id.showHidePurchaseListButton);
		host.click(R.id.purchaseButton);
		assertEquals("Not enough diamonds", host.text(R.id.yesNoDialogTitleTextView));
		tapInDialog("Yes");
		// Yes on the not-enough dialog finishes the builder with result code 5, and nothing is
		// bought.
		assertEquals(5, shadowOf(host.activity).getResultCode());
		assertTrue(host.activity.isFinishing());
		assertTrue(player.accessoriesPurchased.isEmpty());
	}

	@Test
	public void aPurchaseTheServerRefusesShowsNotEnoughDiamonds() throws Exception {
		openBuilder();
		player.diamonds = 2;
		putOn(HAT, CAP);
		host.click(R.id.showHidePurchaseListButton);
		host.click(R.id.purchaseButton);
		tapInDialog("Yes");
		host.run(2000);
		// The error appears as a toast with a custom layout, read through its text view.
		assertEquals("Not enough diamonds", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastLayoutTextView)).getText().toString());
		assertEquals(2, player.diamonds);
		// The refused cap stays in the basket.
		assertEquals("Basket (1)", host.text(R.id.showHidePurchaseListButton));
	}

	@Test
	public void usingTheAvatarSavesItAndTheMenuShowsIt() throws Exception {
		openBuilder();
		// Taken before saving, so the test can tell whether the menu redrew the avatar.
		int before = menuAvatarPixel();
		// A guest is offered no Facebook sharing
		assertEquals(View.GONE, host.find(R.id.shareOnFBlv).getVisibility());
		putOn(HAT, CAP);
		host.click(R.id.use_avatar);
		tapInDialog("Yes");
		host.run(2000);
		assertTrue(host.activity.isFinishing());
		// The saved avatar is the three male defaults plus the cap. The list is sorted because its
		// order isn't fixed.
		assertEquals(Arrays.asList(1L, 2L, 4L, 6L), sorted(player.accessoriesSaved));
		// Using the avatar bought the cap from the basket: 10 − 3 = 7.
		assertEquals(7, player.diamonds);
		// A guest has no sharing, so 0 is stored; the -1 default makes a missing key fail.
		assertEquals(0, CommonApplication.getInstance().getAppPreferences().getInt(host.activity.getString(R.string.facebook_share_avatar_change), -1));
		backToMenu(0);
		// The menu redraws its avatar after the result, so even its top-left pixel changes.
		assertNotEquals(before, menuAvatarPixel());
	}

	@Test
	public void choosingASetBuysItsMissingPartsAndWearsIt() throws Exception {
		openFromProfile(R.id.userProfileSelectAvatarButton);
		assertEquals(AvatarSetsChooserActivity.class, host.activity.getClass());
		host.click(R.id.btnProceed);
		host.run(1000);
		host.click(R.id.btnSelect);
		// The first set costs 9 diamonds, which the player can pay.
		assertEquals("You are about to use 9 diamonds to be your new hero", host.text(R.id.yesNoDialogContentTextView));
		tapInDialog("Yes");
		host.run(2000);
		assertTrue(host.activity.isFinishing());
		// 10 − 9 = 1.
		assertEquals(1, player.diamonds);
		// Only the set's missing parts, 4 and 7, are bought; body 1 is already owned, and the
		// saved avatar is 1, 4 and 7.
		assertEquals(ids(4, 7), player.accessoriesPurchased);
		assertEquals(Arrays.asList(1L, 4L, 7L), sorted(player.accessoriesSaved));
	}

	@Test
	public void aSetCostingMoreThanTheDiamondsLeadsToBuyingDiamonds() throws Exception {
		host = AppHost.startToMenu();
		login();
		player.diamonds = 5;
		// The app's own copy of the count is set to 5 as well, so the chooser sees too few
		// diamonds for the 9-diamond set.
		CommonApplication.getInstance().mainResponse.diamonds = 5;
		open(R.id.userProfileSelectAvatarButton);
		host.click(R.id.btnProceed);
		host.click(R.id.btnSelect);
		host.run(1000);
		Dialog dialog = AppHost.dialog();
		// No confirmation dialog is shown: either none at all, or one without the yes/no content.
		assertTrue(dialog == null || dialog.findViewById(R.id.yesNoDialogContentTextView) == null);
		assertEquals(5, player.diamonds);
		assertTrue(player.accessoriesPurchased.isEmpty());
		assertFalse(host.activity.isFinishing());
	}

	/** Popup.FACEBOOK_CONNECT's id, as the server sends it in show_popup. */
	private static final int FACEBOOK_CONNECT_POPUP = 11;

	/** A guest who connected with Facebook in an earlier start shares the changed avatar, and the server holds the story. */
	@Test
	public void aFacebookPlayerWhoConnectedEarlierSharesTheChangedAvatar() throws Exception {
		host = AppHost.startToMenu();
		login();
		// The profile the menu fetches next carries this popup; the pause and resume make the menu
		// fetch it again.
		player.popup = FACEBOOK_CONNECT_POPUP;
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(menu);
		instrumentation.callActivityOnResume(menu);
		// The popup opens as its own screen, and next() brings it forward.
		host.waitForNext(5000);
		host.next();
		host.click(R.id.connectWithFacebookConnect);
		// Polls for up to 5 seconds until the connect screen finishes.
		for (int i = 0; i < 50 && !host.activity.isFinishing(); i++) {
			host.run(100);
		}
		assertEquals(Player.FACEBOOK, player.userType);

		// the next start logs in with the access code the app keeps, its menu gets the game's stories
		host = AppHost.startToMenu();
		login();
		// The posted stories stay null until the menu has received them; this polls for up to 5
		// seconds.
		for (int i = 0; i < 50 && CommonApplication.getInstance().facebookPostedStories == null; i++) {
			host.run(100);
		}
		host.run(500);
		// No dialog may cover the menu before the builder is opened.
		assertNull(AppHost.dialog());
		open(R.id.userProfileBuildYourAvatarButton);
		host.click(R.id.btnProceed);
		host.run(1000);
		// Turns sharing on for this save.
		host.click(R.id.shareOnFBlv);
		putOn(HAT, CAP);
		host.click(R.id.use_avatar);
		tapInDialog("Yes");
		host.run(2000);
		assertTrue(host.activity.isFinishing());
		backToMenu(0);
		for (int i = 0; i < 50 && !player.stories.contains("customizeAvatar"); i++) {
			host.run(100);
		}
		assertEquals(Arrays.asList("customizeAvatar"), player.stories);
	}

	// Steps

	private void openFromProfile(int button) throws Exception {
		host = AppHost.startToMenu();
		login();
		open(button);
	}

	/** Waits for the menu's profile. */
	private void login() throws Exception {
		// The menu is kept here because host.activity moves on to each screen that is opened.
		menu = host.activity;
		player = host.waitForProfile();
	}

	private void open(int button) throws Exception {
		// Opens the profile panel and waits 2 seconds for it before tapping its edit-avatar button
		// and then the given button.
		host.click(R.id.mainMenuUserInfoPanel);
		host.run(2000);
		host.click(R.id.userProfileEditAvatarButton);
		host.click(button);
		// The intent the menu started is kept for backToMenu, and next() makes that screen
		// host.activity.
		opened = host.waitForNext(5000);
		host.next();
		host.run(3000);
	}

	/** Opens the builder and closes the first-run dialog as it stands (a white man). */
	private void openBuilder() throws Exception {
		openFromProfile(R.id.userProfileBuildYourAvatarButton);
		host.click(R.id.btnProceed);
		host.run(1000);
	}

	/** The menu gets the screen's result and comes to the front again. */
	private void backToMenu(int resultCode) throws Exception {
		// Pause, deliver the result against the saved intent, then resume: the same order the
		// platform follows when a started screen finishes.
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(menu);
		shadowOf(menu).receiveResult(opened, resultCode, null);
		instrumentation.callActivityOnResume(menu);
		// Later finds and clicks must look in the menu again.
		host.activity = menu;
		host.run(3000);
	}

	private void putOn(int type, int accessory) {
		tapItem(R.id.accessoryTypesListView, type);
		tapItem(R.id.accessoriesListView, accessory);
	}

	private void tapItem(int listId, int position) {
		ListView list = (ListView) host.find(listId);
		// Idles before the tap so the list's rows exist, and after it so work posted by the click
		// handler has run before the asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AppHost.tapItem(list, position);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void press(View button) {
		// Sends a touch at the view's corner (0, 0) in place of a click.
		AppHost.touch(button, 0, 0);
	}

	private void tapInDialog(String text) {
		// Finds the view in the current dialog whose text matches, taps it, then idles so the
		// click's posted work runs.
		AppHost.tap(AppHost.shownWithText(AppHost.dialog().getWindow().getDecorView(), text));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private List<String> accessoryNames() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return names((ListView) host.find(R.id.accessoriesListView));
	}

	private static List<String> names(ListView list) {
		List<String> names = new java.util.ArrayList<>();
		// Reads only the rows currently laid out, in list order.
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.accessoryNameTextView)).getText().toString());
		}
		return names;
	}

	private String priceOf(String name) {
		ListView list = (ListView) host.find(R.id.accessoriesListView);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// An unknown name gives index -1; getChildAt then returns null, and the next line throws a
		// NullPointerException.
		View row = list.getChildAt(names(list).indexOf(name));
		return ((TextView) row.findViewById(R.id.accessoryPriceTextView)).getText().toString();
	}

	private int menuAvatarPixel() {
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) menu.findViewById(R.id.mainMenuAvatarImageView)).getDrawable()).getBitmap();
		// The top-left pixel serves as a cheap fingerprint of the avatar image.
		return bitmap.getPixel(0, 0);
	}

	/** The ids of the accessories the builder draws. */
	@SuppressWarnings("unchecked")
	private Set<Long> drawnIds() throws Exception {
		Set<Long> ids = new HashSet<>();
		// Reads the current screen's private drawnAccessories and collects only their ids into a
		// set.
		for (AccessoryResponse accessory : (Collection<AccessoryResponse>) field("drawnAccessories")) {
			ids.add(accessory.id);
		}
		return ids;
	}

	private Object surfaceView() throws Exception {
		return field("avatarSurfaceView");
	}

	private Object field(String name) throws Exception {
		return field(host.activity, name);
	}

	private static Object field(Object object, String name) throws Exception {
		// getDeclaredField sees only fields declared on the runtime class itself, not inherited
		// ones; any other name throws NoSuchFieldException.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	private static Set<Long> ids(long... ids) {
		// A set, so duplicate ids collapse and order is ignored.
		Set<Long> set = new HashSet<>();
		for (long id : ids) {
			set.add(id);
		}
		return set;
	}

	private static List<Long> sorted(List<Long> ids) {
		List<Long> sorted = new java.util.ArrayList<>(ids);
		java.util.Collections.sort(sorted);
		return sorted;
	}
}
