/*
 * Lets the user type an invitation code and submit it. Both the IME done action and the confirm
 * button call submit, which trims and checks the code, posts it as a signed request with the
 * passport uid header, keeps the code as the request tag and shows a loading dialog. The reply
 * reaches handleResult through requestCallback; handleResult dismisses the dialog and either shows
 * an error under the field or switches to the done state. The done state plays a slide animation
 * and counts down before closing this screen and opening InvitingCodeActivity. countDownTimer is
 * shared by startCountDown, its onFinish and onDestroyView.
 */
package com.baidu.androidstore.user.invite;

import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.net.request2.Request;
import com.baidu.androidstore.net.request2.RequestFactory;
import com.baidu.androidstore.net.request2.Response;
import com.baidu.androidstore.net.request2.ResponseCallback;
import com.baidu.androidstore.net.request2.UrlUtils;
import com.baidu.androidstore.net.parse.CachedLoader;
import com.baidu.androidstore.net.parse.TagConvertingParser;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.fragment.BaseFragment;
import com.baidu.androidstore.ui.loading.LoadingDialog;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.utils.AppConfig;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.utils.RequestUtils;

import java.util.Map;

public class InvitedInputFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private EditText inputEdit;
    private Button confirmButton;
    private TextView noCodeText;
    private TextView remindText;
    /**
     * Shown only while the done animation plays and hidden again when it ends.
     */
    View doneIconCover;
    private View doneLayout;
    TextView doneText;
    /**
     * Non-null only while a countdown runs; onFinish and onDestroyView set it back to null, and
     * startCountDown checks it so two timers never run at once.
     */
    CountDownTimer countDownTimer;

    /**
     * Created on the first submit and reused by later ones; handleResult dismisses it.
     */
    private LoadingDialog progressDialog;

    /**
     * A single callback object, shared by every request this fragment posts, that sends each
     * response to handleResult.
     */
    private final ResponseCallback requestCallback = new ResponseCallback() {
        @Override
        public void onResponse(Response response) {
            handleResult(response);
        }
    };

    private final TextView.OnEditorActionListener editorActionListener =
            new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submit();
            }
            // Returns false for every action, even after submitting, so the event is reported as
            // not consumed.
            return false;
        }
    };

    @Override
    protected void loadData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent, so no layout params come from the container.
        rootView = inflater.inflate(R.layout.fragment_code_invited_input, null);
        // Binds the views and listeners before the view is returned, since onShow looks them all
        // up in rootView.
        onShow();
        return rootView;
    }

    private void onShow() {
        inputEdit = (EditText)rootView.findViewById(R.id.code_invited_input);
        confirmButton = (Button)rootView.findViewById(R.id.btn_confirm_ok);
        noCodeText = (TextView)rootView.findViewById(R.id.code_invited_input_no_code);
        remindText = (TextView)rootView.findViewById(R.id.code_invited_input_remind);
        doneLayout = rootView.findViewById(R.id.code_invited_input_done);
        doneIconCover = rootView.findViewById(R.id.code_invited_input_done_icon_cover);
        doneText = (TextView)rootView.findViewById(R.id.code_invited_input_done_text);

        inputEdit.setOnEditorActionListener(editorActionListener);
        confirmButton.setOnClickListener(this);
        // setFlags replaces the whole flag set with underline alone, which is why anti-aliasing
        // has to be turned back on in the next line.
        noCodeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        noCodeText.getPaint().setAntiAlias(true);
        noCodeText.setOnClickListener(this);
        // Below API level 11 the remind text is not ellipsized.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            remindText.setEllipsize(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here keeps onFinish from firing and starting InvitingCodeActivity after the
        // view is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm_ok:
                submit();
                break;

            // The no-code link closes this screen, opens InvitingCodeActivity and logs an action.
            case R.id.code_invited_input_no_code:
                activity.finish();
                InvitingCodeActivity.start(activity);
                ActionDataManager.putInt(activity, 82331561);
                break;

            default:
        }
    }

    final void submit() {
        // Blank input comes back as null, which validateCode then rejects with the empty-code
        // message.
        String code = onBackExhausted();
        if (validateCode(code)) {
            Request request = RequestFactory.createSignedRequester(this);
            // The trimmed code is appended as the code query parameter of the commit URL.
            String url = UrlUtils.joinUrl(AppConfig.androidAppUrl, "/Coupons/CommitCouponsCode",
                    "code=" + code);

            Map<String, String> headers = UrlUtils.toParamMapCopy("log-bduss",
                    UserManager.getInstance().getPassportUid());
            // The header map is marked before the request receives it.
            RequestUtils.markSecure(headers);

            CachedLoader<InviteResult> loader = InviteResult.createParser();
            TagConvertingParser<InviteResult> parser = new TagConvertingParser<InviteResult>(loader, "invited_submit.json");

            // The code is kept on the request so the result handler can report it
            request.setTag(code);
            request.post(url, headers, null, parser, requestCallback);

            // Runs after the post is issued: it shows the loading dialog and clears any earlier
            // error state.
            checkVisibility();
        }
    }

    private String onBackExhausted() {
        String code = inputEdit.getText().toString().trim();
        // For example "  ab12 " gives "ab12", while "   " gives null.
        return TextUtils.isEmpty(code) ? null : code;
    }

    private void playDoneAnimation() {
        doneIconCover.setVisibility(View.VISIBLE);
        // Moves from x offset 0 to one full own width with y fixed, sliding the cover right across
        // its own width.
        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        // Waits 200 ms, then moves for 800 ms, so the slide ends about 1000 ms after it starts.
        translate.setStartOffset(200);
        translate.setDuration(800);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The cover is hidden once the slide ends.
                doneIconCover.setVisibility(View.GONE);
            }
        });
        doneIconCover.startAnimation(translate);
    }

    // Counts down three seconds, then opens the inviting code page
    private void startCountDown() {
        // While a timer is running, repeated calls do nothing.
        if (countDownTimer == null) {
            final String doneFormat = getString(R.string.code_invited_input_submit_done);
            doneText.setText(String.format(doneFormat, 3));
            // Runs 3100 ms with a tick each 1000 ms; millisUntilFinished / 1000 truncates, so the
            // extra 100 ms keeps timer lag from skipping a number, giving 3, 2, 1 and then 0 in
            // onFinish.
            countDownTimer = new CountDownTimer(3 * 1000 + 100, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Logger.debug("InvitedInputFragment", "CountDownTimer onTick=" + millisUntilFinished);
                    doneText.setText(String.format(doneFormat, millisUntilFinished / 1000));
                }
                @Override
                public void onFinish() {
                    Logger.debug("InvitedInputFragment", "CountDownTimer onFinish");
                    doneText.setText(String.format(doneFormat, 0));
                    // When the count ends this screen closes, InvitingCodeActivity opens and the
                    // field is cleared.
                    activity.finish();
                    InvitingCodeActivity.start(activity);
                    countDownTimer = null;
                }
            };
            countDownTimer.start();
            Logger.debug("InvitedInputFragment", "CountDownTimer start");
        }
    }

    private void showDoneState() {
        // Locks the input and the no-code link and hides the confirm button, so the code can't be
        // sent again.
        inputEdit.setEnabled(false);
        noCodeText.setEnabled(false);
        noCodeText.setTextColor(activity.getResources().getColor(R.color.color_textview_blue_disabled));
        confirmButton.setVisibility(View.GONE);
        doneLayout.setVisibility(View.VISIBLE);
        playDoneAnimation();
        startCountDown();
    }

    private void handleResult(Response response) {
        if (progressDialog != null) {
            // The dialog is dismissed whether the request succeeded or failed.
            progressDialog.dismissLoading();
        }
        String errorMessage = response.errorMessage;
        if (response.success) {
            updateRemind(true, null);
            showDoneState();
            // This is the tag that submit put on the request, so it holds the submitted code.
            String code = (String) response.request.getTag();
            ActionDataManager.setString(activity, 68131351, code);
        } else {
            updateRemind(false, errorMessage);
            StringBuilder extras = new StringBuilder();
            // The logged text is "request error|errorCode|httpCode" when there is no message, for
            // example "request error|5|404"; otherwise it is "message|errorCode|resultCode".
            if (TextUtils.isEmpty(errorMessage)) {
                extras.append("request error").append("|").append(response.errorCode)
                .append("|").append(response.httpCode);
            } else {
                extras.append(errorMessage).append("|").append(response.errorCode)
                .append("|").append(response.resultCode);
            }
            ActionDataManager.setString(activity, 68131352, extras.toString());
        }
    }

    private void updateRemind(boolean success, String errorMessage) {
        if (success) {
            remindText.setVisibility(View.GONE);
            inputEdit.setBackgroundResource(R.drawable.code_invited_input_normal);
        } else {
            // An empty server message falls back to a generic string resource; both branches mark
            // the field with the error background.
            if (TextUtils.isEmpty(errorMessage)) {
                remindText.setVisibility(View.VISIBLE);
                remindText.setText(getString(R.string.card_nearby_scan_failed));
                inputEdit.setBackgroundResource(R.drawable.code_invited_input_error);
            } else {
                remindText.setVisibility(View.VISIBLE);
                remindText.setText(errorMessage);
                inputEdit.setBackgroundResource(R.drawable.code_invited_input_error);
            }
        }
    }

    private boolean validateCode(String code) {
        boolean validate = false;
        if (TextUtils.isEmpty(code)) {
            remindText.setText(getString(R.string.coupons_remind_null));
            remindText.setVisibility(View.VISIBLE);
            inputEdit.setBackgroundResource(R.drawable.code_invited_input_error);
        } else if (code.length() >= 24) {
            remindText.setText(getString(R.string.coupons_remind_incorrect));
            remindText.setVisibility(View.VISIBLE);
            inputEdit.setBackgroundResource(R.drawable.code_invited_input_error);
        } else {
            validate = true;
        }
        return validate;
    }

    // Shows the processing dialog while the code is submitted
    private void checkVisibility() {
        // The dialog is built and set up only once; later submits just restart its loading state.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(activity);
            progressDialog.showLoginLoading();
            progressDialog.setMessage(getString(R.string.share_mm_processing));
        }
        progressDialog.startLoading();
        // Hides any earlier error and puts the normal background back while the request is
        // pending.
        updateRemind(true, null);
    }
}
