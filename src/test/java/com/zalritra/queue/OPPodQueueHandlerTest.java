/*
 * Logs in through HttpServices to get a token, then queues POD photos for shipments 1002 and 9999
 * and runs processQueue once. It polls until exactly one entry is left, still unprocessed, and
 * checks that this entry belongs to shipment 9999, the one expected to be refused.
 */
package com.zalritra.queue;

import static org.junit.Assert.assertEquals;

import com.zalritra.bean.OPUserInfo;
import com.zalritra.bean.queue.OPePodQueueInfo;
import com.zalritra.delivery.AppHost;
import com.zalritra.httprequest.Api;
import com.zalritra.httprequest.HttpServices;
import com.zalritra.tools.OPDatabaseHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Photos taken offline wait in iscs_pod_queue: an uploaded one leaves it, a refused one waits for the next run. */
@RunWith(RobolectricTestRunner.class)
public class OPPodQueueHandlerTest {

    @Test
    public void anUploadedPodLeavesTheQueueAndAFailedOneIsRetriedLater() throws Exception {
        AppHost host = new AppHost();
        String login = HttpServices.getInstance(host.app).executePost("Login Request", Api.getApiUrl(host.app) + "/token/getMobiletoken",
                "{\"userId\":\"0812345678\",\"password\":\"driver123\"}", true, "", "5");
        // processQueue runs without the login screen, so the access token from the login reply is
        // stored first.
        OPUserInfo.setToken(host.app, new JSONObject(login).getJSONObject("token").getString("accessToken"));
        OPDatabaseHandler db = OPDatabaseHandler.getInstance(host.app);
        // 1002 is expected to upload and leave the queue, while 9999 is expected to be refused and
        // stay.
        for (String shipmentId : new String[] {"1002", "9999"}) {
            File photo = new File(host.app.getCacheDir(), shipmentId + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // The upload needs only a file of some size; its content is 2048 zero bytes, not a
                // real JPEG.
                out.write(new byte[2048]);
            }
            db.createPodQueue(new OPePodQueueInfo(null, shipmentId, "SHP-" + shipmentId, "ETA",
                    OPePodQueueInfo.QUEUE_STATUS_UNPROCESSED, photo.getPath(), "", "2026-12-11 09:00:00", ""));
        }

        OPPodQueueHandler.getInstance().processQueue(host.app);
        // Both conditions are needed: the refused entry must stay in the queue and go back to
        // unprocessed, not be removed or left in another status.
        host.waitFor(() -> db.getPodQueue().size() == 1
                && OPePodQueueInfo.QUEUE_STATUS_UNPROCESSED.equals(db.getPodQueue().get(0).getQueueStatus()));

        List<OPePodQueueInfo> left = db.getPodQueue();
        assertEquals("9999", left.get(0).getShipmentId());
        host.server.stop();
    }
}
