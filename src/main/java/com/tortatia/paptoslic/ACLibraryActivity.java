/*
 * Shows a screen listing library entries, each row with a title and a subtitle, taken from the
 * launching Intent. onCreate reads the Intent extras, fills the labels, and styles the back
 * button. It then copies the unparcelled wrapper's items into itemList, which the adapter reads by
 * reference. The hardware back key and the on-screen back button both go through
 * proceedBackNavigation, so both leave with the same exit animation.
 */
package com.tortatia.paptoslic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tortatia.paptoslic.model.ACLibraryItem;
import com.tortatia.paptoslic.model.ACLibraryItemWrapper;

import java.util.ArrayList;
import java.util.List;

public class ACLibraryActivity extends Activity {

	/**
	 * Intent extra keys that onCreate and proceedBackNavigation read, so callers must build the
	 * Intent with these exact names.
	 */
	public static final String LIB_ITEM_WRAPPER = "item_wrapper";
	public static final String LIB_TITLE_TEXT = "title_text";
	public static final String LIB_SUB_TITLE_TEXT = "subtitle_text";
	/**
	 * When true, the back button shows the close icon and closing uses the close transition
	 * instead of the slide-left one; a missing extra counts as false.
	 */
	public static final String LIB_BACK_AS_CLOSE = "back_as_close";
	public static final String LIB_EXTERNAL_LINK_ENABLED = "ext_link_enabled";
	
	/**
	 * The adapter holds this same list object, so rows appear only by adding to it and notifying;
	 * assigning a new list here would leave the adapter showing the old one.
	 */
	private List<ACLibraryItem> itemList = new ArrayList<ACLibraryItem>();
	private ACLibraryItemWrapper itemWrapper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Must run before setContentView, because the window rejects feature requests once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.activity_library);
		
		TextView windowTitleLabel = findViewById(R.id.window_title);
		windowTitleLabel.setTypeface(Typeface.createFromAsset(getAssets(),
				"HurmeGeometricSans-Bold.ttf"));
		TextView subtitleLabel = findViewById(R.id.subtitle_label);
		Button backButton = (Button)findViewById(R.id.back_button);
		Button externalLinkButton = (Button)findViewById(R.id.ext_link_button);
		
		backButton.setOnClickListener(clickListener);
		// GONE rather than INVISIBLE, so the hidden button takes no layout space.
		externalLinkButton.setVisibility(getIntent().getBooleanExtra(LIB_EXTERNAL_LINK_ENABLED, false) ? View.VISIBLE : View.GONE);
		backButton.setBackgroundResource(getIntent().getBooleanExtra(LIB_BACK_AS_CLOSE, false) ? R.drawable.ic_button_close : R.drawable.ic_button_back);
		
		if (getIntent().hasExtra(LIB_TITLE_TEXT)) {
			windowTitleLabel.setText(getIntent().getStringExtra(LIB_TITLE_TEXT));
		}
		
		// With no subtitle extra, the label keeps whatever text the layout gives it.
		if (getIntent().hasExtra(LIB_SUB_TITLE_TEXT)) {
			subtitleLabel.setText(getIntent().getStringExtra(LIB_SUB_TITLE_TEXT));
		}		
		
		// The wrapper is rebuilt through its CREATOR, which also rebuilds each contained item.
		if (getIntent().hasExtra(LIB_ITEM_WRAPPER)) {
			itemWrapper = getIntent().getParcelableExtra(LIB_ITEM_WRAPPER);
		}		
		
		// The same title extra feeds both the window title and this label, but only this label
		// gets a built-in fallback text.
		TextView titleLabel = findViewById(R.id.title_label);
		if (getIntent().hasExtra(LIB_TITLE_TEXT)) {
			titleLabel.setText(getIntent().getStringExtra(LIB_TITLE_TEXT));
		} else {
			titleLabel.setText("Third Party Libraries");
		}
		
		ListView whatsNewListView = findViewById(R.id.lib_list_view);
		// The adapter is attached while the list is still empty and is filled just below.
		ItemListAdapter itemListAdapter = new ItemListAdapter(ACLibraryActivity.this, R.layout.lib_list_item, itemList);
		whatsNewListView.setAdapter(itemListAdapter);
		// If the wrapper is absent or its list came back null, the list stays empty and an empty
		// view is still shown.
		if (itemWrapper != null && itemWrapper.getItemList() != null) {
			itemList.addAll(itemWrapper.getItemList());
			itemListAdapter.notifyDataSetChanged();
		}
		whatsNewListView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onBackPressed() {
		proceedBackNavigation();
	}
	
	/**
	 * Both branches call finish first, because overridePendingTransition applies to the transition
	 * just started; the close case uses one pair of animations and the back case the slide pair.
	 */
	private void proceedBackNavigation() {
		if (getIntent().getBooleanExtra(LIB_BACK_AS_CLOSE, false)) {
			finish();
			overridePendingTransition(R.anim.normal,R.anim.topin);	
 		} else {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);			
 		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The id check keeps this shared listener from acting for any view other than the back
			// button.
			if (v.getId() == R.id.back_button) {
				proceedBackNavigation();
			}
		}
	};	
	
	/**
	 * Caches a row's two TextViews in the row's tag, so recycled rows skip findViewById.
	 */
	private static class DetailViewHolder {
		TextView title, subtitle;
	}   
	
    private class ItemListAdapter extends BaseAdapter {

        private int mResource;
        private List<ACLibraryItem> mObjectList;
        private Context mContext;

        ItemListAdapter(Context context, int resource, List<ACLibraryItem> objectList) {            
            mContext = context;
            mObjectList = objectList;
            mResource = resource;
        }

        @Override
        public int getCount() {
        	if (mObjectList != null)
        		return mObjectList.size();
        	else
        		return 0;
        }

        @Override
        public Object getItem(int i) {
        	if (mObjectList != null)
        		return mObjectList.get(i);
        	else
        		return null;
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the id, so ids are not stable if the list changes order.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View rowView = view;
            DetailViewHolder listViewHolder;            
            // A null convertView means no row can be recycled; it is inflated with attachToRoot
            // false because the ListView attaches rows itself.
            if (rowView == null) {

                // The cast needs the context to be an Activity, which holds here because onCreate
                // passes ACLibraryActivity.this.
                LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
                rowView = inflater.inflate(mResource, viewGroup, false);
                listViewHolder = new DetailViewHolder();
                listViewHolder.title = rowView.findViewById(R.id.title);
                listViewHolder.subtitle = rowView.findViewById(R.id.subtitle);
                rowView.setTag(listViewHolder);

            } else {
                listViewHolder = (DetailViewHolder) rowView.getTag();
            }            
            ACLibraryItem itemWhatsNew = mObjectList.get(i);
            listViewHolder.title.setText(itemWhatsNew.getTitle());
            listViewHolder.subtitle.setText(itemWhatsNew.getSubtitle());
            return rowView;
        }
    }

}
