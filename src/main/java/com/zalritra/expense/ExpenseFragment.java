/*
 * Fetches the user's expenses, caches them in the local database, and shows them as a
 * pull-to-refresh list with one expandable group per date. onCreateView reads the fragment type
 * from its arguments, wires the views, and calls getExpensesList. getExpensesList runs a MainTask
 * request and stores each returned expense with storeSelf. getExpenseInfo then reads the rows back
 * from the database, filtered by fragment type, and groups them into OPExpenseInfoWrapper parents
 * in expenseWrapperList; setupExpenseList hands that list to a new adapter. Tapping an expense
 * opens ExpenseFormActivity, and some error statuses or a back press ask the listener to finish
 * the host.
 */
package com.zalritra.expense;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tortatia.litterahud.LitteraHud;
import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.zalritra.bean.OPExpenseInfo;
import com.zalritra.bean.OPExpenseInfoWrapper;
import com.zalritra.bean.PickupPicInfo;
import com.zalritra.delivery.R;
import com.zalritra.delivery.Utils;
import com.zalritra.helper.OPEndlessRecyclerViewScrollListener;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener so a swipe on swipeRefreshLayout calls onRefresh, which reloads the
 * list without the progress HUD.
 */
public class ExpenseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {



	/**
	 * Set once by the static initializer below; it stays null if Fragment has no field named
	 * mChildFragmentManager.
	 */
	private static Field sChildFragmentManagerField;



	private static final String LOGTAG = "ExpenseFragment";

	/**
	 * Filled lazily on the first getExpenseType call and reused afterwards; each map is read
	 * through its "name" and "desc" keys.
	 */
	private List<Map<String, String>> expenseTypes;

	static {
		// Runs once when the class loads; a missing field is only logged, so class loading does
		// not fail on it.
		Field f = null;
		try {
			f = Fragment.class.getDeclaredField( "mChildFragmentManager" );
			f.setAccessible( true );
		} catch ( NoSuchFieldException e ) {
			Log.e( LOGTAG, "Error getting mChildFragmentManager field", e );
		}
		sChildFragmentManagerField = f;
	}


	private TextView noExpenseLabel;
	private TextView noExpenseIcon;
	private Button refreshButton;

	private String expenseAmountLabel;


	private LitteraHud litteraHud;
	private RecyclerView recyclerView;
	private RelativeLayout loadingLayout;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ExpanseExpandableRecyclerAdapter adapter;
	/**
	 * Holds, as a string, the last page index reported by the endless scroll listener.
	 */
	private String currentPage;
	/**
	 * Defaults to an empty string so the equals checks below never see null; any value other than
	 * "fragment_type_pending" is handled as the non-pending list.
	 */
	private String fragmentType = "";

	private ExpenseFragmentListener listener;

	/**
	 * Parent items shown by the adapter; getExpenseInfo clears and refills this same list object
	 * before each new adapter is built on it.
	 */
	private List<ParentListItem> expenseWrapperList = new ArrayList<>();

	/**
	 * The listener may stay unset, in which case finishGetAnimation does nothing.
	 */
	public void setListener(ExpenseFragmentListener listener) {
		this.listener = listener;
	}

	/**
	 * Does a case-insensitive lookup of type against each map's "name" and returns that map's
	 * "desc"; when nothing matches, the raw type is returned unchanged. For example, "abc" matches
	 * a map whose name is "ABC".
	 */
	private String getExpenseType( String type )
	{
		if( expenseTypes == null )
			expenseTypes = Utils.getExpenseType( getContext() );

		for( Map<String, String> map : expenseTypes ){
			if( map.get( "name" ).equalsIgnoreCase( type ) ){
				return map.get( "desc" );
			}
		}
		return type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_expense_list, container, false);


		// An arguments Bundle must be set before the view is created; the "fragment_type" key
		// inside it is optional.
		Bundle b = getArguments();

		if(b.containsKey("fragment_type")){
			fragmentType = b.getString("fragment_type");
		}

		this.loadingLayout = (RelativeLayout) rootView.findViewById(R.id.loading_layout);

