/*
 * Shows one category of shipments (pending, pickup or delivered, picked by fragmentType) in a
 * pull-to-refresh list, filled from the local database through OPShipmentJsonParser and drawn by
 * one of two adapters that share the list shipmentInfos. Row taps, adapter buttons and list
 * callbacks all route into this fragment. It opens the matching proof-of-delivery, review,
 * tag-assignment or route-map screen, or sends an acknowledgement through MainTask and redraws the
 * row on success. A rightward swipe replaces a row with a hidden marker and slides the remaining
 * rows into place. For the delivered type, refresh and load-more fetch the delivered list from the
 * server, compare it with the database, sync new or outdated entries, then reload page data from
 * the database.
 */
package com.zalritra.delivery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;

import com.zalritra.bean.HideAndCancelItem;
import com.zalritra.bean.LoadMoreItem;
import com.zalritra.bean.OPNoShipmentInfo;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.ShipmentInfoMilkRun;
import com.zalritra.helper.OPNetworkChangeReceiver;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tag.OPTagAssignmentActivity;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.tools.OPShipmentJsonParser;
import com.zalritra.vrp.OPVrpMapsActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The fragment is itself the callback target for the list's refresh, load and scroll events, for
 * the sticky list, for both adapters' row and button listeners, and for MainTask sync and network
 * events. Much behaviour branches on the string fragmentType and on the stored list-view setting,
 * so the same class serves every shipment tab.
 */
