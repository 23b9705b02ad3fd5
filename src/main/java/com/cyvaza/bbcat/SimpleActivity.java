package com.cyvaza.bbcat;

import com.cyvaza.bbcat.widget.CustomProgressDialog;
import com.hitomi.tilibrary.transfer.Transferee;
import com.obdatia.networkapp.activity.BaseActivity;

/**
 * Base of the app's screens: a loading dialog on top of {@link BaseActivity}.
 */
public abstract class SimpleActivity extends BaseActivity {

    private CustomProgressDialog loadingDialog;
    /** The picture viewer of the screens that show pictures full size. */
    protected Transferee transferee;

    public void showDialog() {
        if (loadingDialog == null) {
            loadingDialog = new CustomProgressDialog(activity, R.style.CustomDialog);
        }
        loadingDialog.show();
    }

    public void showDialog(String txt) {
        showDialogforTxt(txt);
    }

    public void showDialogforTxt(String txt) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = new CustomProgressDialog(activity, R.style.CustomDialog, txt);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    public void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
