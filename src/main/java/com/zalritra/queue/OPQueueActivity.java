/*
 * Screen with two tabs over the offline queues and a switch that turns automatic ePOD upload on or
 * off. onCreate sets the labels from OPLanguageHandler and picks the back or close look from the
 * "fromMain" extra. It then loads the switch from OPSettingInfo and fills a ViewPager, whose
 * adapter keeps fragments and titles in two lists matched by index. A switch change is saved to
 * the settings first and then passed to the optional listener, and onBackPressed uses the same
 * extra to choose the exit animation.
 */
package com.zalritra.queue;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.delivery.R;
import com.zalritra.delivery.Utils;
import com.zalritra.lang.OPLanguageHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The offline queues: queued events (OPEventQueueFragment) and queued ePOD photos (OPEpodQueueFragment),
 * with the switch for the automatic ePOD upload.
 */
public class OPQueueActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Optional; it is set from outside with setListener and is told of each switch change.
     */
    private OPQueueActivityListener listener;

    public interface OPQueueActivityListener {
        void onAutomaticPodUploadEnabled(boolean enable);
    }

    public void setListener(OPQueueActivityListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_op_queue);

        // The font is loaded from the assets on every onCreate.
        Typeface hurmeBoldFont = Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf");

        TextView titleLabel = (TextView) findViewById(R.id.queued_event_title);
        titleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queued_event_title"));
        titleLabel.setTypeface(hurmeBoldFont);

        Button backButton = (Button) findViewById(R.id.queue_back_button);
        // show close button or back button
        if (getIntent().hasExtra("fromMain")) {
            backButton.setBackgroundResource(R.drawable.button_close_b);
        } else {
            backButton.setBackgroundResource(R.drawable.button_back);
        }
        backButton.setOnClickListener(this);

        Switch automaticUploadSwitch = (Switch) findViewById(R.id.automatic_pod_upload_switch);
        automaticUploadSwitch.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("automatic_pod_upload_label", "Upload ePOD automatically"));
        // The saved state is applied before the change listener is attached, so opening the screen
        // neither writes the setting nor calls the listener.
        automaticUploadSwitch.setChecked(OPSettingInfo.isAutomaticPodQueueProcessingEnabled(getApplicationContext()));
        automaticUploadSwitch.setOnCheckedChangeListener(this);

        // Tabs appear in the order of the addFrag calls: Events first, then ePOD.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new OPEventQueueFragment(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_event_tab", "Events"));
        adapter.addFrag(new OPEpodQueueFragment(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_pod_tab", "ePOD"));

        ViewPager viewPager = (ViewPager) findViewById(R.id.container_pager);
        viewPager.setAdapter(adapter);
        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager takes the tab labels from the adapter's getPageTitle.
        tabs.setupWithViewPager(viewPager);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recorded on every resume, not only on creation, so coming back to the screen counts as
        // another view.
        Utils.recordScreenViewForFirebaseAnalytics(this, "Queue", getClass().getSimpleName());
    }

    @Override
    public void onBackPressed() {
        finish();
        // overridePendingTransition right after finish sets the animation of this exit; the pair
        // matches the icon chosen in onCreate for the same "fromMain" extra.
        if (getIntent().hasExtra("fromMain")) {
            overridePendingTransition(R.anim.normal, R.anim.topin);
        } else {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view registered with this click listener.
        if (v.getId() == R.id.queue_back_button) {
            onBackPressed();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The setting is saved before the listener is told, so a listener that reads OPSettingInfo
        // sees the new value.
        OPSettingInfo.setAutomaticPodQueueProcessingEnabled(getApplicationContext(), isChecked);
        if (listener != null) {
            listener.onAutomaticPodUploadEnabled(isChecked);
        }
    }

    /**
     * Keeps fragments and their titles in two lists that addFrag fills together, so index i of one
     * matches index i of the other.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // position comes from the pager and stays below getCount.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
