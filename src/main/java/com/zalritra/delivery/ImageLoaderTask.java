/*
 * Downloads one shipment picture on a background thread and shows it in an ImageView. The
 * background step reads the HTTP response into memory, decodes it, saves it as a JPEG named after
 * the file id under the photo directory, reads an angle from that file's EXIF data, and decodes
 * the saved file again at a reduced size. The UI-thread step sets the result on the view, but only
 * if the task was not cancelled and the view still exists. Any failure in the background step
 * yields null, which leaves the view as it was.
 */
package com.zalritra.delivery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import com.zalritra.httprequest.Api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoaderTask extends AsyncTask<TaskParam, Void, Bitmap> {

	private static final String TAG = "ImageLoaderTask";
	/**
	 * Held weakly so the task does not keep the view alive; get() may return null by the time the
	 * task finishes.
	 */
	private final WeakReference<ImageView> imageViewReference;
	private String fileId = "";
	private Context mContext;
	private String PicDir;// local存储SD Home地址
	private TaskParam param;

	public ImageLoaderTask(Context context, ImageView imageView) {
		// Only the path is built here; nothing in this class creates the folder.
		PicDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/openport/photo/";
		imageViewReference = new WeakReference<ImageView>(imageView);
		mContext = context;
	}

	@Override
	protected Bitmap doInBackground(TaskParam... params) {
		// Only the first TaskParam is used.
		param=params[0];
		return loadImageFile(params[0].getShipmentId(),params[0].getFileId(), params[0].getToken());
	}

	private Bitmap loadImageFile(String shipmentID, String fileId, String token) {
		String address;
		try {
			this.fileId = fileId;

			// With shipment 42 and file abc, the request goes to the API base followed by
			// /delivery/shipments/42/pic/abc.
			address = Api.getApiUrl(mContext) + "/delivery/shipments/" + shipmentID + "/pic/" + fileId;
			Log.d(TAG, "loadImageFile: IKT-image-upload-url: " + address);

			URL url = new URL(address);
			HttpURLConnection httpCon = null;

			httpCon = (HttpURLConnection) url.openConnection();
			httpCon.setRequestMethod("GET");
			httpCon.addRequestProperty("Content-type", "application/vnd.openport.delivery.v2+json");
			httpCon.addRequestProperty("x-openport-token", token);
			// Only a 3000 ms connect timeout is set; reading uses the connection's default
			// timeout.
			httpCon.setConnectTimeout(3000);
			httpCon.connect();

			int bytesRead;
			byte[] buf = new byte[1024];
			InputStream in = httpCon.getInputStream();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// The whole response is buffered in memory in 1024-byte chunks until read returns -1.
			while ((bytesRead = in.read(buf)) != -1) {
				output.write(buf, 0, bytesRead);
			}
			byte[] readB = output.toByteArray();
			output.close();
			in.close();

			// Returns null if the bytes are not a decodable image; the compress call below then
			// throws, and the outer catch returns null.
			Bitmap zoomedBitmap = decodeBitmapByArray(readB);

			// An existing file with this name is overwritten, because FileOutputStream truncates
			// it.
			File f = new File(PicDir, fileId + ".jpg");
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(f);
				// The stream is flushed and closed only when compression succeeds.
				if (zoomedBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fOut)) {
					fOut.flush();
					fOut.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			Bitmap bitmap = null;
			int angle = readPictureDegree(f.getAbsolutePath());

			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// The decoder rounds the sample size down to a power of two, so 6 acts as 4: a
				// 4000x3000 file decodes to 1000x750.
				options.inSampleSize = 6;
				options.inPurgeable = true;
				options.inInputShareable = true;

				bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
				rotaingImageView(angle, bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Log.d(TAG, "rotaingImageView: IKT-angle: " + angle);

		// Builds a new bitmap rotated by the matrix, with filtering on for smoother edges.
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			// landscape images default to 90 degrees
			String height = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
			String width = exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
			// A picture wider than it is tall starts at 90 degrees, for example 4000 wide by 3000
			// tall.
			if (height != null && !height.equals("") && width != null && !width.equals("")) {
				if (Integer.parseInt(height) < Integer.parseInt(width)) {
					degree = 90;
				}
			}
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// An EXIF rotation of 90, 180 or 270 overrides the width check; for any other
			// orientation the earlier value stays, so 4000x3000 with ROTATE_180 gives 180.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:

				degree = 90;

				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			// If the EXIF data cannot be read, 0 is returned.
			e.printStackTrace();
		}
		return degree;
	}

	private Bitmap decodeBitmapByArray(byte[] bytes) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		int length = bytes.length;
		opts.inJustDecodeBounds = false;
		opts.inDither = false;
		opts.inPurgeable = true;
		// RGB_565 uses 2 bytes per pixel instead of 4 for this full-size decode.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeByteArray(bytes, 0, length, opts);

	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A cancelled task discards its result, so the view is not updated.
		if (isCancelled()) {
			bitmap = null;
		}

		if (imageViewReference != null) {
			ImageView imageView = imageViewReference.get();

			if (imageView != null) {
				if (bitmap != null) {

					int bitmapWidth = bitmap.getWidth();
					int bitmapHeight = bitmap.getHeight();
					imageView.setImageBitmap(bitmap);
				}
			}

		}
	}

}
