/*
 * Shows the user's expenses in two swipeable tabs, each an ExpenseFragment told by its
 * "fragment_type" argument whether to list pending or submitted items. The tabs are linked to the
 * TabLayout titles. onCreate registers CreateExpenseReceiver for the
 * "com.zalritra.delivery.EXPENSE_CREATED" broadcast, and onDestroy unregisters it. For as long as
 * the activity exists, that broadcast rebuilds the pager through setupViewPager. The plus button
 * opens ExpenseFormActivity. The back button and the fragment callback onActivityNeedFinish both
 * close the screen with the same slide animation.
 */
package com.zalritra.expense;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalritra.delivery.R;
import com.zalritra.delivery.Utils;
import com.zalritra.lang.OPLanguageHandler;

import java.util.ArrayList;
import java.util.List;

public class ExpenseFeedActivity extends AppCompatActivity implements ExpenseFragment.ExpenseFragmentListener, View.OnClickListener {
    private TextView titleLabel;
    private Button addExpenseButton;
    private Button backButton;
    private ViewPager mViewPager;
    private TabLayout tabs;
    private CreateExpenseReceiver createExpenseReceiver;
    /**
     * Matches only broadcasts whose action is exactly this string; CreateExpenseReceiver reacts to
     * nothing else.
     */
    private IntentFilter createExpenseIntentFilter = new IntentFilter("com.zalritra.delivery.EXPENSE_CREATED");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws, so
        // these two calls must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_expense_feed);

        Typeface hurmeBoldFont = Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf");
        titleLabel = (TextView) findViewById(R.id.title_label);
        tabs = (TabLayout) findViewById(R.id.tabs);
        mViewPager = (ViewPager) findViewById(R.id.container_pager);

        titleLabel.setTypeface(hurmeBoldFont);
        backButton = (Button)findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        titleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("title_expense_feeds"));
        tabs.setTabTextColors(ContextCompat.getColorStateList(getApplicationContext(), R.color.tab_selector));
        tabs.setSelectedTabIndicatorColor(ContextCompat.getColor(getApplicationContext(), R.color.indicator));

        createExpenseReceiver = new CreateExpenseReceiver();
        // Registered here and unregistered in onDestroy, so broadcasts are handled even while the
        // activity is stopped in the background.
        registerReceiver(createExpenseReceiver, createExpenseIntentFilter);
        // Runs after the views are looked up above, because setupViewPager uses mViewPager and
        // tabs directly.
        setupViewPager();
    }

    /**
     * Builds brand-new fragments and a new adapter on every call. It is called once from onCreate
     * and again on each expense-created broadcast. Each call also attaches one more page-change
     * listener to the same ViewPager.
     */
    private void setupViewPager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        ExpenseFragment f = new ExpenseFragment();
        Bundle arg = new Bundle();
        // Insertion order fixes the positions: pending is added first and lands at position 0,
        // which the onPageSelected check below relies on.
        arg.putString("fragment_type", "fragment_type_pending");
        f.setArguments(arg);
        adapter.addFrag(f, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("expense_tab_pending"));
        f = new ExpenseFragment();
        arg = new Bundle();
        arg.putString("fragment_type", "fragment_type_submitted");
        f.setArguments(arg);
        adapter.addFrag(f, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("expense_tab_submitted"));
        adapter.notifyDataSetChanged();
        mViewPager.setAdapter(adapter);
        tabs.setupWithViewPager(mViewPager);

        addExpenseButton = (Button) findViewById(R.id.plus_btn);
        addExpenseButton.setOnClickListener(this);
        // Only the presence of the extra matters, not its value; the form screen can open this
        // feed without offering another add button.
        if (getIntent().hasExtra("fromForm")) {
            addExpenseButton.setVisibility(View.GONE);
        }

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Position 0 is the pending tab; any other position is reported as the submitted
                // tab.
                if (position != 0) {
                    Utils.recordScreenViewForFirebaseAnalytics(ExpenseFeedActivity.this, "Expense Log Feed: Submitted");
                } else {
                    Utils.recordScreenViewForFirebaseAnalytics(ExpenseFeedActivity.this, "Expense Log Feed: Pending");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.recordScreenViewForFirebaseAnalytics(this, "Expense Log Feed", getClass().getSimpleName());
    }

    /**
     * Unregister createExpenseReceiver from receiving intents
     */
    @Override
    protected void onDestroy() {
        if (createExpenseReceiver != null) {
            unregisterReceiver(createExpenseReceiver);
        }
        super.onDestroy();
    }

    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        /**
         * getItemId adds this offset to the position. FragmentPagerAdapter builds its fragment
         * tags from the item id, so raising the offset makes it create fresh fragments instead of
         * reusing old ones.
         */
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

        @Override
        public long getItemId(int position) {
            // With baseId 0 the two tabs get ids 0 and 1.
            return baseId + position;
        }

        void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        void notifyChangeInPosition(int n) {
            // shift the ID returned by getItemId outside the range of all previous fragments
            baseId += getCount() + n;
        }

        void removeFragment(int pos) {
            // An index outside the list is ignored, but the adapter is still notified.
            if (pos > -1 && pos < mFragmentList.size()) {
                mFragmentList.remove(pos);
                mFragmentTitleList.remove(pos);
            }
            notifyDataSetChanged();
        }

        void removeAllFragments() {
            mFragmentList.clear();
            mFragmentTitleList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityNeedFinish() {
        finish();
        // Same exit animation as the back button, so both ways of leaving look alike.
        overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plus_btn:
                startActivity(new Intent(this, ExpenseFormActivity.class));
                overridePendingTransition(com.tortatia.paptoslic.R.anim.bottomin, R.anim.normal);
                break;
            case R.id.back_btn:
                finish();
                overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
                break;
        }
    }

    /**
     * An inner, non-static class, so onReceive can call setupViewPager on the enclosing activity;
     * a receiver registered this way runs on the main thread.
     */
    private class CreateExpenseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("IKT-ExpenseFeedActivity Expense Created receiver..");
            setupViewPager();
        }
    }
}
