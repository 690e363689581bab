/*
 * Pager adapter that builds one zoomable photo page for each DeliveryPicInfo in the supplied list.
 * instantiateItem inflates each page on demand. It looks for the picture first as "<fileId>.jpg"
 * under a fixed external-storage folder, then at the item's own file name. The inflated page view
 * is also the key object: isViewFromObject matches against it and destroyItem removes it.
 */
package com.zalritra.image;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.zalritra.bean.DeliveryPicInfo;
import com.zalritra.delivery.R;

import java.io.File;
import java.util.List;

import me.relex.photodraweeview.PhotoDraweeView;

public class OPImageViewerAdapter extends PagerAdapter {

    private static final String TAG = "OPImageViewerAdapter";

    private Context context;
    private List<DeliveryPicInfo> images;
    private LayoutInflater inflater;

    /**
     * Folder for locally stored photos. instantiateItem appends fileId plus ".jpg", so fileId "42"
     * resolves to ".../openport/photo/42.jpg".
     */
    private String picDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/openport/photo/";

    public OPImageViewerAdapter(Context context, List<DeliveryPicInfo> images) {
        this.context = context;
        this.images = images;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view.equals(object));
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View layout_viewer = inflater.inflate(R.layout.fragment_image_viewer, container, false);
        PhotoDraweeView photoView = (PhotoDraweeView) layout_viewer.findViewById(R.id.photo_drawee_view);
        Log.d(TAG, "instantiateItem: IKT-image at "+position+": "+images.get(position).toString());
        // Items with no fileId, or whose file exists at neither path, still get a page, just with
        // no image set.
        if (images.get(position).getFileId() != null) {
            File image = new File(picDir, images.get(position).getFileId() + ".jpg");
            if (image.exists()) {
                photoView.setPhotoUri(Uri.fromFile(image));
            }else{
                File image2 = new File(images.get(position).getFileName());
                if (image2.exists()){
                    photoView.setPhotoUri(Uri.fromFile(image2));
                }
            }
        }

        container.addView(layout_viewer, 0);
        // This view is the object the pager later hands back to isViewFromObject and destroyItem.
        return layout_viewer;
    }
}
