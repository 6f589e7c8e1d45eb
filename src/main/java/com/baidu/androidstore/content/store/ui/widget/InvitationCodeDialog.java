/*
 * Builds an invitation-code dialog from a layout and handles its send and cancel buttons. create
 * must run first, because it inflates the view and fills every field that onClick and the handler
 * use. A send click with an empty box only shows a red hint. Otherwise it locks the send button,
 * starts the loading animation and posts message 123 with a one-second delay. The handler then
 * stops the animation, shows the error hint in red and unlocks the button.
 */
package com.baidu.androidstore.content.store.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.widget.StoreDialog;
import com.baidu.androidstore.widget.StoreDialogBuilder;

public class InvitationCodeDialog implements View.OnClickListener {
    private static final String TAG = InvitationCodeDialog.class.getSimpleName();

    private EditText inputEdit;
    private View indicator;
    private ImageView loadingView;
    private TextView hintView;
    private Button sendButton;

    private Context context;
    private Animation loadingAnim;
    private StoreDialog dialog;

    /**
     * Bound to the main looper, so the delayed message runs on the UI thread and may touch the
     * views directly; any other message code is ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 123:
                    loadingView.clearAnimation();
                    loadingView.setVisibility(View.GONE);
                    hintView.setTextColor(context.getResources().getColor(R.color.color_txt_red));
                    hintView.setText(R.string.invitation_code_error);
                    // Turns back on the clicks that onClick switched off before posting the
                    // message, so the user can send again.
                    sendButton.setClickable(true);
                    break;
                default:
                    break;
            }
        }
    };

    public Dialog create(Context context) {
        this.context = context;
        // Inflated with a null parent; the view is handed to the dialog builder below.
        View view = LayoutInflater.from(context).inflate(R.layout.store_invitation_code_dialog, null);

        indicator = view.findViewById(R.id.indicator);
        inputEdit = (EditText) view.findViewById(R.id.edit_input);
        loadingView = (ImageView) view.findViewById(R.id.loading);
        hintView = (TextView) view.findViewById(R.id.hint);
        // The indicator and the loading spinner start hidden and appear only after a send click.
        indicator.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);

        loadingAnim = AnimationUtils.loadAnimation(context, R.anim.anim_loading);

        View cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        sendButton = (Button) view.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);

        dialog = new StoreDialogBuilder(this.context).setView(view).create();

        ActionDataManager.putInt(context, 82331596);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                String code = inputEdit.getText().toString();
                // The indicator is shown on every send click, whether or not the code is empty.
                indicator.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(code)) {
                    hintView.setTextColor(context.getResources().getColor(R.color.color_txt_red));
                    hintView.setText(R.string.invitation_code_empty);
                } else {
                    // Disabling clicks stops a second send while the delayed message is pending;
                    // only the handler turns them back on.
                    sendButton.setClickable(false);
                    loadingView.setVisibility(View.VISIBLE);
                    hintView.setTextColor(context.getResources().getColor(R.color.black));
                    hintView.setText(R.string.login_get_vcode_tip_sending_text);
                    loadingView.startAnimation(loadingAnim);
                    handler.sendEmptyMessageDelayed(123, 1000);
                }
                ActionDataManager.putInt(context, 82331600);
                break;
            case R.id.btn_cancel:
                dialog.dismiss();
                break;
            default:
                break;
        }
    }
}
