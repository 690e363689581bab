/*
 * Shows a full-screen, swipeable viewer for the photos in the launching intent's parcelable extra,
 * opening at the page given by the "position" extra. onCreate lays the window out behind a
 * transparent status bar. It then builds a ViewPager backed by OPImageViewerAdapter, links a
 * circle indicator to the pager and wires the close button. Back press and the close button both
 * leave through proceedBack, so they share one exit animation.
 */
package com.zalritra.image;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.zalritra.bean.OPePodPhotoWrapper;
import com.zalritra.delivery.R;
import com.zalritra.delivery.Utils;

import me.relex.circleindicator.CircleIndicator;

@SuppressWarnings("deprecation")
public class OPImageViewerActivity extends AppCompatActivity implements View.OnClickListener{
    public static final String TAG = OPImageViewerActivity.class.getSimpleName();

    private TextView titleLabel;
    private TextView loadingLabel;

    /**
     * Read from the "extra_shipment_photo" extra. onCreate calls getPhotos on it without a null
     * check, so the launching intent must supply it.
     */
    private OPePodPhotoWrapper ePodPhotoWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        changeStatusBarColor();

        titleLabel = (TextView) findViewById(R.id.title_label);
        loadingLabel = (TextView) findViewById(R.id.loading_label);

        // Defaults to 0, the first photo, when the intent has no "position" extra.
        int currentPos = getIntent().getIntExtra("position", 0);
        ePodPhotoWrapper = getIntent().getParcelableExtra("extra_shipment_photo");

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        OPImageViewerAdapter adapter = new OPImageViewerAdapter(this, ePodPhotoWrapper.getPhotos());
        viewPager.setAdapter(adapter);

        // displaying selected image first
        viewPager.setCurrentItem(currentPos);
        // Linked after the adapter and starting page are set, so the dots start out matching the
        // pager's pages and selection.
        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

        Button closeButton = (Button) findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);

        titleLabel.setText("ePOD Photo");
        Utils.recordScreenViewForFirebaseAnalytics(this, "ST Image Viewer", OPImageViewerActivity.class.getName());
    }



    @Override
    public void onBackPressed() {
        proceedBack();
    }

    /**
     * Finishes the activity and plays the R.anim.normal / R.anim.topin pair as the transition.
     * Both back press and the close button end here.
     */
    private void proceedBack() {
        finish();
        overridePendingTransition(R.anim.normal, R.anim.topin);
    }

    /**
     * Runs only on API 21 and later, where Window.setStatusBarColor exists. The
     * system-bar-background flag has to be added before the color takes effect. Together with the
     * layout flags set in onCreate, this lets content show through the bar.
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, com.tortatia.whatsnew.R.color.transparent));
        }
    }



    @Override
    public void onClick(View v) {
        // The id check means only the close button closes the screen, even if other views share
        // this listener.
        if(v.getId() == R.id.close_button){
            proceedBack();
        }
    }
}
