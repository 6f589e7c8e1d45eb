/*
 * Shows one FAQ entry passed in the launching intent as a serialized FeedbackDetail. The title
 * becomes the question, the body the answer heading, and the source is rendered from HTML as the
 * answer with clickable links. Link clicks go through FeedbackHelper and open in-app pages by
 * numeric id, recording a statistic for the entry's level.
 */
package com.baidu.androidstore.feedback.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.feedback.FeedbackHelper;
import com.baidu.androidstore.feedback.UrlClickListener;
import com.baidu.androidstore.feedback.model.FeedbackDetail;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.appstatus.BaseNavigationActivity;
import com.baidu.androidstore.ui.jump.PageJumper;

public class FeedbackFaqDetailActivity extends BaseNavigationActivity {

    private TextView questionView;
    private TextView answerTitleView;
    private TextView answerView;
    FeedbackDetail faqItem;

    /**
     * Without the intent extra, the views keep their layout text, yet the link handler is still
     * attached; in that case the click handler only skips the statistic.
     */
    private void setupMockPage() {
        questionView = (TextView) findViewById(R.id.tv_question);
        answerTitleView = (TextView) findViewById(R.id.tv_answer_title);
        answerView = (TextView) findViewById(R.id.tv_answer_content);

        faqItem = (FeedbackDetail) getIntent().getSerializableExtra("extra_feedback_faq");
        if (faqItem != null) {
            questionView.setText(faqItem.getTitle());
            answerTitleView.setText(faqItem.getBody());
            answerView.setText(Html.fromHtml(faqItem.getSource()));
            answerView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        FeedbackHelper helper = new FeedbackHelper();
        helper.applyLinkHandler(false, answerView, new UrlClickListener() {

            @Override
            public void onUrlClick(View hyperlinkView, String hyperlinkUrl) {
                // Link targets are parsed as integer page ids. A non-numeric link is
                // ignored by the click handler.
                int id;
                try {
                    id = Integer.parseInt(hyperlinkUrl);
                } catch (NumberFormatException e) {
                    return;
                }
                // The jump passes fixed extra arguments, and the statistic is recorded only after
                // a successful parse, using the entry's level.
                PageJumper.jumpToPage(FeedbackFaqDetailActivity.this, id, "0", 1, 0);

                if (faqItem != null) {
                    ActionDataManager.addInt(FeedbackFaqDetailActivity.this, 68131388, faqItem.getLevel());
                }
            }
        });
    }

    /**
     * Nothing to reload, because all content comes from the intent.
     */
    @Override
    protected void restartActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = layoutInflater.inflate(R.layout.activity_feedback_faq_detail, null);
        setNavigationMode(3);
        setNavigationTitle(R.string.feedback_faq_title);
        addContentView(contentView);

        setupMockPage();
    }
}
