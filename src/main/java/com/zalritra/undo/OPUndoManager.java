/*
 * Holds, for the app process, the list of undo timers next to the rows stored through
 * OPDatabaseHandler. createUndo stores the event, builds a timer from its creation date and the
 * configured delay, and starts it. removeUndo deletes the row and drops the matching timer.
 * Picture records are only stored and looked up in the database and have no timer.
 */
package com.zalritra.undo;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.undo.OPUndoInfo;
import com.zalritra.bean.undo.OPUndoPicInfo;
import com.zalritra.tools.OPDatabaseHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the events held back for undo (iscs_undo / iscs_undo_pic) and the running {@link OPUndoTimer} of each.
 */
public class OPUndoManager {
    private static final String TAG = "OPUndoManager";
    private static OPUndoManager sInstance;

    /**
     * Timers started by createUndo; findUndoTimerForShipmentId returns the first one whose
     * shipment ID matches.
     */
    private List<OPUndoTimer> undoTimers = new ArrayList<>();

    private OPUndoManager() { }

    public static synchronized OPUndoManager getInstance() {
        if (sInstance == null) {
            sInstance = new OPUndoManager();
        }
        return sInstance;
    }

    public void createUndo(Context context, OPUndoInfo undoInfo) {
        createUndo(context, undoInfo, null, null, null);
    }

    /**
     * Stores the event and starts its undo timer; a timer still running for the same shipment is finished first,
     * so its event is sent before the new one.
     */
    public void createUndo(Context context, OPUndoInfo undoInfo, TextView progressLabel, ProgressBar progressBar, View containerView) {
        OPUndoTimer previousTimer = findUndoTimerForShipmentId(undoInfo.getShipmentId());
        if (previousTimer != null) {
            previousTimer.onTimerFinish(false);
        }

        // The new event is stored only after the previous timer's finish call has returned.
        OPDatabaseHandler.getInstance(context).storeUndo(undoInfo);

        OPUndoTimer undoTimer = new OPUndoTimer.Builder()
                .withContext(context)
                .undoInfo(undoInfo)
                .startDate(undoInfo.getCreatedDate())
                .interval(getUndoInterval(context))
                .withProgressLabel(progressLabel)
                .withProgressBar(progressBar)
                .withContaier(containerView)
                .build();
        // Added to the list before start, so the timer can already be found by shipment ID when it
        // begins running.
        undoTimers.add(undoTimer);
        Log.d(TAG, "createUndo: IKT-starting UNDO timer for " + undoInfo.getEventType() + " and shipment ID " + undoInfo.getShipmentId());
        undoTimer.start();
    }

    /**
     * Returns 20 when no delay is configured; a setting of "45" gives 45, and a non-numeric
     * setting makes parseInt throw NumberFormatException.
     */
    private int getUndoInterval(Context context) {
        String delay = OPSettingInfo.getUndoDelayInterval(context);
        if (delay == null || delay.equals("")) {
            return 20;
        }
        return Integer.parseInt(delay);
    }

    public OPUndoTimer findUndoTimerForShipmentId(String shipmentId) {
        for (OPUndoTimer undoTimer : undoTimers) {
            // equals is called on each stored timer's shipment ID, so a null shipmentId argument
            // matches nothing.
            if (undoTimer.getUndoInfo().getShipmentId().equals(shipmentId)) {
                return undoTimer;
            }
        }
        return null;
    }

    public void removeUndo(Context context, OPUndoInfo undoInfo) {
        OPDatabaseHandler.getInstance(context).removeUndo(undoInfo);

        Iterator<OPUndoTimer> iterator = undoTimers.iterator();
        while (iterator.hasNext()) {
            // Compared by reference, so only a timer built with this very OPUndoInfo object is
            // removed; an equal but separate object does not match.
            if (iterator.next().getUndoInfo() == undoInfo) {
                iterator.remove();
            }
        }
    }

    public void createPicUndo(Context context, OPUndoPicInfo undoPicInfo) {
        OPDatabaseHandler.getInstance(context).storeUndoPic(undoPicInfo);
    }

    public List<OPUndoPicInfo> getUndoPicForShipmentId(Context context, String shipmentId) {
        return OPDatabaseHandler.getInstance(context).getUndoPicsForShipmentId(shipmentId);
    }

    public boolean isUdoPicWithPathAvailable(Context context, String path) {
        return OPDatabaseHandler.getInstance(context).isUndoPicForPathAvailable(path);
    }

    public void removeUndoPicForPath(Context context, String path) {
        OPDatabaseHandler.getInstance(context).removePicUndoForFilePath(path);
    }
}
