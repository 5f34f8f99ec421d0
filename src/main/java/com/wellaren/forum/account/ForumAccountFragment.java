/*
 * Shows a forum module's account screen as two list cards: an account card whose rows depend on
 * whether the user is signed in, and a forum card with people and statistics rows.
 * onActivityCreated hides both card views and starts LoadCardsTask. That task loads the module
 * config in the background and, when the module has no user, signs in with stored credentials; on
 * completion it builds fresh AccountCard and ForumInfoCard objects from the module state and puts
 * them into the views. The refresh menu item and one activity result rerun that task, while row
 * taps and search submits start forum activities keyed by the module id. Sign-out clears the local
 * user and stored credentials at once, then runs ClearSessionTask to end the session through the
 * forum manager.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.BaseFragment;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.task.BaseAsyncTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.malayalam.troll.center.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

	/**
	 * Application object cast in onCreate; it gives access to the config, the forum manager and
	 * preferences, and is the Context used for intents and cards.
	 */
	protected ApplicationContext appContext;
	/**
	 * Put into every intent this fragment starts as "ARG_MODULE_ID".
	 */
	protected long moduleId;
	/**
	 * The cards read isSignedIn, user and config from this each time they are built, so they show
	 * whatever state the module has when LoadCardsTask finishes.
	 */
	private ForumModule module;
	private SearchView searchView;
	/**
	 * Set in onCreateOptionsMenu; onQueryTextSubmit collapses it, so the menu must have been
	 * created before a search is submitted.
	 */
	protected MenuItem searchMenuItem = null;
	/**
	 * Looked up through the activity in onActivityCreated and kept hidden until the first load
	 * completes.
	 */
	private CardViewNative accountCardView;
	private CardViewNative forumCardView;
	/**
	 * Most recent load; refresh starts a new one only when this is null or finished, while
	 * onActivityResult replaces it without that check.
	 */
	private LoadCardsTask cardsTask;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// setHasOptionsMenu makes the host call onCreateOptionsMenu for this fragment.
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Assigned here, before onCreateView, which already reads the config through it; the cast
		// requires the application class to be ApplicationContext.
		this.appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		if (this.appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
			v = inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			v = inflater.inflate(R.layout.forum_account_light, null);
		}
		return v;
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		// Runs once the activity's views exist, which the activity-level findViewById calls below
		// need.
		super.onActivityCreated(savedInstanceState);
		// The module id comes from the "ARG_MODULE_ID" argument. The module is looked up once
		// here and is then read by the menu and both cards.
		this.moduleId = getArguments().getLong("ARG_MODULE_ID");
		this.module = this.appContext.forumManager.getForumModule(this.moduleId);

		// Both cards start GONE so nothing half-built shows; LoadCardsTask.onPostExecute makes
		// them visible.
		this.accountCardView = (CardViewNative) getActivity().findViewById(R.id.card_account);
		this.accountCardView.setVisibility(View.GONE);

		this.forumCardView = (CardViewNative) getActivity().findViewById(R.id.card_forum);
		this.forumCardView.setVisibility(View.GONE);

		// First load; later loads come from refresh or onActivityResult.
		this.cardsTask = new LoadCardsTask();
		this.cardsTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Inflate the menu items
		inflater.inflate(R.menu.forum_browse_option_menu, menu);

		try {
			// Resolve the menu item
			MenuItem refreshMenu = menu.findItem(R.id.menu_refresh);
			this.searchMenuItem = menu.findItem(R.id.menu_search);

			// Example: a signed-out user with guest search disabled gets a hidden search item, and
			// the refresh icon stays as inflated, because icon recolouring happens only in this
			// branch.
			if ((this.module.isGuestSearchEnabled() || this.module.isSignedIn()) && (getActivity() instanceof MainActivity)) {
				this.searchMenuItem.setVisible(true);
				// A failing cast here is caught by the outer handler, which then skips the icon
				// setup below.
				this.searchView = (SearchView) this.searchMenuItem.getActionView();
				// Errors while configuring the search view are logged without stopping the icon
				// choice that follows.
				try {
					// Set a listener for text changes
					// Assumes current activity is the searchable activity
					this.searchView.setIconifiedByDefault(true);
					this.searchView.setQueryHint(getString(R.string.search_hint));
					SearchManager searchManager = (SearchManager) this.appContext.getSystemService(Context.SEARCH_SERVICE);
					if (searchManager != null) {
						// Binds the searchable metadata declared for the host activity's
						// component, if any.
						SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
						this.searchView.setSearchableInfo(info);
					}

					// Submits go to onQueryTextSubmit; text changes and close fall back to
					// SearchView defaults because both handlers return false.
					this.searchView.setOnQueryTextListener(this);
					this.searchView.setOnCloseListener(this);
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}

				// White or black icons are chosen from the contrast colour of the action bar
				// background. Color.parseColor throws on a malformed string; the outer catch logs
				// it and the inflated icons remain.
				if (ColorUtils.getContrastColor(Color.parseColor(this.appContext.configManager.config.ActionBarBgColor)) == Color.WHITE) {
					refreshMenu.setIcon(R.drawable.ic_refresh_white_24dp);
					this.searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					refreshMenu.setIcon(R.drawable.ic_refresh_black_24dp);
					this.searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			} else {
				this.searchMenuItem.setVisible(false);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		case R.id.menu_refresh:
			// Prevents a second load from starting while one is still running.
			if ((this.cardsTask == null) || (this.cardsTask.status == BaseAsyncTask.Status.FINISHED)) {
				this.cardsTask = new LoadCardsTask();
				this.cardsTask.execute();
			}
			break;

		default:
			break;
		}

		// The superclass result is returned for every item, refresh included.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 111 reloads the cards; other codes are ignored by this fragment.
		if (requestCode == 111) {
			this.cardsTask = new LoadCardsTask();
			this.cardsTask.execute();
		}
	}

	@Override
	public final boolean onClose() {
		// Returning false lets SearchView run its default close behaviour.
		return false;
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		// Opens the search screen with the module id and the submitted query, started from the
		// application context.
		Intent intent = new Intent(this.appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", this.moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		this.appContext.startActivity(intent);
		// Folds the search view back into its icon so it is not left expanded on return.
		this.searchMenuItem.collapseActionView();
		return true;
	}

	@Override
	public final boolean onQueryTextChange(String s) {
		// No live filtering; returning false leaves text changes to SearchView.
		return false;
	}

	/**
	 * Ends the forum session for this module and then clears the manager's in-memory user name and
	 * password; it is started after the confirmation dialog has already cleared the local state.
	 */
	private final class ClearSessionTask extends BaseAsyncTask {
		private boolean signedOut;

		@Override
		protected final void onPreExecute() {

		}

		@Override
		protected final Object doInBackground() {
			// The manager's credential fields are nulled after signOut returns, whatever its
			// result.
			this.signedOut = ForumAccountFragment.this.appContext.forumManager.signOut(ForumAccountFragment.this.moduleId);
			ForumAccountFragment.this.appContext.forumManager.userName = null;
			ForumAccountFragment.this.appContext.forumManager.password = null;
			return null;
		}

		@Override
		protected final void onPostExecute(Object result) {
			try {
				if (ForumAccountFragment.this.isAdded()) {

				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final void onCancelled() {

		}
	}

	/**
	 * Account card whose header and rows are derived from the module state at init time;
	 * LoadCardsTask builds a new instance on each load instead of updating an old one.
	 */
	public final class AccountCard extends CardWithList {

		public AccountCard(Context context) {
			super(context);
		}

		private List<CardWithList.ListObject> cards;

		@Override
		protected final CardHeader initCardHeader() {
			AccountHeader header = new AccountHeader(mContext);
			if (ForumAccountFragment.this.module.isSignedIn() && !TextUtils.isEmpty(ForumAccountFragment.this.module.user.userName)) {
				header.setTitle(ForumAccountFragment.this.module.user.userName);
				header.iconUrl = ForumAccountFragment.this.module.user.avatarUrl;
			} else {
				header.setTitle(ForumAccountFragment.this.getString(R.string.account));
			}
			return header;
		}

		@Override
		protected final void initCard() {
			setSwipeable(false);
		}

		@Override
		protected final List<CardWithList.ListObject> initChildren() {
			this.cards = new ArrayList<CardWithList.ListObject>();

			if (ForumAccountFragment.this.module.isSignedIn() == false) {
				AccountCardItem cardSignIn = new AccountCardItem(this);
				cardSignIn.label = ForumAccountFragment.this.getString(R.string.sign_in);
				cardSignIn.action = "SIGNIN";
				cardSignIn.iconRes = R.drawable.ic_person_grey600_18dp;
				this.cards.add(cardSignIn);
			}

			// config may still be null if loading it failed, hence the null checks; any value
			// other than "1" hides the sign-up row.
			if (ForumAccountFragment.this.module.isSignedIn() == false && ForumAccountFragment.this.module.config != null && ForumAccountFragment.this.module.config.signUpEnabled != null && ForumAccountFragment.this.module.config.signUpEnabled.equals("1")) {
				AccountCardItem cardSignUp = new AccountCardItem(this);
				cardSignUp.label = ForumAccountFragment.this.getString(R.string.sign_up);
				cardSignUp.action = "SIGNUP";
				cardSignUp.iconRes = R.drawable.ic_person_grey600_18dp;
				this.cards.add(cardSignUp);
			}

			if (ForumAccountFragment.this.module.isSignedIn() && ForumAccountFragment.this.module.isMessageEnabled()) {
				AccountCardItem cardMessages = new AccountCardItem(this);
				cardMessages.label = ForumAccountFragment.this.getString(R.string.messages);
				cardMessages.action = "MESSAGE";
				cardMessages.iconRes = R.drawable.ic_message_grey600_18dp;
				this.cards.add(cardMessages);
			}

			if (ForumAccountFragment.this.module.isSignedIn() && ForumAccountFragment.this.module.isConversationEnabled()) {
				AccountCardItem cardConversations = new AccountCardItem(this);
				cardConversations.label = ForumAccountFragment.this.getString(R.string.conversations);
				cardConversations.action = "CONVERSATION";
				cardConversations.iconRes = R.drawable.ic_message_grey600_18dp;
				this.cards.add(cardConversations);
			}

			if (ForumAccountFragment.this.module.isSignedIn()) {
				AccountCardItem cardProfile = new AccountCardItem(this);
				cardProfile.label = ForumAccountFragment.this.getString(R.string.profile);
				cardProfile.action = "PROFILE";
				cardProfile.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				this.cards.add(cardProfile);
			}

			if (ForumAccountFragment.this.module.isSignedIn()) {
				AccountCardItem cardSignOut = new AccountCardItem(this);
				cardSignOut.label = ForumAccountFragment.this.getString(R.string.sign_out);
				cardSignOut.action = "SIGNOUT";
				cardSignOut.iconRes = R.drawable.ic_person_grey600_18dp;
				this.cards.add(cardSignOut);
			}

			return this.cards;
		}

		@Override
		public final int getChildLayoutId() {
			if (ForumAccountFragment.this.appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			}
			return R.layout.forum_account_cardwithlist_item_light;
		}

		@Override
		public final View getChildView(CardWithList.ListObject card, View view) {
			TextView txtViewLabel = (TextView) view.findViewById(R.id.row_label);
			TextView txtViewValue = (TextView) view.findViewById(R.id.row_value);
			ImageView icoView = (ImageView) view.findViewById(R.id.icon);

			// The cast holds because initChildren adds only AccountCardItem objects.
			AccountCardItem infoItem = (AccountCardItem) card;

			txtViewLabel.setText(infoItem.label);
			txtViewValue.setText(infoItem.value);
			icoView.setImageResource(infoItem.iconRes);
			icoView.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		/**
		 * One account row; action is the string the click listener compares against to pick the
		 * screen to open.
		 */
		public final class AccountCardItem extends CardWithList.DefaultListObject {
			public String label;
			public String value;
			public int iconRes;
			public String action;

			public AccountCardItem(Card parentCard) {
				super(parentCard);

				// Each row gets its own listener at construction, so it is active as soon as the
				// row is added.
				setOnItemClickListener(new CardWithList.OnItemClickListener() {
					@Override
					public final void onItemClick(CardWithList.ListObject card) {
						// Actions are matched by exact string; a row whose action matches no
						// branch does nothing when tapped.
						AccountCardItem accountCard = (AccountCardItem) card;
						if (accountCard.action.equals("MESSAGE")) {
							Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
							ForumAccountFragment.this.appContext.startActivity(intent);
						} else if (accountCard.action.equals("CONVERSATION")) {
							Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
							ForumAccountFragment.this.appContext.startActivity(intent);
						} else if (accountCard.action.equals("SETTINGS")) {
							Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
							ForumAccountFragment.this.appContext.startActivity(intent);
						} else if (accountCard.action.equals("PEOPLE")) {
							Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
							ForumAccountFragment.this.appContext.startActivity(intent);
						} else if (accountCard.action.equals("PROFILE")) {
							// Signed-in state is checked again at tap time, so the user fields are
							// read only while the module reports a signed-in user.
							if (ForumAccountFragment.this.module.isSignedIn()) {
								Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
								intent.putExtra("ARG_USER_NAME", ForumAccountFragment.this.module.user.userName);
								intent.putExtra("ARG_USER_ID", ForumAccountFragment.this.module.user.userId);
								ForumAccountFragment.this.appContext.startActivity(intent);
							}
						} else if (accountCard.action.equals("SIGNIN")) {
							Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
							// Sign-in and sign-up start for a result through the host activity
							// with request codes 3 and 7, so their results reach the activity's
							// onActivityResult.
							ForumAccountFragment.this.getActivity().startActivityForResult(intent, 3);

						} else if (accountCard.action.equals("SIGNUP")) {
							Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
							ForumAccountFragment.this.getActivity().startActivityForResult(intent, 7);
						} else if (accountCard.action.equals("SIGNOUT")) {
							// Sign-out asks for confirmation first; the negative button only
							// dismisses the dialog.
							new AlertDialog.Builder(ForumAccountFragment.this.getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setMessage(ForumAccountFragment.this.getString(R.string.sign_out_prompt)).setPositiveButton(ForumAccountFragment.this.getString(R.string.yes), new DialogInterface.OnClickListener() {

								@Override
								public final void onClick(DialogInterface dialog, int which) {
									// The local user and the stored credentials are cleared on the
									// UI thread before the server sign-out runs, so later reads of
									// module see a signed-out state right away.
									ForumAccountFragment.this.module.user = null;
									ForumAccountFragment.this.appContext.preferences.setForumUserName(ForumAccountFragment.this.module, null);
									ForumAccountFragment.this.appContext.preferences.setForumPassword(ForumAccountFragment.this.module, null);
									// Unlike LoadCardsTask, this does not rebuild the cards.
									new ClearSessionTask().execute();
									((MainActivity) ForumAccountFragment.this.getActivity()).refreshNavigation();
								}

							}).setNegativeButton(ForumAccountFragment.this.getString(R.string.no), null).show();
						}
					}
				});
			}
		}

		/**
		 * Card header that shows an avatar through Fresco next to the title.
		 */
		public final class AccountHeader extends CardHeader {

			/**
			 * Set by initCardHeader only for a signed-in user with a user name.
			 */
			public String iconUrl;

			public AccountHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void setupInnerViewElements(View view) {
				if (view != null) {
					SimpleDraweeView icoView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (icoView != null) {
						try {
							if (TextUtils.isEmpty(this.iconUrl)) {
								if (ForumAccountFragment.this.appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
									icoView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build()).setAutoPlayAnimations(false).setOldController(icoView.getController()).build());
								} else {
									icoView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build()).setAutoPlayAnimations(false).setOldController(icoView.getController()).build());
								}
							} else {
								// Errors while building the request are logged and leave the
								// view's previous image in place.
								icoView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.iconUrl)).build()).setAutoPlayAnimations(false).setOldController(icoView.getController()).build());
							}
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}

					TextView txtViewTitle = (TextView) view.findViewById(R.id.card_header_title);
					if (txtViewTitle != null) {
						// mTitle holds the value passed to setTitle in initCardHeader.
						txtViewTitle.setText(this.mTitle);

						if (ForumAccountFragment.this.appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
							txtViewTitle.setTextColor(ForumAccountFragment.this.appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							txtViewTitle.setTextColor(ForumAccountFragment.this.appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}
	}

	/**
	 * Forum card with people and statistics rows, rebuilt on each load like AccountCard.
	 */
	public final class ForumInfoCard extends CardWithList {

		private List<CardWithList.ListObject> cards;

		public ForumInfoCard(Context context) {
			super(context);
		}

		@Override
		protected final CardHeader initCardHeader() {
			ForumInfoHeader header = new ForumInfoHeader(mContext);
			header.setTitle(getString(R.string.forum));
			return header;
		}

		@Override
		protected final void initCard() {
			setSwipeable(false);
		}

		@Override
		protected final List<CardWithList.ListObject> initChildren() {
			this.cards = new ArrayList<CardWithList.ListObject>();

			// People is listed only when the forum config is loaded, not hidden, and open to guests or the user is signed in
			if (ForumAccountFragment.this.module.config != null && !ForumAccountFragment.this.module.isPeopleHidden() && ((ForumAccountFragment.this.module.config.peopleEnabled != null && ForumAccountFragment.this.module.config.peopleEnabled.equals("1")) || ForumAccountFragment.this.module.isSignedIn())) {
				ForumInfoItem cardPeople = new ForumInfoItem(this);
				cardPeople.label = ForumAccountFragment.this.getString(R.string.people);
				cardPeople.action = "PEOPLE";
				cardPeople.iconRes = R.drawable.ic_group_grey600_48dp;
				this.cards.add(cardPeople);
			}

			ForumInfoItem cardStatistics = new ForumInfoItem(this);
			cardStatistics.label = ForumAccountFragment.this.getString(R.string.statistics);
			cardStatistics.action = "STATISTICS";
			cardStatistics.iconRes = R.drawable.ic_view_list_grey600_18dp;
			this.cards.add(cardStatistics);

			return this.cards;
		}

		@Override
		public final int getChildLayoutId() {
			// Same theme rule as AccountCard, so both cards use matching row layouts.
			if (ForumAccountFragment.this.appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			}
			return R.layout.forum_account_cardwithlist_item_light;
		}

		@Override
		public final View getChildView(CardWithList.ListObject card, View view) {
			TextView txtViewLabel = (TextView) view.findViewById(R.id.row_label);
			TextView txtViewValue = (TextView) view.findViewById(R.id.row_value);
			ImageView icoView = (ImageView) view.findViewById(R.id.icon);

			ForumInfoItem infoItem = (ForumInfoItem) card;

			txtViewLabel.setText(infoItem.label);
			txtViewValue.setText(infoItem.value);
			icoView.setImageResource(infoItem.iconRes);
			icoView.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		/**
		 * Header that shows only a title unless an icon URL is set.
		 */
		public final class ForumInfoHeader extends CardHeader {

			public ForumInfoHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			public String iconUrl;

			@Override
			public final void setupInnerViewElements(View view) {
				if (view != null) {
					SimpleDraweeView icoView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (icoView != null) {
						// With an empty iconUrl the icon view is hidden, unlike AccountHeader,
						// which falls back to a default avatar.
						if (TextUtils.isEmpty(this.iconUrl)) {
							icoView.setVisibility(View.GONE);
						} else {
							try {
								icoView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.iconUrl)).build()).setAutoPlayAnimations(false).setOldController(icoView.getController()).build());
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
						}
					}

					TextView txtViewTitle = (TextView) view.findViewById(R.id.card_header_title);
					if (txtViewTitle != null) {
						txtViewTitle.setText(this.mTitle);

						if (ForumAccountFragment.this.appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
							txtViewTitle.setTextColor(ForumAccountFragment.this.appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							txtViewTitle.setTextColor(ForumAccountFragment.this.appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

		public final class ForumInfoItem extends CardWithList.DefaultListObject {
			public String label;
			public String value;
			public String action;

			public int iconRes;

			public ForumInfoItem(Card parentCard) {
				super(parentCard);

				setOnItemClickListener(new CardWithList.OnItemClickListener() {
					@Override
					public final void onItemClick(CardWithList.ListObject card) {
						// Only STATISTICS and PEOPLE open screens; any other action does nothing.
						ForumInfoItem infoCard = (ForumInfoItem) card;
						if (infoCard.action.equals("STATISTICS")) {
							Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
							ForumAccountFragment.this.appContext.startActivity(intent);
						} else if (infoCard.action.equals("PEOPLE")) {
							Intent intent = new Intent(ForumAccountFragment.this.appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
							ForumAccountFragment.this.appContext.startActivity(intent);
						}
					}
				});

			}
		}
	}

	/**
	 * Loads the module's config and user in the background, then rebuilds both cards on
	 * completion, showing a progress bar meanwhile.
	 */
	private final class LoadCardsTask extends BaseAsyncTask {

		@Override
		protected final void onPreExecute() {
			try {
				// getView can be null here, and the resulting exception is only logged, so the
				// load still runs.
				ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
				progress.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected final Object doInBackground() {
			return this.loadAccount();
		}

		@Override
		protected final void onPostExecute(Object result) {
			// Skips all UI work when the fragment is no longer attached, since the cards call
			// getString on the fragment.
			if (isAdded()) {
				// The cards are rebuilt whatever loadAccount returned; result is not read.
				AccountCard cardAccount = new AccountCard(ForumAccountFragment.this.appContext);
				cardAccount.init();
				// setCard is used on the first load and replaceCard afterwards, when the view
				// already holds a card.
				if (accountCardView.getCard() == null) {
					accountCardView.setCard(cardAccount);
				} else {
					accountCardView.replaceCard(cardAccount);
				}
				accountCardView.setVisibility(View.VISIBLE);

				ForumInfoCard cardForum = new ForumInfoCard(ForumAccountFragment.this.appContext);
				cardForum.init();
				if (forumCardView.getCard() == null) {
					forumCardView.setCard(cardForum);
				} else {
					forumCardView.replaceCard(cardForum);
				}
				forumCardView.setVisibility(View.VISIBLE);

				try {
					if (getView() != null) {
						ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
						// The progress bar fades out and HideProgressListener hides it when the
						// fade ends.
						Animation animFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
						animFadeOut.setAnimationListener(new HideProgressListener(progress));
						progress.startAnimation(animFadeOut);
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			}
		}

		@Override
		protected final void onCancelled() {

		}

		/**
		 * Loads the config only when the module has none, and signs in only when the module has no
		 * user. Credentials come from preferences only when the manager has none. Any exception is
		 * logged and yields false; otherwise the result is true.
		 */
		private Boolean loadAccount() {
			try {
				if (ForumAccountFragment.this.module.config == null) {
					ForumAccountFragment.this.appContext.forumManager.loadConfig(ForumAccountFragment.this.moduleId);
				}

				if (ForumAccountFragment.this.module.user == null) {
					if (!ForumAccountFragment.this.appContext.forumManager.hasCredentials()) {
						String userName = ForumAccountFragment.this.appContext.preferences.getForumUserName(ForumAccountFragment.this.module);
						String password = ForumAccountFragment.this.appContext.preferences.getForumPassword(ForumAccountFragment.this.module);
						ForumAccountFragment.this.appContext.forumManager.setCredentials(userName, password);
					}
					// signIn is called even when preferences returned null credentials.
					ForumAccountFragment.this.appContext.forumManager.signIn(ForumAccountFragment.this.moduleId);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return false;
			}
			return true;
		}
	}

	/**
	 * Sets the progress bar to GONE once its fade-out animation ends.
	 */
	final class HideProgressListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public HideProgressListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public final void onAnimationStart(Animation animation) {
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			// The fade does not change visibility by itself, so without this the bar would show
			// again after the animation.
			this.progressBar.setVisibility(View.GONE);
		}
	}
}