		this.noExpenseLabel = (TextView) rootView.findViewById(R.id.no_expense_label);
		this.refreshButton = (Button) rootView.findViewById(R.id.refresh_button);
		this.noExpenseIcon = (TextView) rootView.findViewById(R.id.no_expense_icon);


		// The empty-state views start hidden and are shown only by the failure and empty-result
		// branches.
		this.noExpenseLabel.setVisibility(View.GONE);
		this.refreshButton.setVisibility(View.GONE);
		this.noExpenseIcon.setVisibility(View.GONE);


		// The HUD starts hidden; getExpensesList(true) makes it visible while the request runs.
		this.litteraHud = (LitteraHud) rootView.findViewById(R.id.littera_hud);
		this.litteraHud.setVisibility(View.GONE);
		this.litteraHud.setMode(LitteraHud.Mode.PROGRESS_DIALOG);
		this.litteraHud.setStatus(OPLanguageHandler.getInstance(getContext()).getStringValue("button_loading"));


		// The pending list and the other list each get their own empty-state message.
		if(fragmentType.equals("fragment_type_pending"))
			noExpenseLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("no_pending_expense_label"));
		else
			noExpenseLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("no_expense_found_label"));



		this.swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
		this.swipeRefreshLayout.setOnRefreshListener(this);


		this.recyclerView = (RecyclerView) rootView.findViewById(R.id.fragment_list_rv);


		this.recyclerView.setVisibility(View.VISIBLE);

		LinearLayoutManager llm = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(llm);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(llm);
		// The scroll listener only records the page index it is given in currentPage; it starts no
		// request.
		recyclerView.addOnScrollListener(new OPEndlessRecyclerViewScrollListener(llm) {
			@Override
			public void onLoadMore(int i, int i1) {
				System.out.println("IKT-ready to load more...");
				currentPage = String.valueOf(i);
			}
		});

		this.loadingLayout.setVisibility(View.GONE);

		this.refreshButton = (Button) rootView.findViewById(R.id.refresh_button);
		this.refreshButton.setVisibility(View.GONE);
		this.refreshButton.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("refresh_button"));


		// Checks connectivity on each tap. When online, it hides the empty state and reloads with
		// the HUD. When offline, it shows a toast and keeps the empty-state views and the refresh
		// button visible.
		this.refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//Buat ke API lagi
				if (Utils.isOnline(getContext())) {
					loadingLayout.setVisibility(View.GONE);
					noExpenseIcon.setVisibility(View.GONE);
					noExpenseLabel.setVisibility(View.GONE);
					refreshButton.setVisibility(View.GONE);

					getExpensesList(true);

				} else {
					Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("toast_no_network"), Toast.LENGTH_SHORT).show();
					noExpenseIcon.setVisibility(View.VISIBLE);
					noExpenseLabel.setVisibility(View.VISIBLE);
					refreshButton.setVisibility(View.VISIBLE);
					loadingLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		// Every time the view is created, the list is fetched again from the server.
		getExpensesList(true);


		return rootView;
	}



	/**
	 * moreCall true shows the HUD and loading layout; onRefresh passes false because the swipe
	 * spinner already shows progress. The result arrives through the listener, and the getContext
	 * check drops it if the fragment is no longer attached.
	 */
	private void getExpensesList(boolean moreCall){
		if (moreCall) {
			litteraHud.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.VISIBLE);
		}

		MainTask task = new MainTask(getContext());
		task.setMainTaskListener(new MainTask.MainTaskListener() {
			@Override
			public void result(String s) {
				System.out.println("IKT-get-expense-list-result: " + s);
				if (getContext() != null) {
					if (s != null) {
						// The literal "timeout" result is handled as a connection problem: a
						// toast, the spinner stopped, and the empty state shown.
						if (s.equals("timeout")) {
							Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("toast_connection_problem_message"), Toast.LENGTH_SHORT).show();
							if (swipeRefreshLayout.isRefreshing()) {
								swipeRefreshLayout.setRefreshing(false);
							}
							litteraHud.setVisibility(View.GONE);
							loadingLayout.setVisibility(View.GONE);

							noExpenseIcon.setVisibility(View.VISIBLE);
							noExpenseLabel.setVisibility(View.VISIBLE);
							refreshButton.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.VISIBLE);
						} else {
							try {
								JSONObject object = new JSONObject(s);
								String statusCode = object.optString("status");

								// optString turns a numeric status into text, so both 200 and
								// "200" in the JSON match here.
								if ("200".equals(statusCode)) {
									// A 200 response without an "expenses" key is shown as an
									// empty list.
									if (object.has("expenses")) {
										JSONArray array = object.optJSONArray("expenses");



										// Each expense is written to the database with storeSelf,
										// and the list is later rebuilt from there. "id" and
										// "shipmentIds" are read with throwing getters, so if
										// either is missing a JSONException stops the loop, and
										// the expenses already stored stay stored.
										for (int i = 0; i < array.length(); i++) {
											JSONObject expObject = array.getJSONObject(i);

											OPExpenseInfo expInfo = new OPExpenseInfo();
											expInfo.setId(expObject.getInt("id"));
											expInfo.setExpenseCurrency(expObject.optString("currency"));
											expInfo.setDate(expObject.optString("date"));
											expInfo.setDescription(expObject.optString("description"));
											expInfo.setAmount(expObject.optDouble("amount"));
											expInfo.setType(expObject.optString("type"));

											// Each expense gets exactly one photo entry, named by
											// its "photo" field.
											PickupPicInfo picInfo = new PickupPicInfo();
											picInfo.setFileName(expObject.optString("photo"));

											JSONArray shipmentIds = expObject.getJSONArray("shipmentIds");
											if(shipmentIds.length()>0){
												for(int si=0; si<shipmentIds.length();si++){
													expInfo.getShipmentIdList().add(shipmentIds.optString(si));
												}
											}

											expInfo.getPhotos().add(picInfo);
											expInfo.storeSelf(getContext());
										}


										litteraHud.setVisibility(View.GONE);
										loadingLayout.setVisibility(View.GONE);

										// The displayed groups come from the database query in
										// getExpenseInfo, not from the parsed array.
										getExpenseInfo();

									} else {
										litteraHud.setVisibility(View.GONE);
										loadingLayout.setVisibility(View.GONE);

										noExpenseIcon.setVisibility(View.VISIBLE);
										noExpenseLabel.setVisibility(View.VISIBLE);
										refreshButton.setVisibility(View.VISIBLE);
										loadingLayout.setVisibility(View.VISIBLE);

										if (swipeRefreshLayout.isRefreshing()) {
											swipeRefreshLayout.setRefreshing(false);
										}
									}
								} else if ("409".equals(statusCode)) {
									Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("statuschanged"), Toast.LENGTH_SHORT).show();
									finishGetAnimation();
								} else if ("403".equals(statusCode) || "401".equals(statusCode)) {
									litteraHud.setVisibility(View.GONE);
									loadingLayout.setVisibility(View.GONE);

									if (swipeRefreshLayout.isRefreshing()) {
										swipeRefreshLayout.setRefreshing(false);
									}
									Utils.showSessionExpiredDialog(getActivity());
								} else if ("404".equals(statusCode)) {
									Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("statuschanged"), Toast.LENGTH_SHORT).show();
									finishGetAnimation();
								} else if ("405".equals(statusCode)) {
									Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("invalid_operation_toast"), Toast.LENGTH_SHORT).show();

									litteraHud.setVisibility(View.GONE);
									loadingLayout.setVisibility(View.GONE);

									if (swipeRefreshLayout.isRefreshing()) {
										swipeRefreshLayout.setRefreshing(false);
									}
								} else {
									Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();

									litteraHud.setVisibility(View.GONE);
									loadingLayout.setVisibility(View.GONE);
									if (swipeRefreshLayout.isRefreshing()) {
										swipeRefreshLayout.setRefreshing(false);
									}

									noExpenseIcon.setVisibility(View.VISIBLE);
									noExpenseLabel.setVisibility(View.VISIBLE);
									refreshButton.setVisibility(View.VISIBLE);
									loadingLayout.setVisibility(View.VISIBLE);
								}
							} catch (JSONException e) {
								Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("cannot_parse_data_toast"), Toast.LENGTH_SHORT).show();

								e.printStackTrace();
								litteraHud.setVisibility(View.GONE);
								loadingLayout.setVisibility(View.GONE);
								if (swipeRefreshLayout.isRefreshing()) {
									swipeRefreshLayout.setRefreshing(false);
								}


								noExpenseIcon.setVisibility(View.VISIBLE);
								noExpenseLabel.setVisibility(View.VISIBLE);
								refreshButton.setVisibility(View.VISIBLE);
								loadingLayout.setVisibility(View.VISIBLE);
							}
						}
					} else {

						Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("toast_connection_problem_message"), Toast.LENGTH_SHORT).show();


						litteraHud.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.GONE);
						if (swipeRefreshLayout.isRefreshing()) {
							swipeRefreshLayout.setRefreshing(false);
						}

						noExpenseIcon.setVisibility(View.VISIBLE);
						noExpenseLabel.setVisibility(View.VISIBLE);
						refreshButton.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		// The action name passed to execute selects the request, and the result comes back through
		// the listener set above.
		task.execute("get_expense_list");
	}

	/**
	 * Only forwards to the listener; without one, nothing happens.
	 */
	private void finishGetAnimation(){
		if(listener!=null){
			listener.onActivityNeedFinish();
		}
	}

	private void loadMoreShipment(){
	}




	/**
	 * Applies the same id filter as getExpenseInfo (id = -1 for pending, id != -1 otherwise), so
	 * the date keys match the rows that get grouped.
	 */
	private List<String> getExpenseDate(){
		String fromQuery = " ";
		if(fragmentType.equals("fragment_type_pending")){
			fromQuery = "AND id = -1 ";
		}else{
			fromQuery = "AND id != -1 ";
		}

		return OPDatabaseHandler.getInstance(getContext()).getUniqueExpenseDateList(fromQuery);
	}




	/**
	 * Groups the database rows by date key. Given a key D and two rows whose date strings contain
	 * D, one wrapper is built with both rows as children, and only the first one, in database
	 * order, is flagged onTop.
	 */
	private void getExpenseInfo(){

		String fromQuery = " ";

		if(fragmentType.equals("fragment_type_pending")){
			fromQuery = "AND id = -1 ";
		}else{
			fromQuery = "AND id != -1 ";
		}


		List<OPExpenseInfo> opExpenseInfos = OPDatabaseHandler.getInstance(getContext()).getExpenseList(fromQuery);


		// When no rows come back, the empty state is shown and the existing wrapper list and
		// adapter are left as they are.
		if (opExpenseInfos.size() > 0) {

			// Clearing first keeps repeated loads from adding each date group twice.
			this.expenseWrapperList.clear();

			List<String> expenseDateExpand = getExpenseDate();

			for(String date : expenseDateExpand){


				//Filter berdasarkan tanggal

				OPExpenseInfoWrapper wrapper = new OPExpenseInfoWrapper();
				wrapper.setExpenseDateCollapse(Utils.getHumanReadableDateFormat(date, getContext()));
				wrapper.setExpenseDateExpand(date);
				int counter = 0;
				for(OPExpenseInfo info : opExpenseInfos){
					// Matching uses contains, so a row joins every date key that appears inside
					// its date string.
					if(info.getDate().contains(date)){
						if(counter == 0){
							info.setOnTop(true);
						}
						wrapper.getExpanseList().add(info);
						counter++;
					}
				}

				// Called after all the rows for this date have been added.
				wrapper.addTotalItem(getContext());

				expenseWrapperList.add(wrapper);
			}

			setupExpenseList();

		} else {
			loadingLayout.setVisibility(View.VISIBLE);
			refreshButton.setVisibility(View.VISIBLE);
			noExpenseLabel.setVisibility(View.VISIBLE);
			noExpenseIcon.setVisibility(View.VISIBLE);

			if (swipeRefreshLayout.isRefreshing()) {
				swipeRefreshLayout.setRefreshing(false);
			}
		}
	}

	/**
	 * Builds a new adapter on every call, over the same expenseWrapperList object, and stops the
	 * swipe spinner in both branches.
	 */
	private void setupExpenseList(){

		if (expenseWrapperList.size() > 0) {
			//Do Adapter Here
			this.adapter = new ExpanseExpandableRecyclerAdapter(getContext(), expenseWrapperList);
			recyclerView.setAdapter(this.adapter);
		} else {
			//Show a no history
			noExpenseLabel.setVisibility(View.VISIBLE);
			refreshButton.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.VISIBLE);
			noExpenseIcon.setVisibility(View.VISIBLE);
		}

		if (swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.setRefreshing(false);
		}

	}

	@Override
	public void onRefresh() {

		litteraHud.hide();
		getExpensesList(false);

	}

	/**
	 * Parents are cast to OPExpenseInfoWrapper and children to OPExpenseInfo, so the list given to
	 * this adapter must hold only those types.
	 */
	private class ExpanseExpandableRecyclerAdapter extends
			ExpandableRecyclerAdapter<ExpenseParentViewHolder, ExpenseChildViewHolder> {
		private final LayoutInflater mInflater;

		ExpanseExpandableRecyclerAdapter(Context context, List<ParentListItem> parentItemList) {
			super(parentItemList);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public ExpenseParentViewHolder onCreateParentViewHolder(ViewGroup viewGroup) {
			View view = mInflater.inflate(R.layout.expense_feed_parent_list_item, viewGroup, false);
			return new ExpenseParentViewHolder(view);
		}

		@Override
		public ExpenseChildViewHolder onCreateChildViewHolder(ViewGroup viewGroup) {
			View view = mInflater.inflate(R.layout.expense_feed_child_list_item, viewGroup, false);
			return new ExpenseChildViewHolder(view);
		}

		@Override
		public void onBindParentViewHolder(ExpenseParentViewHolder feedParentViewHolder, int i, ParentListItem parentListItem) {
			OPExpenseInfoWrapper wrapper = (OPExpenseInfoWrapper) parentListItem;
			feedParentViewHolder.bind(wrapper);
		}

		@Override
		public void onBindChildViewHolder(ExpenseChildViewHolder feedChildViewHolder, int i, Object o) {
			OPExpenseInfo expInfo = ((OPExpenseInfo) o);
			feedChildViewHolder.bind(expInfo);
		}
	}


	/**
	 * Expansion is toggled only by clicks on parentLayout, because
	 * shouldItemViewClickToggleExpansion returns false for the whole item view.
	 */
	private class ExpenseParentViewHolder extends ParentViewHolder {

		private TextView expenseDateCollapseLabel;
		private TextView expenseDayLabel;
		private TextView expenseMonthLabel;
		private TextView expenseTotalAmountLabel;

		private View mView;

		private LinearLayout parentLayout;

		private ImageButton mArrowExpandImageView;

		ExpenseParentViewHolder(View view) {
			super(view);

			this.expenseDateCollapseLabel = (TextView) view.findViewById(R.id.expense_date_collapse);
			this.expenseDayLabel = (TextView) view.findViewById(R.id.expense_day_label);
			this.expenseMonthLabel = (TextView) view.findViewById(R.id.expense_month_label);
			this.expenseTotalAmountLabel = (TextView) view.findViewById(R.id.expense_total_amount);
			this.parentLayout = (LinearLayout) view.findViewById(R.id.parent_layout);
			this.expenseTotalAmountLabel.setVisibility(View.VISIBLE);

			this.mArrowExpandImageView = (ImageButton) view.findViewById(R.id.parent_list_item_expand_arrow);

			this.parentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isExpanded()) {
						collapseView();
					} else {
						expandView();
					}
				}
			});


			this.mView = view;
		}

		@Override
		public boolean shouldItemViewClickToggleExpansion() {
			return false;
		}

		@Override
		public void onExpansionToggled(boolean expanded) {
			// When expanded, the total slides in, the arrow rotates to 0 degrees, and the rounded
			// background is set. When collapsed, the total animates out and is hidden, and the
			// arrow rotates to 180 degrees.
			if (expanded) {
				this.expenseTotalAmountLabel.setVisibility(View.VISIBLE);
				Animation an = AnimationUtils.loadAnimation(getContext(), R.anim.hyperspace_jump_in);
				this.expenseTotalAmountLabel.startAnimation(an);
				Animation an2 = AnimationUtils.loadAnimation(getContext(), R.anim.expanded_rotation);
				mArrowExpandImageView.animate().rotation(0).start();


				mView.setBackgroundResource(R.drawable.edit_text_white_bg_rounded);
			} else {
				Animation an = AnimationUtils.loadAnimation(getContext(), R.anim.hyperspace_jump_out);
				this.expenseTotalAmountLabel.startAnimation(an);
				this.expenseTotalAmountLabel.setVisibility(View.GONE);
				Animation an2 = AnimationUtils.loadAnimation(getContext(), R.anim.collapse_rotation);
				mArrowExpandImageView.animate().rotation(180).start();

				mView.setBackgroundResource(R.drawable.parent_item_expand_bg);
			}
		}

		/**
		 * The expand date is split on "-", and part 2 is the day label, so it must hold three
		 * dash-separated parts. The collapse string is split on spaces and tokens 1 and 2 are
		 * shown: for "t0 t1 t2" the month label reads "t1 t2".
		 */
		void bind(OPExpenseInfoWrapper wrapper) {
			String actualDate = wrapper.getExpenseDateExpand();
			String[] dates = actualDate.split("-");

			String dateString = getDayOfWeek(actualDate);
			this.expenseDayLabel.setText(dateString);
			this.expenseDateCollapseLabel.setText(dates[2]);

			String monthDateString = wrapper.getExpenseDateCollapse();
			String[] monthDates = monthDateString.split(" ");

			this.expenseMonthLabel.setText(monthDates[1] + " " + monthDates[2]);
			this.expenseTotalAmountLabel.setText(Utils.formatFieldValue(wrapper.getTotalAmount()));
		}

	}

	/**
	 * Starts from the current time and overrides month, day and year from a year-month-day string.
	 * For example, month part "03" becomes Calendar.MONTH 2, because Calendar months count from
	 * zero.
	 */
	public String getDayOfWeek(String actualDate) {

		String[] dates = actualDate.split("-");

		Calendar calendar = Calendar.getInstance();


		calendar.set(Calendar.MONTH, Integer.parseInt(dates[1]) - 1);
		calendar.set(Calendar.DATE, Integer.parseInt(dates[2]));
		calendar.set(Calendar.YEAR, Integer.parseInt(dates[0]));


		// Calendar computes the fields only when they are read, so the order of the three set
		// calls does not change this day value; it runs from 1 for Sunday to 7 for Saturday.
		int started = calendar.get(Calendar.DAY_OF_WEEK);

		String dayOfWeek = Utils.getDayOfWeekName(getContext(), started);

		return dayOfWeek;
	}


	private class ExpenseChildViewHolder extends ChildViewHolder {

		private TextView expenseTypeLabel;
		private TextView expenseAmountLabel;
		private View topLine;
		private View bottomLine;

		private View mView;

		ExpenseChildViewHolder(View view) {
			super(view);

			this.expenseTypeLabel = (TextView) view.findViewById(R.id.expense_type_label);
			this.expenseAmountLabel = (TextView) view.findViewById(R.id.expense_amount_label);
			this.topLine = view.findViewById(R.id.top_line);
			this.bottomLine = view.findViewById(R.id.bottom_line);

			mView = view;
		}

		/**
		 * Renders three kinds of row. The onTop row shows both separator lines. The total row
		 * shows the top line and its amount prefixed with the currency from Utils.getCurrency.
		 * Other rows show only the bottom line.
		 */
		void bind(final OPExpenseInfo opExpenseInfo) {
			String currency = Utils.getCurrency(getContext());

			this.expenseTypeLabel.setText(getExpenseType(opExpenseInfo.getType()));

			if (opExpenseInfo.isOnTop()) {
				this.topLine.setVisibility(View.VISIBLE);
				this.expenseAmountLabel.setText(Utils.formatFieldValue(opExpenseInfo.getAmount()));
				String curr = opExpenseInfo.getExpenseCurrency();


				this.bottomLine.setVisibility(View.VISIBLE);
			} else if (opExpenseInfo.isTotal()) {
				this.topLine.setVisibility(View.VISIBLE);
				this.expenseAmountLabel.setText(currency + " " + Utils.formatFieldValue(opExpenseInfo.getAmount()));
				this.bottomLine.setVisibility(View.GONE);
			} else {
				this.topLine.setVisibility(View.GONE);
				this.expenseAmountLabel.setText(Utils.formatFieldValue(opExpenseInfo.getAmount()));
				this.bottomLine.setVisibility(View.VISIBLE);
			}


			// Typeface and background are set in both branches because holders are recycled, so a
			// bold total row would otherwise carry its style over to an ordinary expense row.
			if (opExpenseInfo.isTotal()) {
				this.expenseTypeLabel.setTypeface(null, Typeface.BOLD);
				this.expenseAmountLabel.setTypeface(null, Typeface.BOLD);
				mView.setBackgroundResource(R.drawable.child_item_expand_bg);
			} else {
				this.expenseTypeLabel.setTypeface(null, Typeface.NORMAL);
				this.expenseAmountLabel.setTypeface(null, Typeface.NORMAL);
				mView.setBackgroundColor(ContextCompat.getColor(getContext(), com.tortatia.whatsnew.R.color.white));
			}

			// Only expense rows open the form; total rows get no click listener here.
			if (!opExpenseInfo.isTotal()) {
				mView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(getContext(), ExpenseFormActivity.class);
						intent.putExtra("expense_info", opExpenseInfo);

						// Pending expenses open an editable form; all other expenses open
						// read-only.
						if(fragmentType.equals("fragment_type_pending")){
							intent.putExtra("expense_form_read_only", false);
						}else {
							intent.putExtra("expense_form_read_only", true);
						}

						startActivity(intent);
						// Called right after startActivity, so the opening transition uses these
						// animations.
						getActivity().overridePendingTransition(com.tortatia.paptoslic.R.anim.bottomin, R.anim.normal);
					}
				});
			}

		}

	}


	/**
	 * Implemented by the host to close itself when the fragment asks it to finish.
	 */
	public interface ExpenseFragmentListener{
		void onActivityNeedFinish();
	}

	/**
	 * Not a Fragment callback; the host must call it, and it only forwards to the listener.
	 */
	public void onBackPressed() {
		finishGetAnimation();
	}



	/**
	 * Keeps fragments and their titles in two parallel lists that share the same index; getItemId
	 * adds baseId to the position.
	 */
	private class ViewPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> mFragmentList = new ArrayList<>();
		private final List<String> mFragmentTitleList = new ArrayList<>();
		private long baseId = 0;

		ViewPagerAdapter(FragmentManager manager) {
			super(manager);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		@Override public long getItemId( int position ) {
			// give an ID different from position when position has been changed
			return baseId + position;
		}

		/**
		 * Adds to both lists together so a title's index always matches its fragment.
		 */
		void addFrag(Fragment fragment, String title) {
			mFragmentList.add(fragment);
			mFragmentTitleList.add(title);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitleList.get(position);
		}

		/**
		 * Notify that the position of a fragment has been changed.
		 * Create a new ID for each position to force recreation of the fragment
		 * @param n number of items which have been changed
		 */
		void notifyChangeInPosition(int n) {
			// shift the ID returned by getItemId outside the range of all previous fragments
			baseId += getCount() + n;
		}

		/**
		 * An out-of-range index removes nothing, but a change notification is still sent.
		 */
		void removeFragment(int counter) {
			if (counter > -1 && counter < mFragmentList.size()) {
				mFragmentList.remove(counter);
				mFragmentTitleList.remove(counter);
			}
			notifyDataSetChanged();
		}


		/**
		 * Empties both lists and sends one change notification.
		 */
		void removeAllFragments(){
			mFragmentList.clear();
			mFragmentTitleList.clear();
			notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();


	}
}
