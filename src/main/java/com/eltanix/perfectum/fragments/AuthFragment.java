/*
 * Drives a two-step phone login: the typed phone number is sent to AppService for registration,
 * then the code the user receives is sent for activation. Each button click builds a service
 * intent that carries this fragment's result receiver and an action code. The service reports back
 * through onReceiveResult, which keeps the last code and data and passes them to
 * actionsWithResult. That method switches between the form, the progress bar, the code-entry
 * layout, toasts and opening MainActivity. Preferences decide which step is current, and after
 * re-creation the saved result is replayed in onResume once the preference manager has been
 * fetched.
 */
package com.eltanix.perfectum.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eltanix.perfectum.IPreferences;
import com.eltanix.perfectum.IResultCodes;
import com.eltanix.perfectum.R;
import com.eltanix.perfectum.activities.MainActivity;
import com.eltanix.perfectum.fragments.dialogs.ResetPhoneDialogFragment;
import com.eltanix.perfectum.manager.PreferenceManager;
import com.eltanix.perfectum.receivers.AppResultReceiver;
import com.eltanix.perfectum.services.AppService;
import com.eltanix.perfectum.utils.ToastUtils;

public class AuthFragment extends Fragment implements AppResultReceiver.Receiver,
        View.OnClickListener, IResultCodes {

    /**
     * Bundle key for the phone number, saved beside the receiver, result code and result data
     * under the inherited keys.
     */
    private static final String PHONE_NUMBER = "phone_number";

    private LinearLayout mLinearLayout;
    private TextView mTextViewCode;
    private TextView mTextViewInstruction;
    private TextView mTextViewHeader;
    private ProgressBar mProgressBar;
    private EditText mEditText;
    private Button mButtonNext;
    private Button mButtonCall;
    private Button mButtonResetPhone;
    /**
     * Number typed at the first step, kept so that a successful registration result can be saved
     * together with it.
     */
    private String mPhoneNumber;
    private AppResultReceiver mResultReceiver;
    /**
     * Last result from the service; mResultData stays null until the first result arrives, and
     * returnValues relies on that to skip replaying.
     */
    private int mResultCode;
    private Bundle mResultData;
    /**
     * Set only in onResume, so actionsWithResult and the Next click depend on onResume having run
     * first.
     */
    private PreferenceManager mPreferenceManager;
    /**
     * Bundle held from onCreate until onResume applies it and clears it.
     */
    private Bundle mSavedState;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The receiver is saved along with the last result code and data so that returnValues can
        // restore the receiver and replay the last result. Replaying 20300 saves mPhoneNumber again.
        outState.putParcelable(RECEIVER, mResultReceiver);
        outState.putInt(RESULT_CODE, mResultCode);
        outState.putBundle(RESULT_DATA, mResultData);
        outState.putString(PHONE_NUMBER, mPhoneNumber);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the instance retained, fields such as the receiver and the last result survive
        // configuration changes, because onCreate is skipped then.
        setRetainInstance(true);
        if (savedInstanceState != null) {
            // This branch runs only when the fragment is rebuilt from saved state. The state is
            // applied in onResume, once the views and the preference manager are there.
            mSavedState = savedInstanceState;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_auth, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar_content);
        mLinearLayout = (LinearLayout) view.findViewById(R.id.linear_layout_auth);
        mTextViewHeader = (TextView) view.findViewById(R.id.text_header_auth);
        mTextViewCode = (TextView) view.findViewById(R.id.text_view_phone_number_code);
        mTextViewInstruction = (TextView) view.findViewById(R.id.text_view_instruction);
        // The code-step widgets start hidden; the block below, or a successful registration
        // result, shows them.
        mTextViewInstruction.setVisibility(View.GONE);
        mEditText = (EditText) view.findViewById(R.id.edit_auth);
        mButtonNext = (Button) view.findViewById(R.id.button_next);
        mButtonCall = (Button) view.findViewById(R.id.button_call);
        mButtonCall.setVisibility(View.GONE);
        mButtonResetPhone = (Button) view.findViewById(R.id.button_reset_phone);
        mButtonResetPhone.setVisibility(View.GONE);
        // A local instance is used because mPreferenceManager is assigned only in onResume, which
        // runs after this.
        PreferenceManager preferenceManager = PreferenceManager.getInstance(getActivity());

        boolean isNumEntered = preferenceManager.isNumberEntered();
        int authCode = preferenceManager.getAuthCode();
        // -1 means no stored code, so any other stored value, for example 1234, counts as entered.
        boolean isAuthCodeEntered = authCode != -1;
        // a number was already sent: switch the screen to entering the auth code
        if (isNumEntered && isAuthCodeEntered) {
            mButtonCall.setVisibility(View.VISIBLE);
            mButtonResetPhone.setVisibility(View.VISIBLE);
            mTextViewInstruction.setVisibility(View.VISIBLE);
            mTextViewCode.setVisibility(View.GONE);
            mTextViewHeader.setText(R.string.header_auth_code);
            mEditText.setText("");
            mEditText.setHint(R.string.edit_hint_auth_code);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched before returnValues, because replaying a finished result calls methods on it.
        mPreferenceManager = PreferenceManager.getInstance(getActivity());
        if (mSavedState != null) {
            returnValues(mSavedState);
            mSavedState = null;
        }
        // Null on the first start, or when the restored parcelable was not an AppResultReceiver; a
        // retained instance keeps its receiver.
        if (mResultReceiver == null) {
            mResultReceiver = new AppResultReceiver(new Handler());
        }
        // Set again on every resume, because onPause clears it with null.
        mResultReceiver.setReceiver(this);

        // The null checks cover the case where no view was created.
        if (mButtonNext != null && mButtonCall != null && mButtonResetPhone != null) {
            mButtonNext.setOnClickListener(this);
            mButtonCall.setOnClickListener(this);
            mButtonResetPhone.setOnClickListener(this);
        }
        getActivity().setTitle(R.string.app_name);
    }

    @Override
    public void onPause() {
        super.onPause();
        mResultReceiver.setReceiver(null);

        if (mButtonNext != null && mButtonCall != null && mButtonResetPhone != null) {
            mButtonNext.setOnClickListener(null);
            mButtonCall.setOnClickListener(null);
            mButtonResetPhone.setOnClickListener(null);
        }
    }


    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // The pair is kept so that onSaveInstanceState can store it for a later replay.
        mResultCode = resultCode;
        mResultData = resultData;
        actionsWithResult(mResultCode, mResultData);
    }

    @Override
    public void actionsWithResult(int resultCode, Bundle resultData) {
        // A missing status reads as -1, which every finished branch treats as a failure.
        // resultData must not be null here.
        int status = resultData.getInt(ARGUMENT_STATUS_CODE, -1);
        switch (resultCode) {
            // Running states hide the form and show progress; error states and finished states
            // with a non-zero status bring the form back.
            case STATUS_REG_PHONE_RUNNING:
                mLinearLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                break;
            case STATUS_REG_PHONE_ERROR:
                ToastUtils.showToastError(getActivity(), resultData);
                mProgressBar.setVisibility(View.GONE);
                mLinearLayout.setVisibility(View.VISIBLE);
                break;
            case STATUS_REG_PHONE_FINISHED:
                if (status == 0) {
                    // Uses the number stored at the Next click, or the restored number when a
                    // saved result is replayed.
                    mPreferenceManager.saveAuthData(mPhoneNumber, resultData);
                    mButtonCall.setVisibility(View.VISIBLE);
                    mButtonResetPhone.setVisibility(View.VISIBLE);
                    mTextViewInstruction.setVisibility(View.VISIBLE);
                    mTextViewCode.setVisibility(View.GONE);
                    mTextViewHeader.setText(R.string.header_auth_code);
                    mEditText.setText("");
                    mEditText.setHint(R.string.edit_hint_auth_code);
                    mProgressBar.setVisibility(View.GONE);
                    mLinearLayout.setVisibility(View.VISIBLE);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                    mLinearLayout.setVisibility(View.VISIBLE);
                    ToastUtils.showToastStatusCode(getActivity(), resultData);
                }
                break;
            // Call results leave the layout as it is, because no running state for calls hid it.
            case STATUS_CALL_ON_PHONE_ERROR:
                ToastUtils.showToastError(getActivity(), resultData);
                break;
            case STATUS_CALL_ON_PHONE_FINISHED:
                if (status == 0) {
                    Toast.makeText(getActivity(), R.string.wait_call_message,
                            Toast.LENGTH_SHORT).show();
                } else {
                    ToastUtils.showToastStatusCode(getActivity(), resultData);
                }
                break;
            case STATUS_ACTIVATION_RUNNING:
                mLinearLayout.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                break;
            case STATUS_ACTIVATION_ERROR:
                ToastUtils.showToastError(getActivity(), resultData);
                mProgressBar.setVisibility(View.GONE);
                mLinearLayout.setVisibility(View.VISIBLE);
                break;
            case STATUS_ACTIVATION_FINISHED:
                if (status == 0) {
                    // Stores the authorized flag, the "user" entry mode that BalanceFragment
                    // checks on resume, and the IMSI from the result, then replaces this activity
                    // with MainActivity.
                    mPreferenceManager.saveAuthorizeStatus(true);
                    mPreferenceManager.setEnterLike("user");
                    mPreferenceManager.setIMSI(resultData.getString(IPreferences.PREFERENCE_IMSI));
                    getActivity().finish();
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                    mLinearLayout.setVisibility(View.VISIBLE);
                    ToastUtils.showToastStatusCode(getActivity(), resultData);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; onResume gives only the three buttons this listener.
        switch (v.getId()) {
            case R.id.button_reset_phone:
                ResetPhoneDialogFragment dialog = new ResetPhoneDialogFragment();
                dialog.show(getFragmentManager(), "dialog-reset_phone");
                break;
            case R.id.button_call:
                // A success reply to this request shows the wait-for-call message in
                // actionsWithResult.
                Intent intentCall = getIntent(ACTION_CALL_ON_PHONE);
                getActivity().startService(intentCall);
                break;
            case R.id.button_next:
                // Trimming makes input of only spaces count as empty.
                String editable = mEditText.getText().toString().trim();
                // show toast about the empty edit text field
                if (editable.length() == 0) {
                    Toast.makeText(getActivity(), R.string.error_empty_auth_field, Toast.LENGTH_LONG)
                            .show();
                    break;
                }
                // The stored flag, not the visible layout, picks the step: false registers the
                // typed text as the phone number, true treats it as the code.
                boolean isNumEntered = mPreferenceManager.isNumberEntered();
                int authCode;
                if (!isNumEntered) {
                    mPhoneNumber = editable;
                    Intent intent = getIntent(ACTION_REG_PHONE);
                    intent.putExtra(ARGUMENT_PHONE_NUMBER, mPhoneNumber);
                    getActivity().startService(intent);
                } else {
                    try {
                        // For example "1234" parses to 1234, while "12a" throws and shows the
                        // wrong-code toast.
                        authCode = Integer.parseInt(editable);
                    } catch (NumberFormatException e) {
                        // Digits too many for an int can't be the code that was sent.
                        Toast.makeText(getActivity(), R.string.error_wrong_auth_code, Toast.LENGTH_LONG)
                                .show();
                        break;
                    }
                    if (isNumEntered) {
                        // The code is written to preferences; the activation intent carries only
                        // the receiver and the action.
                        mPreferenceManager.setAuthCode(authCode);
                        Intent intent = getIntent(ACTION_ACTIVATION);
                        getActivity().startService(intent);
                    }
                }
                break;
        }
    }

    /**
     * Restores the receiver and the last result, then applies that result again to rebuild the
     * visible state. Once parcelled, the receiver comes back as a plain ResultReceiver that nothing
     * listens to, so onResume makes a new one.
     */
    private void returnValues(Bundle savedInstanceState) {
        Parcelable receiver = savedInstanceState.getParcelable(RECEIVER);
        mResultReceiver = receiver instanceof AppResultReceiver ? (AppResultReceiver) receiver : null;
        mResultCode = savedInstanceState.getInt(RESULT_CODE);
        mResultData = savedInstanceState.getBundle(RESULT_DATA);
        mPhoneNumber = savedInstanceState.getString(PHONE_NUMBER);
        // Before any result there is nothing to apply again.
        if (mResultData != null) {
            actionsWithResult(mResultCode, mResultData);
        }
    }

    private Intent getIntent(int what) {
        Intent intent = new Intent(getActivity(), AppService.class);
        // The receiver is parcelled into the intent so the service can send results back; onResume
        // creates it before any click listener is set.
        intent.putExtra(RECEIVER, mResultReceiver);
        intent.putExtra(SERVICE_ACTION, what);
        return intent;
    }

    private void finish() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // CLEAR_TASK together with NEW_TASK starts MainActivity as the only activity in a new
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK| Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
