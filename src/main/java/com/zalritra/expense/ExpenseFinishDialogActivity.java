/*
 * Shows a full-screen confirmation after an expense is finished. It picks its two subtitle texts
 * by whether the launching intent carries "expense_finish", and its image by the saved app
 * language. The back key is blocked. Only the Done button closes the screen, returning RESULT_OK
 * to the caller.
 */
package com.zalritra.expense;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.delivery.R;
import com.zalritra.delivery.SystemUtils;
import com.zalritra.delivery.Utils;
import com.zalritra.lang.OPLanguageHandler;

public class ExpenseFinishDialogActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set once in onCreate from the intent and read only when the subtitles are filled in.
     */
    private boolean photoOnly = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_expense_finish_dialog);
        Typeface hurmeBoldFont = Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf");

        // Any value, even an empty one, switches to the photo-only wording.
        if (getIntent().hasExtra("expense_finish")) {
            photoOnly = true;
        }

        ImageView goodJobImg = (ImageView) findViewById(R.id.good_job_img);
        goodJobImg.setImageResource(getGoodJobImageResource());

        TextView finishDialogSubLabel1 = (TextView) findViewById(R.id.finish_expense_subtitle1);
        TextView finishDialogSubLabel2 = (TextView) findViewById(R.id.finish_expense_subtitle2);
        RatingBar ratingBar = (RatingBar) findViewById(R.id.rating_expense);

        Button doneButton = (Button) findViewById(R.id.done_button);
        doneButton.setOnClickListener(this);
        doneButton.setTypeface(hurmeBoldFont);


        if (photoOnly) {
            finishDialogSubLabel1.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("photo_finish_expense_sub_label"));
            // The user name is formatted into the second label here, but into the first label in
            // the other branch.
            finishDialogSubLabel2.setText(String.format(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("photo_finish_expense_sub2_label"), OPUserInfo.getUserName(getApplicationContext())));
        } else {
            finishDialogSubLabel1.setText(String.format(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("finish_expense_sub_label"), OPUserInfo.getUserName(getApplicationContext())));
            finishDialogSubLabel2.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("finish_expense_sub2_label"));
        }
        doneButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("done_button"));


        // setStatusBarColor exists only from API 21, and it takes effect only when
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.transparent_80));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.recordScreenViewForFirebaseAnalytics(this, "Expense Log Good Job", getClass().getSimpleName());
    }

    private boolean isOnline(){
        // Treats a network type of "0" as offline and any other result, including null, as online.
        return !"0".equals(SystemUtils.getNetworkType(this));
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.done_button:
                // The empty Intent carries no data; a caller that started this screen for a result
                // sees only RESULT_OK.
                setResult(RESULT_OK, new Intent());
                finish();
                overridePendingTransition(R.anim.normal, R.anim.topin);
                break;
        }
    }

    private int getGoodJobImageResource() {
        String lang = OPSettingInfo.getLanguage(getApplicationContext());
        // Guards the switch below, since switching on a null String throws NullPointerException.
        if (lang == null || lang.equals("")) {
            lang = "en";
        }

        // Unknown codes fall to default, which shares the English branch. "zh" and "zh-Hant" map
        // to the same image. getIdentifier returns 0 if the drawable is absent.
        switch (lang) {
            default:
            case "en":
                return getResources().getIdentifier("good_job_english", "drawable", getPackageName());
            case "id":
                return getResources().getIdentifier("good_job_bahasa", "drawable", getPackageName());
            case "zh-Hant":
                return getResources().getIdentifier("good_job_chinese", "drawable", getPackageName());
            case "zh":
                return getResources().getIdentifier("good_job_chinese", "drawable", getPackageName());
            case "ur":
                return getResources().getIdentifier("good_job_urdu", "drawable", getPackageName());
            case "hi":
                return getResources().getIdentifier("good_job_hindi", "drawable", getPackageName());
        }
    }
}
