/*
 * A dropdown filter panel built as a FrameLayout. A ViewFlipper holds a four-entry "view by" list
 * at child 0 and a two-entry "sort by" list at child 1, and child 2 is shown when the chosen list
 * is empty. setViewFlipper picks the child and restores the last selected row from FilterPosition.
 * Item clicks store the position and report the localized label through OnFilterTopSelectListener.
 * Any touch that reaches the panel itself hides it, reports a reset, and clears the attached
 * TabTopViewSeven.
 */
package com.zalritra.delivery;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.zalritra.lang.OPLanguageHandler;

import java.util.ArrayList;
import java.util.List;

public class FilterPopupWindowTop extends FrameLayout {

	private ViewFlipper viewFlipper;
	private Context mContext; // 上下文
	private ListView left_listView_sortby, left_listView_viewby;// 中间菜单列表

	private int marginLeft = 0;
	private DisplayMetrics dm = new DisplayMetrics();
	private LinearLayout.LayoutParams arrowsLayoutParams;

	private View arrows_view;
	private ViewbyAdapter viewbyAdapter;
	private ViewbyAdapter sortbyAdapter;
	protected int mAskRentOrBuyIndex;

	private LinearLayout popuwindow_arrows_llayout;

	private List<ViewbyItem> viewbyItems = new ArrayList<ViewbyItem>();
	private List<ViewbyItem> sortbyItems = new ArrayList<ViewbyItem>();

	private com.zalritra.delivery.FilterPopupWindowTop.OnFilterTopSelectListener mOnSelectListener;
	/**
	 * Row [0] is for the view-by list and row [1] for the sort-by list. Only index [i][0] is
	 * written, by the click handlers, and read, to restore the highlight.
	 */
	public int[][] FilterPosition = new int[][] { { 0, 0 }, { 0, 0 } };// 筛选项位置状态，参数一，显示第一筛选项，参数二，第二筛选项

	private String showCategory = "";
	private String showSeries = "";
	private String showSmallKind = "";

	/**
	 * Static, so the filter index last set by setViewFlipper is shared by every instance and is
	 * passed back in each listener call.
	 */
	private static int filterposition = -1;
	private TabTopViewSeven mTabTopViewSeven;

	/**
	 * 监听项目被选择
	 */
	public interface OnFilterTopSelectListener {
		void getValue(String showCategory, String showBrand, int positon,
				String v);
	}

	/**
	 * This constructor skips inflation and leaves mContext and every view field null. The other
	 * methods need the two-argument constructor.
	 */
	public FilterPopupWindowTop(Context context) {
		super(context);
	}

	public FilterPopupWindowTop(Context context, AttributeSet attrs) {
		// The entries are built once, from the current language strings. A language change does
		// not refresh them after construction.
		super(context, attrs);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.filter_listview_top, this, true);

		arrows_view = inflater.inflate(R.layout.pupupwindow_arrows_layout,
				null);

