/*
 * Shows and edits the user's shipping address: receiver, phone, postal code, and an address stored
 * as one string of four '|'-joined parts (district, town, road, detail). On create the views are
 * bound, then the cached extended info from UserManager fills the form, or a refresh is requested
 * and onUserTask fills the form when the FETCH result arrives. Tapping a row swaps its read-only
 * TextView for its EditText. The confirm button checks every field in order, joins the address
 * parts and commits a new UserExtInfo. onUserTask acts only on results whose listener ID equals
 * this class's simple name: it finishes the screen after a successful commit and refills the form
 * after a failed one.
 */
package com.baidu.androidstore.passport.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.androidstore.R;
import com.baidu.androidstore.passport.AccountManager;
import com.baidu.androidstore.statistics.ActionDataManager;
import com.baidu.androidstore.ui.jump.IntentLauncher;
import com.baidu.androidstore.user.UserManager;
import com.baidu.androidstore.user.event.FetchResult;
import com.baidu.androidstore.user.event.RequestType;
import com.baidu.androidstore.user.event.ResultCode;
import com.baidu.androidstore.user.model.UserExtInfo;
import com.baidu.androidstore.utils.Logger;
import com.baidu.androidstore.widget.CustomFrameLayout;

public class UserAccountAddressActivity extends PassportBaseActivity {

    private static final String TAG2 = UserAccountAddressActivity.class.getSimpleName();
    /**
     * Clickable row containers; one shared clickListener tells them apart by view ID.
     */
    private View receiverRow;
    private View phoneRow;
    private View districtRow;
    private View townRow;
    private View roadRow;
    private View addressRow;
    private View postalRow;
    private Button confirmButton;
    /**
     * Each field has a display TextView and an EditText. setFieldText writes both, editField swaps
     * which one is visible, and submitAddress reads only the EditText.
     */
    TextView receiverText;
    EditText receiverEdit;
    TextView phoneText;
    EditText phoneEdit;
    TextView districtText;
    EditText districtEdit;
    TextView townText;
    EditText townEdit;
    TextView roadText;
    EditText roadEdit;
    TextView addressText;
    EditText addressEdit;
    TextView postalText;
    EditText postalEdit;
    /**
     * Row whose click does not open a field; it only hides the keyboard of the last opened
     * EditText.
     */
    private View editRow;
    /**
     * EditText most recently opened by editField. It is null until a row has been tapped, and
     * clickListener uses it to hide the keyboard.
     */
    EditText currentEdit;
    /**
     * Last extended info read from UserManager. submitAddress copies its name and address id, and
     * a failed commit refills the form from it.
     */
    private UserExtInfo userExtInfo;
    /**
     * Set just before commitExtInfo so that onUserTask reports the success statistic once per
     * submission, then clears it.
     */
    private boolean committing = false;

