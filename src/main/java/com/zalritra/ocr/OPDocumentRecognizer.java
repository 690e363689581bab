package com.zalritra.ocr;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

/**
 * Checks whether a bitmap holds enough text to count as a document, using the Mobile Vision text
 * recognizer. Results reach the listener on the main thread. Instances come only from Builder.
 */
public class OPDocumentRecognizer {

    private static final String TAG = "OPDocumentRecognizer";
    private static final String STATUS_LOW_STORAGE = "low_storage";
    private static final String STATUS_OCR_NOT_OPERATIONAL = "ocr_not_operational";
    private static final String STATUS_NONE = "none";

    private static final int CHARACTER_DETECTION_THRESHOLD = 15;

    private Context context;
    private Bitmap bitmap;

    private int numDetectedChars = 0;

    private String ocrStatus = STATUS_NONE;

    // listener
    private OPDocumentRecognizerListener listener;

    public interface OPDocumentRecognizerListener{
        void onStart();
        void onOcrNotOperational();
        void onLowStorage();
        void onFinish(boolean isOperationFinished, int numDetectedChars);
    }

    private OPDocumentRecognizer(Context context, Bitmap bitmap, OPDocumentRecognizerListener listener){
        this.bitmap = bitmap;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Perform Detection of Text in a ID card using google Mobile Vision Text Recognition API
     */
    private boolean isDocument(){

        TextRecognizer textRecognizer = new TextRecognizer.Builder(context).build();

        if(!textRecognizer.isOperational()){
            // Note: The first time that an app using Text API is installed on a device, GMS will
            // download a native library to the device in order to do detection.  Usually this
            // completes before the app is run for the first time.  But if that download has not yet
            // completed, then the above call will not detect any text,
            //
            // isOperational() can be used to check if the required native library is currently
            // available.  The detector will automatically become operational once the library
            // download completes on device.
            Log.w(TAG, "IKT-Detector dependencies are not yet available.");
            ocrStatus = STATUS_OCR_NOT_OPERATIONAL;

            // Check for low storage.  If there is low storage, the native library will not be
            // downloaded, so detection will not become operational.
            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // With a null receiver nothing is registered; the call returns the current sticky
            // broadcast for the filter, so non-null means the low-storage broadcast is in effect.
            boolean hasLowStorage = context.registerReceiver(null, lowStorageFilter) != null;

            if (hasLowStorage) {
                Log.w(TAG, "IKT-Device low storage");
                // Low storage overrides the not-operational status, so the listener gets
                // onLowStorage instead of onOcrNotOperational.
                ocrStatus = STATUS_LOW_STORAGE;
            }
        }else {

            Frame frame = new Frame.Builder().setBitmap(bitmap).build();
            SparseArray<TextBlock> items = textRecognizer.detect(frame);
            // The count sums the lengths of all text blocks in the frame. For example, blocks of 9
            // and 7 characters give 16, which meets the threshold of 15.
            if (items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    TextBlock textBlock = items.get(items.keyAt(i));
                    String detetext = textBlock.getValue();
                    numDetectedChars = numDetectedChars + detetext.length();
                    Log.d(TAG, "detectOcr: IKT-detected text: " + detetext + ": {" + detetext.length() + "}");
                }

                Log.d(TAG, "isDocument: IKT-num detected chars: " + numDetectedChars);
                // The threshold is inclusive: exactly 15 characters counts as a document.
                if (numDetectedChars >= CHARACTER_DETECTION_THRESHOLD) {
                    // input seems to be an ID document
                    textRecognizer.release();
                    return true;
                }
            }
        }

        textRecognizer.release();
        return false;

    }


    /**
     * Each call starts a new AsyncTask. Detection runs off the main thread and the listener is
     * called back on it.
     */
    public void recognize(){
        new OPImageRecognizerAsyn().execute();
    }

    private class OPImageRecognizerAsyn extends AsyncTask<Void, Void, Boolean>{
        @Override
        protected void onPreExecute(){
            if(listener != null){
                listener.onStart();
            }

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The OCR work, including the native detect call, runs on the background thread.
            return isDocument();
        }

        @Override
        protected void onPostExecute(Boolean isDoc){

            // Only the default branch reports a result, so onFinish is called only when the
            // recognizer was operational. The count passed is the running total.
            switch(ocrStatus){
                case STATUS_OCR_NOT_OPERATIONAL:
                    if(listener != null){
                        listener.onOcrNotOperational();
                    }

                    break;
                case STATUS_LOW_STORAGE:
                    if(listener != null){
                        listener.onLowStorage();
                    }

                    break;
                default:
                    if(listener != null){
                        listener.onFinish(isDoc, numDetectedChars);
                    }
            }

        }
    }



    public static class Builder{
        private Context mContext;
        private OPDocumentRecognizerListener listener;
        private Bitmap bitmap;

        public Builder(){
        }

        public Builder(Context context, Bitmap bitmap){
            this.mContext = context;
            this.bitmap = bitmap;
        }

        public Builder withContext(Context context){
            mContext = context;
            return this;
        }

        public Builder setListener(OPDocumentRecognizerListener listener){
            this.listener = listener;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap){
            this.bitmap = bitmap;
            return this;
        }

        /**
         * decodeFile returns null when the file cannot be decoded. Whichever of setBitmap or
         * setImagePath is called last sets the bitmap.
         */
        public Builder setImagePath(String path){
            BitmapFactory.Options options = new BitmapFactory.Options();
            this.bitmap = BitmapFactory.decodeFile(path, options);
            return this;
        }

        public OPDocumentRecognizer build(){
            OPDocumentRecognizer recognizer = new OPDocumentRecognizer(mContext, bitmap, listener);
            return recognizer;
        }
    }


}
