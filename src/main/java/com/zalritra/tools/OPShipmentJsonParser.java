/*
 * Turns a JSON array of shipment records into the row list a shipment screen shows, where each row
 * is a ShipmentInfo, a merged ShipmentInfoMilkRun or a LoadMoreItem. parseResult and
 * parseResultForRoute build one ShipmentInfo per record. Records that may be merged also go into a
 * side list, and a "X" placeholder string holds their spot in the row list. A grouping pass then
 * clusters those candidates, writes single rows and merged rows back into the placeholder slots
 * and drops the slots left over. That pass is groupMilkRunShipment, or groupShipmentForRouting
 * when the date-grouping setting is on, and splitMilkrunForVpo may regroup merged rows by VPO
 * afterwards. The fragment fields must be set before parsing, because the grouping passes read
 * them to decide whether to append a load-more row.
 */
package com.zalritra.tools;

import android.content.Context;
import android.util.Log;

import com.zalritra.bean.LoadMoreItem;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.ShipmentInfoMilkRun;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances carry only the fragment settings and the outside list that the grouping passes read.
 * Each parse keeps its own working lists, so one instance can parse several times. The
 * ShipmentInfo objects it builds are changed during grouping, because their grouped flags and
 * sequence numbers are set as clusters form.
 */
public class OPShipmentJsonParser {

    /**
     * Works together with fragmentType: only when this is true and fragmentType equals
     * "fragment_type_delivered" do both grouping passes remove loadMoreItem from shipmentInfos and
     * append a fresh LoadMoreItem as the last row.
     */
    private boolean isFragment = false;
    /**
     * Compared with equals against the literal "fragment_type_delivered", so a null value simply
     * never matches.
     */
    private String fragmentType;
    /**
     * Log tag for the Log.d trace lines written by splitMilkrunForVpo and groupMilkRunShipment.
     */
    private static final String TAG = "OPSJsonParser";

    public boolean isFragment() {
        return isFragment;
    }

    public void setFragment(boolean fragment) {
        isFragment = fragment;
    }

    public String getFragmentType() {
        return fragmentType;
    }

    public void setFragmentType(String fragmentType) {
        this.fragmentType = fragmentType;
    }

    public LoadMoreItem getLoadMoreItem() {
        return loadMoreItem;
    }

    /**
     * The item given here is the one the grouping passes remove from shipmentInfos before they
     * append a new LoadMoreItem. Leaving it null skips that removal entirely.
     */
    public void setLoadMoreItem(LoadMoreItem loadMoreItem) {
        this.loadMoreItem = loadMoreItem;
    }

    public List<Object> getShipmentInfos() {
        return shipmentInfos;
    }

    /**
     * When loadMoreItem is non-null and a delivered-fragment parse runs, this list must be
     * non-null, because remove is called on it. Otherwise the call throws inside the parse, which
     * catches the exception and returns null.
     */
    public void setShipmentInfos(List<Object> shipmentInfos) {
        this.shipmentInfos = shipmentInfos;
    }

    /**
     * Reference to the load-more row currently shown in shipmentInfos; the grouping passes only
     * compare it for removal and never change it.
     */
    private LoadMoreItem loadMoreItem;
    /**
     * An outside row list. In this class it is only the target of the remove call for
     * loadMoreItem, apart from its getter and setter.
     */
    private List<Object> shipmentInfos;

