/*
 * Drives the app's social dialogs end to end under Robolectric against the server from
 * AppHost.standIn(), which every test in the class shares. Each test starts the app to a menu and
 * seeds friends, messages, gifts or points straight into the server's Player objects, holding the
 * players store's lock while it does. It then reaches a dialog through a server popup id delivered
 * by a pause and resume, or through a menu button. Helpers pick the newest showing dialog, lay out
 * a ListView so its rows exist, and find a row by its text. Taps are followed by host.run to let
 * requests and animations finish before the server's records and the shown text are checked.
 */
package com.brisaro.common.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brisaro.common.platform.requests.TangoLoginRequest;
import com.brisaro.host.AppHost;
import com.brisaro.standin.Gift;
import com.brisaro.standin.Message;
import com.brisaro.standin.Player;
import com.brisaro.standin.StandIn;
import com.brisaro.tango.slots.R;

import unnamed.BlockedDialog;
import unnamed.ReportUserDialog;
import unnamed.RewardsDialog;
import unnamed.SendPrivateMessageDialog;
import unnamed.YesNoDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The social side from the menu: messages, friends, favourites, profiles. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

	/** Popup.LEADERBOARD's id, as the server sends it in show_popup. */
	private static final int LEADERBOARD_POPUP = 8;
	/**
	 * Show_popup id that makes the menu open SocialDialog, which openFriends and the inbox test
	 * rely on.
	 */
	private static final int SOCIAL_DIALOG_POPUP = 9;
	/**
	 * Show_popup id that makes the menu open FacebookLikePageDialog.
	 */
	private static final int FACEBOOK_PAGE_LIKE_POPUP = 10;

	/**
	 * Set once before any test runs and shared by all of them, so state written by one test stays
	 * in the store for the next.
	 */
	private static StandIn standIn;

	@BeforeClass
	public static void startServer() throws Exception {
		standIn = AppHost.standIn();
	}

	/**
	 * Creates a guest whose device id is built from the name, e.g. "Anna" gives device
	 * "Anna-device" and display name "Anna".
	 */
	private static Player other(String name) {
		return standIn.players.create(Player.GUEST, name + "-device", name);
	}

	/** The row of a list in this dialog that holds this text. */
	private static View row(Dialog dialog, int listId, String text) {
		ListView list = (ListView) dialog.findViewById(listId);
		// Lays the list out at 1000 by 2000 so the ListView creates its child views. Without this,
		// getChildCount stays 0 and no row is found. Only rows that fit in that height become
		// children.
		list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1000, 2000);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHost.holds(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		// A missing row fails the test, so calling row() alone works as an assertion, as the
		// friends test does for Cara.
		throw new AssertionError("no row with " + text);
	}

	/** The latest showing dialog of this class. */
	private static <T extends Dialog> T showing(Class<T> type) {
		java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Walks from the newest shown dialog backwards, so a dialog opened again (the profile in
		// the mute test) is found rather than an older one; isShowing skips dismissed ones.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
				return type.cast(dialogs.get(i));
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " showing");
	}

	/** The text of the latest toast (the app's toasts have their own view). */
	private static String toast() {
		// getLatestToast gives null when no toast was shown, so this throws instead of returning
		// text.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastLayoutTextView)).getText().toString();
	}

	/** Brings the server's popup with this id, which the menu shows with the profile that it fetches on resume. */
	private static void popup(AppHost host, Player me, int popup) throws Exception {
		// The id must be set before the pause, because the profile fetched on resume is what
		// carries it; run(4000) gives the fetch and the dialog time to appear.
		me.popup = popup;
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(host.activity);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(host.activity);
		host.run(4000);
	}

	/** The social dialog on its friends tab; the Tango menu hides the social button, and the server's popup opens it. */
	private static SocialDialog openFriends(AppHost host, Player me) throws Exception {
		popup(host, me, SOCIAL_DIALOG_POPUP);
		SocialDialog social = showing(SocialDialog.class);
		// Switches from the inbox to the friends tab; run(3000) lets the friend list load from the
		// server.
		AppHost.tap(social.findViewById(R.id.friendsRB));
		host.run(3000);
		return social;
	}

	/** Taps the view in this view tree that holds this text. */
	private static void tap(View root, String text) {
		AppHost.tap(AppHost.shownWithText(root, text));
	}

	@Test
	public void socialOpensTheInboxAThreadAndSendsAMessage() throws Exception {
		AppHost host = AppHost.startToMenu();
		Player me = host.waitForProfile();
		Player anna = other("Anna");
		synchronized (standIn.players) {
			// Friendship is recorded on both players, so both sides are set.
			me.friends.add(anna.id);
			anna.friends.add(me.id);
			Message hello = new Message(1000 + anna.id, anna.id, me.id, "Hello there");
			// The same message goes into both players' lists so each side's inbox holds it.
			anna.messages.add(hello);
			me.messages.add(hello);
		}

		popup(host, me, SOCIAL_DIALOG_POPUP);
		Dialog social = AppHost.dialog();
		assertTrue(social instanceof SocialDialog);
		// The inbox has one thread row per other player, matched by name, which also shows the
		// last message's text.
		View thread = row(social, R.id.list, "Anna");
		assertTrue(AppHost.holds(thread, "Hello there"));

		// Tapping the row's parent view opens the thread inside the same dialog, which the
		// nameTitle check confirms.
		AppHost.tap(thread.findViewById(R.id.parent));
		host.run(3000);
		assertEquals("Anna", ((TextView) social.findViewById(R.id.nameTitle)).getText().toString());
		((TextView) social.findViewById(R.id.editText)).setText("Hi Anna");
		AppHost.tap(social.findViewById(R.id.sendButton));
		host.run(3000);

		// The newest entry in Anna's list must be the reply just sent, so the server stored it on
		// the recipient.
		Message sent = anna.messages.get(anna.messages.size() - 1);
		assertEquals("Hi Anna", sent.text);
		assertEquals(me.id, sent.from);
		View mine = row(social, R.id.list, "Hi Anna");

		// The delete control inside the message row is found by its localized label.
		tap(mine, social.getContext().getString(R.string.delete_message));
		host.run(3000);
		assertFalse(AppHost.holds(social.findViewById(R.id.list), "Hi Anna"));
		// Only the seeded hello is left after deleting the reply, so the count is 1.
		assertEquals(1, messagesWith(me, anna));
		// Back in the inbox, the thread's Delete asks through a YesNoDialog; Yes removes every
		// message between the two, leaving 0 and an empty list.
		AppHost.tap(social.findViewById(R.id.msgGoBack));
		host.run(3000);
		tap(row(social, R.id.list, "Anna"), "Delete");
		host.run(1000);
		tap(showing(YesNoDialog.class).getWindow().getDecorView(), "Yes");
		host.run(3000);
		assertEquals(0, messagesWith(me, anna));
		assertEquals(0, ((ListView) social.findViewById(R.id.list)).getCount());
	}

	/** The number of messages the server keeps for this player with the other one. */
	private static int messagesWith(Player player, Player other) {
		int count = 0;
		for (Message message : player.messages) {
			// other(player.id) gives the message's other party, so a message counts whether this
			// player sent or received it.
			if (message.other(player.id) == other.id) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void friendsTabAcceptsARequestRemovesAFriendAndTheProfileMarksAFavourite() throws Exception {
		AppHost host = AppHost.startToMenu();
		Player me = host.waitForProfile();
		Player bob = other("Bob");
		Player cara = other("Cara");
		synchronized (standIn.players) {
			// Bob is only a pending request, not a friend, so his row reads "Bob - friend request"
			// until it is accepted.
			me.friendRequests.add(bob.id);
			me.friends.add(cara.id);
			cara.friends.add(me.id);
		}

		SocialDialog social = openFriends(host, me);
		row(social, R.id.listview, "Cara");
		tap(row(social, R.id.listview, "Bob - friend request"), "Accept");
		host.run(3000);
		// Accepting makes the friendship mutual on the server.
		assertTrue(me.friends.contains(bob.id) && bob.friends.contains(me.id));
		AppHost.tap(AppHost.shownWithText(row(social, R.id.listview, "Bob"), "Remove"));
		host.run(3000);
		// After Remove, Bob must be gone both from the server's list and from the shown list.
		assertFalse(me.friends.contains(bob.id) || AppHost.holds(social.findViewById(R.id.listview), "Bob"));

		// Tapping a friend's row opens that player's profile as a BlockedDialog.
		AppHost.tap(row(social, R.id.listview, "Cara"));
		host.run(3000);
		BlockedDialog profile = showing(BlockedDialog.class);
		assertEquals("Cara", ((TextView) profile.findViewById(R.id.userProfileNameTextView)).getText().toString());
		// another player's profile offers none of the buttons that change your own avatar
		for (int button : new int[] {R.id.userProfileEditAvatarButton, R.id.userProfileBuildYourAvatarButton, R.id.userProfileSelectAvatarButton, R.id.userProfileUseTangoButton}) {
			assertFalse(profile.findViewById(button).isShown());
		}
		AppHost.tap(profile.findViewById(R.id.userProfileAddRemoveFavoriteButton));
		host.run(3000);
		assertTrue(me.favorites.contains(cara.id));
	}

	@Test
	public void aFriendsProfileSendsAMessageMutesAndReports() throws Exception {
		AppHost host = AppHost.startToMenu();
		Player me = host.waitForProfile();
		Player dan = other("Dan");
		synchronized (standIn.players) {
			me.friends.add(dan.id);
			dan.friends.add(me.id);
		}
		// Dan is seeded as a mutual friend so he shows on the friends tab.
		SocialDialog social = openFriends(host, me);
		AppHost.tap(row(social, R.id.listview, "Dan"));
		host.run(3000);
		BlockedDialog profile = showing(BlockedDialog.class);

		AppHost.tap(profile.findViewById(R.id.userProfileSendMessageButton));
		host.run(500);
		SendPrivateMessageDialog message = showing(SendPrivateMessageDialog.class);
		((TextView) message.findViewById(R.id.editTextField)).setText("See you at the tables");
		AppHost.tap(message.findViewById(R.id.sendButton));
		host.run(3000);
		assertEquals("See you at the tables", dan.messages.get(dan.messages.size() - 1).text);

		// The profile is opened again from Dan's row; showing() returns this newer one.
		AppHost.tap(row(social, R.id.listview, "Dan"));
		host.run(3000);
		profile = showing(BlockedDialog.class);
		AppHost.tap(profile.findViewById(R.id.userProfileMuteUserButton));
		host.run(3000);
		assertTrue(me.muted.contains(dan.id));
		// no messages to a muted player
		assertFalse(profile.findViewById(R.id.userProfileSendMessageButton).isShown());

		AppHost.tap(profile.findViewById(R.id.userProfileReportUserButton));
		host.run(500);
		ReportUserDialog report = showing(ReportUserDialog.class);
		((Spinner) report.findViewById(R.id.reportUserSpinnerCategory)).setSelection(2);
		host.run(500);
		AppHost.tap(report.findViewById(R.id.submitReportButton));
		host.run(3000);
		assertEquals("Offensive picture", dan.reports.get(0));
		assertEquals("Your report has been submitted successfully", toast());
	}

	@Test
	public void theLeaderboardsPopupShowsThisWeekThePreviousWeekAndTheHallOfFame() throws Exception {
		AppHost host = AppHost.startToMenu();
		Player me = host.waitForProfile();
		Player eve = other("Eve");
		synchronized (standIn.players) {
			// Me at 300 and Eve at 500 this week puts me at rank 2. Eve's 700 previous-week points
			// and 9,000,000 chips are what the other two tabs show.
			me.weekPoints = 300;
			eve.weekPoints = 500;
			eve.previousWeekPoints = 700;
			eve.chips = 9000000;
		}
		popup(host, me, LEADERBOARD_POPUP);

		LeaderboardsDialog leaderboards = showing(LeaderboardsDialog.class);
		assertEquals("Your rank: 2   Points: 300", ((TextView) leaderboards.findViewById(R.id.summaryText)).getText().toString());
		assertTrue(AppHost.holds(row(leaderboards, R.id.listView, "Eve"), "500 PTS"));
		row(leaderboards, R.id.listView, me.name);

		AppHost.tap(leaderboards.findViewById(R.id.weekSwitchButton));
		host.run(3000);
		assertEquals(LeaderboardsDialog.TABS.PREVIOUS_WEEK, leaderboards.getTab());
		assertTrue(AppHost.holds(row(leaderboards, R.id.listView, "Eve"), "700 PTS"));

		AppHost.tap(leaderboards.findViewById(R.id.hallOfFameTab));
		host.run(3000);
		assertEquals(LeaderboardsDialog.TABS.HALL_OFF_FAME, leaderboards.getTab());
		View first = row(leaderboards, R.id.listView, "Eve");
		// On the hall of fame tab Eve's row shows rank 1 and her chips with grouping separators.
		assertTrue(AppHost.holds(first, "1") && AppHost.holds(first, "9,000,000"));
	}

	@Test
	public void giftsFromATangoFriendAreCollectedAndSentBack() throws Exception {
		AppHost host = AppHost.startToTangoMenu();
		Player me = host.waitForProfile();
		Player fay = standIn.players.create(Player.TANGO, "fay-device", "Fay");
		synchronized (standIn.players) {
			fay.tangoId = "local-friend-1";
			// Gift id is 1000 plus Fay's id, worth 500 chips, which collecting must add to my
			// balance.
			me.gifts.add(new Gift(1000 + fay.id, fay, 500));
		}
		long chips = me.chips;

		host.click(R.id.mainMenuGiftsButton);
		host.run(3000);
		SocialGiftsDialog gifts = showing(SocialGiftsDialog.class);
		row(gifts, R.id.collectListView, "Fay");
		// The glow behind the collect button goes round again and again while the dialog is open
		ViewGroup effects = (ViewGroup) gifts.findViewById(R.id.collectEffects);
		// The glow is the effects group's last child. Its x translation must change within 300 ms,
		// showing the animation runs, and collecting all empties the group.
		View glow = effects.getChildAt(effects.getChildCount() - 1);
		float place = glow.getTranslationX();
		host.run(300);
		assertNotEquals(place, glow.getTranslationX(), 0.01f);
		AppHost.tap(gifts.findViewById(R.id.collectAllButton));
		host.run(3000);
		assertEquals(0, effects.getChildCount());
		assertEquals(chips + 500, me.chips);
		assertTrue(me.gifts.isEmpty());
		// Collecting also sends a gift back to Fay, from me.
		assertEquals(me, fay.gifts.get(0).from);

		host.click(R.id.mainMenuGiftsButton);
		host.run(3000);
		gifts = showing(SocialGiftsDialog.class);
		AppHost.tap(gifts.findViewById(R.id.sendGiftsButton));
		host.run(3000);
		// Sending gifts from the dialog opened again adds a second gift to Fay.
		assertEquals(2, fay.gifts.size());
		assertEquals(me, fay.gifts.get(1).from);
	}

	/** The invited friend joins through the app's Tango login; the inviter's next menu tells of the reward. */
	@Test
	public void theTangoButtonInvitesTangoFriendsAndAFriendJoiningRewardsTheInviter() throws Exception {
		AppHost host = AppHost.startToTangoMenu();
		Player me = host.waitForProfile();
		host.run(2000);
		// The invite button is found by its label in the menu's view tree.
		tap(host.activity.getWindow().getDecorView(), "Tango");
		host.run(3000);
		TangoInviteFriendsDialog invite = showing(TangoInviteFriendsDialog.class);
		// The invite list shows a +1,000 reward on Friend Two's row.
		assertEquals("+1,000", ((TextView) row(invite, R.id.listView, "Friend Two").findViewById(R.id.money)).getText().toString());
		AppHost.tap(invite.findViewById(R.id.sendInvitationButton));
		host.run(3000);
		assertTrue(me.tangoInvitations.containsKey("local-friend-2"));

		long chips = me.chips;
		// Logs in as the invited id through the app's own login request, which counts as the
		// friend joining. The pause and resume then make the menu fetch the profile that reports
		// the reward.
		new TangoLoginRequest("local-friend-2", "Friend", "Two", null).call();
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(host.activity);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(host.activity);
		host.run(6000);
		RewardsDialog rewards = showing(RewardsDialog.class);
		// The expected sender line is the string resource with its $1 placeholder filled by the
		// friend's name.
		String from = host.activity.getString(R.string.earned_chips_from_friends_dialog_from).replace("$1", "Friend Two");
		assertEquals(from, ((TextView) rewards.findViewById(R.id.from)).getText().toString());
		assertEquals("1,000", ((TextView) rewards.findViewById(R.id.totalValue)).getText().toString());
		// The wallet must show the old balance plus 1,000, grouped as %,d formats it.
		assertEquals(String.format("%,d", chips + 1000), host.text(R.id.mainMenuChipsWalletTextView));
	}

	@Test
	public void anEmptyFriendsListSaysSoAndTheFavouritesTabListsAFavourite() throws Exception {
		AppHost host = AppHost.startToMenu();
		Player me = host.waitForProfile();
		Player hal = other("Hal");
		synchronized (standIn.players) {
			// The lists are cleared so the friends tab is empty whatever the player already holds.
			me.friends.clear();
			me.friendRequests.clear();
			me.favorites.clear();
			me.favorites.add(hal.id);
		}
		SocialDialog social = openFriends(host, me);
		TextView noUsers = (TextView) social.findViewById(R.id.noUsersTextView);
		assertTrue(noUsers.isShown());
		assertEquals("No friends", noUsers.getText().toString());

		AppHost.tap(social.findViewById(R.id.favoritesRB));
		host.run(3000);
		// The no-users text hides on the favourites tab, where Hal is listed.
		assertFalse(noUsers.isShown());
		row(social, R.id.listview, "Hal");
	}

	@Test
	public void theLikePagePopupOpensTheGamesFacebookPage() throws Exception {
		AppHost host = AppHost.startToMenu();
		popup(host, host.waitForProfile(), FACEBOOK_PAGE_LIKE_POPUP);
		FacebookLikePageDialog like = showing(FacebookLikePageDialog.class);
		AppHost.tap(like.findViewById(R.id.btn_like));
		host.run(1000);
		// Liking starts an ACTION_VIEW intent for the page and closes the dialog.
		Intent page = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://www.facebook.com/pages/standin-slots", page.getDataString());
		assertFalse(like.isShowing());
	}
}
