/*
 * Full-screen dialog with three ranked lists, one RankAdapter per tab. It displays only the data
 * the owner pushes in, and it turns taps and scrolling into GameEventListener calls. The owner
 * picks the tab with setTab and fills the lists through the set and add methods. setTab may come
 * before onCreate, and then the stored tab is shown once the views exist. Reaching the bottom of a
 * full page on the previous-week or hall-of-fame tab sets loadingMore and asks the listeners for
 * the next page.
 */
package com.brisaro.common.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.brisaro.common.platform.requests.GetGeneralUserProfileImageRequest;
import com.brisaro.common.platform.responses.GeneralUserLightResponse;
import com.brisaro.common.platform.responses.GeneralUserProfileResponse;
import com.brisaro.common.platform.responses.LeaderboardResponse;
import com.brisaro.common.platform.responses.enumerations.LeaderboardEntry;
import com.brisaro.common.views.MyButton;
import com.brisaro.common.views.MyTextView;
import com.brisaro.tango.slots.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.BitmapLoader;
import unnamed.GameEventListener;
import unnamed.NumberFormatter;
import unnamed.UserNameFormatter;

/**
 * Leaderboards: this week's and the previous week's rankings, and the hall of fame. It only shows
 * what its owner sets and forwards the user's requests to the listeners:
 * onStart = hall of fame tab, onPause = next hall of fame page, onResume = the other week (this
 * week when another tab is shown), onFinish = next previous-week page, onLevelChanged(user id) =
 * a player tapped.
 */
public class LeaderboardsDialog extends Dialog {

	public enum TABS {THIS_WEEK, PREVIOUS_WEEK, HALL_OFF_FAME}

	/**
	 * A list whose size is not a multiple of this is taken to have no more pages; with 120 rows,
	 * no further page is asked for.
	 */
	private static final int PAGE_SIZE = 50;
	private static final int AVATAR_SIZE = 100;

	/**
	 * Held by the owner while it reads askPreviousWeekAdapterCount for the next page request, and
	 * by this dialog while it adds a page.
	 */
	public final Object lock = new Object();
	/**
	 * Hall of fame pages loaded so far.
	 */
	public int loadedPage;

	private final Context context;
	private final LruCache<Long, Bitmap> avatarCache;
	private final List<GameEventListener> listeners = new ArrayList<GameEventListener>();
	private final RankAdapter thisWeekAdapter = new RankAdapter();
	private final RankAdapter previousWeekAdapter = new RankAdapter();
	private final RankAdapter hallOfFameAdapter = new RankAdapter();
	/**
	 * Summaries are kept as text so that showTab can display them whichever tab is shown later.
	 */
	private String thisWeekSummary = "", previousWeekSummary = "";

	private TABS currentTab;
	/**
	 * Set once a page request is sent. Only setTab resets it, so no further page is asked for
	 * until setTab runs again.
	 */
	private boolean loadingMore;

	private MyButton weekTab, hallOfFameTab, weekSwitchButton;
	private MyTextView summaryText;
	private ListView list;

