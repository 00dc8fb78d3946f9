/*
 * Full-screen dialog with three tabs: a message inbox, a friends list and a favorites list. The
 * inbox tab can switch to a single conversation. Clicks are forwarded to a SocialDialogPresenter,
 * which later pushes results back through showInbox, appendInbox, showThread, appendThread and the
 * badge updaters. onCreate wires the views, building the friends list before the message views.
 * Shared fields such as currentTab, selectedThreadId and two loading flags coordinate those calls.
 * setPresenter must be called before any listener fires or hide runs, since they all dereference
 * presenter.
 */
package com.brisaro.common.dialogs;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewAnimator;

import com.brisaro.common.CommonApplication;
import com.brisaro.common.adapters.GeneralUserListAdapter;
import com.brisaro.common.platform.responses.GeneralUserProfileResponse;
import com.brisaro.common.platform.responses.InboxResponse;
import com.brisaro.common.platform.responses.PrivateMessageThreadResponse;
import com.brisaro.common.platform.responses.enumerations.FriendshipStatus;
import com.brisaro.common.views.MyButton;
import com.brisaro.common.views.MyTextView;

import com.brisaro.tango.slots.R;
import unnamed.InboxAdapter;
import unnamed.MessagesAdapter;
import unnamed.SendPrivateMessageDialog;
import unnamed.YesNoDialog;
import unnamed.UserProfileListener;
import unnamed.IdNameListener;
import unnamed.SocialDialogPresenter;
import unnamed.UserIdListener;
import unnamed.ConfirmListener;
import unnamed.UserNameFormatter;

public class SocialDialog extends Dialog {


    /**
     * Kept for string lookups, system services and building adapters and child dialogs.
     */
    private final Context context;
    private LinearLayout inboxTab, favoritesTab, friendsTab;
    public GeneralUserListAdapter friendsAdapter;
    private SocialDialogPresenter presenter;
    public MyTextView noUsersText;
    public FrameLayout noFriendsFrame;
    private ListView userList;

    private MyTextView friendsBadge, inboxBadge;
    private ViewAnimator tabAnimator, bottomAnimator;

    /**
     * Starts as the cache passed to the constructor. initMessages later replaces it, so only
     * friendsAdapter keeps the caller's cache.
     */
    private LruCache<Long, Bitmap> bitmapCache;

    /**
     * Shared by all three tab views. Whichever tab is not inbox or friends falls through to
     * loadFavorites.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tab clicks are ignored until setTab has chosen a first tab, because currentTab
            // starts as null.
            if (currentTab != null)
                if (view == inboxTab)
                    presenter.loadInbox();
                else if (view == friendsTab)
                    presenter.loadFriends();
                else
                    presenter.loadFavorites();
        }
    };

    /**
     * One tracker per badge, so an older report cannot overwrite a newer count.
     */
    private LatestCount inboxUnread, friendsUnread;
    private TABS currentTab;

    private YesNoDialog confirmDialog;
    private SendPrivateMessageDialog messageDialog;

    /**
     * Each callback passes only the user's id, plus a display name for messaging, to the presenter
     * or message dialog.
     */
    UserProfileListener profileListener = new UserProfileListener() {
        @Override
        public void onSendMessageClicked(GeneralUserProfileResponse guper) {
            messageDialog.showForRecipient(guper.generalUserLightResponse.id, UserNameFormatter.getDisplayName(guper.generalUserLightResponse));
        }

        @Override
        public void onFavoriteClicked(GeneralUserProfileResponse guper) {
            presenter.toggleFavorite(guper.generalUserLightResponse.id);
        }

        @Override
        public void onRemoveFriendClicked(GeneralUserProfileResponse guper) {
            presenter.removeFriend(guper.generalUserLightResponse.id);
        }

        @Override
        public void onProfileClicked(GeneralUserProfileResponse guper) {
            presenter.showProfile(guper.generalUserLightResponse.id);
        }

        @Override
        public void onAcceptClicked(GeneralUserProfileResponse guper) {
            presenter.acceptFriend(guper.generalUserLightResponse.id);
        }

        @Override
        public void onRejectClicked(GeneralUserProfileResponse guper) {
            presenter.rejectFriend(guper.generalUserLightResponse.id);
        }
    };
    private EditText messageInput;
    private MyButton sendButton;
    private InboxAdapter threadListAdapter;
    private MessagesAdapter messageListAdapter;
    private MyTextView nameTitle;
    private Button goBackButton;
    private FrameLayout threadHeader;
    private ListView messageList;
    private MyTextView noMessagesText;
    /**
     * Written on every inbox or thread display, but no branch of this class reads it back.
     */
    private MsgMode mode;

