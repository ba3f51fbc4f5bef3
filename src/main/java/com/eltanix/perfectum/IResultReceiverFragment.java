package com.eltanix.perfectum;

import android.content.Intent;
import android.os.Bundle;

/**
 * Interface with all required methods for Fragment which receives data from Services
 */
public interface IResultReceiverFragment extends IFragment{
    void returnValues(Bundle bundle);
    void replaceFragment(int resultCode, String phoneNumber, Bundle bundle);
    Intent getIntent(int resultCode);
}