		popuwindow_arrows_llayout = (LinearLayout) findViewById(R.id.popuwindow_arrows_llayout);

		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);

		left_listView_sortby = (ListView) findViewById(R.id.left_listView_sortby);
		left_listView_viewby = (ListView) findViewById(R.id.left_listView_viewby);

		viewbyAdapter = new ViewbyAdapter(mContext);
		sortbyAdapter = new ViewbyAdapter(mContext);

		left_listView_sortby.setAdapter(sortbyAdapter);
		left_listView_viewby.setAdapter(viewbyAdapter);

		ViewbyItem sortbyItem = new ViewbyItem();
		sortbyItem.show = OPLanguageHandler.getInstance(getContext())
				.getStringValue("label_status");
		sortbyItems.add(sortbyItem);

		ViewbyItem sortbyItem1 = new ViewbyItem();
		sortbyItem1.show = OPLanguageHandler.getInstance(getContext())
				.getStringValue("label_customer");
		sortbyItems.add(sortbyItem1);

		ViewbyItem viewbyItem = new ViewbyItem();
		viewbyItem.show = OPLanguageHandler.getInstance(getContext())
				.getStringValue("label_status");
		viewbyItems.add(viewbyItem);

		ViewbyItem viewbyItem1 = new ViewbyItem();
		viewbyItem1.show = OPLanguageHandler.getInstance(getContext())
				.getStringValue("label_customer");
		viewbyItems.add(viewbyItem1);

		ViewbyItem viewbyItem2 = new ViewbyItem();
		viewbyItem2.show = OPLanguageHandler.getInstance(getContext())
				.getStringValue("label_date");
		viewbyItems.add(viewbyItem2);

		ViewbyItem viewbyItem3 = new ViewbyItem();
		viewbyItem3.show = OPLanguageHandler.getInstance(getContext())
				.getStringValue("label_search");
		viewbyItems.add(viewbyItem3);



		initListener();
	}

	private void initListener() {

		viewbyAdapter.setOnItemClickListener(new ViewbyAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// Nothing is recorded when no listener is set. A click before setOnSelectListener
				// therefore leaves FilterPosition unchanged.
				if (mOnSelectListener != null) {
					FilterPosition[0][0] = position;
					String value = viewbyItems.get(FilterPosition[0][0]).show;
					// If the label text is literally "viewby", the stored category is cleared. The
					// localized label itself is still what gets reported.
					if (value.equals("viewby")) {
						showCategory = "";
					} else {
						showCategory = value;
					}
					mOnSelectListener.getValue("", value, filterposition, "");

				}
			}
		});

		sortbyAdapter.setOnItemClickListener(new ViewbyAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if (mOnSelectListener != null) {
					FilterPosition[1][0] = position;
					String value = sortbyItems.get(FilterPosition[1][0]).show;
					if (value.equals("sortby")) {
						showSeries = "";
					} else {
						showSeries = value;
					}
					mOnSelectListener.getValue("", value, filterposition, "");

				}
			}

		});
	}

	/**
	 * Only VISIBLE plays an animation: a 250 ms vertical scale from 0 to 1, with pivot Y at 0 and
	 * pivot X at 328 dp, so the panel grows down from its top edge. The arrow row becomes visible
	 * when the animation starts. Any other value just sets the visibility.
	 */
	public void setVis(final int visibility) {
		setVisibility(visibility);
		if (visibility == View.VISIBLE) {

			ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 0.0f,
					1.0f, 328*Utils.getDisplayMetrics(mContext).density, 0.0f);
			animation.setDuration(250);
			viewFlipper.startAnimation(animation);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
					popuwindow_arrows_llayout.setVisibility(visibility);
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
				}

			});

		}
	}

	/**
	 * Index 0 shows the view-by list and index 1 the sort-by list, each with its saved highlight.
	 * Any other index only updates the static filterposition and shows nothing.
	 */
	public void setViewFlipper(int filterposition, int key) {
		FilterPopupWindowTop.filterposition = filterposition;
		switch (filterposition) {
		case 0:
			setVis(View.VISIBLE);
			if (viewbyItems.size() > 0) {
				viewbyAdapter.setData(viewbyItems);
				viewbyAdapter.setSelectedPosition(FilterPosition[0][0]);
				viewFlipper.setDisplayedChild(0);
			} else {
				viewFlipper.setDisplayedChild(2);
			}
			break;
		case 1:
			setVis(View.VISIBLE);
			if (sortbyItems.size() > 0) {
				sortbyAdapter.setData(sortbyItems);
				sortbyAdapter.setSelectedPosition(FilterPosition[1][0]);
				viewFlipper.setDisplayedChild(1);
			} else {
				viewFlipper.setDisplayedChild(2);
			}
			break;
		
		default:
			break;
		}
	}

	/**
	 * Case 4119 sets the margin to 0 and case 4120 to half the screen width. The value is then
	 * multiplied by density / 2. For example, width 1080 and density 3 give 540, then 810. For any
	 * other case value, the previous marginLeft is scaled again.
	 */
	public void setArrowsLeftMargin(Activity act, int filterPositon) {
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		arrowsLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		switch (filterPositon) {
		case 4119:// 分三栏是第一栏要移动到
			marginLeft = 0;
			break;
		case 4120:// 分三栏是第二栏要移动到
			marginLeft = dm.widthPixels / 2;
			break;
		
		}
		marginLeft = (int) (marginLeft * dm.density/2);
		arrowsLayoutParams.setMargins(marginLeft, 0, 0, 0);
	}

	public void setTabBottomView(TabTopViewSeven tabTopViewSeven) {
		mTabTopViewSeven = tabTopViewSeven;
	}

	/**
	 * Consumes every touch that reaches the panel. mOnSelectListener must already be set, because
	 * it is called without a null check. The reset call passes "0" as the value and View.GONE in
	 * the position slot.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		setVis(View.GONE);
		mOnSelectListener.getValue("", "0", View.GONE, "");
		if (mTabTopViewSeven != null) {
			mTabTopViewSeven.reset();
		}
		return true;

	}

	public void setOnSelectListener(
			FilterPopupWindowTop.OnFilterTopSelectListener listener) {
		mOnSelectListener = listener;
	}

}