    /**
     * Set when a thread row is tapped. Read by loadMode, the thread scroll listener and
     * refreshMessages to reload the same conversation.
     */
    private long selectedThreadId;

    public SocialDialog(Context context, LruCache<Long, Bitmap> bitmapCache) {
        super(context, R.style.FullScreenDialogTheme);
        this.bitmapCache = bitmapCache;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Allows back-press cancellation. The close button below uses hide instead, so the
        // presenter gets onHide and the adapters are cleared.
        setCancelable(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation; // set the animation style here

        setContentView(R.layout.social_dialog);

        inboxUnread = new LatestCount();
        friendsUnread = new LatestCount();

        tabAnimator = (ViewAnimator) findViewById(R.id.viewAnimatorTabs);

        inboxTab = (LinearLayout) findViewById(R.id.inboxRB);
        friendsTab = (LinearLayout) findViewById(R.id.friendsRB);
        favoritesTab = (LinearLayout) findViewById(R.id.favoritesRB);

        inboxBadge = (MyTextView) findViewById(R.id.inboxIndicator);

        friendsBadge = (MyTextView) findViewById(R.id.friendsIndicator);


        // initFriendsList must run before initMessages. It builds friendsAdapter with the
        // constructor's bitmapCache before initMessages replaces that field.
        initFriendsList();
        initMessages();


        findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });

        inboxTab.setOnClickListener(tabClickListener);
        friendsTab.setOnClickListener(tabClickListener);
        favoritesTab.setOnClickListener(tabClickListener);