    /**
     * Parses a route's shipments, one ShipmentInfo per record. When groupRouteShipment is true,
     * records flagged hasMilkrun that have a usable date for their status are merged through
     * groupMilkRunShipment, and the result is sorted by sequence number. Otherwise the records
     * come back in array order with no merging.
     */
    public List<Object> parseResultForRoute(Context pContext, JSONArray shipmentJsonArray,
                                            boolean groupRouteShipment) {
        // Any exception while reading a record aborts the whole parse and returns null, not a
        // partial list. For example, a record with no "from" object makes optJSONObject return
        // null and the following toString throw, and a non-numeric "seq" makes parseInt throw.
        try {
            // Merge candidates only, kept in input order. The grouping pass relies on that order,
            // because earlier records act as cluster anchors.
            List<ShipmentInfo> shipmentList = new ArrayList<>();
            // The row list being built. Each candidate is represented here by a "X" placeholder so
            // the grouping pass knows which positions it may fill.
            List<Object> shipmentInfoList = new ArrayList<>();

            for (int i = 0; i < shipmentJsonArray.length(); i++) {
                // optJSONObject gives null for an element that is not an object, and the next call
                // on it then throws into the catch below.
                JSONObject shipmentObject = shipmentJsonArray.optJSONObject(i);
                ShipmentInfo shipmentInfo = new ShipmentInfo();
                // optBoolean without a default yields false for a missing or unparseable key, so
                // every flag read this way defaults to off.
                shipmentInfo.setIsClassic(shipmentObject.optBoolean("isClassic"));
                shipmentInfo.setIsPickupDisabled(shipmentObject.optBoolean("isPickupDisabled"));
                shipmentInfo.setIsPictureRequest(shipmentObject.optBoolean("isPicReq"));
                shipmentInfo.setPickupPicRequired(shipmentObject.optBoolean("pickupPicRequired"));
                shipmentInfo.setDeliveryPicRequired(shipmentObject.optBoolean("deliveryPicRequired"));
                shipmentInfo.setReceiptReq(shipmentObject.optBoolean("isReceiptReq"));
                // A missing otp key becomes the empty string, so the field is not left unset.
                shipmentInfo
                        .setOtp(shipmentObject.has("otp") ? shipmentObject.optString("otp") : "");
                shipmentInfo.setIsLoadingRequested(shipmentObject.optBoolean("isLoadingReq"));
                shipmentInfo.setIsUnloadingRequested(shipmentObject.optBoolean("isUnloadingReq"));
                shipmentInfo.setIsQtyValidated(shipmentObject.optBoolean("isQtyValidated"));
                shipmentInfo.setId(shipmentObject.optString("id"));
                shipmentInfo.setShipmentNumber(shipmentObject.optString("shipmentNumber"));
                shipmentInfo.setCustomerId(shipmentObject.optString("customerId"));
                shipmentInfo.setShipmentStatus(shipmentObject.optString("shipmentStatus"));
                // etaDate is stored as the event date. The ETA and DELIVERED clustering later
                // compares the date part of this value.
                shipmentInfo.setEventDate(shipmentObject.optString("etaDate"));
                shipmentInfo.setEtdDate(shipmentObject.optString("etdDate"));
                shipmentInfo.setSenderId(shipmentObject.optString("senderId"));
                shipmentInfo.setCartonCount(shipmentObject.optInt("cartonCount"));

                // The unit counts fall back to cartonCount when their own key is absent. For
                // example, a record with cartonCount 12 and no pickupUnitCount gets 12, while an
                // explicit pickupUnitCount of 0 stays 0.
                shipmentInfo.setPickupUnitCount(shipmentObject.has("pickupUnitCount") ? shipmentObject.optInt("pickupUnitCount") :
                        shipmentObject.optInt("cartonCount"));
                shipmentInfo.setDeliveredUnitCount(shipmentObject.has("deliveredUnitCount") ? shipmentObject.optInt("deliveredUnitCount") :
                        shipmentObject.optInt("cartonCount"));

                shipmentInfo.setStatusId(shipmentObject.optInt("statusId"));
                // The whole "from" object is stored as its JSON text. Clustering compares these
                // strings with equals, so two stops match only when that text is identical.
                shipmentInfo.setPickupAddress(shipmentObject.optJSONObject("from").toString());
                shipmentInfo.setDeliveryAddress(shipmentObject.optJSONObject("to").toString());
                // Only the exact text "1" marks a shipment as viewed; any other value, or none,
                // leaves it unviewed.
                shipmentInfo.setViewed("1".equals(shipmentObject.optString("isViewed")));

                // legNbr is left at the ShipmentInfo's own value when the key is absent.
                if (shipmentObject.has("legNbr"))
                    shipmentInfo.setLegNbr(shipmentObject.optInt("legNbr", 0));

                // Uses "seq" when it is present and is neither empty nor the text "null".
                // Otherwise the record gets its 1-based array position, so the third record
                // without a seq gets 3. This way every route shipment has a sequence for the final
                // sort.
                if (shipmentObject.has("seq")) {
                    if (shipmentObject.getString("seq") != null && !shipmentObject.getString("seq").equals("") &&
                            !shipmentObject.getString("seq").equalsIgnoreCase("null"))
                        shipmentInfo.setSequenceNum(Integer.parseInt(shipmentObject.getString("seq")));
                    else
                        shipmentInfo.setSequenceNum(i + 1);
                }else
                    shipmentInfo.setSequenceNum(i + 1);

                // Missing late-reason keys default to the text "X". This is a field value on the
                // shipment and has nothing to do with the "X" placeholders put in the row list.
                if (shipmentObject.has("latePickupReasonReq"))
                    shipmentInfo
                            .setLatePickupReasonRequired(shipmentObject.optString("latePickupReasonReq"));
                else shipmentInfo.setLatePickupReasonRequired("X");

                if (shipmentObject.has("lateDeliveryReasonReq"))
                    shipmentInfo
                            .setLateDeliveryReasonRequired(shipmentObject.optString("lateDeliveryReasonReq"));
                else shipmentInfo.setLateDeliveryReasonRequired("X");

                if (shipmentObject.has("vpo"))
                    shipmentInfo
                            .setVpo(shipmentObject.optString("vpo"));

                if (shipmentObject.has("tag"))
                    shipmentInfo
                            .setTag(shipmentObject.optString("tag"));

                // Explicit false defaults here match optBoolean's own behaviour for missing keys.
                shipmentInfo.setLdrOpt(shipmentObject.optBoolean("isLdrOpt", false));

                shipmentInfo.setPrepop(shipmentObject.optBoolean("isPrepop", false));

                shipmentInfo.setRcvrOpt(shipmentObject.optBoolean("isRcvrOpt", false));
                shipmentInfo.setStopLoadAvailable(shipmentObject.optBoolean("isStopLoadAvailable", false));

                shipmentInfo.setFinishUnloadingAvailable(shipmentObject.optBoolean("isFinishUnloadingAvailable", false));

                if (shipmentObject.has("instruction"))
                    shipmentInfo
                            .setInstruction(shipmentObject.optString("instruction"));

                // Allows up to 3 pictures when the record does not say otherwise.
                shipmentInfo.setMaxPictures(shipmentObject.optInt("maxPictures", 3));

                //signature
                if (shipmentObject.has("signature")) {
                    // A record without a signature key gets "0" instead of an unset value.
                    shipmentInfo
                            .setSignature(shipmentObject.optString("signature"));
                } else
                    shipmentInfo.setSignature("0");

                // skuCount and both acknowledge flags are only set when their key exists, leaving
                // the ShipmentInfo values otherwise.
                if (shipmentObject.has("skuCount"))
                    shipmentInfo
                            .setSkuCount(shipmentObject.optInt("skuCount"));

                if (shipmentObject.has("acknowledgeRequired"))
                    shipmentInfo
                            .setAcknowledgeRequired(shipmentObject.optBoolean("acknowledgeRequired", false));

                if (shipmentObject.has("acknowledged"))
                    shipmentInfo
                            .setAcknowledged(shipmentObject.optBoolean("acknowledged", false));

                // Coordinates are kept as text. A missing lat or lon becomes an empty string, and
                // a missing "from" or "to" object has already thrown above.
                JSONObject fromObj = shipmentObject.optJSONObject("from");
                shipmentInfo.setPickupLat(fromObj.optString("lat"));
                shipmentInfo.setPickupLon(fromObj.optString("lon"));

                JSONObject toObj = shipmentObject.optJSONObject("to");
                shipmentInfo.setDeliveryLat(toObj.optString("lat"));
                shipmentInfo.setDeliveryLon(toObj.optString("lon"));

                // Picture lists are stored as JSON array text, and only when the key holds an
                // array. Any other value leaves the field unset.
                if (shipmentObject.optJSONArray("pickupPics") != null && !shipmentObject.optJSONArray("pickupPics").toString().equals(""))
                    shipmentInfo.setPickupPics(shipmentObject.optJSONArray("pickupPics").toString());

                if (shipmentObject.optJSONArray("deliveryPics") != null && !shipmentObject.optJSONArray("deliveryPics").toString().equals(""))
                    shipmentInfo.setDeliveryPics(shipmentObject.optJSONArray("deliveryPics").toString());

                // Pickup and delivery dates are set only when non-empty, because optString returns
                // an empty string for a missing key.
                if (shipmentObject.optString("pickupDate") != null && !"".equals(shipmentObject.optString("pickupDate")))
                    shipmentInfo.setPickupDate(shipmentObject.optString("pickupDate"));

                if (shipmentObject.optString("deliveryDate") != null && !"".equals(shipmentObject.optString("deliveryDate")))
                    shipmentInfo.setDeliveryDate(shipmentObject.optString("deliveryDate"));

                // A record becomes a merge candidate only if it has hasMilkrun and a non-empty
                // date for its status: etdDate for ETD, and etaDate for ETA and DELIVERED. Any
                // other status or an empty date keeps it as a plain row.
                if (groupRouteShipment) {
                    if (shipmentObject.optString("shipmentStatus").equals("ETD") && shipmentObject.optBoolean("hasMilkrun", false)
                            && shipmentObject.optString("etdDate") != null &&
                            !shipmentObject.optString("etdDate").equals("")) {
                        shipmentInfo.setHasMilkRun(true);
                        shipmentList.add(shipmentInfo);
                        // The placeholder keeps the candidate's position. groupMilkRunShipment
                        // later writes single or merged rows into these slots in order, then
                        // removes the unused ones.
                        shipmentInfoList.add("X");
                    } else if (shipmentObject.optString("shipmentStatus").equals("ETA") && shipmentObject.optBoolean("hasMilkrun", false)
                            && shipmentObject.optString("etaDate") != null &&
                            !shipmentObject.optString("etaDate").equals("")) {
                        shipmentInfo.setHasMilkRun(true);
                        shipmentList.add(shipmentInfo);
                        shipmentInfoList.add("X");
                    } else if (shipmentObject.optString("shipmentStatus").equals("DELIVERED") && shipmentObject.optBoolean("hasMilkrun", false)
                            && shipmentObject.optString("etaDate") != null &&
                            !shipmentObject.optString("etaDate").equals("")) {
                        shipmentInfo.setHasMilkRun(true);
                        shipmentList.add(shipmentInfo);
                        shipmentInfoList.add("X");
                    } else {
                        // Non-candidates are marked as not part of a milk run and placed directly.
                        shipmentInfo.setHasMilkRun(false);
                        shipmentInfoList.add(shipmentInfo);
                    }
                } else
                    shipmentInfoList.add(shipmentInfo);
            }
            // isEventForRoute true makes the grouping pass sort the finished list by sequence
            // number, so route rows follow stop order instead of array order.
            if (groupRouteShipment)
                return groupMilkRunShipment(shipmentList, shipmentInfoList, true, pContext);
            else
                return shipmentInfoList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parses a shipment list screen's records, with the same per-record mapping as
     * parseResultForRoute plus document, loading and chat fields. How sequence numbers and
     * candidates are chosen depends on the grouped-by-date setting. With it on, rows are clustered
     * by groupShipmentForRouting. With it off, they are clustered by groupMilkRunShipment and
     * optionally split by VPO.
     */
    public List<Object> parseResult(Context pContext, JSONArray shipmentJsonArray) {
        // Same all-or-nothing handling as the route parser: any thrown exception yields null
        // rather than a partial list.
        try {
            List<ShipmentInfo> shipmentList = new ArrayList<>();
            List<Object> shipmentInfoList = new ArrayList<>();

            for (int i = 0; i < shipmentJsonArray.length(); i++) {
                JSONObject shipmentObject = shipmentJsonArray.optJSONObject(i);
                ShipmentInfo shipmentInfo = new ShipmentInfo();
                shipmentInfo.setIsClassic(shipmentObject.optBoolean("isClassic"));
                shipmentInfo.setIsPickupDisabled(shipmentObject.optBoolean("isPickupDisabled"));
                shipmentInfo.setIsPictureRequest(shipmentObject.optBoolean("isPicReq"));
                shipmentInfo.setPickupPicRequired(shipmentObject.optBoolean("pickupPicRequired"));
                shipmentInfo.setDeliveryPicRequired(shipmentObject.optBoolean("deliveryPicRequired"));
                shipmentInfo.setReceiptReq(shipmentObject.optBoolean("isReceiptReq"));
                shipmentInfo
                        .setOtp(shipmentObject.has("otp") ? shipmentObject.optString("otp") : "");
                shipmentInfo.setIsLoadingRequested(shipmentObject.optBoolean("isLoadingReq"));
                shipmentInfo.setIsUnloadingRequested(shipmentObject.optBoolean("isUnloadingReq"));
                shipmentInfo.setIsQtyValidated(shipmentObject.optBoolean("isQtyValidated"));
                shipmentInfo.setId(shipmentObject.optString("id"));
                shipmentInfo.setShipmentNumber(shipmentObject.optString("shipmentNumber"));
                shipmentInfo.setCustomerId(shipmentObject.optString("customerId"));
                shipmentInfo.setShipmentStatus(shipmentObject.optString("shipmentStatus"));
                shipmentInfo.setEventDate(shipmentObject.optString("etaDate"));
                shipmentInfo.setEtdDate(shipmentObject.optString("etdDate"));
                shipmentInfo.setSenderId(shipmentObject.optString("senderId"));
                shipmentInfo.setCartonCount(shipmentObject.optInt("cartonCount"));

                shipmentInfo.setPickupUnitCount(shipmentObject.has("pickupUnitCount") ? shipmentObject.optInt("pickupUnitCount") :
                        shipmentObject.optInt("cartonCount"));
                shipmentInfo.setDeliveredUnitCount(shipmentObject.has("deliveredUnitCount") ? shipmentObject.optInt("deliveredUnitCount") :
                        shipmentObject.optInt("cartonCount"));

                shipmentInfo.setStatusId(shipmentObject.optInt("statusId"));
                shipmentInfo.setPickupAddress(shipmentObject.optJSONObject("from").toString());
                shipmentInfo.setDeliveryAddress(shipmentObject.optJSONObject("to").toString());
                shipmentInfo.setViewed("1".equals(shipmentObject.optString("isViewed")));
                // The document and chat flags follow optBoolean and optInt defaults, so absent
                // keys mean false or 0.
                shipmentInfo.setPickupDocReq(shipmentObject.optBoolean("pickupDocReq"));
                shipmentInfo.setDeliveryDocReq(shipmentObject.optBoolean("deliveryDocReq"));

                shipmentInfo.setEnableDocComment(shipmentObject.optBoolean("enableDocComment"));
                shipmentInfo.setPickupDocIncluded(shipmentObject.optBoolean("pickupDocIncluded"));
                shipmentInfo.setDeliveryDocIncluded(shipmentObject.optBoolean("deliveryDocIncluded"));
                shipmentInfo.setStopLoadingRequired(shipmentObject.optBoolean("stopLoadingRequired"));
                shipmentInfo.setGateOutRequired(shipmentObject.optBoolean("gateOutRequired"));
                shipmentInfo.setPickupPhotoHidden(shipmentObject.optBoolean("pickupPhotoHidden"));
                shipmentInfo.setChatMessageAvailable(shipmentObject.optBoolean("chatMessageAvailable"));
                // Read as a number: a missing or non-numeric value becomes 0.
                shipmentInfo.setChatHourExpired(shipmentObject.optInt("chatHourExpired"));

                if (shipmentObject.has("vpo"))
                    shipmentInfo
                            .setVpo(shipmentObject.optString("vpo"));

                if (shipmentObject.has("tag"))
                    shipmentInfo
                            .setTag(shipmentObject.optString("tag"));

                shipmentInfo.setLdrOpt(shipmentObject.optBoolean("isLdrOpt", false));

                shipmentInfo.setPrepop(shipmentObject.optBoolean("isPrepop", false));

                shipmentInfo.setRcvrOpt(shipmentObject.optBoolean("isRcvrOpt", false));
                shipmentInfo.setStopLoadAvailable(shipmentObject.optBoolean("isStopLoadAvailable", false));

                shipmentInfo.setFinishUnloadingAvailable(shipmentObject.optBoolean("isFinishUnloadingAvailable", false));

                if (shipmentObject.has("instruction"))
                    shipmentInfo
                            .setInstruction(shipmentObject.optString("instruction"));

                shipmentInfo.setMaxPictures(shipmentObject.optInt("maxPictures", 3));

                //signature
                if (shipmentObject.has("signature")) {
                    shipmentInfo
                            .setSignature(shipmentObject.optString("signature"));
                } else
                    shipmentInfo.setSignature("0");

                if (shipmentObject.has("skuCount"))
                    shipmentInfo
                            .setSkuCount(shipmentObject.optInt("skuCount"));

                if (shipmentObject.has("acknowledgeRequired"))
                    shipmentInfo
                            .setAcknowledgeRequired(shipmentObject.optBoolean("acknowledgeRequired", false));

                if (shipmentObject.has("acknowledged"))
                    shipmentInfo
                            .setAcknowledged(shipmentObject.optBoolean("acknowledged", false));

                JSONObject fromObj = shipmentObject.optJSONObject("from");
                shipmentInfo.setPickupLat(fromObj.optString("lat"));
                shipmentInfo.setPickupLon(fromObj.optString("lon"));

                JSONObject toObj = shipmentObject.optJSONObject("to");
                shipmentInfo.setDeliveryLat(toObj.optString("lat"));
                shipmentInfo.setDeliveryLon(toObj.optString("lon"));

                if (shipmentObject.optJSONArray("pickupPics") != null && !shipmentObject.optJSONArray("pickupPics").toString().equals(""))
                    shipmentInfo.setPickupPics(shipmentObject.optJSONArray("pickupPics").toString());

                if (shipmentObject.optJSONArray("deliveryPics") != null && !shipmentObject.optJSONArray("deliveryPics").toString().equals(""))
                    shipmentInfo.setDeliveryPics(shipmentObject.optJSONArray("deliveryPics").toString());

                if (shipmentObject.optString("pickupDate") != null && !"".equals(shipmentObject.optString("pickupDate")))
                    shipmentInfo.setPickupDate(shipmentObject.optString("pickupDate"));

                if (shipmentObject.optString("deliveryDate") != null && !"".equals(shipmentObject.optString("deliveryDate")))
                    shipmentInfo.setDeliveryDate(shipmentObject.optString("deliveryDate"));

                if (shipmentObject.has("latePickupReasonReq"))
                    shipmentInfo
                            .setLatePickupReasonRequired(shipmentObject.optString("latePickupReasonReq"));
                else shipmentInfo.setLatePickupReasonRequired("X");

                if (shipmentObject.has("lateDeliveryReasonReq"))
                    shipmentInfo
                            .setLateDeliveryReasonRequired(shipmentObject.optString("lateDeliveryReasonReq"));
                else shipmentInfo.setLateDeliveryReasonRequired("X");

                if (shipmentObject.has("legNbr"))
                    shipmentInfo.setLegNbr(shipmentObject.optInt("legNbr", 0));

                // The setting is read for each record and again after the loop. In this branch a
                // missing, empty or "null" seq becomes -1, and -1 then keeps the record out of the
                // candidate set below.
                if(OPSettingInfo.isGroupedByDate(pContext)) {
                    if (shipmentObject.has("seq")) {
                        if (shipmentObject.getString("seq") != null && !shipmentObject.getString("seq").equals("") &&
                                !shipmentObject.getString("seq").equalsIgnoreCase("null"))
                            shipmentInfo.setSequenceNum(Integer.parseInt(shipmentObject.getString("seq")));
                        else
                            shipmentInfo.setSequenceNum(-1);
                    } else shipmentInfo.setSequenceNum(-1);

                    // Unlike the other branch, hasMilkrun is not required here. A record is a
                    // candidate when it has a date for its status and a real sequence number. For
                    // example, an ETA record with an etaDate but seq -1 stays a plain row.
                    if (shipmentObject.optString("shipmentStatus").equals("ETD") && shipmentObject.optString("etdDate") != null
                            && !shipmentObject.optString("etdDate").equals("") && shipmentInfo.getSequenceNum() != -1) {
                        shipmentList.add(shipmentInfo);
                        shipmentInfoList.add("X");
                    } else if (shipmentObject.optString("shipmentStatus").equals("ETA") && shipmentObject.optString("etaDate") != null
                            && !shipmentObject.optString("etaDate").equals("") && shipmentInfo.getSequenceNum() != -1) {
                        shipmentList.add(shipmentInfo);
                        shipmentInfoList.add("X");
                    } else if (shipmentObject.optString("shipmentStatus").equals("DELIVERED") && shipmentObject.optString("etaDate") != null
                            && !shipmentObject.optString("etaDate").equals("") && shipmentInfo.getSequenceNum() != -1) {
                        shipmentList.add(shipmentInfo);
                        shipmentInfoList.add("X");
                    } else
                        shipmentInfoList.add(shipmentInfo);

                    // hasMilkRun is copied from the record whether or not it became a candidate.
                    shipmentInfo.setHasMilkRun(shipmentObject.optBoolean("hasMilkrun", false));
                }else {
                    // Same candidate rule as parseResultForRoute with grouping on: hasMilkrun plus
                    // a non-empty etdDate for ETD, or a non-empty etaDate for ETA and DELIVERED.
                    if (shipmentObject.optString("shipmentStatus").equals("ETD") && shipmentObject.optBoolean("hasMilkrun", false)
                            && shipmentObject.optString("etdDate") != null && !shipmentObject.optString("etdDate").equals("")) {
                        shipmentInfo.setHasMilkRun(true);
                        shipmentList.add(shipmentInfo);
                        shipmentInfoList.add("X");
                    } else if (shipmentObject.optString("shipmentStatus").equals("ETA") && shipmentObject.optBoolean("hasMilkrun", false)
                            && shipmentObject.optString("etaDate") != null && !shipmentObject.optString("etaDate").equals("")) {
                        shipmentInfo.setHasMilkRun(true);
                        shipmentList.add(shipmentInfo);
                        shipmentInfoList.add("X");
                    } else if (shipmentObject.optString("shipmentStatus").equals("DELIVERED") && shipmentObject.optBoolean("hasMilkrun", false)
                            && shipmentObject.optString("etaDate") != null && !shipmentObject.optString("etaDate").equals("")) {
                        shipmentInfo.setHasMilkRun(true);
                        shipmentList.add(shipmentInfo);
                        shipmentInfoList.add("X");
                    } else {
                        shipmentInfo.setHasMilkRun(false);
                        shipmentInfoList.add(shipmentInfo);
                    }

                    // Only a usable seq overrides the sequence number. Otherwise it stays at
                    // whatever the new ShipmentInfo holds, and no position-based fallback is
                    // applied here.
                    if(shipmentObject.has("seq"))
                        if (shipmentObject.getString("seq") != null && !shipmentObject.getString("seq").equals("") &&
                                !shipmentObject.getString("seq").equalsIgnoreCase("null"))
                        shipmentInfo.setSequenceNum(Integer.parseInt(shipmentObject.getString("seq")));
                }

                if (isFragment) {
                    if ("fragment_type_delivered".equals(fragmentType)) {
                    }
                }
            }
            // Must match the branch taken per record, since only the grouped-by-date path produces
            // candidates whose sequence is never -1.
            if (OPSettingInfo.isGroupedByDate(pContext))
                return groupShipmentForRouting(shipmentList, shipmentInfoList);
            else {
                // isEventForRoute false, so rows are not sorted by sequence after merging.
                List<Object> infoListMilkRun = groupMilkRunShipment(shipmentList, shipmentInfoList, false, pContext);
                // With VPO grouping on, merged rows are reorganised by VPO. In that case the
                // sequence filling inside groupMilkRunShipment is skipped, and splitMilkrunForVpo
                // does it instead.
                if (OPSettingInfo.isVpoGroupingEnabled(pContext))
                    return splitMilkrunForVpo(infoListMilkRun);
                else
                    return infoListMilkRun;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reworks the merged rows from groupMilkRunShipment by VPO and changes the given list in
     * place. A two-shipment group with different VPOs is dissolved. Larger groups give up every
     * shipment that shares a non-empty VPO with another member, and those shipments are re-merged
     * into new groups appended at the end. Groups left empty are dropped, and groups left with one
     * shipment become that shipment. The load-more row is moved to the end.
     */
    private List<Object> splitMilkrunForVpo(List<Object> infoListMilkRun) {
        List<Object> finalVpoInfoList = new ArrayList<>();

        // Each entry is a set of shipments from one merged row that share a VPO. Sets are built
        // per merged row, so shipments from different rows are never combined.
        List<List<ShipmentInfo>> groupVpoList = new ArrayList<>();

        // Index-based loop because the list shrinks and grows inside it.
        for (int i = 0; i < infoListMilkRun.size(); i++) {
            if (infoListMilkRun.get(i) instanceof ShipmentInfoMilkRun) {

                // The shipments of one merged row, taken from the merged row's own list.
                List<ShipmentInfo> shipmentList = ((ShipmentInfoMilkRun) infoListMilkRun.get(i)).getMilkRunShipmentList();

                // Two-shipment groups are handled only by direct comparison. They are never
                // re-clustered, and a null VPO on either side keeps the pair together.
                if(shipmentList.size()==2){
                    Log.d(TAG, "splitMilkrunForVpo: IKT-looks like manual check need to be done..");
                    if(shipmentList.get(0).getVpo()!=null && shipmentList.get(1).getVpo()!=null) {
                        if (!shipmentList.get(0).getVpo().equals(shipmentList.get(1).getVpo())) {
                            Log.d(TAG, "splitMilkrunForVpo: IKT-splitting the DPO and VPO as they are not allowed to be together...");
                            // The merged row is removed and both shipments are appended at the end
                            // as plain rows. Stepping i back makes the row that slid into position
                            // i get examined. The appended rows are plain shipments, so the
                            // instanceof check skips them when the loop reaches them.
                            infoListMilkRun.remove(infoListMilkRun.get(i));
                            infoListMilkRun.add(shipmentList.get(0));
                            infoListMilkRun.add(shipmentList.get(1));
                            // the next item has shifted into the current position
                            i--;
                        }
                    }
                }else {
                    // Clusters by VPO, using earlier shipments as anchors. For example, with [S1
                    // vpo P, S2 vpo Q, S3 vpo P], anchor S1 collects [S1, S3], both are flagged,
                    // and S2 matches nothing. The result is one set [S1, S3], and S2 stays in the
                    // merged row.
                    for (int j = 0; j < shipmentList.size() - 1; j++) {
                        // Shipments already flagged are skipped as anchors. Because VPO equality
                        // is transitive, the first anchor of a VPO has already gathered every
                        // later shipment with that VPO.
                        if (!shipmentList.get(j).isVpoGrouped()) {
                            List<ShipmentInfo> infoList = new ArrayList<>();
                            for (int k = j + 1; k < shipmentList.size(); k++) {
                                // Null or empty VPOs never group, so shipments without a VPO
                                // always stay in their merged row.
                                if ((shipmentList.get(j).getVpo() != null && !shipmentList.get(j).getVpo().equals("")) &&
                                        (shipmentList.get(k).getVpo() != null && !shipmentList.get(k).getVpo().equals(""))) {
                                    if (shipmentList.get(j).getVpo().equals(shipmentList.get(k).getVpo())) {
                                        if (!infoList.contains(shipmentList.get(j))) {
                                            infoList.add(shipmentList.get(j));
                                            shipmentList.get(j).setVpoGrouped(true);
                                        }
                                        if (!infoList.contains(shipmentList.get(k))) {
                                            infoList.add(shipmentList.get(k));
                                            shipmentList.get(k).setVpoGrouped(true);
                                        }
                                    }
                                }
                            }
                            // Anchors that matched nothing add no set.
                            if (infoList.size() != 0)
                                groupVpoList.add(infoList);
                        }
                    }
                }
            }
        }

        // Removes every VPO-grouped shipment from its merged row through the iterator, so the
        // inner list can shrink while being walked without a ConcurrentModificationException.
        Iterator it = infoListMilkRun.iterator();
        while(it.hasNext()){
            Object obj = it.next();
            if (obj instanceof ShipmentInfoMilkRun) {
                Iterator sit = ((ShipmentInfoMilkRun) obj).getMilkRunShipmentList().iterator();

                while (sit.hasNext()) {
                    ShipmentInfo info = (ShipmentInfo) sit.next();
                    if (info.isVpoGrouped()) {
                        sit.remove();
                    }
                }
            }
        }

        Iterator jit = infoListMilkRun.iterator();
        while(it.hasNext()){
            Object object = jit.next();
            if (object instanceof ShipmentInfoMilkRun) {
                if(((ShipmentInfoMilkRun) object).getMilkRunShipmentList().size()==0)
                    jit.remove();
            }
        }

        // Empty merged rows are collected first and removed afterwards, because removing inside
        // the for-each loop would throw ConcurrentModificationException.
        List<Object> itemsToRemove = new ArrayList<>();

        // Find items to remove
        for (Object object : infoListMilkRun) {
            if (object instanceof ShipmentInfoMilkRun) {
                if (((ShipmentInfoMilkRun) object).getMilkRunShipmentList().size() == 0) {
                    itemsToRemove.add(object);
                }
            }
        }

        // Remove the found items
        infoListMilkRun.removeAll(itemsToRemove);

        // Any remaining shipment with sequence -1 gets its 1-based position within its merged row.
        // For example, a -1 in the second slot becomes 2.
        for (int i = 0; i < infoListMilkRun.size(); i++) {
            if (infoListMilkRun.get(i) instanceof ShipmentInfoMilkRun) {
                ShipmentInfoMilkRun infoMilkRun = (ShipmentInfoMilkRun) infoListMilkRun.get(i);
                for (int j = 0; j < infoMilkRun.getMilkRunShipmentList().size(); j++) {
                    if ((((ShipmentInfoMilkRun) infoListMilkRun.get(i)).getMilkRunShipmentList().get(j)).getSequenceNum() == -1) {
                        (((ShipmentInfoMilkRun) infoListMilkRun.get(i)).getMilkRunShipmentList().get(j)).setSequenceNum(j + 1);
                    }
                }
            }
        }

        // A merged row with one shipment left is replaced in place by that shipment. set keeps the
        // list size unchanged, so the index loop stays valid.
        for (int i = 0; i < infoListMilkRun.size(); i++) {
            if (infoListMilkRun.get(i) instanceof ShipmentInfoMilkRun) {
                ShipmentInfoMilkRun infoMilkRun = (ShipmentInfoMilkRun) infoListMilkRun.get(i);
                if (infoMilkRun.getMilkRunShipmentList().size() == 1) {
                    infoListMilkRun.set(i, infoMilkRun.getMilkRunShipmentList().get(0));
                }
            }
        }

        // The kept rows come first in their current order, and the new VPO groups are appended
        // after them.
        finalVpoInfoList.addAll(infoListMilkRun);

        for (List<ShipmentInfo> infoList : groupVpoList) {
            // The classic marker of the new group is taken from its first shipment before sorting,
            // as in the other merge paths.
            String classicString = infoList.get(0).isClassic() ? "1" : "0";

            Log.d(TAG, "splitMilkrunForVpo: IKT-setting ordered sequence number for milkrun..");
            // Each -1 sequence becomes the shipment's 1-based position in the set, before sorting.
            // For example, a set of [seq 5, seq -1] becomes [5, 2] and sorts to [2, 5].
            for (int i = 0; i < infoList.size(); i++) {
                if (infoList.get(i).getSequenceNum() == -1) {
                    Log.d(TAG, "splitMilkrunForVpo: IKT-s# "+infoList.get(i).getShipmentNumber() +" seq: "+(i + 1));
                    infoList.get(i).setSequenceNum(i + 1);
                }
            }

            // Ascending by sequence number. Collections.sort is stable, so equal numbers keep
            // their collection order.
            Collections.sort(infoList, new SequenceComparator());
            // The merged row copies its header fields from the lowest-sequence shipment after
            // sorting.
            ShipmentInfoMilkRun mergeList = new ShipmentInfoMilkRun(infoList.get(0).getCustomerId(), infoList.get(0).getSenderId(),
                    infoList.get(0).getEventDate(), infoList.get(0).getEtdDate(), infoList.get(0).getPickupDate(),
                    infoList.get(0).getDeliveryDate(), infoList.get(0).getPickupAddress(), infoList.get(0).getDeliveryAddress(),
                    classicString, infoList);
            mergeList.setShipmentStatus(infoList.get(0).getShipmentStatus());
            mergeList.setSequenceNum(infoList.get(0).getSequenceNum());
            // The range of the group runs from the first shipment's sequence to the last one's;
            // for example, sorted sequences 2, 3, 7 give 2 and 7.
            mergeList.setLastSequenceNum(infoList.get(infoList.size() - 1).getSequenceNum());
            mergeList.setStatusId(infoList.get(0).getStatusId());
            mergeList.setPickupLat(infoList.get(0).getPickupLat());
            mergeList.setPickupLon(infoList.get(0).getPickupLon());
            mergeList.setDeliveryLat(infoList.get(0).getDeliveryLat());
            mergeList.setDeliveryLon(infoList.get(0).getDeliveryLon());
            finalVpoInfoList.add(mergeList);
        }

        // Because the rows appended above can land after an existing load-more row, that row is
        // moved back to the end.
        boolean hasLoadMore = false;

        Log.d(TAG, "splitMilkrunForVpo: IKT-checking for loadMore position...");
        // Only the first LoadMoreItem is removed, then the loop stops so the shrinking list is not
        // walked further.
        for (int i = 0; i < finalVpoInfoList.size(); i++) {
            if (finalVpoInfoList.get(i) instanceof LoadMoreItem) {
                hasLoadMore = true;
                Log.d(TAG, "splitMilkrunForVpo: IKT-loadMore position is on "+i+" out of "+finalVpoInfoList.size()+" list");
                finalVpoInfoList.remove(i);
                break;
            }
        }

        // A new LoadMoreItem replaces the removed one at the very end. Nothing is added when the
        // list had none.
        if (hasLoadMore) {
            Log.d(TAG, "splitMilkrunForVpo: IKT-creating new loadMore item..");
            finalVpoInfoList.add(new LoadMoreItem());
        }

        return finalVpoInfoList;
    }

    /**
     * Clusters merge candidates and writes the results into the placeholder slots of
     * shipmentListOriginal, which is changed in place and returned. Candidates cluster when they
     * share status, the calendar date before "T" and the relevant address. ETD uses the pickup
     * address, while ETA and DELIVERED use the delivery address. Within a cluster, classic and
     * non-classic shipments form separate lists. The loops use the shipments' grouped flags as
     * scan state, so the flags must be false on entry.
     */
    private List<Object> groupMilkRunShipment(List<ShipmentInfo> shipmentInfoList,
                                              List<Object> shipmentListOriginal,
                                              boolean isEventForRoute, Context pContext) {
        // Each inner list becomes one row. A list of size one later becomes a plain row.
        List<List<ShipmentInfo>> groupMilkList = new ArrayList<>();
        // Every shipment except the last acts as an anchor, which compares itself with all later
        // ones. The last shipment can still join an earlier anchor's cluster.
        for (int i = 0; i < shipmentInfoList.size() - 1; i++) {
            // All three status blocks run for each anchor, but the status test inside means only
            // the block for the anchor's own status can find matches.
            if (!shipmentInfoList.get(i).isEtdGrouped()) {
                List<ShipmentInfo> infoListClassic = new ArrayList<>();
                List<ShipmentInfo> infoListNonClassic = new ArrayList<>();
                for (int j = i + 1; j < shipmentInfoList.size(); j++) {
                    if (shipmentInfoList.get(i).getShipmentStatus().equals("ETD") &&
                            shipmentInfoList.get(j).getShipmentStatus().equals("ETD")) {
                        if (shipmentInfoList.get(i).getEtdDate() != null && shipmentInfoList.get(j).getEtdDate() != null) {
                            // Only the text before the first "T" is compared. For example,
                            // "d1T08:00" and "d1T17:30" both give "d1" and match, whatever the
                            // times.
                            String[] stringArray = shipmentInfoList.get(i).getEtdDate().split("T");
                            String[] stringArray2 = shipmentInfoList.get(j).getEtdDate().split("T");
                            // ETD clusters need the same pickup address text, because departures
                            // are merged by where they leave from.
                            if (stringArray[0].equals(stringArray2[0]) && shipmentInfoList.get(i).getPickupAddress().equals(shipmentInfoList.get(j).getPickupAddress())) {
                                // Each shipment goes into the classic or non-classic list by its
                                // own flag. A classic anchor matching a non-classic shipment
                                // therefore yields two single-item lists, which later become two
                                // plain rows.
                                if (shipmentInfoList.get(j).isClassic()) {
                                    if (!infoListClassic.contains(shipmentInfoList.get(j))) {
                                        infoListClassic.add(shipmentInfoList.get(j));
                                        shipmentInfoList.get(j).setIsEtdGrouped(true);
                                    }
                                } else {
                                    if (!infoListNonClassic.contains(shipmentInfoList.get(j))) {
                                        infoListNonClassic.add(shipmentInfoList.get(j));
                                        shipmentInfoList.get(j).setIsEtdGrouped(true);
                                    }
                                }

                                // The anchor is added after its first match, so a cluster found as
                                // anchor A matching B then C is listed as [B, A, C] until the sort
                                // orders it.
                                if (shipmentInfoList.get(i).isClassic()) {
                                    if (!infoListClassic.contains(shipmentInfoList.get(i))) {
                                        infoListClassic.add(shipmentInfoList.get(i));
                                        shipmentInfoList.get(i).setIsEtdGrouped(true);
                                    }
                                } else {
                                    if (!infoListNonClassic.contains(shipmentInfoList.get(i))) {
                                        infoListNonClassic.add(shipmentInfoList.get(i));
                                        shipmentInfoList.get(i).setIsEtdGrouped(true);
                                    }
                                }
                            }
                        }
                    }
                }
                // The classic list is recorded before the non-classic one, and this decides which
                // merged row takes the earlier placeholder slot.
                if (infoListClassic.size() != 0)
                    groupMilkList.add(infoListClassic);
                if (infoListNonClassic.size() != 0)
                    groupMilkList.add(infoListNonClassic);
            }
            // ETA clusters compare the event date, filled from etaDate, and the delivery address.
            if (!shipmentInfoList.get(i).isEtaGrouped()) {
                List<ShipmentInfo> infoListClassic = new ArrayList<>();
                List<ShipmentInfo> infoListNonClassic = new ArrayList<>();
                for (int j = i + 1; j < shipmentInfoList.size(); j++) {
                    if (shipmentInfoList.get(i).getShipmentStatus().equals("ETA") &&
                            shipmentInfoList.get(j).getShipmentStatus().equals("ETA")) {
                        if (shipmentInfoList.get(i).getEventDate() != null && shipmentInfoList.get(j).getEventDate() != null) {
                            String[] stringArray = shipmentInfoList.get(i).getEventDate().split("T");
                            String[] stringArray2 = shipmentInfoList.get(j).getEventDate().split("T");
                            if (stringArray[0].equals(stringArray2[0]) && shipmentInfoList.get(i).getDeliveryAddress().equals(shipmentInfoList.get(j).getDeliveryAddress())) {
                                if (shipmentInfoList.get(j).isClassic()) {
                                    if (!infoListClassic.contains(shipmentInfoList.get(j))) {
                                        infoListClassic.add(shipmentInfoList.get(j));
                                        shipmentInfoList.get(j).setIsEtaGrouped(true);
                                    }
                                } else {
                                    if (!infoListNonClassic.contains(shipmentInfoList.get(j))) {
                                        infoListNonClassic.add(shipmentInfoList.get(j));
                                        shipmentInfoList.get(j).setIsEtaGrouped(true);
                                    }
                                }

                                if (shipmentInfoList.get(i).isClassic()) {
                                    if (!infoListClassic.contains(shipmentInfoList.get(i))) {
                                        infoListClassic.add(shipmentInfoList.get(i));
                                        shipmentInfoList.get(i).setIsEtaGrouped(true);
                                    }
                                } else {
                                    if (!infoListNonClassic.contains(shipmentInfoList.get(i))) {
                                        infoListNonClassic.add(shipmentInfoList.get(i));
                                        shipmentInfoList.get(i).setIsEtaGrouped(true);
                                    }
                                }
                            }
                        }
                    }
                }
                if (infoListClassic.size() != 0)
                    groupMilkList.add(infoListClassic);
                if (infoListNonClassic.size() != 0)
                    groupMilkList.add(infoListNonClassic);
            }
            // DELIVERED clusters use the same event date and delivery address test as ETA.
            if (!shipmentInfoList.get(i).isDeliveredGrouped()) {
                List<ShipmentInfo> infoListClassic = new ArrayList<>();
                List<ShipmentInfo> infoListNonClassic = new ArrayList<>();
                for (int j = i + 1; j < shipmentInfoList.size(); j++) {
                    if (shipmentInfoList.get(i).getShipmentStatus().equals("DELIVERED") &&
                            shipmentInfoList.get(j).getShipmentStatus().equals("DELIVERED")) {
                        if (shipmentInfoList.get(i).getEventDate() != null && shipmentInfoList.get(j).getEventDate() != null) {
                            String[] stringArray = shipmentInfoList.get(i).getEventDate().split("T");
                            String[] stringArray2 = shipmentInfoList.get(j).getEventDate().split("T");
                            if (stringArray[0].equals(stringArray2[0]) && shipmentInfoList.get(i).getDeliveryAddress().equals(shipmentInfoList.get(j).getDeliveryAddress())) {
                                if (shipmentInfoList.get(j).isClassic()) {
                                    if (!infoListClassic.contains(shipmentInfoList.get(j))) {
                                        infoListClassic.add(shipmentInfoList.get(j));
                                        shipmentInfoList.get(j).setIsDeliveredGrouped(true);
                                    }
                                } else {
                                    if (!infoListNonClassic.contains(shipmentInfoList.get(j))) {
                                        infoListNonClassic.add(shipmentInfoList.get(j));
                                        shipmentInfoList.get(j).setIsDeliveredGrouped(true);
                                    }
                                }

                                if (shipmentInfoList.get(i).isClassic()) {
                                    if (!infoListClassic.contains(shipmentInfoList.get(i))) {
                                        infoListClassic.add(shipmentInfoList.get(i));
                                        shipmentInfoList.get(i).setIsDeliveredGrouped(true);
                                    }
                                } else {
                                    if (!infoListNonClassic.contains(shipmentInfoList.get(i))) {
                                        infoListNonClassic.add(shipmentInfoList.get(i));
                                        shipmentInfoList.get(i).setIsDeliveredGrouped(true);
                                    }
                                }
                            }
                        }
                    }
                }
                if (infoListClassic.size() != 0)
                    groupMilkList.add(infoListClassic);
                if (infoListNonClassic.size() != 0)
                    groupMilkList.add(infoListNonClassic);
            }
        }

        // Candidates that joined no cluster under any status fill the earliest free placeholders
        // in input order. For example, with row list [X, B, X, X] and candidates [A, C, D], where
        // A and D match, C takes slot 0 and gives [C, B, X, X].
        for (int i = 0; i < shipmentInfoList.size(); i++) {
            if (!shipmentInfoList.get(i).isEtdGrouped() && !shipmentInfoList.get(i).isEtaGrouped() &&
                    !shipmentInfoList.get(i).isDeliveredGrouped()) {
                // indexOf compares "X" against each element with String.equals, so only
                // placeholder strings match, never shipment objects.
                int firstIndexOf = shipmentListOriginal.indexOf("X");
                if (firstIndexOf != -1)
                    shipmentListOriginal.set(firstIndexOf, shipmentInfoList.get(i));
                else
                    shipmentListOriginal.add(shipmentInfoList.get(i));
            }
        }

        // Clusters are placed after the unclustered candidates. Continuing the example, the merged
        // A and D row takes slot 2, giving [C, B, M, X].
        for (List<ShipmentInfo> infoList : groupMilkList) {
            String classicString;

            // A single-item list, which arises from the classic split, is placed as a plain row
            // without a merged wrapper.
            if (infoList.size() == 1) {
                int firstIndexOf = shipmentListOriginal.indexOf("X");
                if (firstIndexOf != -1)
                    shipmentListOriginal.set(firstIndexOf, infoList.get(0));
                else
                    shipmentListOriginal.add(infoList.get(0));
                continue;
            } else {
                classicString = infoList.get(0).isClassic() ? "1" : "0";
            }

            // With VPO grouping on, -1 sequences are left for splitMilkrunForVpo to fill after it
            // has split the groups.
            if (!OPSettingInfo.isVpoGroupingEnabled(pContext)) {
                Log.d(TAG, "groupMilkRunShipment: IKT-setting ordered sequence number for milkrun..");
                for (int i = 0; i < infoList.size(); i++) {
                    if (infoList.get(i).getSequenceNum() == -1) {
                        Log.d(TAG, "groupMilkRunShipment: IKT-s# "+infoList.get(i).getShipmentNumber() +" seq: "+(i + 1));
                        infoList.get(i).setSequenceNum(i + 1);
                    }
                }
            }

            // Stable ascending sort by sequence, so the first element is the earliest stop of the
            // group.
            Collections.sort(infoList, new SequenceComparator());
            // The merged row copies its header fields from the lowest-sequence shipment and keeps
            // the sorted list as its members.
            ShipmentInfoMilkRun mergeList = new ShipmentInfoMilkRun(infoList.get(0).getCustomerId(), infoList.get(0).getSenderId(),
                    infoList.get(0).getEventDate(), infoList.get(0).getEtdDate(), infoList.get(0).getPickupDate(),
                    infoList.get(0).getDeliveryDate(), infoList.get(0).getPickupAddress(), infoList.get(0).getDeliveryAddress(),
                    classicString, infoList);
            mergeList.setShipmentStatus(infoList.get(0).getShipmentStatus());
            mergeList.setSequenceNum(infoList.get(0).getSequenceNum());
            mergeList.setLastSequenceNum(infoList.get(infoList.size() - 1).getSequenceNum());
            mergeList.setStatusId(infoList.get(0).getStatusId());
            mergeList.setPickupLat(infoList.get(0).getPickupLat());
            mergeList.setPickupLon(infoList.get(0).getPickupLon());
            mergeList.setDeliveryLat(infoList.get(0).getDeliveryLat());
            mergeList.setDeliveryLon(infoList.get(0).getDeliveryLon());
            // Placement always uses the first placeholder still free, so merged rows fill slots in
            // the order the clusters were found.
            int firstIndexOf = shipmentListOriginal.indexOf("X");
            if (firstIndexOf != -1)
                shipmentListOriginal.set(firstIndexOf, mergeList);
            else
                shipmentListOriginal.add(mergeList);
        }

        int index;

        // Unused placeholders are removed one at a time until indexOf finds none. In the example,
        // [C, B, M, X] becomes [C, B, M].
        do {
            index = shipmentListOriginal.indexOf("X");
            if (index != -1) {
                shipmentListOriginal.remove(index);
            }
        } while (index != -1);

        /*
        * To place the load more item at the end of the list
        * */
        if (isFragment) {
            // For the delivered fragment, the old load-more row is removed from the outside list
            // and a new one is appended after all rows.
            if ("fragment_type_delivered".equals(fragmentType)) {
                if(loadMoreItem!=null)
                    shipmentInfos.remove(loadMoreItem);
                shipmentListOriginal.add(new LoadMoreItem());

            }
        }

        // Orders plain and merged rows together by sequence number. A merged row sorts by the
        // sequence of its first, lowest member.
        if (isEventForRoute)
            Collections.sort(shipmentListOriginal, new SequenceMilkrunComparator());

        // The returned list is the same object the caller passed in, now without placeholders.
        return shipmentListOriginal;
    }

    /**
     * A variant of groupMilkRunShipment used when rows are grouped by date. Candidates cluster
     * only by status and calendar date, with no address test and no classic split. Every -1
     * sequence is filled, and no final sort is done. Each merged row is marked as a pure milk run
     * or not by re-checking its members with isMilkrunGroup.
     */
    private List<Object> groupShipmentForRouting(List<ShipmentInfo> shipmentInfoList,
                                                 List<Object> shipmentListOriginal) {
        List<List<ShipmentInfo>> groupMilkList = new ArrayList<>();
        // Same anchor scheme as groupMilkRunShipment: each shipment except the last anchors a scan
        // of the later ones, and flagged anchors are skipped.
        for (int i = 0; i < shipmentInfoList.size() - 1; i++) {
            if (!shipmentInfoList.get(i).isEtdGrouped()) {
                List<ShipmentInfo> infoListClassic = new ArrayList<>();
                for (int j = i + 1; j < shipmentInfoList.size(); j++) {
                    if (shipmentInfoList.get(i).getShipmentStatus().equals("ETD") &&
                            shipmentInfoList.get(j).getShipmentStatus().equals("ETD")) {
                        if (shipmentInfoList.get(i).getEtdDate() != null && shipmentInfoList.get(j).getEtdDate() != null) {
                            String[] stringArray = shipmentInfoList.get(i).getEtdDate().split("T");
                            String[] stringArray2 = shipmentInfoList.get(j).getEtdDate().split("T");
                            // Only the date part before "T" is compared. For example, two ETD
                            // shipments with etdDate "d1T08:00" and "d1T14:00" join one list even
                            // if they leave from different places.
                            if (stringArray[0].equals(stringArray2[0])) {
                                if (!infoListClassic.contains(shipmentInfoList.get(j))) {
                                    infoListClassic.add(shipmentInfoList.get(j));
                                    shipmentInfoList.get(j).setIsEtdGrouped(true);
                                }
                                if (!infoListClassic.contains(shipmentInfoList.get(i))) {
                                    infoListClassic.add(shipmentInfoList.get(i));
                                    shipmentInfoList.get(i).setIsEtdGrouped(true);
                                }
                            }
                        }
                    }
                }
                if (infoListClassic.size() != 0)
                    groupMilkList.add(infoListClassic);
            }
            if (!shipmentInfoList.get(i).isEtaGrouped()) {
                List<ShipmentInfo> infoListClassic = new ArrayList<>();
                for (int j = i + 1; j < shipmentInfoList.size(); j++) {
                    if (shipmentInfoList.get(i).getShipmentStatus().equals("ETA") &&
                            shipmentInfoList.get(j).getShipmentStatus().equals("ETA")) {
                        if (shipmentInfoList.get(i).getEventDate() != null && shipmentInfoList.get(j).getEventDate() != null) {
                            String[] stringArray = shipmentInfoList.get(i).getEventDate().split("T");
                            String[] stringArray2 = shipmentInfoList.get(j).getEventDate().split("T");
                            if (stringArray[0].equals(stringArray2[0])) {
                                if (!infoListClassic.contains(shipmentInfoList.get(j))) {
                                    infoListClassic.add(shipmentInfoList.get(j));
                                    shipmentInfoList.get(j).setIsEtaGrouped(true);
                                }
                                if (!infoListClassic.contains(shipmentInfoList.get(i))) {
                                    infoListClassic.add(shipmentInfoList.get(i));
                                    shipmentInfoList.get(i).setIsEtaGrouped(true);
                                }
                            }
                        }
                    }
                }
                if (infoListClassic.size() != 0)
                    groupMilkList.add(infoListClassic);
            }
            if (!shipmentInfoList.get(i).isDeliveredGrouped()) {
                List<ShipmentInfo> infoListClassic = new ArrayList<>();
                for (int j = i + 1; j < shipmentInfoList.size(); j++) {
                    if (shipmentInfoList.get(i).getShipmentStatus().equals("DELIVERED") &&
                            shipmentInfoList.get(j).getShipmentStatus().equals("DELIVERED")) {
                        if (shipmentInfoList.get(i).getEventDate() != null && shipmentInfoList.get(j).getEventDate() != null) {
                            String[] stringArray = shipmentInfoList.get(i).getEventDate().split("T");
                            String[] stringArray2 = shipmentInfoList.get(j).getEventDate().split("T");
                            if (stringArray[0].equals(stringArray2[0])) {
                                if (!infoListClassic.contains(shipmentInfoList.get(j))) {
                                    infoListClassic.add(shipmentInfoList.get(j));
                                    shipmentInfoList.get(j).setIsDeliveredGrouped(true);
                                }
                                if (!infoListClassic.contains(shipmentInfoList.get(i))) {
                                    infoListClassic.add(shipmentInfoList.get(i));
                                    shipmentInfoList.get(i).setIsDeliveredGrouped(true);
                                }
                            }
                        }
                    }
                }
                if (infoListClassic.size() != 0)
                    groupMilkList.add(infoListClassic);
            }
        }

        // Unclustered candidates take the earliest placeholders first. This pass runs before
        // isMilkrunGroup clears the flags of clustered shipments, so those shipments are never
        // placed here twice.
        for (int i = 0; i < shipmentInfoList.size(); i++) {
            if (!shipmentInfoList.get(i).isEtdGrouped() && !shipmentInfoList.get(i).isEtaGrouped() &&
                    !shipmentInfoList.get(i).isDeliveredGrouped()) {
                int firstIndexOf = shipmentListOriginal.indexOf("X");
                if (firstIndexOf != -1)
                    shipmentListOriginal.set(firstIndexOf, shipmentInfoList.get(i));
                else
                    shipmentListOriginal.add(shipmentInfoList.get(i));
            }
        }

        // Each cluster is placed in the next free placeholder slot. A single-item cluster is
        // placed as a plain row.
        for (List<ShipmentInfo> infoList : groupMilkList) {
            String classicString;

            if (infoList.size() == 1) {
                int firstIndexOf = shipmentListOriginal.indexOf("X");
                if (firstIndexOf != -1)
                    shipmentListOriginal.set(firstIndexOf, infoList.get(0));
                else
                    shipmentListOriginal.add(infoList.get(0));
                continue;
            } else {
                classicString = infoList.get(0).isClassic() ? "1" : "0";
            }

            // -1 sequences become 1-based positions within the cluster before sorting. For
            // example, [seq 4, seq -1, seq 1] becomes [4, 2, 1] and sorts to [1, 2, 4].
            for (int i = 0; i < infoList.size(); i++) {
                if (infoList.get(i).getSequenceNum() == -1)
                    infoList.get(i).setSequenceNum(i + 1);
            }

            Collections.sort(infoList, new SequenceComparator());
            ShipmentInfoMilkRun mergeList = new ShipmentInfoMilkRun(infoList.get(0).getCustomerId(), infoList.get(0).getSenderId(),
                    infoList.get(0).getEventDate(), infoList.get(0).getEtdDate(), infoList.get(0).getPickupDate(),
                    infoList.get(0).getDeliveryDate(), infoList.get(0).getPickupAddress(), infoList.get(0).getDeliveryAddress(),
                    classicString, infoList);
            mergeList.setShipmentStatus(infoList.get(0).getShipmentStatus());
            mergeList.setSequenceNum(infoList.get(0).getSequenceNum());
            mergeList.setLastSequenceNum(infoList.get(infoList.size() - 1).getSequenceNum());
            mergeList.setStatusId(infoList.get(0).getStatusId());
            mergeList.setPickupLat(infoList.get(0).getPickupLat());
            mergeList.setPickupLon(infoList.get(0).getPickupLon());
            mergeList.setDeliveryLat(infoList.get(0).getDeliveryLat());
            mergeList.setDeliveryLon(infoList.get(0).getDeliveryLon());
            // The cluster is marked pure when its members still form exactly one list under the
            // stricter address and classic rules that groupMilkRunShipment applies.
            mergeList.setPureMilkrun(isMilkrunGroup(infoList));
            int firstIndexOf = shipmentListOriginal.indexOf("X");
            if (firstIndexOf != -1)
                shipmentListOriginal.set(firstIndexOf, mergeList);
            else
                shipmentListOriginal.add(mergeList);
        }

        // Drops the placeholders left over after singles and clusters took theirs.
        int index;

        do {
            index = shipmentListOriginal.indexOf("X");
            if (index != -1) {
                shipmentListOriginal.remove(index);
            }
        } while (index != -1);

        /*
         * To place the load more item at the end of the list
         * */
        if (isFragment) {
            // Same load-more handling as groupMilkRunShipment: remove the old row from the outside
            // list, then append a new one at the end.
            if ("fragment_type_delivered".equals(fragmentType)) {
                if(loadMoreItem!=null)
                    shipmentInfos.remove(loadMoreItem);
                shipmentListOriginal.add(new LoadMoreItem());

            }
        }

        return shipmentListOriginal;
    }

    /**
     * Re-runs the address- and classic-aware clustering of groupMilkRunShipment on one date
     * cluster. It returns true only when exactly one list comes out. Four same-address classic
     * shipments give one list, so the result is true. Two classic and two non-classic shipments at
     * the same address give two lists, so the result is false. Members that match nothing add no
     * list.
     */
    private boolean isMilkrunGroup(List<ShipmentInfo> shipmentInfoList) {
        // All three grouped flags are cleared first, because the earlier clustering set them and
        // would otherwise make every member skip its anchor turn. The flags are left as this
        // re-run sets them.
        for (Object shipmentInfo : shipmentInfoList) {
            ((ShipmentInfo) shipmentInfo).setIsEtaGrouped(false);
            ((ShipmentInfo) shipmentInfo).setIsEtdGrouped(false);
            ((ShipmentInfo) shipmentInfo).setIsDeliveredGrouped(false);
        }

        List<List<ShipmentInfo>> groupMilkList = new ArrayList<>();
        // Same anchor loops as groupMilkRunShipment. Only the number of lists found is used; the
        // lists themselves are discarded.
        for (int i = 0; i < shipmentInfoList.size() - 1; i++) {
            if (!shipmentInfoList.get(i).isEtdGrouped()) {
                List<ShipmentInfo> infoListClassic = new ArrayList<>();
                List<ShipmentInfo> infoListNonClassic = new ArrayList<>();
                for (int j = i + 1; j < shipmentInfoList.size(); j++) {
                    if (shipmentInfoList.get(i).getShipmentStatus().equals("ETD") &&
                            shipmentInfoList.get(j).getShipmentStatus().equals("ETD")) {
                        if (shipmentInfoList.get(i).getEtdDate() != null && shipmentInfoList.get(j).getEtdDate() != null) {
                            String[] stringArray = shipmentInfoList.get(i).getEtdDate().split("T");
                            String[] stringArray2 = shipmentInfoList.get(j).getEtdDate().split("T");
                            if (stringArray[0].equals(stringArray2[0]) && shipmentInfoList.get(i).getPickupAddress().equals(shipmentInfoList.get(j).getPickupAddress())) {
                                if (shipmentInfoList.get(j).isClassic()) {
                                    if (!infoListClassic.contains(shipmentInfoList.get(j))) {
                                        infoListClassic.add(shipmentInfoList.get(j));
                                        shipmentInfoList.get(j).setIsEtdGrouped(true);
                                    }
                                } else {
                                    if (!infoListNonClassic.contains(shipmentInfoList.get(j))) {
                                        infoListNonClassic.add(shipmentInfoList.get(j));
                                        shipmentInfoList.get(j).setIsEtdGrouped(true);
                                    }
                                }

                                if (shipmentInfoList.get(i).isClassic()) {
                                    if (!infoListClassic.contains(shipmentInfoList.get(i))) {
                                        infoListClassic.add(shipmentInfoList.get(i));
                                        shipmentInfoList.get(i).setIsEtdGrouped(true);
                                    }
                                } else {
                                    if (!infoListNonClassic.contains(shipmentInfoList.get(i))) {
                                        infoListNonClassic.add(shipmentInfoList.get(i));
                                        shipmentInfoList.get(i).setIsEtdGrouped(true);
                                    }
                                }
                            }
                        }
                    }
                }
                if (infoListClassic.size() != 0)
                    groupMilkList.add(infoListClassic);
                if (infoListNonClassic.size() != 0)
                    groupMilkList.add(infoListNonClassic);
            }
            if (!shipmentInfoList.get(i).isEtaGrouped()) {
                List<ShipmentInfo> infoListClassic = new ArrayList<>();
                List<ShipmentInfo> infoListNonClassic = new ArrayList<>();
                for (int j = i + 1; j < shipmentInfoList.size(); j++) {
                    if (shipmentInfoList.get(i).getShipmentStatus().equals("ETA") &&
                            shipmentInfoList.get(j).getShipmentStatus().equals("ETA")) {
                        if (shipmentInfoList.get(i).getEventDate() != null && shipmentInfoList.get(j).getEventDate() != null) {
                            String[] stringArray = shipmentInfoList.get(i).getEventDate().split("T");
                            String[] stringArray2 = shipmentInfoList.get(j).getEventDate().split("T");
                            if (stringArray[0].equals(stringArray2[0]) && shipmentInfoList.get(i).getDeliveryAddress().equals(shipmentInfoList.get(j).getDeliveryAddress())) {
                                if (shipmentInfoList.get(j).isClassic()) {
                                    if (!infoListClassic.contains(shipmentInfoList.get(j))) {
                                        infoListClassic.add(shipmentInfoList.get(j));
                                        shipmentInfoList.get(j).setIsEtaGrouped(true);
                                    }
                                } else {
                                    if (!infoListNonClassic.contains(shipmentInfoList.get(j))) {
                                        infoListNonClassic.add(shipmentInfoList.get(j));
                                        shipmentInfoList.get(j).setIsEtaGrouped(true);
                                    }
                                }

                                if (shipmentInfoList.get(i).isClassic()) {
                                    if (!infoListClassic.contains(shipmentInfoList.get(i))) {
                                        infoListClassic.add(shipmentInfoList.get(i));
                                        shipmentInfoList.get(i).setIsEtaGrouped(true);
                                    }
                                } else {
                                    if (!infoListNonClassic.contains(shipmentInfoList.get(i))) {
                                        infoListNonClassic.add(shipmentInfoList.get(i));
                                        shipmentInfoList.get(i).setIsEtaGrouped(true);
                                    }
                                }
                            }
                        }
                    }
                }
                if (infoListClassic.size() != 0)
                    groupMilkList.add(infoListClassic);
                if (infoListNonClassic.size() != 0)
                    groupMilkList.add(infoListNonClassic);
            }
            if (!shipmentInfoList.get(i).isDeliveredGrouped()) {
                List<ShipmentInfo> infoListClassic = new ArrayList<>();
                List<ShipmentInfo> infoListNonClassic = new ArrayList<>();
                for (int j = i + 1; j < shipmentInfoList.size(); j++) {
                    if (shipmentInfoList.get(i).getShipmentStatus().equals("DELIVERED") &&
                            shipmentInfoList.get(j).getShipmentStatus().equals("DELIVERED")) {
                        if (shipmentInfoList.get(i).getEventDate() != null && shipmentInfoList.get(j).getEventDate() != null) {
                            String[] stringArray = shipmentInfoList.get(i).getEventDate().split("T");
                            String[] stringArray2 = shipmentInfoList.get(j).getEventDate().split("T");
                            if (stringArray[0].equals(stringArray2[0]) && shipmentInfoList.get(i).getDeliveryAddress().equals(shipmentInfoList.get(j).getDeliveryAddress())) {
                                if (shipmentInfoList.get(j).isClassic()) {
                                    if (!infoListClassic.contains(shipmentInfoList.get(j))) {
                                        infoListClassic.add(shipmentInfoList.get(j));
                                        shipmentInfoList.get(j).setIsDeliveredGrouped(true);
                                    }
                                } else {
                                    if (!infoListNonClassic.contains(shipmentInfoList.get(j))) {
                                        infoListNonClassic.add(shipmentInfoList.get(j));
                                        shipmentInfoList.get(j).setIsDeliveredGrouped(true);
                                    }
                                }

                                if (shipmentInfoList.get(i).isClassic()) {
                                    if (!infoListClassic.contains(shipmentInfoList.get(i))) {
                                        infoListClassic.add(shipmentInfoList.get(i));
                                        shipmentInfoList.get(i).setIsDeliveredGrouped(true);
                                    }
                                } else {
                                    if (!infoListNonClassic.contains(shipmentInfoList.get(i))) {
                                        infoListNonClassic.add(shipmentInfoList.get(i));
                                        shipmentInfoList.get(i).setIsDeliveredGrouped(true);
                                    }
                                }
                            }
                        }
                    }
                }
                if (infoListClassic.size() != 0)
                    groupMilkList.add(infoListClassic);
                if (infoListNonClassic.size() != 0)
                    groupMilkList.add(infoListNonClassic);
            }
        }
        // Zero lists, for example when no two members share an address, also gives false.
        return groupMilkList.size() == 1;
    }

    /**
     * Orders shipments ascending by sequence number. The raw Comparator casts both arguments to
     * ShipmentInfo, so it is used only on lists of shipments.
     */
    private class SequenceComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            ShipmentInfo info1 = (ShipmentInfo) o1;
            ShipmentInfo info2 = (ShipmentInfo) o2;
            // The difference is negative when the first sequence is lower. For example, 2 and 5
            // give -3, placing 2 first.
            return info1.getSequenceNum() - info2.getSequenceNum();
        }
    }

    /**
     * Orders a mixed row list by sequence number, reading it from a ShipmentInfo directly or from
     * a merged ShipmentInfoMilkRun header.
     */
    private class SequenceMilkrunComparator implements Comparator<Object> {
        @Override
        public int compare(Object o1, Object o2) {
            // Any element that is not a ShipmentInfo is cast to ShipmentInfoMilkRun. A merged row
            // compares by the sequence of its lowest member, which its header received when it was
            // built.
            return (o1 instanceof ShipmentInfo ? ((ShipmentInfo) o1).getSequenceNum() : ((ShipmentInfoMilkRun) o1).getSequenceNum()) -
                    (o2 instanceof ShipmentInfo ? ((ShipmentInfo) o2).getSequenceNum() :
                            ((ShipmentInfoMilkRun) o2).getSequenceNum());
        }
    }


}
