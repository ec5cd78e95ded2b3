/*
 * Shows either the terms of use or the privacy policy in one text view, chosen by the
 * "terms_or_policy" intent extra, with the privacy policy as the default. onCreate must call
 * bindViews before the switch, because both display paths write into the title and content views
 * it looks up. The terms page is built as styled text ending in a clickable link that opens this
 * same activity on the privacy policy; the privacy page is a concatenation of string resources
 * parsed as HTML. Both the toolbar back button and the home menu item close the activity.
 */
package com.mp3.freedownload.musicdownloader.music;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp3.freedownload.musicdownloader.R;
import com.mp3.freedownload.musicdownloader.base.BaseActivity;
import com.mp3.freedownload.musicdownloader.util.StatusBarUtil;

public class TermsAndPolicyActivity extends BaseActivity {

    /**
     * Intent extra key; its value must equal one of the two constants below to select a page.
     */
    public static final String EXTRA_TERMS_OR_POLICY = "terms_or_policy";
    public static final String TERMS_OF_USE = "terms_of_use";
    public static final String PRIVACY_POLICY = "privacy_policy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_policy);
        StatusBarUtil.setImmersive(this);
        bindViews();

        // A missing or empty extra falls back to the privacy policy.
        String type = getIntent().getStringExtra(EXTRA_TERMS_OR_POLICY);
        if(TextUtils.isEmpty(type)) {
            type = PRIVACY_POLICY;
        }

        // A non-empty value matching neither constant hits no case, leaving the title and content
        // as the layout defines them.
        switch (type) {
            case TERMS_OF_USE:
                titleText.setText(getResources().getString(R.string.text_terms_of_use));
                showTermsOfUse();
                break;

            case PRIVACY_POLICY:
                titleText.setText(getResources().getString(R.string.text_privacy_policy));
                showPrivacyPolicy();
                break;
        }
    }

    /**
     * Builds the terms text as a bold title, a blank line, three content resources, another blank
     * line, then the more-info text followed by a clickable privacy-policy link and a period.
     */
    private void showTermsOfUse() {
        Resources resources = getResources();
        SpannableStringBuilder sb = new SpannableStringBuilder();

        SpannableString titleStr = new SpannableString(resources.getString(R.string.text_terms_of_use));
        titleStr.setSpan(new StyleSpan(Typeface.BOLD), 0, titleStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(titleStr);
        sb.append("\n\n");

        // getText keeps any styling defined in the resources, unlike getString.
        sb.append(resources.getText(R.string.terms_of_use_content_one));
        sb.append(resources.getText(R.string.terms_of_use_content_two));
        sb.append(resources.getText(R.string.terms_of_use_content_three));
        sb.append("\n\n");

        sb.append(resources.getString(R.string.more_info));

        SpannableString privacyStr = new SpannableString(resources.getString(R.string.text_privacy_policy));
        ClickableSpan privacyPolicyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Go to policy.
                Intent intent = new Intent(TermsAndPolicyActivity.this, TermsAndPolicyActivity.class);
                intent.putExtra(TermsAndPolicyActivity.EXTRA_TERMS_OR_POLICY, TermsAndPolicyActivity.PRIVACY_POLICY);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Only delegates, so the link keeps the default link colour and underline.
                super.updateDrawState(ds);
            }
        };
        privacyStr.setSpan(privacyPolicyClickableSpan, 0, privacyStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(privacyStr);
        sb.append(".");

        contentText.setText(sb);
        // Without LinkMovementMethod the ClickableSpan would be drawn but taps on it would not
        // reach onClick.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The privacy text is set without a movement method, so links in the parsed HTML are not
     * tappable.
     */
    private void showPrivacyPolicy() {
        contentText.setText(Html.fromHtml(buildPrivacyText()));
    }

    /**
     * Returns the 23 privacy string resources joined in order with no separators, so any spacing
     * or HTML markup must already be inside the resources; getString drops resource styling, and
     * only the HTML markup shapes the result.
     */
    private String buildPrivacyText() {
        Resources resources = getResources();
        SpannableStringBuilder sb = new SpannableStringBuilder();

        String privacy0_1 = resources.getString(R.string.privacy_0_1);
        String privacy0_2 = resources.getString(R.string.privacy_0_2);
        String privacy0_3 = resources.getString(R.string.privacy_0_3);

        String privacy1_1 = resources.getString(R.string.privacy_1_1);

        String privacy2_1 = resources.getString(R.string.privacy_2_1);

        String privacy3_1 = resources.getString(R.string.privacy_3_1);

        String privacy4_1 = resources.getString(R.string.privacy_4_1);
        String privacy4_2 = resources.getString(R.string.privacy_4_2);

        String privacy5_1 = resources.getString(R.string.privacy_5_1);

        String privacy6_1 = resources.getString(R.string.privacy_6_1);

        String privacy7_1 = resources.getString(R.string.privacy_7_1);

        String privacy8_1 = resources.getString(R.string.privacy_8_1);

        String privacy9_1 = resources.getString(R.string.privacy_9_1);

        String privacy10_1 = resources.getString(R.string.privacy_10_1);
        String privacy10_2 = resources.getString(R.string.privacy_10_2);
        String privacy10_3 = resources.getString(R.string.privacy_10_3);
        String privacy10_4 = resources.getString(R.string.privacy_10_4);
        String privacy10_5 = resources.getString(R.string.privacy_10_5);

        String privacy11_1 = resources.getString(R.string.privacy_11_1);

        String privacy12_1 = resources.getString(R.string.privacy_12_1);

        String privacy13_1 = resources.getString(R.string.privacy_13_1);
        String privacy13_2 = resources.getString(R.string.privacy_13_2);
        String privacy13_3 = resources.getString(R.string.privacy_13_3);

        sb.append(privacy0_1)
                .append(privacy0_2)
                .append(privacy0_3)
                .append(privacy1_1)
                .append(privacy2_1)
                .append(privacy3_1)
                .append(privacy4_1)
                .append(privacy4_2)
                .append(privacy5_1)
                .append(privacy6_1)
                .append(privacy7_1)
                .append(privacy8_1)
                .append(privacy9_1)
                .append(privacy10_1)
                .append(privacy10_2)
                .append(privacy10_3)
                .append(privacy10_4)
                .append(privacy10_5)
                .append(privacy11_1)
                .append(privacy12_1)
                .append(privacy13_1)
                .append(privacy13_2)
                .append(privacy13_3);

        // Converting to a plain String drops spans; the builder here only serves as a
        // concatenation buffer.
        return sb.toString();
    }




    // Part of views

    private TextView titleText;
    /**
     * Both views are looked up in bindViews and must be set before either display method runs.
     */
    private TextView contentText;

    private void bindViews() {
        titleText = (TextView) findViewById(R.id.toolbar_title_name);

        ((ImageView) findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TermsAndPolicyActivity.this.finish();
            }
        });

        contentText = (TextView) findViewById(R.id.tv_terms_and_policy);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The home item closes the activity like the toolbar back button does; other items go
            // to the base class.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
