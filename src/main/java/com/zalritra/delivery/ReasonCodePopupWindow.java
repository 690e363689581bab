package com.zalritra.delivery;

/**
 * The reason code picker of the POD screens.
 */
public class ReasonCodePopupWindow {

    /**
     * Called with the number (1 to 6) of the reason picked, the n of "label_order_problemn".
     */
    public interface FinishListener {
        void onFinished(int status);
    }
}
