package com.cyvaza.bbcat.bean;

import com.obdatia.networkapp.activity.BaseActivity;
import com.obdatia.networkapp.utils.GsonTools;

import org.json.JSONObject;

import java.util.List;

/**
 * The envelope of every answer of the backend: {@code {"code", "message", "data"}}. Code "0" is
 * success; code "2" says the session is missing or expired, so the user has to log in.
 */
public class RespVo<D> {

    public static final String SUCCESS = "0";
    public static final String NEED_LOGIN = "2";

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return SUCCESS.equals(code);
    }

    public boolean isNeedLogin() {
        return NEED_LOGIN.equals(code);
    }

    /** {@code data} of the answer as a {@code cls}. */
    public static <T> T getData(BaseActivity activity, JSONObject resp, Class<T> cls) {
        JSONObject data = resp.optJSONObject("data");
        return data == null ? null : GsonTools.getVo(data.toString(), cls);
    }

    /** {@code data} of the answer, an array, as a list of {@code cls}. */
    public static <T> List<T> getListData(BaseActivity activity, JSONObject resp, Class<T> cls) {
        return GsonTools.getList(resp.optJSONArray("data"), cls);
    }
}
