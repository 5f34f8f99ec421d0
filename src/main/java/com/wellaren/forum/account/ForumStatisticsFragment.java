/*
 * Loads statistics for one forum module on a background task and shows them as a list card, or, on
 * failure or no data, an empty view plus any message from the server. onActivityCreated reads the
 * module id, looks up the module, hides both views and starts StatisticsLoadTask; the refresh menu
 * item and an activity result with request code 111 start new loads. The task shows the progress
 * bar, opens a session if the module has none, fetches the statistics, turns each non-null count
 * into a LabelValue row for StatisticsListCard, then fades the bar out through
 * HideProgressOnAnimationEnd. Layouts, row items and header colors switch on whether the
 * configured PrimaryBgColor is exactly "DARK".
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.task.BaseAsyncTask;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.LabelValue;
import com.wellaren.model.forum.ForumModule;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.remote.forum.ApiResult;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.malayalam.troll.center.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
    
    /**
     * Most recent load; the refresh handler checks its status so that two loads started from the
     * menu never overlap.
     */
    private StatisticsLoadTask loadTask;
    private CardViewNative statisticsCard;
    private TextView emptyView;
    /**
     * Set in onCreate; onCreateView, the task and the card classes all read config and the forum
     * manager through it, so it must be assigned before any of them run.
     */
    protected ApplicationContext context;
    protected long moduleId;
    private ForumModule module;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called and the refresh item never
        // appears.
        setHasOptionsMenu(true);
        context = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Only the exact string "DARK" selects the dark layout; any other value gets the light
        // one.
        if (context.configManager.config.PrimaryBgColor.equals("DARK")) {
            // Inflated with a null parent, so the container's layout params are not applied to the
            // root view.
            view = inflater.inflate(R.layout.forum_statistics_dark, null);
        } else {
        	view = inflater.inflate(R.layout.forum_statistics_light, null);
        }

        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // get module id
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        // Bundle.getLong returns 0 when the argument is missing, so the lookup then runs with
        // module id 0.
        module = context.forumManager.getForumModule(moduleId);
        
        // Looked up through the activity rather than getView(), so these ids must be in the
        // activity's hierarchy, which includes the fragment view by this point.
        statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
        // Both views stay hidden until the first result decides which one to show.
        statisticsCard.setVisibility(View.GONE);
        
        emptyView = (TextView) getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);
        
        loadTask = new StatisticsLoadTask();
        loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);
        
        try {
        	MenuItem menuItemRefresh = menu.findItem(R.id.menu_refresh);
        	// The icon follows the contrast color of the action bar background; a malformed color
        	// makes parseColor throw, which is logged and leaves the menu's default icon.
        	int menuTextColor = ColorUtils.getContrastColor(Color.parseColor(context.configManager.config.ActionBarBgColor));
        	if (menuTextColor == Color.WHITE) {
            	menuItemRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
        	} else {
            	menuItemRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
        	}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_refresh:
            // A new load starts only when there is none or the previous one has finished, so taps
            // during a running load are ignored.
            if (loadTask == null || loadTask.status == BaseAsyncTask.Status.FINISHED) {
                loadTask = new StatisticsLoadTask();
                loadTask.execute();
            }
            break;
        }
        // Returns the superclass result even after handling refresh.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Request code 111 reloads regardless of resultCode and without checking whether a load is
        // still running.
        if (requestCode == 111){
	        loadTask = new StatisticsLoadTask();
	        loadTask.execute();
        }
    }

    private final class StatisticsLoadTask extends BaseAsyncTask {

        @Override
        protected final void onPreExecute() {
            try {
                // getView() can be null here; the resulting exception is caught and logged instead
                // of aborting the load.
                ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
                progress.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            return fetchStatistics();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // Null when fetchStatistics caught an exception; the checks below treat that as a
            // failure.
            ApiResult<ForumStatistics> reply = (ApiResult<ForumStatistics>) result;
            // Skip the result when the fragment is no longer attached
            if (isAdded()) {
                // Display results
            	if (reply != null && reply.success && reply.data != null) {

            		// DecimalFormat uses the default locale's grouping, so 1234567 becomes
            		// "1,234,567" in an English locale; each count is added only when non-null, in
            		// a fixed order.
            		DecimalFormat fmt = new DecimalFormat();
            		List<LabelValue> stats = new ArrayList<LabelValue>();
            		if (reply.data.totalThreads != null)
            		{
            			LabelValue stat = new LabelValue();
            			stat.label = getString(R.string.total_threads);
            			stat.value = fmt.format(reply.data.totalThreads);
            			stats.add(stat);
            		}
            		if (reply.data.totalPosts != null)
            		{
            			LabelValue stat = new LabelValue();
            			stat.label = getString(R.string.total_posts);
            			stat.value = fmt.format(reply.data.totalPosts);
            			stats.add(stat);
            		}
            		if (reply.data.totalMembers != null)
            		{
            			LabelValue stat = new LabelValue();
            			stat.label = getString(R.string.total_members);
            			stat.value = fmt.format(reply.data.totalMembers);
            			stats.add(stat);
            		}
            		if (reply.data.activeMembers != null)
            		{
            			LabelValue stat = new LabelValue();
            			stat.label = getString(R.string.active_members);
            			stat.value = fmt.format(reply.data.activeMembers);
            			stats.add(stat);
            		}
            		if (reply.data.totalOnline != null)
            		{
            			LabelValue stat = new LabelValue();
            			stat.label = getString(R.string.total_online);
            			stat.value = fmt.format(reply.data.totalOnline);
            			stats.add(stat);
            		}
            		if (reply.data.guestOnline != null)
            		{
            			LabelValue stat = new LabelValue();
            			stat.label = getString(R.string.guest_online);
            			stat.value = fmt.format(reply.data.guestOnline);
            			stats.add(stat);
            		}

            		// If all six counts are null the list is empty and the empty view is shown
            		// instead of an empty card.
            		if (stats.size() > 0)
            		{
            			// A fresh card is built on every load; rows must be assigned before init()
            			// because initChildren reads them.
            			StatisticsListCard statisticsListCard = new StatisticsListCard(context);
            	        statisticsListCard.rows = stats;
            			statisticsListCard.init();
        	   			// The first load installs the card; later loads, from refresh or a
        	   			// returning activity, hand the new card to replaceCard() on the existing view
        	   			// instead of calling setCard again.
        	   			if (statisticsCard.getCard() == null)
        	   			{
        	   				statisticsCard.setCard(statisticsListCard);
        	   			} else {
        	   				statisticsCard.replaceCard(statisticsListCard);
        	   			}
        	   			statisticsCard.setVisibility(View.VISIBLE);
                		emptyView.setVisibility(View.GONE);
            		}
            		else
            		{
                    	statisticsCard.setVisibility(View.GONE);
                		emptyView.setVisibility(View.VISIBLE);
            		}
                } else {
                	// Reached when the reply is null, unsuccessful or carries no data.
                	statisticsCard.setVisibility(View.GONE);
            		emptyView.setVisibility(View.VISIBLE);
                	// The toast appears only for a non-empty server message; a null reply shows
                	// just the empty view.
                	if (reply != null && reply.message != null && reply.message.length() > 0)
                	{
    				    Toast toast = Toast.makeText(getActivity(), reply.message, Toast.LENGTH_LONG);
    				    toast.show();
                	}
                }
            	try {
                    // The animation alone does not change visibility, so the listener hides the
                    // bar when the fade ends; the null check covers a fragment whose view is gone.
                    if (getView() != null) {
                        ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
                        Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                        fadeOut.setAnimationListener(new HideProgressOnAnimationEnd(progress));
                        progress.startAnimation(fadeOut);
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
         * Runs on the background thread through doInBackground; any exception, including one from
         * a null module when the lookup found none, is logged and null is returned.
         */
        private ApiResult<ForumStatistics> fetchStatistics() {
        	ApiResult<ForumStatistics> result = null;
            try {
            	// Open a session first when the module has none
            	if (module.session == null) {
            		context.forumManager.openSession(moduleId);
            	}
            	result = context.forumManager.getStatistics(moduleId);
            } catch (Exception ex) {
            	ErrorLogger.log(ex);
            }
            return result;
        }

    }

    /**
     * Hides the progress bar once its fade-out finishes, so the bar stops taking space after the
     * animation.
     */
    final class HideProgressOnAnimationEnd implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public HideProgressOnAnimationEnd(ProgressBar progressBar) {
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
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Card listing one row per statistic; rows must be set before init() builds it.
     */
    public final class StatisticsListCard extends it.gmariotti.cardslib.library.prototypes.CardWithList {

    	/**
    	 * Supplied by the fragment before init(); each entry becomes one list row, in the same
    	 * order.
    	 */
    	List<LabelValue> rows;
    	
        public StatisticsListCard(Context context) {
            super(context);
        }

        @Override
        protected final it.gmariotti.cardslib.library.internal.CardHeader initCardHeader() {
            // No iconUrl is assigned here, so setupInnerViewElements hides the header icon and
            // only the title shows.
            StatisticsHeaderCard header = new StatisticsHeaderCard(mContext);
            header.setTitle(getString(R.string.statistics));
            return header;
        }

        @Override
        protected final void initCard() {
            // Statistic cards cannot be swiped away.
            setSwipeable(false);
        }

        private List<ListObject> items;

        @Override
        protected final List<ListObject> initChildren() {
            // Every row gets the same list icon; label and value are copied from the matching
            // LabelValue.
            items = new ArrayList<ListObject>();
        	for (LabelValue row : rows) {
                StatisticsRow statisticsRow = new StatisticsRow(this);
                statisticsRow.label = row.label;
                statisticsRow.value = row.value;
                statisticsRow.iconRes = R.drawable.ic_view_list_grey600_18dp;
                items.add(statisticsRow);
        	}
            return items;
        }

        @Override
        public final View getChildView(ListObject item, View convertView) {
        	TextView labelTextView = (TextView) convertView.findViewById(R.id.row_label);
            TextView valueTextView = (TextView) convertView.findViewById(R.id.row_value);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);
            StatisticsRow row = (StatisticsRow) item;
            labelTextView.setText(row.label);
            // Values longer than 20 characters are cut to the first 19 plus "...", so a
            // 25-character value shows as 22 characters; exactly 20 stays whole.
            if (row.value.length() > 20)
            {
            	valueTextView.setText(row.value.substring(0, 19) + "...");
            }
            else
            {
            	valueTextView.setText(row.value);
            }
            imageView.setImageResource(row.iconRes);
            // Icons are tinted the same partly transparent blue in both themes.
            imageView.setColorFilter(Color.argb(200, 60, 178, 239));
            return convertView;
        }

        @Override
        public final int getChildLayoutId() {
            // Same "DARK" test as the fragment layout, so rows match the page theme.
            if (context.configManager.config.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            } else {
                return R.layout.forum_statistics_cardwithlist_item_light;
            }
        }

        public final class StatisticsRow extends DefaultListObject {

            public String label;
            public String value;
            public int iconRes;

            public StatisticsRow(it.gmariotti.cardslib.library.internal.Card parent) {
                super(parent);
                // Tapping a row toasts its full value, which shows text that getChildView
                // truncated.
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public final void onItemClick(ListObject item) {
                    	StatisticsRow row = (StatisticsRow) item;
                    	Toast toast = Toast.makeText(context, row.value, Toast.LENGTH_LONG);
    				    toast.show();
                    }
                });

            }
        }

        public final class StatisticsHeaderCard extends it.gmariotti.cardslib.library.internal.CardHeader {

            /**
             * Header with an optional icon and a title
             */
            public StatisticsHeaderCard(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            /**
             * Icon by url
             */
            public String iconUrl;

            @Override
            public final void setupInnerViewElements(View view) {

                // The header may be set up without a view; there is then nothing to fill.
                if (view == null) return;

                //Retrieve icon imageview
                SimpleDraweeView headerIcon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                if (headerIcon != null) {
                    // A null or empty URL hides the icon view rather than leaving an empty
                    // placeholder.
                    if (TextUtils.isEmpty(iconUrl)) {
                        headerIcon.setVisibility(View.GONE);
                    } else {
                        try {
                            // Passing the old controller lets Fresco reuse it; animated images do
                            // not start on their own.
                            headerIcon.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                                    .setImageRequest(com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(Uri.parse(iconUrl))
                                            .build())
                                    .setAutoPlayAnimations(false)
                                    .setOldController(headerIcon.getController())
                                    .build());
                        } catch (Exception ex) {
                            // A bad URL or request failure is logged and the icon stays as it was.
                            ErrorLogger.log(ex);
                        }
                    }
                }

                //Retrieve title textview
                TextView headerTitle = (TextView) view.findViewById(R.id.card_header_title);
                if (headerTitle != null) {
                    // mTitle holds the value given to setTitle in initCardHeader.
                    headerTitle.setText(mTitle);
                    if (context.configManager.config.PrimaryBgColor.equals("DARK")) {
                        headerTitle.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        headerTitle.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                    }
                }
            }
        }
    }
}
