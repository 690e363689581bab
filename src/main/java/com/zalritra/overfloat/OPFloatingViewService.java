/*
 * Runs a draggable overlay widget on top of other apps for as long as the service is alive.
 * onCreate inflates the widget and a close target, adds both to the WindowManager, and installs a
 * touch listener that moves the widget, saves its position through OPSettingInfo and, on release,
 * treats the gesture as a tap (open the splash activity), a drop on the close target (stop the
 * service) or a drag. onDestroy removes both views, so every stopSelf call also clears the
 * overlay. Clients that bind in the same process get a LocalBinder that returns the service
 * instance.
 */
package com.zalritra.overfloat;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.zalritra.bean.OPSettingInfo;
import com.zalritra.delivery.OPSplashActivity;
import com.zalritra.delivery.R;
import com.zalritra.helper.IntentUtil;

public class OPFloatingViewService extends Service {

    public final static String TAG = "OPFloatingViewService";
    private View mFloatingView, mClosePlaceholderView;
    private WindowManager mWindowManager;

    private final IBinder mBinder = new LocalBinder();

    public OPFloatingViewService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate: IKT-creating Overfloat service...");
        super.onCreate();
        // Both views are inflated with a null parent because they are attached straight to the
        // window manager, not to an activity layout.
        mFloatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null);
        mClosePlaceholderView = LayoutInflater.from(this).inflate(R.layout.layout_close_floating_widget, null);

        //Add the view to the window.
        int screenWidth = OPSettingInfo.getScreenWidth(this);
        int screenHeight = OPSettingInfo.getScreenHeight(this);

        Log.d(TAG, "onCreate: IKT-screensize: "+screenWidth+", "+screenHeight);
        // From Android O onward TYPE_PHONE can no longer be used for app overlays and
        // TYPE_APPLICATION_OVERLAY is required; both windows share the type chosen here.
        final int overlayType;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            overlayType = LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else{
            overlayType = LayoutParams.TYPE_PHONE;
        }

        // WRAP_CONTENT makes the window follow the widget's size, and FLAG_NOT_FOCUSABLE keeps key
        // input going to whatever app is underneath.
        final LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT,
                overlayType,
                LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        //Specify the view position
        params.gravity = Gravity.TOP | Gravity.START;        //Initially view will be added to top-left corner
        // The saved position restores the widget where the user last left it; with TOP|START
        // gravity, x and y are offsets from the top-left corner.
        params.x = OPSettingInfo.getOverfloatXPosition(this);
        params.y = OPSettingInfo.getOverfloatYPosition(this);

        // Close placeholder, shown at the bottom center while dragging
        final LayoutParams paramsClose = new LayoutParams(
                200,
                200,
                overlayType,
                LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // The close target is a fixed 200 by 200 pixel window anchored at the bottom center of the
        // screen.
        paramsClose.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        // add overfloat widget in the window manager
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The close target is added first and hidden right after, so it exists in the window
        // manager but only appears once a drag starts.
        mWindowManager.addView(mClosePlaceholderView, paramsClose);
        mWindowManager.addView(mFloatingView, params);

        mClosePlaceholderView.setVisibility(View.GONE);

        final View collapsedView = mFloatingView.findViewById(R.id.collapse_view);

        ImageView closeBtn = (ImageView) mFloatingView.findViewById(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //close the service and remove view from the view hierarchy
                stopSelf();
            }
        });
        closeBtn.setVisibility(View.GONE);

        //Drag and move floating widget using user's touch action.
        mFloatingView.findViewById(R.id.root_container).setOnTouchListener(new View.OnTouchListener() {
            // Window position and raw touch point captured at ACTION_DOWN; every later move is
            // computed as an offset from them, so the widget follows the finger without jumping.
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:

                        // Total displacement since ACTION_DOWN, which decides below whether the
                        // gesture was a tap or a drag.
                        int Xdiff = (int) (event.getRawX() - initialTouchX);
                        int Ydiff = (int) (event.getRawY() - initialTouchY);
                        Log.d(TAG, "onTouch: IKT-Xdiff, Ydiff: "+Xdiff+", "+Ydiff);

                        // Dropping the widget so that its on-screen bounds overlap the close
                        // target stops the service, and onDestroy then removes both views; the tap
                        // or drag branch below still runs for this event.
                        if(checkForIntersect()){
                            stopSelf();

                        }

                        // A movement of less than 10 pixels on both axes counts as a tap
                        if (Math.abs(Xdiff) < 10 && Math.abs(Ydiff) < 10) {
                            mClosePlaceholderView.setVisibility(View.GONE);
                            startMainActivity();
                        }else{
                            // Reapplies params, which ACTION_MOVE may have snapped to a side after
                            // its last layout update, so the snapped position takes effect on
                            // release.
                            mWindowManager.updateViewLayout(mFloatingView, params);
                            mClosePlaceholderView.setVisibility(View.GONE);
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // The close target becomes visible on the first move and is hidden again
                        // on release.
                        mClosePlaceholderView.setVisibility(View.VISIBLE);

                        //Calculate the X and Y coordinates of the view.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);

                        //Update the layout with new X & Y coordinates
                        mWindowManager.updateViewLayout(mFloatingView, params);
                        // Snapping applies only while the widget is below the top edge. Example
                        // with screenWidth 1080: x = 400 becomes 0, x = 700 becomes 1080 minus the
                        // collapsed view's width. The snapped x is not laid out until the next
                        // updateViewLayout call.
                        if(params.y > 0){
                            // Snap to side
                            if(params.x < screenWidth/2){
                                params.x = 0;
                            }else{
                                params.x = screenWidth - collapsedView.getWidth();
                            }
                        }
                        // The position is saved on every move event, so the last drag position is
                        // restored the next time the service is created.
                        OPSettingInfo.setOverfloatPosition(OPFloatingViewService.this, params.x, params.y);
                        return true;
                }
                return false;
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: IKT-starting Overfloat service..");
        // START_STICKY asks the system to recreate the service after it is killed, which re-adds
        // the overlay through onCreate.
        return START_STICKY;
    }

    /**
     * Launch the main activity. Called when the overfloat is tapped.
     */
    private void startMainActivity() {

        Intent myIntent = new Intent(this, OPSplashActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service context,
        // outside any existing activity task.
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = null;

        // The intent is wrapped with request code 1001 and sent at once; a cancelled PendingIntent
        // is only logged.
        pendingIntent = IntentUtil.createPendingIntent(this, myIntent, 1001);

        try {
            // Perform the operation associated with the PendingIntent.
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    private boolean checkForIntersect(){
        int[] location1 = new int[2];
        int[] location2 = new int[2];
        mFloatingView.getLocationOnScreen(location1);
        mClosePlaceholderView.getLocationOnScreen(location2);
        // Bounds are built from screen location plus measured size, so both views must have been
        // laid out for the check to mean anything.
        Rect viewRect = new Rect(location1[0], location1[1], location1[0] + mFloatingView.getMeasuredWidth(), location1[1] + mFloatingView.getMeasuredHeight());
        Rect closeRect = new Rect(location2[0], location2[1], location2[0] + mClosePlaceholderView.getMeasuredWidth(), location2[1] + mClosePlaceholderView.getMeasuredHeight());

        boolean intersect = viewRect.intersect(closeRect);
        return intersect;
    }

    private boolean isViewCollapsed() {
        return mFloatingView == null || mFloatingView.findViewById(R.id.collapse_view).getVisibility() == View.VISIBLE;
    }

    /**
     * Returned from onBind so that in-process clients can call methods on the service directly.
     */
    private class LocalBinder extends Binder {
        OPFloatingViewService getService() {
            return OPFloatingViewService.this;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: IKT-OverFloat service is destroyed..");
        if (mFloatingView != null) mWindowManager.removeView(mFloatingView);
        if (mClosePlaceholderView != null) mWindowManager.removeView(mClosePlaceholderView);
    }
}
