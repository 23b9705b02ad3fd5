package com.cyvaza.bbcat.fragment;

import com.cyvaza.bbcat.R;
import com.obdatia.networkapp.fragment.BaseFragment;

/**
 * The "医院" page of the service tab. The first commit has nothing behind it, so it only shows
 * its title.
 */
public class MedicalOnlineFragment extends BaseFragment {

    @Override
    protected int setLayoutResID() {
        return R.layout.fragment_medical_online;
    }

    @Override
    protected void setListener() {
    }
}
