package com.eltanix.perfectum.fragments.dialogs;

import com.eltanix.perfectum.R;

/**
 * Dialog that appears when user clicks on SmsPackage item
 */
public class SmsPackageDialogFragment extends CustomPackageDialog {

    @Override
    protected String getDialogTitle() {
        // Only the title differs from InternetPackageDialogFragment; the rest comes from the
        // superclass.
        return getString(R.string.dialog_title_sms_packet);
    }

}
