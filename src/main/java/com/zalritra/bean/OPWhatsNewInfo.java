/*
 * Supplies the release-notes content for a what's-new screen: one static method fills WhatsNewItem
 * objects with a title and subtitle each, puts three of them in a list, and returns that list
 * inside a WhatsNewItemWrapper. Nothing is cached or shared between calls, so each call builds
 * fresh objects, and callers get the same texts in the same order every time.
 */
package com.zalritra.bean;

import android.content.Context;

import com.tortatia.whatsnew.WhatsNewItem;
import com.tortatia.whatsnew.WhatsNewItemWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields or instance methods; it only holds the static factory below.
 */
public class OPWhatsNewInfo {

    /**
     * The texts are fixed English literals set straight on each item, so they appear exactly as
     * written whatever the device language is.
     */
    public static WhatsNewItemWrapper getWhatsNew(Context context) {
        // Each entry carries exactly two strings set through the item's setters: a short title and
        // a longer subtitle sentence.
        WhatsNewItem item = new WhatsNewItem();
        item.setTitle("Fiat Reward");
        item.setSubtitle("Adding fiat reward where drivers can view their current fiat reward amount");


        WhatsNewItem item2 = new WhatsNewItem();
        item2.setTitle("Driver Registration");
        item2.setSubtitle("User can do self registration via the app to be a driver");


        WhatsNewItem item3 = new WhatsNewItem();
        item3.setTitle("New Login UI Design");
        item3.setSubtitle("All new design for country and language selection, and login user interface");

        WhatsNewItem item4 = new WhatsNewItem();
        item4.setTitle("Bug Fix");
        item4.setSubtitle("Bugs fix and performance improvement");

        WhatsNewItem item5 = new WhatsNewItem();
        item5.setTitle("Reset Password");
        item5.setSubtitle("User now can reset his/her password in case it is forgotten");

        WhatsNewItem item6 = new WhatsNewItem();
        item6.setTitle("Change Password");
        item6.setSubtitle("Adding option to change password in Driver Profile");

        WhatsNewItem item7 = new WhatsNewItem();
        item7.setTitle("Late Reason");
        item7.setSubtitle("Now driver can select reason for late pickup/delivery. Also free text reason is added for late and mismatch reason.");

        WhatsNewItem item8 = new WhatsNewItem();
        item8.setTitle("Event Rollback - UNDO");
        item8.setSubtitle("User can rollback/undo the last event within a certain interval of time");

        WhatsNewItem item9 = new WhatsNewItem();
        item9.setTitle("Independent ePOD Queue");
        item9.setSubtitle("ePOD queue is now separated from the main queue so user have more control on uploading ePOD");

        WhatsNewItem item10 = new WhatsNewItem();
        item10.setTitle("Document Photo for Pickup");
        item10.setSubtitle("User can take document photo during pickup, the app will do validation on the photo taken");

        WhatsNewItem item11 = new WhatsNewItem();
        item11.setTitle("Bug Fix and Performance Improvement");
        item11.setSubtitle("Thanks for using RouteMate app, we regularly update our app to fix bugs, improve performance, and add new features.");

        // The list starts empty here and is filled only by the add calls further down, so an item
        // built in this method reaches the caller only if it is added there.
        List<WhatsNewItem> itemList = new ArrayList<>();
        WhatsNewItem w1 = new WhatsNewItem();
        w1.setTitle("UI Design Overhaul");
        w1.setSubtitle("Brand new UI design, the shipment list view is now more simple and easy to use.");

        WhatsNewItem w2 = new WhatsNewItem();
        w2.setTitle("App Floating Bubble");
        w2.setSubtitle("Adding a floating app icon bubble that will stay on the screen for easy access");

        WhatsNewItem w3 = new WhatsNewItem();
        w3.setTitle("New UX for Shipment Details");
        w3.setSubtitle("User will have new experience on entering required shipment data during shipment pickup and delivery");

        WhatsNewItem w4 = new WhatsNewItem();
        w4.setTitle("Shipment Acknowledgment");
        w4.setSubtitle("Driver can now accept shipment to acknowledge the dispatcher that shipment has been accepted.");

        WhatsNewItem w5 = new WhatsNewItem();
        w5.setTitle("Shipment Comment");
        w5.setSubtitle("Add comment on shipment details where driver can see carrier name and notes.");

        WhatsNewItem w6 = new WhatsNewItem();
        w6.setTitle("App Menu Drawer");
        w6.setSubtitle("Now app has menu drawer where user can view app's features, settings, and about the app.");

        WhatsNewItem w7 = new WhatsNewItem();
        w7.setTitle("Acknowledge Shipment");
        w7.setSubtitle("Change the button label for shipment acknowledgement.");

        WhatsNewItem w8 = new WhatsNewItem();
        w8.setTitle("Overage Quantity");
        w8.setSubtitle("Allow entry of quantity overage upon delivery.");

        WhatsNewItem w9 = new WhatsNewItem();
        w9.setTitle("Bug Fix and Performance Improvement");
        w9.setSubtitle("Thanks for using RouteMate Driver app, we regularly update our app to fix bug, improve performance, and add new features.");

        WhatsNewItem w10 = new WhatsNewItem();
        w10.setTitle("Pickup on SKU Level");
        w10.setSubtitle("Driver can now do shipment pickup in the SKU level similar to delivery.");

        WhatsNewItem w11 = new WhatsNewItem();
        w11.setTitle("SKU Pickup/Delivery Enhancement");
        w11.setSubtitle("Updated SKU details for pickup/delivery now will be persisted if the user proceed with the DONE button.");

        WhatsNewItem w12 = new WhatsNewItem();
        w12.setTitle("Bug Fix and Performance Improvement");
        w12.setSubtitle("Thanks for using RouteMate Driver app, we regularly update our app to fix bug, improve performance, and add new features.");

        // The list keeps insertion order, so these three calls make it read w10, w11, w12:
        // SKU-level pickup, then the SKU enhancement, then the general bug-fix note last, for a
        // size of 3.
        itemList.add(w10);
        itemList.add(w11);
        itemList.add(w12);

        // The list reaches the caller only through setItemList on this wrapper, so callers must
        // read the items from the wrapper.
        WhatsNewItemWrapper newItemWrapper = new WhatsNewItemWrapper();
        newItemWrapper.setItemList(itemList);


        // A new wrapper and list come back on each call, so a caller may change them without
        // affecting later calls.
        return newItemWrapper;
    }
}
