/*
 * Shows a single text page, with a window title, app name, content title and body, all taken from
 * Intent extras. The body is shown as HTML when the HTML extra is present and as plain text
 * otherwise. Back and close behave as on the library screen, chosen by the back-as-close flag.
 */
package com.tortatia.paptoslic;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ACPapTos extends AppCompatActivity {

	public static final String PAPTOS_WINDOW_TITLE = "window_title";
	public static final String PAPTOS_CONTENT = "content";
	public static final String PAPTOS_CONTENT_HTML_ENABLED = "content_html_enabled";
	public static final String PAPTOS_CONTENT_TITLE = "content_title";
	public static final String PAPTOS_APP_NAME = "app_name";
	public static final String PAPTOS_BACK_AS_CLOSE = "back_as_close";
	public static final String PAPTOS_EXTERNAL_LINK_ENABLED = "ext_link_enabled";
	
	/**
	 * Each label whose extra is missing keeps the text from the layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.activity_paptos);
		
		TextView windowTitleLabel = findViewById(R.id.window_title);
		windowTitleLabel.setTypeface(Typeface.createFromAsset(getAssets(),
				"HurmeGeometricSans-Bold.ttf"));
		Button closeButton = (Button)findViewById(R.id.back_button);
		Button externalLinkButton = (Button)findViewById(R.id.ext_link_button);
		TextView appNameLabel = findViewById(R.id.app_name_label);
		TextView contentTitleLabel = findViewById(R.id.content_title_label);
		TextView contentLabel = findViewById(R.id.content_label);
		
		if (getIntent().hasExtra(PAPTOS_WINDOW_TITLE)) {
			windowTitleLabel.setText(getIntent().getStringExtra(PAPTOS_WINDOW_TITLE));
		}
		
		if (getIntent().hasExtra(PAPTOS_CONTENT_TITLE)) {
			contentTitleLabel.setText(getIntent().getStringExtra(PAPTOS_CONTENT_TITLE));
		}			
		
		if (getIntent().hasExtra(PAPTOS_APP_NAME)) {
			appNameLabel.setText(getIntent().getStringExtra(PAPTOS_APP_NAME));
		}			
		
		if (getIntent().hasExtra(PAPTOS_CONTENT)) {
			// Only the presence of this key is checked, so putting the extra with false still
			// turns on HTML parsing.
			if (getIntent().hasExtra(PAPTOS_CONTENT_HTML_ENABLED)) {
	        	// Before API 24 only the one-argument fromHtml exists; from then on, compact mode
	        	// separates block elements with a single newline.
	        	if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
	        		contentLabel.setText(Html.fromHtml(getIntent().getStringExtra(PAPTOS_CONTENT)));
	        	} else {
	        		contentLabel.setText(Html.fromHtml(getIntent().getStringExtra(PAPTOS_CONTENT), Html.FROM_HTML_MODE_COMPACT));
	        	}
			} else {
				contentLabel.setText(getIntent().getStringExtra(PAPTOS_CONTENT));
			}
		}
		
		externalLinkButton.setVisibility(getIntent().getBooleanExtra(PAPTOS_EXTERNAL_LINK_ENABLED, false) ? View.VISIBLE : View.GONE);
		// True shows the close icon, and false or absent shows the back icon, matching the branch
		// proceedBack takes.
		closeButton.setBackgroundResource(getIntent().getBooleanExtra(PAPTOS_BACK_AS_CLOSE, false) ? R.drawable.ic_button_close : R.drawable.ic_button_back);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceedBack();
            }
        });
	}
	
	/**
	 * finish comes before overridePendingTransition in both branches so the chosen animation pair
	 * applies to this exit.
	 */
	private void proceedBack() {
		if (getIntent().getBooleanExtra(PAPTOS_BACK_AS_CLOSE, false)) {
			finish();
			overridePendingTransition(R.anim.normal,R.anim.topin);
		} else {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
	
	@Override
	public void onBackPressed() {
		proceedBack();
	}	
	
}
