/*
 * A one-field dialog: Done returns whatever was typed, even an empty string, with RESULT_OK, while
 * Back closes with no result.
 */
package com.zalritra.delivery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalritra.lang.OPLanguageHandler;

/**
 * Asks for the comment of a document photo; OPAddPhotoActivity gets it back as extra_document_comment.
 */
public class DocumentCommentDialogActivity extends Activity implements View.OnClickListener {

    private EditText commentField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_document_comment_dialog);

        TextView titleLabel = (TextView) findViewById(R.id.document_comment_title);
        titleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("document_comment_title", "Document Comment"));

        // The field starts empty each time, because no earlier comment is read from the intent.
        commentField = (EditText) findViewById(R.id.document_comment_field);

        Button doneButton = (Button) findViewById(R.id.done_button);
        doneButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("done_button", "DONE"));
        doneButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back sets no result, so the caller receives RESULT_CANCELED and no comment extra.
        finish();
        overridePendingTransition(R.anim.normal, R.anim.topin);
    }

    @Override
    public void onClick(View view) {
        // Done is the only button wired to this listener.
        if (view.getId() == R.id.done_button) {
            Intent resultIntent = new Intent();
            // The text is returned untrimmed and unchecked, so the caller must handle an empty
            // comment.
            resultIntent.putExtra("extra_document_comment", commentField.getText().toString());
            setResult(RESULT_OK, resultIntent);
            finish();
            overridePendingTransition(R.anim.normal, R.anim.topin);
        }
    }
}
