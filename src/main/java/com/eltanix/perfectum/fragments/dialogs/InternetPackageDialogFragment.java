package com.eltanix.perfectum.fragments.dialogs;

import com.eltanix.perfectum.R;

/**
 * Dialog that appears when user clicks on InternetPackage item
 */
public class InternetPackageDialogFragment extends CustomPackageDialog {

    @Override
    protected String getDialogTitle() {
        // Only the title differs from SmsPackageDialogFragment; the rest comes from the
        // superclass.
        return getString(R.string.dialog_title_internet_packet);
    }

}