        ((MyButton) findViewById(R.id.sendGiftLeaderBoardButton)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                presenter.onSendGiftClicked();
            }
        });
    }

    /**
     * Beyond hiding the window, tells the presenter and empties every adapter, so the next show
     * starts with empty lists until new data is pushed in.
     */
    @Override
    public void hide() {
        super.hide();
        presenter.onHide();
        if(friendsAdapter!=null)
            friendsAdapter.clear();

        if(threadListAdapter!=null)
            threadListAdapter.clear();
        if(messageListAdapter!=null)
            messageListAdapter.clear();
    }

    /**
     * Only acts when the tab changes. Friends and favorites share animator child 1 and differ only
     * in the empty-list text. The no-users text is hidden here until setNoUsersVisible reports an
     * empty result.
     */
    public void setTab(final TABS tab) {

        if (currentTab != tab) {
            switch (tab) {
                case INBOX:
                    inboxTab.setSelected(true);
                    friendsTab.setSelected(false);
                    favoritesTab.setSelected(false);
                    tabAnimator.setDisplayedChild(0);
                    tabAnimator.getChildAt(1).setVisibility(View.GONE);
                    break;
                case FRIENDS:
                    inboxTab.setSelected(false);
                    friendsTab.setSelected(true);
                    favoritesTab.setSelected(false);
                    noUsersText.setVisibility(View.GONE);
                    noUsersText.setText(context.getString(R.string.no_friends));
                    tabAnimator.setDisplayedChild(1);
                    tabAnimator.getChildAt(0).setVisibility(View.GONE);
                    break;
                case FAVORITES:
                    inboxTab.setSelected(false);
                    friendsTab.setSelected(false);
                    favoritesTab.setSelected(true);
                    noUsersText.setVisibility(View.GONE);
                    noUsersText.setText(context.getString(R.string.no_favorites));
                    tabAnimator.setDisplayedChild(1);
                    tabAnimator.getChildAt(0).setVisibility(View.GONE);
                    break;
            }
            currentTab = tab;
        }
    }

    @Override
    public void show() {

        super.show();
        if (currentTab != null)
            setTab(currentTab);
    }

    public TABS getTab() {
        return currentTab;
    }

    /**
     * Shows the number from the latest-timestamped report and hides the badge at zero or below.
     * Calls before onCreate are skipped because the badge view is still null.
     */
    public void updateInboxBadge(int count, long timestamp) {

        if (inboxBadge != null) {
            inboxUnread.update(count, timestamp);
            if (inboxUnread.getCount() <= 0)
                inboxBadge.setVisibility(View.GONE);
            else {
                inboxBadge.setText("" + inboxUnread.getCount());
                inboxBadge.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same rule as the inbox badge, applied to the friends badge with its own LatestCount.
     */
    public void updateFriendsBadge(int count, long timestamp) {

        if (friendsBadge != null) {
            friendsUnread.update(count, timestamp);
            if (friendsUnread.getCount() <= 0)
                friendsBadge.setVisibility(View.GONE);
            else {
                friendsBadge.setText("" + friendsUnread.getCount());
                friendsBadge.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Compares against 0, the value of View.VISIBLE. Any other visibility value, such as
     * INVISIBLE, collapses the text to GONE.
     */
    public void setNoUsersVisible(int visibility) {
        if (visibility == 0)
            noUsersText.setVisibility(View.VISIBLE);
        else
            noUsersText.setVisibility(View.GONE);
    }

    public enum TABS {
        INBOX(0),
        FRIENDS(1),
        FAVORITES(2);

        private int value;

        TABS(int value) {
            this.value = value;
        }
    }

    /** Keeps the count reported with the most recent timestamp. */
    class LatestCount {
        private int count;
        private long timestamp;

        /**
         * Accepts a report only if strictly newer. The first report with a positive timestamp
         * always wins over the initial 0. An equal timestamp is ignored, so of two reports with
         * timestamp 500 the first one stays.
         */
        private void update(int count, long timestamp) {
            if (this.timestamp < timestamp) {
                this.count = count;
                this.timestamp = timestamp;
            }
        }

        private int getCount() {
            return count;
        }
    }

    private void initFriendsList() {

        noFriendsFrame = (FrameLayout) findViewById(R.id.noFriendsFrameLayout);
        noUsersText = (MyTextView) findViewById(R.id.noUsersTextView);

        noFriendsFrame.setVisibility(View.GONE);

        noUsersText.setVisibility(View.GONE);

        friendsAdapter = new GeneralUserListAdapter(context, bitmapCache, profileListener);

        userList = (ListView) findViewById(R.id.listview);
        userList.setAdapter(friendsAdapter);


        // Created here, but nothing in this class shows confirmDialog or attaches a listener to
        // it.
        confirmDialog = new YesNoDialog(context, R.string.are_you_sure_you_want_to_remove___from_your_friends);
        messageDialog = new SendPrivateMessageDialog(context);
        messageDialog.addListener(new IdNameListener() {
            @Override
            public void onIdNameResult(long userId, String message) {
                // Dismisses before checking, so an empty message closes the dialog and only shows
                // a toast.
                messageDialog.dismiss();

                if (message.length() > 0)
                    presenter.sendMessage(userId, message);
                else
                    CommonApplication.getInstance().showToast("Enter message!", false);

            }
        });

    }

    private void initMessages() {

        threadHeader = (FrameLayout) findViewById(R.id.topContainer);
        goBackButton = (Button) findViewById(R.id.msgGoBack);
        goBackButton.setText("‹ Inbox");
        nameTitle = (MyTextView) findViewById(R.id.nameTitle);
        messageList = (ListView) findViewById(R.id.list);
        noMessagesText = (MyTextView) findViewById(R.id.noMessages);
        bottomAnimator = (ViewAnimator) findViewById(R.id.bottomLayout);
        messageInput = (EditText) findViewById(R.id.editText);
        sendButton = (MyButton) findViewById(R.id.sendButton);

        // getMemoryClass is the app's heap limit in megabytes. For example, 64 gives
        // 1024*1024*64/8 = 8388608 bytes, one eighth of the heap.
        int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        int cacheSize = 1024 * 1024 * memClass / 8;
        bitmapCache = new LruCache<Long, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(Long key, Bitmap value) {
                // Counts each bitmap by its pixel bytes, so the limit above is in bytes, not
                // entries.
                return value.getRowBytes() * value.getHeight();
            }
        };

        threadListAdapter = new InboxAdapter(context, bitmapCache, new InboxAdapter.InboxActionListener() {
            @Override
            public void onThreadSelected(int position) {
                // Only rows from the thread list open a conversation. The id is stored first, so
                // loadMode and later pagination use it, and showThread then renders the
                // presenter's result.
                if (messageList.getAdapter() == threadListAdapter) {

                    selectedThreadId = threadListAdapter.getThread(position).thread_id;
                    loadMode(MsgMode.THREAD);

                } else if (messageList.getAdapter() == messageListAdapter) {


                }
            }

            @Override
            public void onDeleteRequested(final long userId, String name) {

                YesNoDialog ynd=new YesNoDialog(context,"","");
                ynd.addListener(new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        presenter.deleteMessages(userId);
                    }
                    @Override
                    public void onCancel() {

                    }
                });
                ynd.setTexts("Delete Messages?","Are you sure you want to delete\nall messages from user: "+name);
            }
        });

        messageListAdapter = new MessagesAdapter(context, bitmapCache, new UserIdListener() {
            @Override
            public void onUserId(long userId) {
                presenter.onMessageUserClicked(userId);
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the loading flag keeps the top-of-list listener from requesting older
                // pages until a later showThread or appendThread clears it.
                threadLoadingMore =true;
                // The recipient is the other user of the thread currently held by
                // messageListAdapter, so this needs showThread to have run first.
                presenter.sendMessage(messageListAdapter.getThread().generalUserLightResponse.id, messageInput.getText().toString());
                messageInput.setText("");
            }
        });

        messageList.setAdapter(threadListAdapter);

        bottomAnimator.setVisibility(View.GONE);

        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMode(MsgMode.INBOX);
            }
        });

        mode = MsgMode.INBOX;
    }

    /**
     * Does not change views itself. It asks the presenter, whose reply arrives through showInbox
     * or showThread.
     */
    private void loadMode(MsgMode mode) {

        switch (mode) {
            case INBOX:
                presenter.loadInbox();
                break;
            case THREAD:
                presenter.loadThread(selectedThreadId);
                break;
        }
    }

    /**
     * Null responses are ignored. A response with a null thread list still resets to the inbox
     * view, shows the empty text and zeroes the badge.
     */
    public void showInbox(final InboxResponse inboxResponse) {
        if(inboxResponse==null)
            return;
        if (inboxResponse.privateMessageThreadsResponse == null)
            noMessagesText.setVisibility(View.VISIBLE);
        else
            noMessagesText.setVisibility(View.GONE);

        threadListAdapter.replaceThreads(inboxResponse);

        threadHeader.setVisibility(View.GONE);
        messageList.setAdapter(threadListAdapter);

        bottomAnimator.setVisibility(View.GONE);

        mode = MsgMode.INBOX;

        int unread = 0;
        // The badge count is the sum of new messages over all threads. For example, threads with
        // 2, 0 and 5 new messages give 7.
        if (inboxResponse.privateMessageThreadsResponse != null) {
            for (PrivateMessageThreadResponse to : inboxResponse.privateMessageThreadsResponse)
                unread += to.new_private_messages;
        }

        // Scrolling is wired only after the first layout plus one second, so the initial fill of
        // the list does not trigger a page load. The listener then removes itself, so each
        // showInbox installs one scroll listener.
        messageList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {


                messageList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inboxLoadingMore = false;

                        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView absListView, int i) {

                            }
                            @Override
                            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                                // Requests the next page only when the last row is visible and the
                                // total is a non-zero multiple of 50. For example, 50 rows request
                                // offset 50. If that page brings 30 more rows, the total of 80
                                // stops further requests.
                                if ((firstVisibleItem + visibleItemCount >= totalItemCount) && !inboxLoadingMore && totalItemCount >= 50 && visibleItemCount > 0 && (totalItemCount % 50) == 0) {

                                    presenter.loadMoreInbox(totalItemCount);
                                    inboxLoadingMore = true;
                                }
                            }
                        });
                    }
                }, 1000);


                removeLayoutListener(messageList, this);
            }
        });


        // Uses the current time so this freshly counted total takes precedence over any earlier
        // badge report.
        updateInboxBadge(unread, System.currentTimeMillis());

    }

    boolean inboxLoadingMore = false;

    /**
     * Ignored when the response or its thread list is null. In that case inboxLoadingMore stays
     * true, and no further page is requested until showInbox resets it.
     */
    public void appendInbox(final InboxResponse paramInbox) {

        if(paramInbox==null)
            return;

        if (paramInbox.privateMessageThreadsResponse != null && threadListAdapter!=null) {
            threadListAdapter.appendThreads(paramInbox);
            threadListAdapter.notifyDataSetChanged();
            // Chooses where the list lands after the append. At 100 rows, 100 % 10 is 0, so the
            // selection is 100 - 50 + 1 = 51. At 73 rows it is 73.
            if (threadListAdapter.getCount() % 10 == 0) {
                messageList.setSelection(threadListAdapter.getCount() - 50 + 1);
            }
            else
                messageList.setSelection(threadListAdapter.getCount());
            inboxLoadingMore = false;

        }
    }

    public void showThread(final PrivateMessageThreadResponse threadParam) {

        if(threadParam==null)
            return;

        messageListAdapter.setThread(threadParam);
        threadHeader.setVisibility(View.VISIBLE);
        nameTitle.setText(UserNameFormatter.getDisplayName(threadParam.generalUserLightResponse));


        messageList.setAdapter(messageListAdapter);

        // Uses animator child 1 unless the other user is a friend or Facebook friend, in which
        // case child 0 is shown.
        boolean buttonsVisible = !(threadParam.friendship_status == FriendshipStatus.FACEBOOK_FRIENDS || threadParam.friendship_status == FriendshipStatus.FRIENDS);

        bottomAnimator.setDisplayedChild(buttonsVisible ? 1 : 0);
        bottomAnimator.setVisibility(View.VISIBLE);

        mode = MsgMode.THREAD;


        // Posted so the jump to the last message happens after the list has bound the new adapter.
        messageList.post(new Runnable() {
            @Override
            public void run() {
                messageList.setSelection(messageListAdapter.getCount() - 1);
            }
        });



        messageList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                messageList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        threadLoadingMore = false;
                        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScrollStateChanged(AbsListView absListView, int i) {

                            }

                            @Override
                            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                                // Mirror of the inbox rule, but it fires when the first row is
                                // visible. It requires the thread to hold a non-zero multiple of
                                // 50 messages, such as 50 or 100, and passes that count as the
                                // offset.
                                if ((firstVisibleItem == 0) && !threadLoadingMore && totalItemCount >= 50 && visibleItemCount > 0 && (totalItemCount % 50) == 0) {
                                    presenter.loadMoreMessages(selectedThreadId, totalItemCount);
                                    threadLoadingMore = true;
                                }
                            }
                        });
                    }
                }, 1000);
                removeLayoutListener(messageList, this);
            }

        });
    }

    boolean threadLoadingMore = false;

    /**
     * Below API 16 only the older method name removeGlobalOnLayoutListener exists. Newer levels
     * use removeOnGlobalLayoutListener.
     */
    public static void removeLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        if (Build.VERSION.SDK_INT < 16) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    public void appendThread(final PrivateMessageThreadResponse paramThread) {
        if (paramThread != null && paramThread.privateMessagesResponse != null && messageListAdapter!=null) {
            messageListAdapter.appendMessages(paramThread);
            messageListAdapter.notifyDataSetChanged();
            // Positions the list after prepending a page. At 100 messages the selection is 100 /
            // (100 / 50) - 1 = 49. At 125 messages, 125 % 10 gives 5, so the selection is 4.
            if (messageListAdapter.getCount() % 10 == 0)
                messageList.setSelection((messageListAdapter.getCount() / (messageListAdapter.getCount() / 50)) - 1);
            else
                messageList.setSelection((messageListAdapter.getCount() % 10) - 1);
            threadLoadingMore = false;
        }
    }

    /**
     * A thread with exactly one remaining message sends the user back to the inbox instead of
     * reloading it. Any other count, including zero, reloads the selected thread.
     */
    public void refreshMessages() {
        if (messageListAdapter.getCount() != 1)
            presenter.loadThread(selectedThreadId);
        else
            presenter.loadInbox();//only one item left in the thread: reload the inbox instead
    }

    enum MsgMode {INBOX, THREAD}

    public long getSelectedThreadId() {
        return selectedThreadId;
    }

    /**
     * Must be called before onCreate's listeners can fire, because every click handler and hide
     * use this reference without a null check.
     */
    public void setPresenter(SocialDialogPresenter presenter) {
        this.presenter = presenter;
    }
}