public class MainFragment extends Fragment implements RefreshListView.OnRefreshListener, RefreshListView.OnLoadListener,
        AdapterView.OnItemClickListener, RefreshListView.RefreshListViewScrollListener, StickyListHeadersListView.OnHeaderClickListener,
        StickyListHeadersListView.OnStickyHeaderOffsetChangedListener, StickyListHeadersListView.OnStickyHeaderChangedListener,
        View.OnTouchListener, AdapterView.OnItemLongClickListener, MainTask.OPSyncRequestListener,
        OPNetworkChangeReceiver.OPNetworkStateCallBack, MilkRunListviewNewAdapter.MilkRunItemClickListener, MilkRunListviewNewAdapter.MilkrunLoadMoreClickListener,
        MilkRunListviewAdapter.MilkRunItemClickListener, MilkRunListViewAdapterV2.MilkrunLoadMoreClickListener, MilkRunListViewAdapterV2.ShipmentItemListener{

    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Longest time in milliseconds for a released swipe to finish. animateSwipe gets only the
     * share of this that matches the distance still to cover.
     */
    private static final int SWIPE_DURATION = 250;
    /**
     * Length in milliseconds of the slide that moves the surviving rows into their new places
     * after a swiped row is hidden.
     */
    private static final int MOVE_DURATION = 300;
    /**
     * Detailed row adapter. It is attached and notified only when the stored list-view setting
     * equals "Details".
     */
    private MilkRunListviewNewAdapter adapter = null;
    /**
     * Simple row adapter. It is used when the setting is anything other than "Details", including
     * null or empty.
     */
    private MilkRunListViewAdapterV2 simpleAdapter = null;
    private static final String TAG = "MainFragment";
    private RelativeLayout progresslayout;
    private TextView progressLabel;
    /**
     * Source rows that onCreateView copies into shipmentInfos. Whether they replace or extend the
     * list depends on listActionMode.
     */
    private List<Object> objectArrayList = new ArrayList<Object>();
    /**
     * Backing list for both adapters. It holds mixed row objects: ShipmentInfo,
     * ShipmentInfoMilkRun, HideAndCancelItem after a swipe, or one OPNoShipmentInfo placeholder
     * when empty. A list position maps to index position minus one.
     */
    private List<Object> shipmentInfos = new ArrayList<Object>();
    /**
     * Read only by the sticky list's click listener below, again at list position minus one.
     */
    private List<ShipmentInfo> shipments = new ArrayList<ShipmentInfo>();
    private TextView noShipmentLabel;
    private ImageView noShipmentIcon;
    private Button refreshButton;
    /**
     * One-based page number sent to the database query. onRefresh resets it to 1 and onLoad
     * increments it before loading.
     */
    private int currentPage = 1;
    /**
     * Rows per database page. It starts at 100 and onCreateView replaces it from the stored
     * page-size setting when one exists.
     */
    private int milkRunPageSize = 100;
    private RefreshListView refreshListView;
    private StickyListHeadersListView stickyList;
    private TestBaseAdapter mAdapter;
    private MainFragmentListener mainFragmentListener;
    private MainFragmentReloadListener mainFragmentReloadListener;
    /**
     * Compared against "fragment_type_pending", "fragment_type_pickup" and
     * "fragment_type_delivered". It must be non-null by the time loadLocalData or onRefresh runs,
     * since both call equals on it directly.
     */
    private String fragmentType;
    /**
     * Decides how onCreateView merges objectArrayList: 0 replaces shipmentInfos, 1 appends to it,
     * and any other value leaves it untouched.
     */
    private int listActionMode;
    private TextView viewOlderLoadingLabel;
    private ProgressBar viewOlderProgress;
    /**
     * Shipments from the last delivered sync that exist locally but are older than the server
     * copy. Each map has the keys "id" and "updateDt".
     */
    private List<HashMap<String, String>> toBeUpdatedShipmentId = new ArrayList<HashMap<String, String>>();
    /**
     * Shipments from the last delivered sync that are missing locally, stored with the same "id"
     * and "updateDt" keys as the update list.
     */
    private List<HashMap<String, String>> toBeInsertedShipmentId = new ArrayList<HashMap<String, String>>();
    /**
     * Every "dt" value seen in the last delivered sync, in server order. getLatestUpdatedDate
     * reads it.
     */
    private List<String> updateDates = new ArrayList<String>();
    /**
     * Set by onLoadMoreClicked and handed to the parser on every parse, so it stays null until the
     * first load-more tap.
     */
    private LoadMoreItem loadMoreItem;
    /**
     * Raised when load-more is tapped. processSyncResult clears it after redrawing once for a
     * shipment that is already up to date.
     */
    private boolean isLoadingMoreDelivered = false;
    /**
     * JSON text of the previous delivered-type database read. The next read is compared against
     * it.
     */
    private String previousJsonLoad = "";
    /**
     * Click handler for the sticky list. It routes the tapped shipment to the screen that matches
     * the user and shipment kind.
     */
    private AdapterView.OnItemClickListener listener  =  new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {


            String shipmentBlock = "";
            if(OPSettingInfo.isCountryStored(getContext())){
                shipmentBlock = OPSettingInfo.getCountry(getContext());
            }else{
                shipmentBlock = "Other";
            }
            // The sticky list gets a header view in onCreateView, so list position 0 is the header
            // and shipment indexes start at position 1.
            ShipmentInfo shipmentInfo =  shipments.get(position-1);
            boolean isClassic = shipmentInfo.isClassic();
            Intent intent;
            // Routing order: DC users always go to tag assignment. Classic shipments go to
            // UpdatePodActivity. Other shipments go to UpdatePodActivity only when the host
            // activity was started with the "fromBackground" extra, and otherwise to
            // UpdatePodSlimActivity.
            if(OPUserInfo.isDcUser(getContext())){
                intent = new Intent(getContext(), OPTagAssignmentActivity.class);
            }else{
                if(isClassic){
                    if(shipmentBlock.equals("China")){
                        intent = new Intent(getActivity(), UpdatePodActivity.class);
                    }else{
                        intent = new Intent(getActivity(), UpdatePodActivity.class);
                    }
                }else{
                    if(getActivity().getIntent().hasExtra("fromBackground"))
                    {
                        if(shipmentBlock.equals("China")){
                            intent = new Intent(getActivity(), UpdatePodActivity.class);
                        }else{
                            intent = new Intent(getActivity(), UpdatePodActivity.class);
                        }
                    }
                    else
                    {
                        intent = new Intent(getContext(), UpdatePodSlimActivity.class);
                    }
                }
            }


            // The next screen receives the "fromList" marker and the shipment. The
            // "fromBackground" extra is passed on only when the host activity itself carried it.
            intent.putExtra("fromList", "briak");
            intent.putExtra("shipment_info", shipmentInfo);
            if(getActivity().getIntent().hasExtra("fromBackground"))
            {
                intent.putExtra("fromBackground", "urutan");
            }
            startActivity(intent);
            // Called right after startActivity, because a pending transition applies only to the
            // activity change that was just started.
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);


        }
    };
    /**
     * Becomes true once a drag passes the touch slop. It is cleared only when the settle or slide
     * animation ends.
     */
    private boolean mSwiping = false;
    /**
     * Maps item id to the row's top before the data change. The pre-draw pass reads these values
     * and then empties the map.
     */
    private HashMap<Long, Integer> mItemIdTopMap = new HashMap<Long, Integer>();
    /**
     * While true, the touch listener consumes every down, move and up event without acting, so a
     * second swipe can't start mid-animation.
     */
    private boolean mAnimating = false;

    /**
     * Horizontal offset kept for the view-animation branch of setSwipePosition and animateSwipe.
     */
    private float mCurrentX = 0f;
    /**
     * Alpha kept for the same view-animation branch, so a release animation can start from the
     * alpha the drag left.
     */
    private float mCurrentAlpha = 1f;

    // Handles swipe-to-hide and taps on the rows of the simple list
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        // X of the last ACTION_DOWN. One listener instance is set on every row by both adapters,
        // so this value is shared across rows.
        float mDownX;
        // -1 marks "not read yet". The slop is read on the first touch because it needs the
        // activity.
        private int mSwipeSlop = -1;

        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            if (mSwipeSlop < 0) {
                mSwipeSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Consumes the touch during an animation, so no later move or up event starts
                    // a swipe or a tap.
                    if (mAnimating) {
                        return true;
                    }
                    mDownX = event.getX();
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    // A cancelled gesture snaps the row back to zero offset and full alpha
                    // immediately.
                    setSwipePosition(v,0);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    if (mAnimating) {
                        return true;
                    }
                    // A release after a drag is settled as a swipe. A release without one counts
                    // as a tap on the row.
                    if (mSwiping) {

                        // getX is relative to the row, which has already moved by its translation.
                        // Adding the translation measures against the row's resting place, so the
                        // delta keeps following the finger.
                        float x = event.getX() + (isRuntimePostGingerbread() ? v.getTranslationX() : 0);
                        float deltaX = x - mDownX;
                        float deltaXAbs = Math.abs(deltaX);
                        float fractionCovered;
                        float endX;
                        final boolean remove;
                        // Only a drag to the right past half the row width removes the row.
                        // Example: width 400 and deltaX 250 gives fractionCovered 0.625 and endX
                        // 400. A leftward drag of any length falls into the reset branch.
                        if (deltaXAbs > v.getWidth() / 2 && deltaX > 0.0f) {
                            // Greater than a threshold; complete the animation
                            fractionCovered = deltaXAbs / v.getWidth();
                            endX = deltaX < 0 ? -v.getWidth() : v.getWidth();
                            remove = true;
                        } else {
                            // Not far enough; animate using the current animation values to reset
                            fractionCovered = 1 - (deltaXAbs / v.getWidth());
                            // In the reset case fractionCovered is one minus the dragged share.
                            // Example: width 400 and deltaX 100 gives 0.75, so the remaining
                            // quarter sets the timing.
                            endX = 0;
                            remove = false;
                        }
                        // Animate position and alpha of swiped item
                        long duration = (int) ((1 - fractionCovered) * SWIPE_DURATION);
                        // Duration is the uncovered share times SWIPE_DURATION, cast to int.
                        // Example: fractionCovered 0.75 gives (0.25 × 250) = 62 ms, and 0.625
                        // gives 93 ms.
                        animateSwipe(v, endX, duration, remove);
                    } else {
                        // The row's list position includes the header offset, which
                        // handleOnClickItem removes by subtracting one.
                        int indexItemSelected = refreshListView.getPositionForView(v);
                        handleOnClickItem(indexItemSelected);
                    }


                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    // The first move turns off animation on whichever adapter the setting selects.
                    // updateListViewAdapter and setEmptyShipmentLabel turn it back on when they
                    // repopulate the list.
                    String rowType = OPSettingInfo.getSelectedListView(getContext());
                    if (rowType != null && !rowType.equals("")){
                        if(rowType.equals("Details")){
                            adapter.setAnimationEnabled(false);
                        }else{
                            simpleAdapter.setAnimationEnabled(false);
                        }
                    }else{
                        simpleAdapter.setAnimationEnabled(false);
                    }

                    if (mAnimating) {
                        return true;
                    }
                    // Find total horizontal movement from the initial down event (for large deviations)
                    float x = event.getX() + (isRuntimePostGingerbread() ? v.getTranslationX() : 0);
                    float deltaX = x - mDownX;
                    float deltaXAbs = Math.abs(deltaX);
                    // Swiping starts only once the horizontal move passes the system touch slop.
                    // From then on the parent list is told not to intercept, so it can't take the
                    // gesture over as a vertical scroll.
                    if (!mSwiping && deltaXAbs > mSwipeSlop) {
                        mSwiping = true;
                        refreshListView.requestDisallowInterceptTouchEvent(true);
                    }
                    if (mSwiping) {
                        setSwipePosition(v, deltaX);
                    }
                    break;
                }
                default:
                    // Returns false for other actions so they are not consumed. The handled
                    // actions above return true.
                    return false;
            }
            return true;
        }
    };

    /**
     * Moves the row with the finger and fades it in proportion to distance. Example: width 400 and
     * deltaX -100 gives translation -100 and alpha 0.75, in either direction.
     */
    private void setSwipePosition(final View v, float deltaX){
        // If swiping, move item with the finger and update transparency
        float fractionCovered = Math.abs(deltaX) / v.getWidth();
        if (isRuntimePostGingerbread()) {
            v.setTranslationX(deltaX);
            v.setAlpha(1 - fractionCovered);
        } else {
            TranslateAnimation move = new TranslateAnimation(deltaX, deltaX, 0, 0);
            mCurrentX = deltaX;
            mCurrentAlpha = 1 - fractionCovered;
            AlphaAnimation alpha = new AlphaAnimation(mCurrentAlpha, mCurrentAlpha);
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(move);
            set.addAnimation(alpha);
            set.setFillAfter(true);
            set.setFillEnabled(true);
            v.startAnimation(set);
        }
    }
    /**
     * Returns true unconditionally, so every caller takes the property-animation branch.
     */
    private boolean isRuntimePostGingerbread() {
        return true;
    }

    /**
     * Animates the released row to endX, to alpha 0 when removing and alpha 1 otherwise. A removal
     * hands over to animateOtherViews, and a reset clears the swipe state at once.
     */
    private void animateSwipe(final View v, final float endX, final long duration, final boolean remove) {
        mAnimating = true;
        // The list stays disabled until an end action re-enables it, which blocks taps and
        // scrolling while rows move.
        refreshListView.setEnabled(false);
        if (isRuntimePostGingerbread()) {
            v.animate()
                    .setDuration(duration)
                    .alpha(remove ? 0 : 1)
                    .translationX(endX)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The row view is reset before anything else because the list recycles
                            // row views. A view left transparent or shifted would show up wrong
                            // when reused for another item.
                            v.setAlpha(1);
                            v.setTranslationX(0);
                            if (remove) {
                                animateOtherViews(refreshListView, v);
                            } else {
                                mSwiping = false;
                                mAnimating = false;
                                refreshListView.setEnabled(true);
                            }
                        }
                    });
        } else {
            TranslateAnimation move = new TranslateAnimation(mCurrentX, endX, 0, 0);
            AlphaAnimation alpha = new AlphaAnimation(mCurrentAlpha, remove ? 0 : 1);
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(move);
            set.addAnimation(alpha);
            set.setDuration(duration);
            v.startAnimation(set);
            setAnimationEndAction(set, new Runnable() {
                @Override
                public void run() {
                    if (remove) {
                        animateOtherViews(refreshListView, v);
                    } else {
                        mSwiping = false;
                        mAnimating = false;
                        refreshListView.setEnabled(true);
                    }
                }
            });
        }
    }

    /**
     * Runs endAction when a view animation finishes. A null action attaches no listener.
     */
    private void setAnimationEndAction(Animation animation, final Runnable endAction) {
        if (endAction != null) {
            animation.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    endAction.run();
                }
            });
        }
    }

    /**
     * Hides the swiped row's data and then slides the other visible rows from their old tops to
     * their new ones, so the gap closes smoothly.
     */
    private void animateOtherViews(final ListView listview, final View viewToBeDeleted) {
        // swipe animation on X and fade out has ended, now animate the other views
        final int firstVisiblePosition = listview.getFirstVisiblePosition();

        // Records each visible row's top by item id, skipping the swiped row, before the data
        // changes and the list lays out again.
        for (int i = 0; i < listview.getChildCount(); ++i) {
            View child = listview.getChildAt(i);
            // Positions come from the first visible position plus the child index, and the same
            // mapping is used in the pre-draw pass, so each surviving row is found again under the
            // same id key.
            int position = firstVisiblePosition + i;
            String rowType = OPSettingInfo.getSelectedListView(getContext());
            long itemId = -1;
            if (rowType != null && !rowType.equals("")){
                if(rowType.equals("Details")){
                    itemId = adapter.getItemId(position);
                }else{
                    itemId = simpleAdapter.getItemId(position);
                }
            }else{
                itemId = simpleAdapter.getItemId(position);
            }

                if (child != viewToBeDeleted) {
                    mItemIdTopMap.put(itemId, child.getTop());
                }


        }
        // The swiped entry stays in shipmentInfos at the same index but is replaced by a
        // HideAndCancelItem holding that index and the original shipment. The entry must be a
        // ShipmentInfo, otherwise the cast throws ClassCastException.
        int positionViewToBeDeleted  = refreshListView.getPositionForView(viewToBeDeleted);

        HideAndCancelItem currentCancelledOrder = new HideAndCancelItem();
        currentCancelledOrder.setPosition(positionViewToBeDeleted - 1);
        currentCancelledOrder.setShipmentInfo( (ShipmentInfo) shipmentInfos.get(positionViewToBeDeleted - 1));
        shipmentInfos.set(positionViewToBeDeleted - 1, currentCancelledOrder);

        String rowType = OPSettingInfo.getSelectedListView(getContext());
        if (rowType != null && !rowType.equals("")){
            if(rowType.equals("Details")){
                adapter.notifyDataSetChanged();
            }else{
                simpleAdapter.notifyDataSetChanged();
            }
        }else{
            simpleAdapter.notifyDataSetChanged();
        }



        // After the re-layout, slide the remaining rows from their old positions to the new ones
        final ViewTreeObserver observer = listview.getViewTreeObserver();
        // The pre-draw callback runs after the new layout is computed but before it is drawn.
        // Removing itself first makes it run exactly once per removal.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                observer.removeOnPreDrawListener(this);
                boolean firstAnimation = true;
                int firstVisiblePosition = listview.getFirstVisiblePosition();
                for (int i = 0; i < listview.getChildCount(); ++i) {
                    final View child = listview.getChildAt(i);
                    int position = firstVisiblePosition + i;
                    String rowType = OPSettingInfo.getSelectedListView(getContext());
                    long itemId = -1;
                    if (rowType != null && !rowType.equals("")){
                        if(rowType.equals("Details")){
                            itemId = adapter.getItemId(position);
                        }else{
                            itemId = simpleAdapter.getItemId(position);
                        }
                    }else{
                        itemId = simpleAdapter.getItemId(position);
                    }

                    Integer startTop = mItemIdTopMap.get(itemId);
                    int top = child.getTop();
                    // A row with no recorded top was off screen before. It is assumed to come from
                    // one row height plus divider below, or above for the first child. Example:
                    // height 120, divider 0, i 3, top 360 gives startTop 480.
                    if (startTop == null) {
                        int childHeight = child.getHeight() + listview.getDividerHeight();
                        startTop = top + (i > 0 ? childHeight : -childHeight);
                    }
                    // delta is the old top minus the new top. Each row starts offset by delta and
                    // slides to zero, so it appears to move from where it was.
                    int delta = startTop - top;
                    if (delta != 0) {
                        Runnable endAction = null;
                        // Only the first row that moves carries the end action, which clears the
                        // swipe flags and re-enables the list once that slide ends.
                        if (firstAnimation) {
                            endAction = new Runnable() {
                                @Override
                                public void run() {
                                    mSwiping = false;
                                    mAnimating = false;
                                    refreshListView.setEnabled(true);
                                }
                            };
                            firstAnimation = false;
                        }

                        moveView(child, 0, 0, delta, 0, endAction);
                    }
                }
                // Emptied so stale tops can't affect the next removal.
                mItemIdTopMap.clear();
                return true;
            }
        });
    }

    /**
     * Slides a view along each axis whose start and end differ. Callers here pass equal X values,
     * so only the Y animator runs.
     */
    private void moveView(View view, float startX, float endX, float startY, float endY, Runnable endAction) {
        if (isRuntimePostGingerbread()) {
            view.animate().setDuration(MOVE_DURATION);
            if (startX != endX) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, startX, endX);
                animator.setDuration(MOVE_DURATION);
                animator.start();
                setAnimatorEndAction(animator, endAction);
                // Once the X animator has taken the end action, it is cleared so the Y animator
                // doesn't run it a second time.
                endAction = null;
            }
            if (startY != endY) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, startY, endY);
                animator.setDuration(MOVE_DURATION);
                animator.start();
                setAnimatorEndAction(animator, endAction);
            }
        } else {
            TranslateAnimation anim = new TranslateAnimation(startX, endX, startY, endY);
            anim.setDuration(MOVE_DURATION);
            view.startAnimation(anim);
            if (endAction != null) {
                final Runnable finalEndAction = endAction;
                view.getAnimation().setAnimationListener(new AnimationListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        finalEndAction.run();
                    }
                });
            }
        }
    }

    /**
     * Runs endAction when a property animator ends. A null action adds no listener.
     */
    private void setAnimatorEndAction(Animator animator, final Runnable endAction) {
        if (endAction != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    endAction.run();
                }
            });
        }
    }

    /**
     * Empty listener, so anonymous subclasses above only need to override onAnimationEnd.
     */
    static class AnimationListenerAdapter implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    public MainFragment newInstance(int sectionNumber, List<Object> objects, MainFragmentListener mainFragmentListener, int listActionMode, int currentPage) {
            this.objectArrayList = shipmentInfos;
            this.mainFragmentListener = mainFragmentListener;
            this.listActionMode = listActionMode;
            this.currentPage = currentPage;
            MainFragment fragment = new MainFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
    }

    public void setMainFragmentListener(MainFragmentListener mainFragmentListener){
        this.mainFragmentListener = mainFragmentListener;
    }

    /**
     * onRefresh calls this listener, when online, for every type except delivered.
     */
    public void setMainFragmentReloadListener(MainFragmentReloadListener mainFragmentReloadListener){
         this.mainFragmentReloadListener = mainFragmentReloadListener;
    }

    /**
     * onCreateView overrides this value when the fragment's arguments carry "fragment_type".
     */
    public void setFragmentType(String fragmentType){
        this.fragmentType = fragmentType;
    }


    public MainFragment() {
        // Required empty public constructor
    }

    /**
     * Stops both the refresh and load indicators. The null check allows calls that arrive before
     * the view exists.
     */
    public void setLoadingDone() {
        if (refreshListView != null) {
            refreshListView.onRefreshComplete();
            refreshListView.setRefreshingDone();
        }
    }

    /**
     * A network type of "0" counts as offline. Any other value, including null, counts as online.
     */
    private boolean isOnline() {
        return !"0".equals(SystemUtils.getNetworkType(getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_main_tab, container,
                false);
        // The bold asset typeface is applied only to the refresh button.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "HurmeGeometricSans-Bold.ttf");
        // A "fragment_type" argument, when arguments exist, replaces any value set through
        // setFragmentType.
        if (getArguments() != null) {
            fragmentType = getArguments().getString("fragment_type");
        }
        progresslayout= rootView.findViewById(R.id.progress_layout);
        progressLabel = rootView.findViewById(R.id.progress_label);
        // The overlay with the "accepting" text stays hidden until an accept request starts.
        progressLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("accepting"));
        progresslayout.setVisibility(View.GONE);
        noShipmentLabel = rootView.findViewById(R.id.no_shipment_label);
        noShipmentIcon = rootView.findViewById(R.id.no_shipment_icon);
        refreshButton = rootView.findViewById(R.id.refresh_button);
        viewOlderProgress = rootView.findViewById(R.id.view_older_progressbar);
        viewOlderLoadingLabel = rootView.findViewById(R.id.loading_older_label);
        refreshButton.setTypeface(typeface);
        String milkrunPageSize = OPSettingInfo.getListPageSize(getContext());
        if (milkrunPageSize != null && !milkrunPageSize.equals("")) {
            // A stored page size that isn't a whole number makes parseInt throw
            // NumberFormatException here.
            milkRunPageSize = Integer.parseInt(milkrunPageSize);
        } else {
            milkRunPageSize = 100;
        }
        ViewFlipper viewflipper = (ViewFlipper) rootView.findViewById(R.id.viewFlipper);
        stickyList = rootView.findViewById(R.id.list);

        stickyList.setOnItemClickListener(listener);
        stickyList.setOnHeaderClickListener(this);
        stickyList.setOnStickyHeaderChangedListener(this);
        stickyList.setOnStickyHeaderOffsetChangedListener(this);
        View header = getActivity().getLayoutInflater().inflate(R.layout.list_header, null);
        // Adding this header is what shifts every sticky-list position one ahead of its data
        // index.
        stickyList.addHeaderView(header);
        stickyList.setDrawingListUnderStickyHeader(true);
        stickyList.setAreHeadersSticky(true);
        stickyList.setAdapter(mAdapter);
        stickyList.setDivider(null);


        stickyList.setOnTouchListener(this);
        refreshListView = rootView.findViewById(R.id.datalist);

        // Both adapters are built over shipmentInfos and share the swipe touch listener. The
        // list's attached adapter is chosen only here from the setting, while later code re-reads
        // the setting before each notify.
        simpleAdapter = new MilkRunListViewAdapterV2(getContext(), shipmentInfos);
        simpleAdapter.setAnimationEnabled(true);
        simpleAdapter.setTouchListener(mTouchListener);
        simpleAdapter.setShipmentItemListener(this);
        adapter = new MilkRunListviewNewAdapter(getContext(), shipmentInfos);
        adapter.setTouchListener(mTouchListener);
        adapter.setMilkRunItemClickListener(this);
        refreshListView.setAdapter("Details".equals(OPSettingInfo.getSelectedListView(getContext())) ? adapter : simpleAdapter);

        // Load-more taps are wired only for the delivered type.
        if ("fragment_type_delivered".equals(fragmentType)) {
            simpleAdapter.setMilkrunLoadMoreClickListener(this);
            adapter.setMilkrunLoadMoreClickListener(this);
        }

        refreshListView.setOnRefreshListener(this);
        refreshListView.setOnLoadListener(this);
        refreshListView.setOnItemClickListener(this);
        refreshListView.setOnItemLongClickListener(this);
        refreshListView.setRefreshListViewScrollListener(this);

        viewflipper.setDisplayedChild(1);

        // Mode 0 replaces the list contents and mode 1 appends to them. The matching
        // end-of-refresh or end-of-load call stops that list indicator.
        if (listActionMode == 0) {
            refreshListView.onRefreshComplete();
            shipmentInfos.clear();
            shipmentInfos.addAll(objectArrayList);

        } else if (listActionMode == 1) {
            refreshListView.onLoadComplete();
            shipmentInfos.addAll(objectArrayList);
        }

        // Reports how many rows the current page returned, together with the page number and page
        // size.
        refreshListView.setResultSize(objectArrayList.size(), currentPage);
        refreshListView.setPageSize(milkRunPageSize);
        simpleAdapter.notifyDataSetChanged();
        refreshListView.setVisibility(View.VISIBLE);
        noShipmentLabel.setVisibility(View.GONE);
        noShipmentIcon.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        viewOlderLoadingLabel.setVisibility(View.GONE);
        viewOlderProgress.setVisibility(View.GONE);
        viewOlderLoadingLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("more"));
        // The delivered type shows the older-items progress, disables the button to prevent repeat
        // requests and asks the server. Other types run a normal refresh.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("fragment_type_delivered".equals(fragmentType)) {
                    viewOlderLoadingLabel.setVisibility(View.VISIBLE);
                    viewOlderProgress.setVisibility(View.VISIBLE);
                    refreshButton.setEnabled(false);
                    requestMoreDeliveredShipment();
                } else {
                    onRefresh();
                }
            }
        });
        // Initial fill from the database in replace mode. It runs after the list and adapters are
        // set up because parsing writes to them.
        loadLocalData(0, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    private static Field sChildFragmentManagerField;

    static {
        // Looks up the fragment's private child-manager field once per class load. A missing field
        // is logged and the static stays null.
        Field f = null;
        try {
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "Error getting mChildFragmentManager field", e);
        }
        sChildFragmentManagerField = f;
    }

    /**
     * Reads one page of this type's shipments from the database as JSON and passes it to
     * parseResult. actionMode 0 replaces the list and 1 extends it, or replaces it for the
     * delivered type. Nothing happens without a context.
     */
    private void loadLocalData(int actionMode, boolean filterParam){
        if(getContext() != null) {
            // The page number and page size are sent as strings, with "Status", an empty string
            // and filterParam, plus fragmentType so the query returns only this tab's rows.
            JSONArray resultArray = OPDatabaseHandler.getInstance(getContext()).getShipmentList(getContext(),
                    String.valueOf(currentPage), String.valueOf(milkRunPageSize), "Status", "", filterParam, fragmentType);

            String jsonArrayString = resultArray.toString();
            if (fragmentType.equals("fragment_type_delivered")) {
                Log.d(TAG, "loadLocalData: IKT-jsonArrayString: " + jsonArrayString);
                // When the delivered read matches the previous one and isn't an empty array, the
                // older-items progress is hidden and the list is cleared before parsing. Otherwise
                // it is parsed as is. Either way the text is kept for the next comparison.
                if (jsonArrayString.equals(previousJsonLoad) && (!jsonArrayString.equals("[]"))) {
                    Log.d(TAG, "loadLocalData: IKT-json result is the same with previously, so ignoring...");
                    viewOlderLoadingLabel.setVisibility(View.GONE);
                    viewOlderProgress.setVisibility(View.GONE);
                    shipmentInfos.clear();
                    parseResult(jsonArrayString, actionMode);
                    previousJsonLoad = jsonArrayString;
                } else {
                    Log.d(TAG, "loadLocalData: IKT-json result is not the same with previous one, so parsing it...");
                    parseResult(jsonArrayString, actionMode);
                    previousJsonLoad = jsonArrayString;
                }

            } else {

                parseResult(jsonArrayString, actionMode);
            }

        }
    }
    /**
     * Turns a JSON array of shipments into list rows. The loading indicators stop first, whatever
     * the outcome.
     */
    private void parseResult(String result, int actionMode){
        if(getContext() != null) {
            setLoadingDone();
            try{
                JSONArray jsonArray;
                jsonArray = new JSONArray(result);
                Date currentDate = new Date();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String dateToStr = simpleDateFormat.format(currentDate);
                List<ShipmentInfo> list = new ArrayList<ShipmentInfo>();
                List<ShipmentInfoMilkRun> groupList = new ArrayList<ShipmentInfoMilkRun>();
                // An empty array shows the placeholder row instead of shipments.
                if (jsonArray.length() == 0) { // no shipments today
                    setEmptyShipmentLabel();
                } else { // got some shipment
                    noShipmentLabel.setVisibility(View.GONE);
                    refreshButton.setVisibility(View.GONE);
                    noShipmentIcon.setVisibility(View.GONE);
                    viewOlderLoadingLabel.setVisibility(View.GONE);
                    viewOlderProgress.setVisibility(View.GONE);
                    refreshButton.setEnabled(true);
                    // The parser is told it runs for a fragment of this type and gets the current
                    // list and load-more item before parsing. A null result also shows the
                    // placeholder.
                    OPShipmentJsonParser shipmentJsonParser = new OPShipmentJsonParser();
                    shipmentJsonParser.setFragment(true);
                    shipmentJsonParser.setFragmentType(fragmentType);
                    shipmentJsonParser.setLoadMoreItem(loadMoreItem);
                    shipmentJsonParser.setShipmentInfos(shipmentInfos);
                    List<Object> objectList = shipmentJsonParser.parseResult(getContext(), jsonArray);
                    if (objectList != null) {
                        updateListViewAdapter(objectList, actionMode);
                    } else {
                        setEmptyShipmentLabel();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }


    /**
     * Clears the list down to a single placeholder row whose message depends on the type. The
     * standalone label, icon and button stay hidden because the placeholder row shows the message
     * inside the list, where pull-to-refresh still works.
     */
    private void setEmptyShipmentLabel(){
        // This default remains for any type other than the three handled below.
        String noShipmentLabelString = "No Pickups for Today";
        if("fragment_type_pending".equals(fragmentType)) {
            noShipmentLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("no_pickup_today"));
            refreshButton.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("no_shipment_refresh_button"));
            noShipmentLabelString = OPLanguageHandler.getInstance(getContext()).getStringValue("no_pickup_today");
        } else if("fragment_type_pickup".equals(fragmentType)) {
            noShipmentLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("no_pending_shipment_label"));
            refreshButton.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("no_shipment_refresh_button"));
            noShipmentLabelString = OPLanguageHandler.getInstance(getContext()).getStringValue("no_delivery_today");
        } else if("fragment_type_delivered".equals(fragmentType)){
            noShipmentLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("no_delivered_today"));
            refreshButton.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("no_shipment_view_older_button"));
            noShipmentLabelString = OPLanguageHandler.getInstance(getContext()).getStringValue("no_delivered_today");
        }
        noShipmentLabel.setVisibility(View.GONE);
        refreshButton.setVisibility(View.GONE);
        noShipmentIcon.setVisibility(View.GONE);
        refreshListView.setVisibility(View.GONE);
        viewOlderLoadingLabel.setVisibility(View.GONE);
        viewOlderProgress.setVisibility(View.GONE);
        refreshButton.setEnabled(true);
        shipmentInfos.clear();
        // The placeholder carries the type's message, the pull-to-refresh hint and an icon.
        shipmentInfos.add(new OPNoShipmentInfo(noShipmentLabelString,OPLanguageHandler.getInstance(getContext()).getStringValue("pull_down_to_refresh"), R.drawable.ic_insight_logo));
        String rowType = OPSettingInfo.getSelectedListView(getContext());
        if (rowType != null && !rowType.equals("")){
            if(rowType.equals("Details")){
                adapter.setAnimationEnabled(true);
                adapter.notifyDataSetChanged();
            }else{
                simpleAdapter.setAnimationEnabled(true);
                simpleAdapter.notifyDataSetChanged();
            }
        }else{
            simpleAdapter.setAnimationEnabled(true);
            simpleAdapter.notifyDataSetChanged();
        }

        refreshListView.setVisibility(View.VISIBLE);
    }

    /**
     * Puts parsed rows into the shared list, updates paging state and redraws the active adapter.
     */
    private void updateListViewAdapter(List<Object> objectList, int actionMode){
        viewOlderLoadingLabel.setVisibility(View.GONE);
        viewOlderProgress.setVisibility(View.GONE);
        refreshButton.setEnabled(true);
        // Mode 0, a refresh, replaces the list. Mode 1, a load, appends, except for the delivered
        // type, which clears first because its database read already covers every page.
        if (actionMode == 0) {
            refreshListView.onRefreshComplete();
            shipmentInfos.clear();
            shipmentInfos.addAll(objectList);
        } else if (actionMode == 1) {
            refreshListView.onLoadComplete();
            if (fragmentType.equals("fragment_type_delivered"))
                shipmentInfos.clear();
            shipmentInfos.addAll(objectList);
        }
        refreshListView.setResultSize(objectList.size(), currentPage);
        refreshListView.setPageSize(milkRunPageSize);
        String rowType = OPSettingInfo.getSelectedListView(getContext());
        if (rowType != null && !rowType.equals("")){
            if(rowType.equals("Details")){
                adapter.setAnimationEnabled(true);
                adapter.notifyDataSetChanged();
            }else{
                simpleAdapter.setAnimationEnabled(true);
                simpleAdapter.notifyDataSetChanged();
            }
        }else{
            simpleAdapter.setAnimationEnabled(true);
            simpleAdapter.notifyDataSetChanged();
        }

        refreshListView.setVisibility(View.VISIBLE);
        // Only the pending type reports load completion to the listener, with the action mode.
        if (mainFragmentListener != null) {
            if("fragment_type_pending".equals(fragmentType)) {
                mainFragmentListener.onFinishDataLoad(actionMode);
            }
        }

        // Clears the caller's list after its references were copied into shipmentInfos with
        // addAll.
        objectList.clear();
    }

    /**
     * Shows a failure toast with the server's message code appended.
     */
    @Override
    public void onSyncTimeoutOccurred(String messageCode, String responseString){
        Toast.makeText(getActivity(), OPLanguageHandler.getInstance(getContext()).getStringValue("toast_sync_failed") + messageCode, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSyncForbidden(String messageCode) {

    }

    @Override
    public void onShipmentSyncSuccess() {
    }

    @Override
    public void onShipmentDownloaded() {
        Log.d(TAG, "onShipmentDownloaded: IKT-shipment downloaded");
    }

    @Override
    public void onShipmentSyncSkipped(String message) {

    }

    /**
     * Routes a tapped milk-run child shipment with the same DC-user, classic and "fromBackground"
     * rules as the other single-shipment taps.
     */
    @Override
    public void onMilkRunItemClicked(ShipmentInfo shipmentInfo, int position) {

        String shipmentBlock = "";
        if(OPSettingInfo.isCountryStored(getContext())){
            shipmentBlock = OPSettingInfo.getCountry(getContext());
        }else{
            shipmentBlock = "Other";
        }
        boolean isClassic = shipmentInfo.isClassic();
        Intent intent;
        if(OPUserInfo.isDcUser(getContext())){
            intent = new Intent(getActivity(), OPTagAssignmentActivity.class);
        }else{
            if(isClassic){

                if(shipmentBlock.equals("China")){
                    intent = new Intent(getActivity(), UpdatePodActivity.class);
                }else{
                    intent = new Intent(getActivity(), UpdatePodActivity.class);
                }

            }else{
                if(getActivity().getIntent().hasExtra("fromBackground"))
                {
                    if(shipmentBlock.equals("China")){
                        intent = new Intent(getActivity(), UpdatePodActivity.class);
                    }else{
                        intent = new Intent(getActivity(), UpdatePodActivity.class);
                    }
                }else{
                    intent = new Intent(getActivity(), UpdatePodSlimActivity.class);
                }

            }
        }


        intent.putExtra("fromList", "briak");
        intent.putExtra("shipment_info", shipmentInfo);
        if(getActivity().getIntent().hasExtra("fromBackground"))
        {
            intent.putExtra("fromBackground", "urutan");
        }
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

    }


    /**
     * Opens the review screen as a dialog that slides in from the bottom. A ShipmentInfo goes to
     * ReviewPodActivity, a milk run goes to ReviewPodMilkrunActivity, and any other object is
     * ignored.
     */
    @Override
    public void onDetailActionClicked(Object shipmentInfoObject, int position) {
        if(shipmentInfoObject instanceof ShipmentInfo){
            ShipmentInfo shipmentInfo = (ShipmentInfo)shipmentInfoObject;
            String shipmentBlock = "";
            if(OPSettingInfo.isCountryStored(getContext())){
                shipmentBlock = OPSettingInfo.getCountry(getContext());
            }else{
                shipmentBlock = "Other";
            }
            Intent intent = new Intent(getActivity(), ReviewPodActivity.class);
            intent.putExtra("shipment_info", shipmentInfo);
            intent.putExtra("dialog", "yes");
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.bottomin, R.anim.normal);
        }else if(shipmentInfoObject instanceof ShipmentInfoMilkRun){
            ShipmentInfoMilkRun shipmentInfoMilkRun = (ShipmentInfoMilkRun) shipmentInfoObject;
            String shipmentBlock = "";
            if(OPSettingInfo.isCountryStored(getContext())){
                shipmentBlock = OPSettingInfo.getCountry(getContext());
            }else{
                shipmentBlock = "Other";
            }
            Intent intent = new Intent(getActivity(), ReviewPodMilkrunActivity.class);
            intent.putExtra("shipment_milk_run", shipmentInfoMilkRun);
            intent.putExtra("dialog", "yes");
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.bottomin, R.anim.normal);
        }

    }

    /**
     * Opens the single-shipment review screen as a dialog with the slide-up transition.
     */
    @Override
    public void onMilkRunItemDetailsClicked(ShipmentInfo shipmentInfo) {
        String shipmentBlock = "";
        if(OPSettingInfo.isCountryStored(getContext())){
            shipmentBlock = OPSettingInfo.getCountry(getContext());
        }else{
            shipmentBlock = "Other";
        }
        Intent intent = new Intent(getActivity(), ReviewPodActivity.class);
        intent.putExtra("shipment_info", shipmentInfo);
        intent.putExtra("dialog", "yes");
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.bottomin, R.anim.normal);
    }

    /**
     * Handles taps on the pull-to-refresh list. A position outside shipmentInfos after the header
     * offset, such as the header itself, is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object selectedObject = null;
        if ((position - 1) >= 0 && ((position - 1) < shipmentInfos.size())) {
            selectedObject = shipmentInfos.get(position - 1);
        } else {

            return;
        }


        if (selectedObject instanceof ShipmentInfo) {
            ShipmentInfo currentShipmentItem = (ShipmentInfo) shipmentInfos.get(position - 1);
            // A shipment in status "ETD" that needs acknowledgement and hasn't been acknowledged
            // can't be opened. The toast fills the localized "please_accept_task" format with the
            // upper-cased "accept_task" label and the shipment number.
            if (currentShipmentItem.getShipmentStatus().equals("ETD") && currentShipmentItem.isAcknowledgeRequired() && !currentShipmentItem.isAcknowledged()) {
                String toastMessage = String.format(OPLanguageHandler.getInstance(getContext()).getStringValue("please_accept_task"), OPLanguageHandler.getInstance(getContext()).getStringValue("accept_task").toUpperCase()
                        + " " + currentShipmentItem.getShipmentNumber().toUpperCase());
                Toast.makeText(getContext(), toastMessage, Toast.LENGTH_SHORT).show();
            } else {
                String shipmentBlock = "";
                if (OPSettingInfo.isCountryStored(getContext())) {
                    shipmentBlock = OPSettingInfo.getCountry(getContext());
                } else {
                    shipmentBlock = "Other";
                }

                boolean isClassic = currentShipmentItem.isClassic();
                Intent intent;
                if (OPUserInfo.isDcUser(getContext())) {
                    intent = new Intent(getActivity(), OPTagAssignmentActivity.class);
                } else {
                    if (isClassic) {
                        if (shipmentBlock.equals("China")) {
                            intent = new Intent(getActivity(), UpdatePodActivity.class);
                        } else {
                            intent = new Intent(getActivity(), UpdatePodActivity.class);
                        }

                    } else {
                        if (getActivity().getIntent().hasExtra("fromBackground")) {
                            if (shipmentBlock.equals("China")) {
                                intent = new Intent(getActivity(), UpdatePodActivity.class);
                            } else {
                                intent = new Intent(getActivity(), UpdatePodActivity.class);
                            }
                        } else {
                            intent = new Intent(getActivity(), UpdatePodSlimActivity.class);
                        }

                    }
                }

                intent.putExtra("fromList", "briak");
                intent.putExtra("shipment_info", currentShipmentItem);
                if (getActivity().getIntent().hasExtra("fromBackground")) {
                    intent.putExtra("fromBackground", "urutan");
                }
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }

        } else if (selectedObject instanceof ShipmentInfoMilkRun) {

            ShipmentInfoMilkRun currentMilkrunShipmentItem = (ShipmentInfoMilkRun) shipmentInfos.get(position - 1);
            boolean shipmentAccepted = true;
            // The loop stops at the first child that is "ETD", needs acknowledgement and isn't
            // acknowledged, leaving false. A milk run with no children stays accepted.
            for (ShipmentInfo info : currentMilkrunShipmentItem.getMilkRunShipmentList()) {
                if (info.getShipmentStatus().equals("ETD") && info.isAcknowledgeRequired() && !info.isAcknowledged()) {
                    shipmentAccepted = false;
                    break;
                } else {
                    shipmentAccepted = true;
                }
            }

            if (!shipmentAccepted) {
                String toastMessage = String.format(OPLanguageHandler.getInstance(getContext()).getStringValue("please_accept_task"), OPLanguageHandler.getInstance(getContext()).getStringValue("accept_task").toUpperCase()
                        + " " + "MILKRUN");
                Toast.makeText(getContext(), toastMessage, Toast.LENGTH_SHORT).show();
            } else {
                // Without date grouping, the milk-run POD screen opens. With grouping, only a pure
                // milk run goes there, and any other group opens the route map with this tab's
                // type.
                if (!OPSettingInfo.isGroupedByDate(getContext())) {
                    startMilkrunPodActivity(currentMilkrunShipmentItem);
                } else {
                    if(!currentMilkrunShipmentItem.isPureMilkrun()) {
                        Intent vrpIntent = new Intent(getContext(), OPVrpMapsActivity.class);
                        vrpIntent.putExtra("fragment_type", fragmentType);
                        vrpIntent.putExtra("shipment_milk_run", currentMilkrunShipmentItem);
                        startActivity(vrpIntent);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    } else {
                        startMilkrunPodActivity(currentMilkrunShipmentItem);
                    }
                }
            }
        }
    }

    /**
     * Opens the milk-run POD screen. DC users get tag assignment, a getIsClassic value of "1"
     * selects the classic screen, and any other value selects the slim one.
     */
    private void startMilkrunPodActivity(ShipmentInfoMilkRun currentMilkrunShipmentItem) {
        String shipmentBlock = "";
        if (OPSettingInfo.isCountryStored(getContext())) {
            shipmentBlock = OPSettingInfo.getCountry(getContext());
        } else {
            shipmentBlock = "Other";
        }
        Intent intent2;
        if (OPUserInfo.isDcUser(getContext())) {
            intent2 = new Intent(getActivity(), OPTagAssignmentActivity.class);
        } else {

            if (currentMilkrunShipmentItem.getIsClassic().equals("1")) {
                intent2 = new Intent(getActivity(), UpdatePodMilkrunActivity.class);
            } else {

                intent2 = new Intent(getActivity(), UpdatePodSlimMilkrunActivity.class);
            }
        }
        intent2.putExtra("shipment_milk_run", currentMilkrunShipmentItem);
        intent2.putExtra("fromList", "briak");

        startActivity(intent2);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

        // Returning false leaves the long press unconsumed.
        return false;
    }

    /**
     * Load-more at the list bottom moves to the next page and reads it from the database in load
     * mode.
     */
    @Override
    public void onLoad() {
        currentPage = currentPage + 1;
        loadLocalData(1, false);
    }

    /**
     * Pull-to-refresh always restarts from page 1. Online, the delivered type asks the server and
     * other types ask the reload listener. Offline, the page is reloaded from the database only.
     */
    @Override
    public void onRefresh() {
        currentPage = 1;
        if(isOnline()) {
            if(fragmentType.equals("fragment_type_delivered")){
                requestMoreDeliveredShipment();
            }else {
                if (mainFragmentReloadListener != null) {
                    mainFragmentReloadListener.onListViewDataReload(false, fragmentType);
                }
            }
        } else {
            loadLocalData(0, false);
        }
    }

    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition, long headerId) {

    }

    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header, int offset) {
        // Fades the sticky header as it is pushed. Example: offset 30 on a 120-pixel header gives
        // alpha 0.75.
        header.setAlpha(1 - (offset / (float) header.getMeasuredHeight()));
    }

    @Override
    public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The listener removes itself on the first touch and returns false, so the touch still
        // reaches the sticky list.
        v.setOnTouchListener(null);
        return false;
    }


    @Override
    public void onNetworkStateChange(String networkType) {
        if ("0".equals(networkType)) {

        }
    }

    /**
     * Keeps the tapped item for the next parse and marks a load-more in progress. If the setting
     * says the last delivered item is already shown, a toast appears and the list only redraws.
     * Otherwise the server is asked for more.
     */
    @Override
    public void onLoadMoreClicked(LoadMoreItem loadMoreItem) {
        this.loadMoreItem = loadMoreItem;
        isLoadingMoreDelivered = true;
        Log.d(TAG, "onLoadMoreClicked: IKT-isLastDeliveredItem: " + OPSettingInfo.isLastDeliveredItem(getContext()));
        if (OPSettingInfo.isLastDeliveredItem(getContext())) {
            Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("last_delivered_item_toast"), Toast.LENGTH_SHORT).show();
            String rowType = OPSettingInfo.getSelectedListView(getContext());
            if (rowType != null && !rowType.equals("")){
                if(rowType.equals("Details")){
                    adapter.notifyDataSetChanged();
                }else{
                    simpleAdapter.notifyDataSetChanged();
                }
            }else{
                simpleAdapter.notifyDataSetChanged();
            }
        } else {
            requestMoreDeliveredShipment();
        }
    }

    @Override
    public void onScrollUp() {
        // Scroll signals are passed straight on when a listener is set.
        if (mainFragmentListener != null) {
            mainFragmentListener.onScrollUp();
        }
    }

    @Override
    public void onScrollDown() {
        if (mainFragmentListener != null) {
            mainFragmentListener.onScrollDown();
        }
    }

    @Override
    public void onFirstItemShown() {
        if (mainFragmentListener != null) {
            mainFragmentListener.onFirstItemShown();
        }
    }

    /**
     * Opens a child shipment's POD screen, with the same acknowledgement check and routing as
     * onItemClick.
     */
    @Override
    public void onShipmentItemChildCLicked(ShipmentInfo shipmentInfo) {
        if (shipmentInfo.getShipmentStatus().equals("ETD") && shipmentInfo.isAcknowledgeRequired() && !shipmentInfo.isAcknowledged()) {
            String toastMessage = String.format(OPLanguageHandler.getInstance(getContext()).getStringValue("please_accept_task"), OPLanguageHandler.getInstance(getContext()).getStringValue("accept_task").toUpperCase()
                    + " " + shipmentInfo.getShipmentNumber().toUpperCase());
            Toast.makeText(getContext(), toastMessage, Toast.LENGTH_SHORT).show();
        } else {
            String shipmentBlock = "";
            if(OPSettingInfo.isCountryStored(getContext())){
                shipmentBlock = OPSettingInfo.getCountry(getContext());
            }else{
                shipmentBlock = "Other";
            }
            boolean isClassic = shipmentInfo.isClassic();
            Intent intent;
            if(OPUserInfo.isDcUser(getContext())){
                intent = new Intent(getActivity(), OPTagAssignmentActivity.class);
            }else{
                if(isClassic){

                    if(shipmentBlock.equals("China")){
                        intent = new Intent(getActivity(), UpdatePodActivity.class);
                    }else{
                        intent = new Intent(getActivity(), UpdatePodActivity.class);
                    }
                }else{

                    if(getActivity().getIntent().hasExtra("fromBackground"))
                    {
                        if(shipmentBlock.equals("China")){
                            intent = new Intent(getActivity(), UpdatePodActivity.class);
                        }else{
                            intent = new Intent(getActivity(), UpdatePodActivity.class);
                        }
                    }else{
                        intent = new Intent(getActivity(), UpdatePodSlimActivity.class);
                    }

                }
            }

            intent.putExtra("fromList", "briak");
            intent.putExtra("shipment_info", shipmentInfo);
            if(getActivity().getIntent().hasExtra("fromBackground"))
            {
                intent.putExtra("fromBackground", "urutan");
            }
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    @Override
    public void onShipmentItemRouteClicked(ShipmentInfo shipmentInfo) {
        // Route directions are delegated to Utils with this shipment.
        Utils.startRouteDirection(getContext(), shipmentInfo);

    }

    /**
     * Sends an acknowledgement for one shipment and shows the progress overlay until the reply.
     * Every reply path hides the overlay again.
     */
    @Override
    public void onShipmentAcceptButtonClicked(final ShipmentInfo shipmentInfo) {

        Log.d(TAG, "onShipmentAcceptButtonClicked: IKT-shipment accept button clicked..woohooo...!!!");

        progresslayout.setVisibility(View.VISIBLE);
        MainTask mainTask = new MainTask(getContext());
        mainTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                // A reply that arrives after the fragment has lost its context is dropped without
                // touching views.
                if (getContext() != null) {
                    Log.d(TAG, "IKT-result-loading-unloading: " + result);
                    if (result != null) {
                        if (result.equals("timeout")) {
                            //Dismiss the progress dialog
                            progresslayout.setVisibility(View.GONE);
                            Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();
                        } else {

                            try {
                                JSONObject jObj = new JSONObject(result);
                                String statusCode = jObj.optString("status");
                                // Status "202" marks the shipment acknowledged, saves it and
                                // redraws, which unblocks opening it. "409" and "404" report a
                                // changed status, "403" shows the session-expired dialog, and any
                                // other status shows the server's "message".
                                if ("202".equals(statusCode)) {
                                    shipmentInfo.setAcknowledged(true);
                                    shipmentInfo.update(getContext());
                                    String rowType = OPSettingInfo.getSelectedListView(getContext());
                                    if (rowType != null && !rowType.equals("")){
                                        if(rowType.equals("Details")){
                                            adapter.notifyDataSetChanged();
                                        }else{
                                            simpleAdapter.notifyDataSetChanged();
                                        }
                                    }else{
                                        simpleAdapter.notifyDataSetChanged();
                                    }

                                    Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("shipment_accepted"), Toast.LENGTH_SHORT).show();
                                    progresslayout.setVisibility(View.GONE);
                                } else if ("409".equals(statusCode)) {
                                    Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("statuschanged"), Toast.LENGTH_SHORT).show();  //changed status
                                    progresslayout.setVisibility(View.GONE);
                                } else if ("403".equals(statusCode)) {
                                    progresslayout.setVisibility(View.GONE);
                                    Utils.showSessionExpiredDialog(getActivity());
                                } else if ("404".equals(statusCode)) {
                                    progresslayout.setVisibility(View.GONE);
                                    Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("statuschanged"), Toast.LENGTH_SHORT).show();
                                    // toast changed status
                                } else {
                                    progresslayout.setVisibility(View.GONE);
                                    Toast.makeText(getContext(), jObj.optString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                progresslayout.setVisibility(View.GONE);
                                Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("sorry_problem_toast") + "..", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }


                        }


                    } else {
                        progresslayout.setVisibility(View.GONE);
                        Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("sorry_problem_toast") + "...", Toast.LENGTH_SHORT).show();

                    }
                }
            }
        });
        // The timestamp uses the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String latString = OPSettingInfo.getLatitude(getContext());
        String lngString = OPSettingInfo.getLongitude(getContext());
        // A missing stored coordinate is sent as an empty string.
        String latitude = latString != null ? latString : "";
        String longitude = lngString != null ? lngString : "";
        // The arguments are the "ACK" action, then shipment id, shipment number, timestamp,
        // latitude and longitude, in that order.
        mainTask.execute("ACK", shipmentInfo.getId(), shipmentInfo.getShipmentNumber(), sdf.format(new Date()), latitude, longitude);
    }
    /**
     * Acknowledges every shipment of a milk run in one request. It handles replies like the single
     * accept, but uses the connection-problem message on failure.
     */
    @Override
    public void onShipmentMilkrunAcceptButtonClicked(final ShipmentInfoMilkRun shipmentInfoMilkRun) {
        Log.d(TAG, "onShipmentMilkrunAcceptButtonClicked: IKT-accept milkrun is clicked...");
        progresslayout.setVisibility(View.VISIBLE);
        MainTask mainTask = new MainTask(getContext());
        mainTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                if (getContext() != null) {
                    Log.d(TAG, "IKT-result-load-unload-milkrun-slim: " + result);
                    if (result != null) {
                        if (result.equals("timeout")) {
                            //Dismiss the progress dialog
                            progresslayout.setVisibility(View.GONE);
                            Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("toast_connection_problem_message"), Toast.LENGTH_SHORT).show();
                        } else {

                            try {
                                JSONObject jObj = new JSONObject(result);
                                String statusCode = jObj.optString("status");
                                if ("202".equals(statusCode)) {
                                    // On success each child shipment is marked acknowledged and
                                    // saved on its own before the redraw.
                                    for (ShipmentInfo shipmentInfo : shipmentInfoMilkRun.getMilkRunShipmentList()) {
                                        shipmentInfo.setAcknowledged(true);
                                        shipmentInfo.update(getContext());
                                    }

                                    String rowType = OPSettingInfo.getSelectedListView(getContext());
                                    if (rowType != null && !rowType.equals("")){
                                        if(rowType.equals("Details")){
                                            adapter.notifyDataSetChanged();
                                        }else{
                                            simpleAdapter.notifyDataSetChanged();
                                        }
                                    }else{
                                        simpleAdapter.notifyDataSetChanged();
                                    }

                                    Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("shipments_accepted"), Toast.LENGTH_SHORT).show();
                                    progresslayout.setVisibility(View.GONE);
                                } else if ("409".equals(statusCode)) {
                                    progresslayout.setVisibility(View.GONE);
                                    Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("statuschanged"), Toast.LENGTH_SHORT).show();  //changed status
                                } else if ("403".equals(statusCode)) {
                                    progresslayout.setVisibility(View.GONE);
                                    Utils.showSessionExpiredDialog(getActivity());
                                } else if ("404".equals(statusCode)) {
                                    progresslayout.setVisibility(View.GONE);
                                    Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("statuschanged"), Toast.LENGTH_SHORT).show();
                                    // toast changed status
                                } else {
                                    progresslayout.setVisibility(View.GONE);
                                    Toast.makeText(getContext(), jObj.optString("message"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                progresslayout.setVisibility(View.GONE);
                                Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("toast_connection_problem_message") + "..", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }


                        }


                    } else {
                        progresslayout.setVisibility(View.GONE);
                        Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("toast_connection_problem_message") + "...", Toast.LENGTH_SHORT).show();

                    }
                }
            }
        });

        List<String> idList = new ArrayList<>();
        for (ShipmentInfo shipInfo : shipmentInfoMilkRun.getMilkRunShipmentList()) {
            idList.add(shipInfo.getId());
        }
        String[] idArray = new String[idList.size()];
        idList.toArray(idArray);
        String latString = OPSettingInfo.getLatitude(getContext());
        String lngString = OPSettingInfo.getLongitude(getContext());
        String latitude = latString != null ? latString : "";
        String longitude = lngString != null ? lngString : "";
        // The ids are sent as one bracketed, comma-separated string. Example: ids 11 and 12 become
        // "[11, 12]", and an empty milk run becomes "[]".
        String ids = Arrays.toString(idArray);
        Log.d(TAG, "IKT-group: " + ids);
        // Only the ids and coordinates are filled. The number and timestamp slots are empty
        // strings.
        mainTask.execute("ACK_MILKRUN", ids, "", "", latitude, longitude);
    }


    /**
     * Asks the server for the delivered list. A "timeout" or null reply stops the indicators and
     * shows a connection toast, and any other reply goes to processSyncResult.
     */
    private void requestMoreDeliveredShipment(){
        MainTask mainTask = new MainTask(getContext());
        mainTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                Log.d(TAG, "requestMoreDeliveredShipment: IKT-result-delivered: " + result);
                if (getContext() != null) {
                    if (result != null) {
                        if (result.equals("timeout")) {
                            setLoadingDone();
                            Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("dialog_connection_problem_message"), Toast.LENGTH_SHORT).show();
                        } else {
                            processSyncResult(result);
                        }

                    } else {
                        setLoadingDone();
                        Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("dialog_connection_problem_message"), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        mainTask.execute("sync_request_delivered");
    }

    /**
     * Sorts each server entry into insert or update lists by checking the database, records the
     * last entry as the newest delivered position, then starts the sync or resets the loading UI.
     */
    private void processSyncResult(String result){
        toBeUpdatedShipmentId.clear();
        toBeInsertedShipmentId.clear();
        updateDates.clear();
        try {
            // A reply that mentions "status" is read as an object first. Status "403" shows a
            // dialog that cannot be dismissed, which opens the login screen and finishes the host
            // activity.
            if (result.contains("status")) {
                JSONObject jsonObject = new JSONObject(result);
                String statusCode = jsonObject.optString("status");
                if("403".equals(statusCode)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(OPLanguageHandler.getInstance(getContext()).getStringValue("dialog_logoff_login_title"));
                    builder.setMessage(OPLanguageHandler.getInstance(getContext()).getStringValue("dialog_logoff_login_message"));

                    builder.setCancelable(false);

                    builder.setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent = new Intent(getContext(), LoginActivity.class);
                                    intent.putExtra("status_403", "403");
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            });

                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }
            }
            // An object reply isn't an array, so this constructor throws and the catch below
            // resets the loading UI.
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {

                // optJSONObject gives null for a non-object entry. The next line then throws, and
                // the catch at the end absorbs it.
                JSONObject shipmentObject = jsonArray.optJSONObject(i);
                String shipmentId = shipmentObject.optString("id");
                String updateDt = shipmentObject.optString("dt");
                updateDates.add(updateDt);
                // Stored and outdated goes to the update list, missing goes to the insert list. A
                // stored, current entry during load-more only triggers one redraw and clears the
                // flag.
                if (OPDatabaseHandler.getInstance(getContext()).isShipmentStored(shipmentId)) {
                    if (OPDatabaseHandler.getInstance(getContext()).isShipmentOutdated(shipmentId, updateDt)) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("id", shipmentId);
                        hashMap.put("updateDt", updateDt);
                        toBeUpdatedShipmentId.add(hashMap);
                    } else {
                        if (isLoadingMoreDelivered) {
                            String rowType = OPSettingInfo.getSelectedListView(getContext());
                            if (rowType != null && !rowType.equals("")){
                                if(rowType.equals("Details")){
                                    adapter.notifyDataSetChanged();
                                }else{
                                    simpleAdapter.notifyDataSetChanged();
                                }
                            }else{
                                simpleAdapter.notifyDataSetChanged();
                            }
                            isLoadingMoreDelivered = false;
                        }
                    }
                } else {

                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("id", shipmentId);
                    hashMap.put("updateDt", updateDt);
                    toBeInsertedShipmentId.add(hashMap);
                }
                // The last array entry's "dt" and "id" are saved as the last delivered position.
                if(i == (jsonArray.length() - 1)){
                    OPSettingInfo.setLastDeliveredDate(getContext(), shipmentObject.optString("dt"));
                    OPSettingInfo.setLastDeliveredId(getContext(), shipmentObject.optString("id"));
                }
            }

            // Syncing runs only when at least one entry needs inserting or updating. Otherwise the
            // older-items UI is reset at once.
            if (toBeInsertedShipmentId.size() > 0 || toBeUpdatedShipmentId.size() > 0) {

                validateLocalShipmentDataAsync();
            } else {
                viewOlderLoadingLabel.setVisibility(View.GONE);
                viewOlderProgress.setVisibility(View.GONE);
                refreshButton.setEnabled(true);
                setLoadingDone();
            }
        } catch (Exception e) {
            viewOlderLoadingLabel.setVisibility(View.GONE);
            viewOlderProgress.setVisibility(View.GONE);
            refreshButton.setEnabled(true);
            e.printStackTrace();
            if(refreshListView != null){
                refreshListView.onLoadComplete();
            }
        }
    }



    /**
     * Sends both lists to the server through MainTask with this fragment as sync listener. Any
     * non-null reply reloads the database in load mode, and null re-enables the button with a
     * toast.
     */
    private void validateLocalShipmentDataAsync(){
        MainTask mainTask = new MainTask(getContext());
        mainTask.setSyncRequestListener(MainFragment.this);
        mainTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                Log.d(TAG, "validateLocalShipmentDataAsync: IKT-result-validation: " + result);
                if (getContext() != null) {
                    if (result != null) {
                        // Load mode for the delivered type clears and refills shipmentInfos, so
                        // the synced rows show up in place of the old page.
                        loadLocalData(1, false);
                    } else {
                        viewOlderLoadingLabel.setVisibility(View.GONE);
                        viewOlderProgress.setVisibility(View.GONE);
                        refreshButton.setEnabled(true);
                        Toast.makeText(getContext(), "Validation failed", Toast.LENGTH_SHORT).show();
                    }


                }

            }
        });
        mainTask.execute("sync_request_item", toBeUpdatedShipmentId, toBeInsertedShipmentId);
    }


    /**
     * Finds the newest value in updateDates and stores it as the latest date. Each value's "-",
     * "T" and ":" are removed, so a full date-time becomes 14 digits that sort correctly as plain
     * strings.
     */
    private void getLatestUpdatedDate(){
        List<String> dateList = new ArrayList<>();
        if(updateDates.size() > 0) {
            for (int i = 0; i < updateDates.size(); i++) {
                String dateCompare = updateDates.get(i).replace("-", "");
                dateCompare = dateCompare.replace("T", "");
                dateCompare = dateCompare.replace(":", "");
                dateList.add(dateCompare);

            }
            Collections.sort(dateList, new DateComparator());
            // Digits 0–3 are the year, 4–5 the month, 6–7 the day and 8–13 the time, rebuilt into
            // "yyyy-MM-ddTHH:mm:ss". A stripped value shorter than 14 characters makes substring
            // throw.
            String xLatestDateString = dateList.get(dateList.size() - 1);
            String year = xLatestDateString.substring(0, 4);
            String month = xLatestDateString.substring(4, 6);
            String date = xLatestDateString.substring(6, 8);
            String hour = xLatestDateString.substring(8, 10);
            String minute = xLatestDateString.substring(10, 12);
            String second = xLatestDateString.substring(12, 14);
            String xLatestDateFormatted = year + "-" + month + "-" + date + "T" + hour + ":" + minute + ":" + second;
            OPSettingInfo.setXLatestDate(getContext(), xLatestDateFormatted);
        }

    }



    /**
     * Compares two strings in plain lexicographic order. With equal-width digit strings, that
     * order is chronological.
     */
    private class DateComparator implements Comparator {

        @Override
        public int compare(Object object1, Object object2) {
            return ((String) object1).compareTo((String) object2);
        }
    };


    /**
     * Opens the POD screen for the row tapped through the swipe touch listener. The index comes
     * from the list position minus the header offset.
     */
    private void handleOnClickItem(int indexItemSelected){
        Object selectedObject = shipmentInfos.get(indexItemSelected - 1);
        if(selectedObject instanceof ShipmentInfo){
            ShipmentInfo currentShipmentItem = (ShipmentInfo) selectedObject;
            String shipmentBlock = "";
            if(OPSettingInfo.isCountryStored(getContext())){
                shipmentBlock = OPSettingInfo.getCountry(getContext());
            }else{
                shipmentBlock = "Other";
            }

            boolean isClassic = currentShipmentItem.isClassic();
            Intent intent;
            if(OPUserInfo.isDcUser(getContext())){
                intent = new Intent(getActivity(), OPTagAssignmentActivity.class);
            }else{
                if(isClassic){

                    if(shipmentBlock.equals("China")){
                        intent = new Intent(getActivity(), UpdatePodActivity.class);
                    }else{
                        intent = new Intent(getActivity(), UpdatePodActivity.class);
                    }

                }else{

                    if(getActivity().getIntent().hasExtra("fromBackground"))
                    {
                        if(shipmentBlock.equals("China")){
                            intent = new Intent(getActivity(), UpdatePodActivity.class);
                        }else{
                            intent = new Intent(getActivity(), UpdatePodActivity.class);
                        }
                    }
                    else
                    {
                        intent = new Intent(getActivity(), UpdatePodSlimActivity.class);
                    }
                }
            }

            intent.putExtra("fromList", "briak");
            intent.putExtra("shipment_info", currentShipmentItem);
            if(getActivity().getIntent().hasExtra("fromBackground"))
            {
                intent.putExtra("fromBackground", "urutan");
            }
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }else if(selectedObject instanceof ShipmentInfoMilkRun){
            ShipmentInfoMilkRun currentMilkrunShipmentItem = (ShipmentInfoMilkRun) selectedObject;
            String shipmentBlock = "";
            if(OPSettingInfo.isCountryStored(getContext())){
                shipmentBlock = OPSettingInfo.getCountry(getContext());
            }else{
                shipmentBlock = "Other";
            }
            Intent intent;
            if(OPUserInfo.isDcUser(getContext())){
                intent = new Intent(getActivity(), OPTagAssignmentActivity.class);
            }else{

                // DC users get tag assignment first. Otherwise a getIsClassic value of "1" opens
                // the classic milk-run screen and any other value opens the slim one.
                if(currentMilkrunShipmentItem.getIsClassic().equals("1")) {
                    intent = new Intent(getActivity(), UpdatePodMilkrunActivity.class);
                }else{

                    intent = new Intent(getActivity(), UpdatePodSlimMilkrunActivity.class);
                }
            }
            intent.putExtra("shipment_milk_run", currentMilkrunShipmentItem);
            intent.putExtra("fromList", "briak");
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    /**
     * Callbacks to the host. This fragment calls onFinishDataLoad and the three scroll methods.
     */
    interface MainFragmentListener {
        /**
         * Called after the pending type's list updates, with the action mode: 0 for a refresh, 1
         * for a load.
         */
        void onFinishDataLoad(int action);
        void stopHandler();
        void cancelTimer();
        void onScrollUp();
        void onScrollDown();
        void onFirstItemShown();

    }

    /**
     * Reload request for non-delivered types on an online refresh. It receives false and this
     * fragment's type.
     */
    interface MainFragmentReloadListener {
        void onListViewDataReload(boolean isOnline, String fragmentType);
    }

}
