/*
 * Edits the account's profile. The form is filled from the user that BbcatApp holds and checked on
 * save, then posted to the server. On success the returned info replaces the stored user and is
 * copied into single keys of "sp_bbcat". Status and sex are kept as 1-based digit strings that
 * index STATUS and SEX. Subclasses change what follows a save by overriding onSaved.
 */
package com.cyvaza.bbcat.activity.loginandregister;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvaza.bbcat.BbcatApp;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.SimpleActivity;
import com.cyvaza.bbcat.bean.LoginBean;
import com.cyvaza.bbcat.bean.RespVo;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.cyvaza.bbcat.widget.CustomStateDialogFromBottom;
import com.cyvaza.bbcat.widget.TitleBar;
import com.obdatia.networkapp.network.HttpUtils;
import com.obdatia.networkapp.network.PostParams;
import com.obdatia.networkapp.network.RespJSONObjectListener;
import com.obdatia.networkapp.utils.GsonTools;
import com.obdatia.networkapp.utils.SpUtil;
import com.obdatia.networkapp.utils.Utils;
import com.obdatia.networkapp.xutils.view.annotation.ViewInject;

import org.json.JSONObject;

/**
 * 个人信息: nickname, baby status (1 pregnant, 2 preparing, 3 born; picked in the state dialog), the baby's sex (1 boy,
 * 2 girl) and birthday (or due date). Saved on the server, then kept in the session ("sp_bbcat"
 * and BbcatApp's user), where the home page and the tools read them.
 */
public class PersonInfosActivity extends SimpleActivity {

    @ViewInject(R.id.et_nickname)
    private EditText et_nickname;
    @ViewInject(R.id.tv_status)
    private TextView tv_status;
    @ViewInject(R.id.rg_sex)
    private RadioGroup rg_sex;
    @ViewInject(R.id.et_birthday)
    private EditText et_birthday;
    @ViewInject(R.id.btn_save)
    private TextView btn_save;

    /**
     * Labels for status "1".."3", in that order; setStatus shows STATUS[value - 1].
     */
    private static final int[] STATUS = {R.string.baby_status_1, R.string.baby_status_2, R.string.baby_status_3};
    /**
     * Holds the chosen status digit, or "" when none is valid; save refuses to post while it is
     * empty.
     */
    private String status = "";
    /**
     * Radio ids for sex "1" and "2". check and checked convert between the digit and the id by
     * position.
     */
    private static final int[] SEX = {R.id.rb_boy, R.id.rb_girl};

    @Override
    public int setLayoutResID() {
        return R.layout.activity_person_infos;
    }

    @Override
    public void initBusiness() {
        new TitleBar(activity).setTitle("个人信息").back();
        LoginBean user = ((BbcatApp) getApplication()).getmUser();
        if (user != null && user.getUserInfo() != null) {
            LoginBean.UserInfo info = user.getUserInfo();
            et_nickname.setText(info.getNickname());
            et_birthday.setText(info.getBirthday());
            // A stored status or sex that is out of range or not a number leaves its field unset
            // instead of failing.
            setStatus(info.getBaby_status());
            check(rg_sex, SEX, info.getSex());
        }
        final CustomStateDialogFromBottom stateDialog = new CustomStateDialogFromBottom(activity);
        stateDialog.setOnClickListener(new CustomStateDialogFromBottom.OnClickListener() {
            @Override
            public void onClick(int position) {
                // The dialog's position is used as the status digit itself, so it must be 1..3;
                // any other value leaves status empty.
                setStatus(String.valueOf(position));
                stateDialog.dismiss();
            }
        });
        tv_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateDialog.show();
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private static void check(RadioGroup group, int[] ids, String value) {
        try {
            // Example: "2" gives ids[1], rb_girl. A non-number or null throws
            // NumberFormatException, and "0" or "3" throws ArrayIndexOutOfBoundsException. Both
            // are RuntimeExceptions, so either one clears the group.
            group.check(ids[Integer.parseInt(value) - 1]);
        } catch (RuntimeException e) {
            group.clearCheck();
        }
    }

    private void setStatus(String value) {
        try {
            tv_status.setText(STATUS[Integer.parseInt(value) - 1]);
            // Assigned only after the label lookup succeeds, so an invalid value never becomes the
            // status. The label keeps its previous text in that case.
            status = value;
        } catch (RuntimeException e) {
            status = "";
        }
    }

    /**
     * The inverse of check: the position of the first checked button plus one, so rb_boy gives
     * "1". It returns "" when none is checked, and that "" is posted as it is.
     */
    private static String checked(RadioGroup group, int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            if (((RadioButton) group.findViewById(ids[i])).isChecked()) {
                return String.valueOf(i + 1);
            }
        }
        return "";
    }

    private void save() {
        if (Utils.isEmpty(et_nickname.getText().toString().trim())) {
            toast("请输入昵称");
            return;
        }
        if (Utils.isEmpty(status)) {
            toast("请选择宝宝状态");
            return;
        }
        if (Utils.isEmpty(et_birthday.getText().toString().trim())) {
            // Status "3" asks for the baby's birthday; "1" and "2" ask for the due date, which
            // goes in the same field.
            toast("3".equals(status) ? "请输入宝宝生日" : "请输入预产期");
            return;
        }
        PostParams params = new PostParams();
        params.put("nickname", et_nickname.getText().toString().trim());
        params.put("baby_status", status);
        params.put("sex", checked(rg_sex, SEX));
        params.put("birthday", et_birthday.getText().toString().trim());
        showDialog();
        HttpUtils.postJSONObject(activity, "http://v2.app.example/api/user/editInfo", SimpleUtils.buildUrl(activity, params), new RespJSONObjectListener(activity) {
            @Override
            public void getResp(JSONObject response) {
                dismissDialog();
                RespVo vo = GsonTools.getVo(response.toString(), RespVo.class);
                if (vo.isSuccess()) {
                    // The profile is rebuilt from the server's answer, not from the form, so the
                    // session keeps what the server returned.
                    LoginBean.UserInfo info = vo.getData(activity, response, LoginBean.UserInfo.class);
                    BbcatApp app = (BbcatApp) getApplication();
                    LoginBean user = app.getmUser();
                    if (user != null) {
                        user.setUserInfo(info);
                        app.setmUser(user);
                    }
                    // Written apart from the user JSON that setmUser stores, so both copies stay
                    // in step; with no logged-in user only these keys change.
                    SpUtil sp = new SpUtil(activity, "sp_bbcat");
                    sp.setValue("sex", info.getSex());
                    sp.setValue("birthday", info.getBirthday());
                    sp.setValue("baby_status", info.getBaby_status());
                    sp.setValue("bbcat_nickname", info.getNickname());
                    toast("保存成功");
                    // Called last, after the session is updated, so an override that opens another
                    // screen already sees the new profile.
                    onSaved();
                } else if (vo.isNeedLogin()) {
                    skip(LoginActivity.class);
                } else {
                    toast(vo.getMessage());
                }
            }

            @Override
            public void doFailed() {
                // On a network failure nothing is stored, and the form keeps its input for another
                // try.
                dismissDialog();
                toast("链接服务器失败");
            }
        });
    }

    /** After a successful save. */
    protected void onSaved() {
        finish();
    }
}