	public LeaderboardsDialog(Context context, LruCache<Long, Bitmap> avatarCache) {
		super(context, R.style.FullScreenDialogTheme);
		this.context = context;
		this.avatarCache = avatarCache;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		setContentView(R.layout.leaderboards_dialog);

		weekTab = (MyButton) findViewById(R.id.weekTab);
		hallOfFameTab = (MyButton) findViewById(R.id.hallOfFameTab);
		weekSwitchButton = (MyButton) findViewById(R.id.weekSwitchButton);
		summaryText = (MyTextView) findViewById(R.id.summaryText);
		list = (ListView) findViewById(R.id.listView);

		findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		weekTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pressing it while a week is already shown does nothing.
				if (currentTab == TABS.HALL_OFF_FAME)
					for (GameEventListener l : listeners)
						l.onResume();
			}
		});
		weekSwitchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (GameEventListener l : listeners)
					l.onResume();
			}
		});
		hallOfFameTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentTab != TABS.HALL_OFF_FAME)
					for (GameEventListener l : listeners)
						l.onStart();
			}
		});
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// A next page is asked for when the last row shows and the last page came back full.
				if (loadingMore || visibleItemCount == 0 || firstVisibleItem + visibleItemCount < totalItemCount
						|| totalItemCount == 0 || totalItemCount % PAGE_SIZE != 0)
					return;
				// Only the paged tabs ask for more; this week's list is never extended here.
				if (currentTab == TABS.PREVIOUS_WEEK) {
					loadingMore = true;
					for (GameEventListener l : listeners)
						l.onFinish();
				} else if (currentTab == TABS.HALL_OFF_FAME) {
					loadingMore = true;
					for (GameEventListener l : listeners)
						l.onPause();
				}
			}
		});
		// Shows a tab set before the views existed.
		if (currentTab != null)
			showTab(currentTab);
	}

	public void addDialogListener(GameEventListener listener) {
		listeners.add(listener);
	}

	public TABS getTab() {
		return currentTab;
	}

	/**
	 * Before onCreate, list is null and only the tab is stored; onCreate shows it later.
	 */
	public void setTab(TABS tab) {
		currentTab = tab;
		loadingMore = false;
		if (list != null)
			showTab(tab);
	}

	private void showTab(TABS tab) {
		// Both week lists share one tab button; weekSwitchButton toggles between them and is
		// hidden on the hall of fame.
		weekTab.setSelected(tab != TABS.HALL_OFF_FAME);
		hallOfFameTab.setSelected(tab == TABS.HALL_OFF_FAME);
		weekSwitchButton.setVisibility(tab == TABS.HALL_OFF_FAME ? View.GONE : View.VISIBLE);
		weekSwitchButton.setText(tab == TABS.THIS_WEEK ? "Previous week" : "This week");
		switch (tab) {
			case THIS_WEEK:
				summaryText.setText(thisWeekSummary);
				list.setAdapter(thisWeekAdapter);
				break;
			case PREVIOUS_WEEK:
				summaryText.setText(previousWeekSummary);
				list.setAdapter(previousWeekAdapter);
				break;
			case HALL_OFF_FAME:
				summaryText.setText("Hall of fame");
				list.setAdapter(hallOfFameAdapter);
				break;
		}
	}

	/**
	 * Number of previous-week rows loaded, e.g. 100 after two full pages.
	 */
	public int askPreviousWeekAdapterCount() {
		return previousWeekAdapter.getCount();
	}

	public void setThisWeekLeaderboardResponse(LeaderboardResponse response) {
		// Only the stored summary changes; summaryText picks it up at the next showTab, not at
		// once.
		thisWeekSummary = summary(response);
		// A null entries list leaves this week's list empty.
		thisWeekAdapter.setEntries(response.entries, false);
	}

	public void setPreviousWeekLeaderboardResponse(LeaderboardResponse response) {
		previousWeekSummary = summary(response);
		// Held while the adapter is rebuilt, so a reader of askPreviousWeekAdapterCount under lock
		// never sees the list halfway through the change.
		synchronized (lock) {
			previousWeekAdapter.setEntries(response.entries, false);
		}
	}

	public void addPreviousWeekLeaderboardResponse(LeaderboardResponse response) {
		synchronized (lock) {
			previousWeekAdapter.setEntries(response.entries, true);
		}
	}

	public void setHallOfFameResponse(List<GeneralUserProfileResponse> profiles) {
		// Resets the page counter to 1 whatever arrived, even for an empty or null list.
		hallOfFameAdapter.setProfiles(profiles, false);
		loadedPage = 1;
	}

	public void addHallOfFameResponse(List<GeneralUserProfileResponse> profiles) {
		// An empty or null page adds no rows and leaves loadedPage unchanged, so loadedPage counts
		// only pages that added rows.
		if (profiles != null && !profiles.isEmpty()) {
			hallOfFameAdapter.setProfiles(profiles, true);
			loadedPage++;
		}
	}

	private static String summary(LeaderboardResponse response) {
		// Rank and formatted points of the current user, shown above the week lists.
		return "Your rank: " + response.userRank + "   Points: " + NumberFormatter.format(response.userPoints);
	}

	/**
	 * Rows of rank, avatar, name and score, from leaderboard entries (score = points) or from
	 * profiles (rank = position, score = chips).
	 */
	private class RankAdapter extends BaseAdapter {
		private final List<Row> rows = new ArrayList<Row>();

		/**
		 * With append false, the old rows are cleared first; ranks and points come straight from
		 * the entries.
		 */
		void setEntries(List<LeaderboardEntry> entries, boolean append) {
			if (!append)
				rows.clear();
			if (entries != null)
				for (LeaderboardEntry entry : entries)
					rows.add(new Row(entry.rank, entry.generalUserLightResponse, NumberFormatter.format(entry.points) + " PTS"));
			notifyDataSetChanged();
		}

		void setProfiles(List<GeneralUserProfileResponse> profiles, boolean append) {
			if (!append)
				rows.clear();
			if (profiles != null)
				for (GeneralUserProfileResponse profile : profiles)
					rows.add(new Row(rows.size() + 1, profile.generalUserLightResponse,
							profile.statisticsResponse == null ? "" : NumberFormatter.format(profile.statisticsResponse.chips)));
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Views are reused, but the fields are looked up by id on each bind.
			if (view == null)
				view = LayoutInflater.from(context).inflate(R.layout.leaderboard_item, parent, false);
			final Row row = rows.get(position);
			((MyTextView) view.findViewById(R.id.rank)).setText(String.valueOf(row.rank));
			((MyTextView) view.findViewById(R.id.name)).setText(UserNameFormatter.getDisplayName(row.user));
			((MyTextView) view.findViewById(R.id.score)).setText(row.score);
			// context must be an Activity for this cast.
			BitmapLoader.load((Activity) context, row.user.id, (ImageView) view.findViewById(R.id.image), avatarCache,
					new GetGeneralUserProfileImageRequest(row.user.id, AVATAR_SIZE), null);
			// A new listener on each bind ties a recycled view to the user it shows now.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (GameEventListener l : listeners)
						l.onLevelChanged(row.user.id);
				}
			});
			return view;
		}
	}

	private static class Row {
		final int rank;
		final GeneralUserLightResponse user;
		final String score;

		Row(int rank, GeneralUserLightResponse user, String score) {
			this.rank = rank;
			this.user = user;
			this.score = score;
		}
	}
}
