package com.zalritra.delivery;

import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.ShipmentInfoMilkRun;

import java.util.List;

/**
 * this class shows the recorded pickup and delivery of a milkrun: its shipments, their addresses,
 * dates, total counts and the photos they share
 */
public class ReviewPodMilkrunActivity extends ReviewPodActivity {

    @Override
    protected List<ShipmentInfo> getShipments() {
        ShipmentInfoMilkRun shipmentInfoMilkRun = getIntent().getParcelableExtra("shipment_milk_run");
        return shipmentInfoMilkRun.getMilkRunShipmentList();
    }
}
