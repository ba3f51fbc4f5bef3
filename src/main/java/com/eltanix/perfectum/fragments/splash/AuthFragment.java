/*
 * A two-stage sign-in screen: the user first enters a phone number, which goes to AppService
 * together with a result receiver, and the service reports running, error or finished codes back
 * through onReceiveResult. Each result is stored and handed to actionsWithResult, which switches
 * between the form and the progress bar, and on a finished result with status 0 saves the auth
 * data and turns the form into code entry. In the code stage, onClick compares the typed number
 * with the stored code and, on a match, saves the authorized status and starts MainActivity in a
 * new task. The last result, the receiver and the phone number are saved with the instance state
 * and replayed in onResume.
 */
package com.eltanix.perfectum.fragments.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eltanix.perfectum.IResultCodes;
import com.eltanix.perfectum.R;
import com.eltanix.perfectum.activities.MainActivity;
import com.eltanix.perfectum.activities.SplashActivity;
import com.eltanix.perfectum.manager.PreferenceManager;
import com.eltanix.perfectum.receivers.AppResultReceiver;
import com.eltanix.perfectum.services.AppService;
import com.eltanix.perfectum.utils.ToastUtils;

public class AuthFragment extends Fragment implements AppResultReceiver.Receiver, View.OnClickListener, IResultCodes {
    // FRAGMENT ARGUMENTS
    public static final String ARGUMENT_IMSI = "arg_imsi";
    /**
     * -1 means no code; onViewCreated opens code entry only when this is not -1 and the IMSI
     * argument is non-empty.
     */
    public static final String ARGUMENT_AUTH_CODE = "arg_auth_code";
    // VIEWS
    private TextView mTextViewHeader;
    private TextView mTextViewCode;
    private TextView mTextViewInstruction;
    private EditText mEditText;
    private Button mButton;
    private ProgressBar mProgressBar;
    private LinearLayout mLinearLayout;
    // DATA
    private AppResultReceiver mResultReceiver;
    /**
     * The last result code and data are kept so onSaveInstanceState can store them and
     * returnValues can replay them.
     */
    private int mResultCode;
    private Bundle mResultData;
    private PreferenceManager mPreferenceManager;
    /**
     * Set in the phone stage and written to preferences only when registration finishes with
     * status 0.
     */
    private String mPhoneNumber;
    /**
     * Held from onCreate until onResume and cleared after use, so the replay happens once.
     */
    private Bundle mSavedState;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(RECEIVER, mResultReceiver);
        outState.putInt(RESULT_CODE, mResultCode);
        outState.putBundle(RESULT_DATA, mResultData);
        // Replaying 20300 saves the phone number again.
        outState.putString("phone_number", mPhoneNumber);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields across configuration changes, and onCreate is not
        // called again then, so mSavedState is only set when the fragment is rebuilt from saved
        // state.
        setRetainInstance(true);
        if (savedInstanceState != null) {
            // Applied in onResume, once the views and the preference manager are there.
            mSavedState = savedInstanceState;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_splash_auth, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar)view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            ((SplashActivity) getActivity()).setSupportActionBar(toolbar);
            toolbar.setTitle(R.string.app_name);
        }
        mProgressBar = (ProgressBar)view.findViewById(R.id.progress_bar_content);
        mLinearLayout = (LinearLayout)view.findViewById(R.id.linear_layout_auth);
        mTextViewHeader = (TextView)view.findViewById(R.id.text_header_auth);
        mTextViewCode = (TextView)view.findViewById(R.id.text_view_phone_number_code);
        mTextViewInstruction = (TextView)view.findViewById(R.id.text_view_instruction);
        mTextViewInstruction.setVisibility(View.GONE);
        mEditText = (EditText)view.findViewById(R.id.edit_auth);
        mButton = (Button)view.findViewById(R.id.button_next);
        // EnterFragment fills both arguments from preferences; 0 never reaches the code check
        // here, only -1 is treated as missing.
        String imsi = getArguments().getString(ARGUMENT_IMSI);
        int code = getArguments().getInt(ARGUMENT_AUTH_CODE, -1);
        // Opens straight in code-entry mode when an earlier registration left an IMSI and code;
        // otherwise the phone stage is shown.
        if (!imsi.equals("") && code != -1) {
            // AUTH CODE ENTER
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
        // Fetched before the replay because the status-0 branch of actionsWithResult writes
        // through this manager.
        mPreferenceManager = PreferenceManager.getInstance(getActivity());
        if (mSavedState != null) {
            returnValues(mSavedState);
            mSavedState = null;
        }
        // Null on first resume, or after returnValues dropped a receiver that was not an
        // AppResultReceiver.
        if (mResultReceiver == null) {
            mResultReceiver = new AppResultReceiver(new Handler());
        }
        // Paired with setReceiver(null) in onPause, so results are forwarded to this fragment only
        // between onResume and onPause.
        mResultReceiver.setReceiver(this);
        if (mButton != null) {
            mButton.setOnClickListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mResultReceiver.setReceiver(null);
        if (mButton != null) {
            mButton.setOnClickListener(null);
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Stored before handling so a state save right after this keeps the latest result for
        // replay.
        mResultCode = resultCode;
        mResultData = resultData;
        actionsWithResult(mResultCode, mResultData);
    }

    @Override
    public void actionsWithResult(int resultCode, Bundle resultData) {
        // RUNNING hides the form behind the progress bar; ERROR and FINISHED both bring the form
        // back, with a toast for errors and non-zero statuses.
        switch (resultCode) {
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
                // -1 when the status is missing, which lands in the default branch and shows the
                // status-code toast.
                int statusCode = resultData.getInt(ARGUMENT_STATUS_CODE, -1);
                switch (statusCode) {
                    case 0:
                        // The same view changes as onViewCreated's code-entry setup follow, so the
                        // screen looks identical whether code entry starts here or on fresh
                        // creation.
                        mPreferenceManager.saveAuthData(mPhoneNumber, resultData);
                        mTextViewInstruction.setVisibility(View.VISIBLE);
                        mTextViewCode.setVisibility(View.GONE);
                        mTextViewHeader.setText(R.string.header_auth_code);
                        mEditText.setText("");
                        mEditText.setHint(R.string.edit_hint_auth_code);
                        Log.i("info", "phone:" + mPreferenceManager.getPhoneNumber());
                        mProgressBar.setVisibility(View.GONE);
                        mLinearLayout.setVisibility(View.VISIBLE);
                        break;
                    default:
                        ToastUtils.showToastStatusCode(getActivity(), resultData);
                        mProgressBar.setVisibility(View.GONE);
                        mLinearLayout.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            default: break;
        }
    }

    @Override
    public void onClick(View v) {
        String input = mEditText.getText().toString();
        if (input.length() == 0) {
            Toast.makeText(getActivity(),
                    R.string.error_empty_auth_field, Toast.LENGTH_LONG).show();
        } else if (mPreferenceManager.getIMSI().equals("")) {
            // An empty stored IMSI means the phone stage: the input is kept as the number and sent
            // to the service.
            mPhoneNumber = input;
            // The intent carries the receiver so the service can report progress back to this
            // fragment.
            Intent intent = getIntent(ACTION_REG_PHONE);
            intent.putExtra(ARGUMENT_PHONE_NUMBER, mPhoneNumber);
            getActivity().startService(intent);
        } else {
            // CHECK AUTH CODE
            int code;
            try {
                code = Integer.parseInt(input);
            } catch (NumberFormatException e) {
                // Digits too many for an int can't be the code that was sent.
                Toast.makeText(getActivity(),
                        R.string.error_wrong_auth_code, Toast.LENGTH_LONG).show();
                return;
            }
            // The parsed value is compared, not the text, so with a stored code of 4821 both
            // "4821" and "04821" are accepted and "4812" shows the wrong-code toast.
            if (input.length() == 0 || code != mPreferenceManager.getAuthCode()) {
                Toast.makeText(getActivity(),
                        R.string.error_wrong_auth_code, Toast.LENGTH_LONG).show();
            } else if (!mPreferenceManager.getIMSI().equals("")
                    && mPreferenceManager.getAuthCode() == code) {
                // Authorization and the user entry mode are written before MainActivity is
                // started.
                mPreferenceManager.saveAuthorizeStatus(true);
                mPreferenceManager.setEnterLike("user");
                finish();
            }
        }
    }

    private void returnValues(Bundle bundle) {
        // Once parcelled, the receiver comes back as a plain ResultReceiver that nothing listens to,
        // so onResume makes a new one.
        Parcelable receiver = bundle.getParcelable(RECEIVER);
        mResultReceiver = receiver instanceof AppResultReceiver ? (AppResultReceiver) receiver : null;
        // getInt gives 0 and getBundle null when the keys are absent, and both are passed to
        // actionsWithResult as they are.
        mResultCode = bundle.getInt(RESULT_CODE);
        mResultData = bundle.getBundle(RESULT_DATA);
        mPhoneNumber = bundle.getString("phone_number");
        // Replaying redraws the screen for the last result, for example leaving the progress bar
        // up if the last code was RUNNING.
        actionsWithResult(mResultCode, mResultData);
    }

    /**
     * Puts mResultReceiver, created in onResume, into the intent with the requested action.
     */
    private Intent getIntent(int action) {
        Intent intent = new Intent(getActivity(), AppService.class);
        intent.putExtra(RECEIVER, mResultReceiver);
        intent.putExtra(SERVICE_ACTION, action);
        return intent;
    }

    private void finish() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        // CLEAR_TASK with NEW_TASK removes the splash task, so Back does not return to this
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