    /**
     * Launches this screen through IntentLauncher rather than calling startActivity directly.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, UserAccountAddressActivity.class);
        IntentLauncher.startIntent(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = layoutInflater.inflate(R.layout.user_account_address, null);
        setNavigationMode(3);
        addContentView(contentView);
        setNavigationTitle(R.string.user_account_info_address);

        // Views must be bound before unregisterUser runs, because it may fill them straight from
        // the cache.
        initViews(contentView);
        unregisterUser();
    }

    private void editField(TextView textView, EditText editTextView) {
        Logger.d(TAG2, "onClickEditView");
        // Both views are required; if either is null nothing changes and currentEdit keeps its old
        // value.
        if (textView != null && editTextView != null) {
            // Recorded before the swap so that a later tap on a non-field area hides this field's
            // keyboard.
            currentEdit = editTextView;
            textView.setVisibility(View.GONE);
            editTextView.setVisibility(View.VISIBLE);
            editTextView.requestFocus();
            // Moves the cursor to the end of the existing text so typing appends, e.g. position 5
            // for a five-letter name.
            editTextView.setSelection(editTextView.getText().toString().length());
            setupMockPage();
        } else {
            Logger.d(TAG2, "onClickEditView : textView or editTextViewis null");
        }
    }

    private void setFieldText(TextView textView, EditText editTextView, String text) {
        Logger.d(TAG2, "onSetEditViewText");
        // A null text falls to the else branch, and an empty one passes the check but is skipped.
        // In both cases whatever the views already hold stays in place, so a blank value never
        // clears text already shown.
        if (textView != null && editTextView != null && text != null) {
            if (!TextUtils.isEmpty(text)) {
                textView.setText(text);
                editTextView.setText(text);
            }
        } else {
            Logger.d(TAG2, "onSetEditViewText textview or editTextView is null");
        }
    }

    private void fillAddressFields(UserExtInfo userExtInfo) {
        // Taken from the first address entry when one exists; otherwise it stays null and is
        // replaced below.
        String phone = null;

        if (userExtInfo != null && userExtInfo.getOrCreateFirstAddrInfo() != null) {
            phone = userExtInfo.getOrCreateFirstAddrInfo().getPhone();
            setFieldText(receiverText, receiverEdit, userExtInfo.getOrCreateFirstAddrInfo()
                    .getReceiver());
            // Splitting the address into four fields is tried first; if that throws, the whole
            // address string goes into the detail field instead.
            try {
                setAddressTextViews(userExtInfo);
            } catch (Exception e) {
                setFieldText(addressText, addressEdit, userExtInfo.getOrCreateFirstAddrInfo()
                        .getAddress());
            }
            setFieldText(postalText, postalEdit, userExtInfo.getOrCreateFirstAddrInfo()
                    .getPostcode());
        }
        // An empty or missing saved phone falls back to the logged-in account's mobile number. If
        // that is empty too, setFieldText leaves the phone field as it was.
        if (TextUtils.isEmpty(phone) && AccountManager.getInstance() != null
                && AccountManager.getInstance().getAccount() != null) {
            phone = AccountManager.getInstance().getAccount().getMobile();
        }
        setFieldText(phoneText, phoneEdit, phone);
    }

    private void initViews(View view) {
        // loadingDialog, frameLayout and errorStub are inherited fields; submitAddress starts
        // loadingDialog before committing.
        loadingDialog = new LoadingIndicator(handler);
        frameLayout = (CustomFrameLayout) view.findViewById(R.id.fl_account_loading);
        frameLayout.setOnInterceptTouchEventListener(touchInterceptListener);
        frameLayout.setOnTouchEventListener(touchEventListener);
        loadingDialog.bindViews(frameLayout);
        errorStub = (ViewStub) view.findViewById(R.id.user_error_info_tip);

        // Each row is clickable as a whole and shares one listener that dispatches by ID.
        receiverRow = view.findViewById(R.id.rl_user_receiver);
        receiverRow.setOnClickListener(clickListener);
        receiverText = (TextView) view.findViewById(R.id.tv_receiver_text);
        receiverEdit = (EditText) view.findViewById(R.id.et_receiver_edit_name);

        phoneRow = view.findViewById(R.id.rl_user_info_phone_num);
        phoneRow.setOnClickListener(clickListener);
        phoneText = (TextView) view.findViewById(R.id.tv_user_recevier_phone_num);
        phoneEdit = (EditText) view.findViewById(R.id.et_user_recevier_phone_num);

        districtRow = view.findViewById(R.id.rl_user_info_district);
        districtRow.setOnClickListener(clickListener);
        districtText = (TextView) view.findViewById(R.id.tv_user_info_district);
        districtEdit = (EditText) view.findViewById(R.id.et_user_info_district);

        townRow = view.findViewById(R.id.rl_user_info_town);
        townRow.setOnClickListener(clickListener);
        townText = (TextView) view.findViewById(R.id.tv_user_info_town);
        townEdit = (EditText) view.findViewById(R.id.et_user_info_town);

        roadRow = view.findViewById(R.id.rl_user_info_road);
        roadRow.setOnClickListener(clickListener);
        roadText = (TextView) view.findViewById(R.id.tv_user_info_road);
        roadEdit = (EditText) view.findViewById(R.id.et_user_info_road);

        addressRow = view.findViewById(R.id.rl_user_info_receiver_address);
        addressRow.setOnClickListener(clickListener);
        addressText = (TextView) view.findViewById(R.id.tv_user_receiver_address_content);
        addressEdit = (EditText) view.findViewById(R.id.et_user_receiver_address);

        postalRow = view.findViewById(R.id.rl_user_info_postal_code);
        postalRow.setOnClickListener(clickListener);
        postalText = (TextView) view.findViewById(R.id.tv_user_postal_code_content);
        postalEdit = (EditText) view.findViewById(R.id.et_user_postal_code);

        // The edit row and the confirm button share the same listener; the edit row falls through
        // to its else branch.
        editRow = view.findViewById(R.id.rl_account_info_edit);
        editRow.setOnClickListener(clickListener);
        confirmButton = (Button) view.findViewById(R.id.btn_address_confirm);
        confirmButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The address-part rows open their own EditText like the other fields. Any ID not
            // listed, such as the edit row, only hides the keyboard of the last opened field.
            if (view.getId() == R.id.rl_user_receiver) {
                editField(receiverText, receiverEdit);
            } else if (view.getId() == R.id.rl_user_info_phone_num) {
                editField(phoneText, phoneEdit);
            } else if (view.getId() == R.id.rl_user_info_receiver_address) {
                editField(addressText, addressEdit);
            } else if (view.getId() == R.id.rl_user_info_postal_code) {
                editField(postalText, postalEdit);
            } else if (view.getId() == R.id.btn_address_confirm) {
                submitAddress();
            } else if (view.getId() == R.id.rl_user_info_district) {
                editField(districtText, districtEdit);
            } else if (view.getId() == R.id.rl_user_info_town) {
                editField(townText, townEdit);
            } else if (view.getId() == R.id.rl_user_info_road) {
                editField(roadText, roadEdit);
            } else {
                hideKeyboard(currentEdit);
            }
        }
    };

    private void setAddressTextViews(UserExtInfo userExtInfo) {
        if (userExtInfo == null) {
            Logger.d(TAG2, "onSetAddressTextView error userExtInfo is null");
        } else {
            // The stored address is expected in the form district|town|road|detail, the same form
            // submitAddress builds.
            String address = userExtInfo.getOrCreateFirstAddrInfo().getAddress();
            if (TextUtils.isEmpty(address)) {
                Logger.d(TAG2, "onSetAddressTextView error address is empty");
            } else {
                Logger.d(TAG2, "onSetAddressTextView splitString = \\|");
                int index = 0;
                // split takes a regex, so the bar is escaped. Trailing empty parts are dropped:
                // 'A|B|C|' gives three parts and takes the fallback branch.
                String[] itemTexts = address.split("\\|");
                // Only exactly four parts fill the separate fields: 'D|T|R|N' sets district D,
                // town T, road R and detail N. Any other count, like 'D|T' with two parts, puts
                // the whole string unsplit into the detail field.
                if (itemTexts.length == 4) {
                    // With the length fixed at 4 these bounds checks always pass; index walks from
                    // 0 to 3 through the four fields in order.
                    if (index < itemTexts.length) {
                        Logger.d(TAG2, "onSetAddressTextView district index = "
                                + index + " address = " + itemTexts[index]);
                        setFieldText(districtText, districtEdit, itemTexts[index++]);
                    }
                    if (index < itemTexts.length) {
                        Logger.d(TAG2, "onSetAddressTextView town index = "
                                + index + " address = " + itemTexts[index]);
                        setFieldText(townText, townEdit, itemTexts[index++]);
                    }
                    if (index < itemTexts.length) {
                        Logger.d(TAG2, "onSetAddressTextView road index = "
                                + index + " address = " + itemTexts[index]);
                        setFieldText(roadText, roadEdit, itemTexts[index++]);
                    }
                    if (index < itemTexts.length) {
                        Logger.d(TAG2, "onSetAddressTextView detail index = "
                                + index + " address = " + itemTexts[index]);
                        setFieldText(addressText, addressEdit, itemTexts[index++]);
                    }
                } else {
                    Logger.d(TAG2, "onSetAddressTextView set default address length = "
                            + itemTexts.length + " address = " + address);
                    setFieldText(addressText, addressEdit, address);
                }
            }
        }
    }

    // Removes the '|' separator used to join the address parts.
    private String registerUser(String replacement) {
        // Null or empty input becomes an empty string, so the caller's emptiness check treats it
        // as blank. For example, 'A|B' becomes 'AB', and '|' alone becomes '', which counts as
        // empty.
        Logger.d(TAG2, "replaceAllSpecial replacement = " + replacement);
        if (TextUtils.isEmpty(replacement)) {
            replacement = "";
        } else {
            // If replaceAll throws, the input is logged and returned unchanged.
            try {
                replacement = replacement.replaceAll("\\|", "");
            } catch (Exception ex) {
                Logger.d(TAG2, "replaceAllSpecial resultString = " + ex.getMessage());
            }
            Logger.d(TAG2, "replaceAllSpecial resultString = " + replacement);
        }
        return replacement;
    }

    private String initPassport() {
        // Serves as the listener ID that onUserTask compares against, so it accepts only results
        // carrying this ID.
        return UserAccountAddressActivity.class.getSimpleName();
    }

    private void unregisterUser() {
        // A cache hit fills the form now. A miss asks UserManager to refresh, and the FETCH branch
        // of onUserTask fills the form later.
        userExtInfo = UserManager.getInstance().getExtInfo();
        if (userExtInfo == null) {
            UserManager.getInstance().refreshExtInfo();
        } else {
            fillAddressFields(userExtInfo);
        }
    }

    final void submitAddress() {
        Logger.d(TAG2, "onClickConfirm");
        // Reports the confirm tap to ActionDataManager under a fixed ID; onUserTask reports a
        // second ID once the commit succeeds.
        ActionDataManager.putInt(getApplicationContext(), 82331321);
        String receiver = receiverEdit.getText().toString();
        // Fields are checked in on-screen order, and the first empty one shows its error and stops
        // the method. Nothing is committed until all seven fields pass.
        if (TextUtils.isEmpty(receiver)) {
            accountErrorListener
                    .showErrorResId(R.string.login_error_account_info_receiver_empty);
        } else {
            String phone = phoneEdit.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                accountErrorListener
                        .showErrorResId(R.string.login_error_account_info_phonenum_empty);
            } else {
                String district = districtEdit.getText().toString();
                // The four address parts are stripped of '|' before the emptiness check, so the
                // joined string always splits back into exactly four non-empty parts. Receiver,
                // phone and postcode are used as typed.
                String registerUserDistrict = registerUser(district);
                if (TextUtils.isEmpty(registerUserDistrict)) {
                    accountErrorListener
                            .showErrorResId(R.string.login_error_account_info_district_empty);
                } else {
                    String town = townEdit.getText().toString();
                    String replacedTown = registerUser(town);
                    if (TextUtils.isEmpty(replacedTown)) {
                        accountErrorListener
                                .showErrorResId(R.string.login_error_account_info_town_empty);
                    } else {
                        String road = roadEdit.getText().toString();
                        String replacedRoad = registerUser(road);
                        if (TextUtils.isEmpty(replacedRoad)) {
                            accountErrorListener
                                    .showErrorResId(R.string.login_error_account_info_road_empty);
                        } else {
                            String addressDetail = addressEdit.getText().toString();
                            String replacedAddress = registerUser(addressDetail);
                            if (TextUtils.isEmpty(replacedAddress)) {
                                accountErrorListener
                                        .showErrorResId(R.string.login_error_account_info_address_empty);
                            } else {
                                // For example, parts 'D1', 'T2', 'R3' and 'N4' give 'D1|T2|R3|N4',
                                // which setAddressTextViews can split back into the same four
                                // fields.
                                String address = registerUserDistrict + "|" + replacedTown + "|"
                                        + replacedRoad + "|" + replacedAddress;
                                Logger.d(TAG2, "onClickConfirm address = " + address);
                                String postalCode = postalEdit.getText().toString();
                                if (TextUtils.isEmpty(postalCode)) {
                                    accountErrorListener
                                            .showErrorResId(R.string.login_error_account_info_postcoce_empty);
                                } else {
                                    // A missing indicator is only logged; the commit still goes
                                    // ahead.
                                    if (loadingDialog != null) {
                                        // Fall back to a default text when the resource is empty
                                        String loading = getResources()
                                                .getString(R.string.user_account_committing_text);
                                        if (TextUtils.isEmpty(loading)) {
                                            loading = "committing...";
                                        }
                                        loadingDialog.setText(loading);
                                        loadingDialog.startLoading();
                                    } else {
                                        Logger.d(TAG2,
                                                "onClickLoginBtn : loadingViewController is null");
                                    }
                                    // The submitted values are set only on tempUserExtInfo, and
                                    // userExtInfo is not modified here, so the failure path can
                                    // refill the form from it. The existing address id is carried
                                    // over into the new entry; with no cached userExtInfo the
                                    // entry is sent for the passport uid without an address id.
                                    UserExtInfo tempUserExtInfo = new UserExtInfo(userExtInfo != null
                                            ? userExtInfo.getName() : UserManager.getInstance().getPassportUid());
                                    if (userExtInfo != null) {
                                        tempUserExtInfo.getOrCreateFirstAddrInfo().setAddrId(userExtInfo
                                                .getOrCreateFirstAddrInfo().getAddrId());
                                    }
                                    tempUserExtInfo.getOrCreateFirstAddrInfo().setReceiver(receiver);
                                    tempUserExtInfo.getOrCreateFirstAddrInfo().setPhone(phone);
                                    tempUserExtInfo.getOrCreateFirstAddrInfo().setAddress(address);
                                    tempUserExtInfo.getOrCreateFirstAddrInfo().setPostcode(postalCode);
                                    // Set before commitExtInfo so that onUserTask sees the flag
                                    // when the COMMIT result arrives.
                                    committing = true;
                                    UserManager.getInstance().commitExtInfo(tempUserExtInfo);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onUserTask(FetchResult result, String listenerStringID) {
        // Results carrying any other listener ID are only logged and otherwise ignored.
        if (!initPassport().equals(listenerStringID)) {
            Logger.d(TAG2, "onUserManagerExtInfoSync listenerStringID = "
                    + listenerStringID);
        } else {
            ResultCode statusCode = result.status;
            RequestType action = result.type;
            // A successful FETCH replaces the cached info and fills the form. A successful COMMIT
            // closes the screen and reports the second statistic only if the committing flag is
            // set.
            if (statusCode == ResultCode.SUCCESS) {
                if (action == RequestType.FETCH) {
                    userExtInfo = UserManager.getInstance().getExtInfo();
                    fillAddressFields(userExtInfo);
                } else if (action == RequestType.COMMIT) {
                    finish();
                    if (committing) {
                        ActionDataManager.putInt(getApplicationContext(), 82331322);
                        committing = false;
                    }
                }
            } else {
                // A failed FETCH is ignored. A failed COMMIT shows an error and refills the form
                // from the unchanged cached info, which overwrites the user's unsaved edits
                // wherever the cache holds a non-empty value.
                if (action == RequestType.COMMIT) {
                    accountErrorListener
                            .showErrorResId(R.string.login_error_user_commit_address_info);
                    fillAddressFields(userExtInfo);
                }
            }
        }
    }
}
