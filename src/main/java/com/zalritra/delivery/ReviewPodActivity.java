/*
 * Fills a details screen from the shipments returned by getShipments: rows of labelled values for
 * numbers, addresses, dates and counts, then thumbnails of the pickup and delivery photos.
 * Addresses, dates and photos come from the first shipment only, while the shipment numbers are
 * joined and the three counts summed over all of them. Subclasses change the source by overriding
 * getShipments. Photos are read from the external openport/photo folder when a local copy exists,
 * and otherwise ImageLoaderTask is started for them. Going back may reopen
 * UpdatePodSlimMilkrunActivity.
 */
package com.zalritra.delivery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalritra.bean.DeliveryPicInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.utils.ShipmentUtil;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * this class shows the recorded pickup and delivery of a shipment: addresses, dates, counts and photos
 */
public class ReviewPodActivity extends Activity {

    /**
     * Photos are looked up here by the name <fileId>.jpg.
     */
    private String picDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/openport/photo/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_review_pod);

        // getShipments must return at least one shipment, because get(0) throws on an empty list.
        List<ShipmentInfo> shipments = getShipments();
        ShipmentInfo shipmentInfo = shipments.get(0);
        OPLanguageHandler lang = OPLanguageHandler.getInstance(getApplicationContext());

        TextView titleTV = (TextView) findViewById(R.id.review_title);
        titleTV.setText(lang.getStringValue("shipment_details").toUpperCase());
        titleTV.setTypeface(Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf"));
        findViewById(R.id.review_backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        StringBuilder numbers = new StringBuilder();
        int cartonCount = 0;
        int pickupCount = 0;
        int deliveredCount = 0;
        for (ShipmentInfo shipment : shipments) {
            // The separator goes in only after the first number, giving for example "A1" and then
            // "A1, B2".
            numbers.append(numbers.length() > 0 ? ", " : "").append(shipment.getShipmentNumber());
            cartonCount += shipment.getCartonCount();
            pickupCount += shipment.getPickupUnitCount();
            deliveredCount += shipment.getDeliveredUnitCount();
        }

        LinearLayout detailLayout = (LinearLayout) findViewById(R.id.review_detail_layout);
        addRow(detailLayout, lang.getStringValue("shipment_title_label"), numbers.toString());
        addRow(detailLayout, lang.getStringValue("pickfrom"), ShipmentUtil.getAddress(shipmentInfo.getPickupAddress(), "--"));
        addRow(detailLayout, lang.getStringValue("address"), ShipmentUtil.getAddress(shipmentInfo.getDeliveryAddress(), "--"));
        addRow(detailLayout, lang.getStringValue("estimated_pickup"), getDate(shipmentInfo.getEtdDate()));
        addRow(detailLayout, lang.getStringValue("actual_pickup"), getDate(shipmentInfo.getPickupDate()));
        addRow(detailLayout, lang.getStringValue("estimated_delivery"), getDate(shipmentInfo.getEventDate()));
        addRow(detailLayout, lang.getStringValue("actual_delivery"), getDate(shipmentInfo.getDeliveryDate()));
        addRow(detailLayout, lang.getStringValue("total_carton_count_label"), String.valueOf(cartonCount));
        addRow(detailLayout, lang.getStringValue("pickup_count_label", "Pickup Count"), String.valueOf(pickupCount));
        addRow(detailLayout, lang.getStringValue("delivered_count_label", "Delivered Count"), String.valueOf(deliveredCount));

        TextView pickupLabel = (TextView) findViewById(R.id.review_pickup_photo_label);
        pickupLabel.setText(lang.getStringValue("pickup_pod_label"));
        addPhotos((LinearLayout) findViewById(R.id.review_pickup_photo_layout), pickupLabel, shipmentInfo.getPickupPics(), shipmentInfo.getId());
        TextView deliveryLabel = (TextView) findViewById(R.id.review_delivery_photo_label);
        deliveryLabel.setText(lang.getStringValue("delivery_pod_label"));
        addPhotos((LinearLayout) findViewById(R.id.review_delivery_photo_layout), deliveryLabel, shipmentInfo.getDeliveryPics(), shipmentInfo.getId());
    }

    /**
     * Wraps the single "shipment_info" Parcelable extra in a one-element list; subclasses override
     * this to supply several shipments.
     */
    protected List<ShipmentInfo> getShipments() {
        ShipmentInfo shipmentInfo = getIntent().getParcelableExtra("shipment_info");
        return Collections.singletonList(shipmentInfo);
    }

    private String getDate(String date) {
        // A null or empty date shows "--"; any other date is formatted by Utils, with "T" passed
        // as its last argument.
        return date != null && !"".equals(date) ? Utils.getHumanReadableDateTimeFormatV2(date, getApplicationContext(), "T") : "--";
    }

    private void addRow(LinearLayout layout, String label, String value) {
        TextView row = new TextView(this);
        row.setText(label + "\n" + value);
        row.setTextColor(Color.DKGRAY);
        // The 12 here is in raw pixels, not dp.
        row.setPadding(0, 12, 0, 12);
        layout.addView(row);
    }

    private void addPhotos(LinearLayout layout, TextView label, String pics, String shipmentId) {
        List<DeliveryPicInfo> picInfos = UpdatePodActivity.getPicInfos(pics);
        // The section label is hidden when the shipment has no photos of that kind.
        label.setVisibility(picInfos.size() > 0 ? View.VISIBLE : View.GONE);
        for (DeliveryPicInfo picInfo : picInfos) {
            View view = getLayoutInflater().inflate(R.layout.img_layout, layout, false);
            // The screen is for review only, so the delete button of each thumbnail is hidden.
            view.findViewById(R.id.delete_img_btn).setVisibility(View.GONE);
            ImageView imageView = (ImageView) view.findViewById(R.id.display_img);
            final File file = new File(picDir, picInfo.getFileId() + ".jpg");
            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The decoder uses power-of-two sampling, so 6 acts as 4; for example, a 4000x3000
                // photo decodes to 1000x750.
                options.inSampleSize = 6;
                imageView.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath(), options));
            } else {
                TaskParam param = new TaskParam();
                param.setFileId(picInfo.getFileId());
                param.setToken(OPUserInfo.getToken(getApplicationContext()));
                param.setShipmentId(shipmentId);
                // With no local file, the token and shipment id go to ImageLoaderTask together
                // with the file id, and the task is given the ImageView.
                new ImageLoaderTask(getApplicationContext(), imageView).execute(param);
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Existence is checked again at tap time, so the full view opens only if the
                    // file is present then.
                    if (file.exists()) {
                        Intent intent = new Intent(ReviewPodActivity.this, DisplayImageActivity.class);
                        intent.putExtra("filePath", file.getAbsolutePath());
                        startActivity(intent);
                        overridePendingTransition(R.anim.bottomin, R.anim.normal);
                    }
                }
            });
            layout.addView(view);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.recordScreenViewForFirebaseAnalytics(this, "Shipment Details", getClass().getSimpleName());
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened from the slim milkrun flow, it reopens
        // UpdatePodSlimMilkrunActivity with all of this intent's extras before closing.
        if (getIntent().hasExtra("fromMilkrunSlim")) {
            Intent intent = new Intent(this, UpdatePodSlimMilkrunActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
        }
        finish();
        // The "dialog" extra selects the closing animation.
        if (getIntent().hasExtra("dialog")) {
            overridePendingTransition(R.anim.normal, R.anim.topin);
        } else {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
    }
}
