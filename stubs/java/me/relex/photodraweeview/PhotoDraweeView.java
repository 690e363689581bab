// Stand-in for PhotoDraweeView (me.relex.photodraweeview), which no registry serves here: an ImageView that shows the photo at a Uri, fitted to the view.
package me.relex.photodraweeview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoDraweeView extends ImageView {

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setPhotoUri(Uri uri) {
        setImageURI(uri);
    }
}
