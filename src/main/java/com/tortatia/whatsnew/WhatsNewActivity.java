/*
 * Shows a full-screen, untitled list of entries, each with a title and a subtitle, from a
 * parcelled wrapper in the Intent, plus a continue button whose text can be set. onCreate fills
 * itemList, which the adapter reads by reference, and then notifies it. Leaving by the continue
 * button or the back key both go through proceedBackNavigation, which sets RESULT_OK before
 * finishing, so a caller waiting for a result sees OK either way.
 */
package com.tortatia.whatsnew;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class WhatsNewActivity extends Activity {

	public static final String ITEM_WRAPPER = "item_wrapper";
	public static final String TITLE_TEXT = "title_text";
	/**
	 * No line in this class reads this key.
	 */
	public static final String TITLE_COLOR = "title_color";
	public static final String BUTTON_TEXT = "button_text";
	
	private List<WhatsNewItem> itemList = new ArrayList<WhatsNewItem>();
	private WhatsNewItemWrapper itemWrapper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Hides the status bar, and it is set before setContentView like the no-title request
		// above.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_whats_new);
		
		if (getIntent().hasExtra(ITEM_WRAPPER)) {
			itemWrapper = getIntent().getParcelableExtra(ITEM_WRAPPER);
		}
		
		Button backButton = (Button)findViewById(R.id.continue_button);
		// Without this extra, the button keeps its text from the layout.
		if (getIntent().hasExtra(BUTTON_TEXT)) {
			backButton.setText(getIntent().getStringExtra(BUTTON_TEXT));
		}
		backButton.setOnClickListener(clickListener);
		
		TextView titleLabel = findViewById(R.id.title_label);
		if (getIntent().hasExtra(TITLE_TEXT)) {
			titleLabel.setText(getIntent().getStringExtra(TITLE_TEXT));
		} else {
			titleLabel.setText("What's New in This Version");
		}
		
		ListView whatsNewListView = findViewById(R.id.whats_new_list_view);
		// The adapter is attached to the still-empty itemList, which is filled and announced just
		// below.
		ItemListAdapter itemListAdapter = new ItemListAdapter(WhatsNewActivity.this, R.layout.whats_new_list_item, itemList);
		whatsNewListView.setAdapter(itemListAdapter);
		// An absent wrapper or a null list leaves the list empty.
		if (itemWrapper != null && itemWrapper.getItemList() != null) {
			itemList.addAll(itemWrapper.getItemList());
			itemListAdapter.notifyDataSetChanged();
		}		

	}
	
	@Override
	public void onBackPressed() {
		proceedBackNavigation();
	}
	
	private void proceedBackNavigation() {
		// setResult must come before finish for the result to reach the caller; the Intent carries
		// no extras.
		setResult(RESULT_OK, new Intent());
		finish();	
	}	
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the continue button triggers leaving through this listener.
			if (v.getId() == R.id.continue_button) {
				proceedBackNavigation();
			}
		}
	};
	
	
	private static class DetailViewHolder {
		TextView title, subtitle;
	}   
	
    private class ItemListAdapter extends BaseAdapter {

        private int mResource;
        private List<WhatsNewItem> mObjectList;
        private Context mContext;

        public ItemListAdapter(Context context, int resource, List<WhatsNewItem> objectList) {            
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
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View rowView = view;
            DetailViewHolder listViewHolder;            
            if (rowView == null) {

                // This cast works because the adapter is built with WhatsNewActivity.this.
                LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
                rowView = inflater.inflate(mResource, viewGroup, false);
                listViewHolder = new DetailViewHolder();
                listViewHolder.title = rowView.findViewById(R.id.title);
                listViewHolder.subtitle = rowView.findViewById(R.id.subtitle);
                rowView.setTag(listViewHolder);

            } else {
                listViewHolder = (DetailViewHolder) rowView.getTag();
            }            
            WhatsNewItem itemWhatsNew = mObjectList.get(i);
            listViewHolder.title.setText(itemWhatsNew.getTitle());
            listViewHolder.subtitle.setText(itemWhatsNew.getSubtitle());
            return rowView;
        }
    }	
	
}
