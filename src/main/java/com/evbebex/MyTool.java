/*
 * Process-wide static holder: the current activity, device address, last packet, volume, start
 * time, the SocketManager listener that BleDataManager delivers frames to, and three parallel
 * integer lists. It also shows or dismisses a single progress dialog, shows a network-error tip
 * dialog, and parses date strings. All state lives in static fields, so every caller sees the same
 * values until something sets them again.
 */
package com.evbebex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.dialog.CustomProgressDialog;
import com.dialog.MyTipDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class MyTool {
    private static Activity activity;
    private static CustomProgressDialog progressDialog;
    private static BluetoothSocket socket;
    private static String address;
    private static byte[] lastPacket;
    @SuppressLint("WorldReadableFiles")
    public static SocketManager listener;
    /**
     * The three lists grow together through addValues, so index i in each list holds one triple,
     * and getListSize reports the first list's length as the triple count.
     */
    public static ArrayList<Integer> firstList = new ArrayList<>();
    public static ArrayList<Integer> secondList = new ArrayList<>();
    public static ArrayList<Integer> thirdList = new ArrayList<>();
    private static float volume;
    public static long startTime;
    public static boolean enabled = false;
    public static String state = "null";
    public static byte[] buffer = new byte[25];

    public static void setVolume(float volume1) {
        volume = volume1;
    }

    public static void setStartTime(long t) {
        startTime = t;
    }

    public static void setActivity(Activity a) {
        activity = a;
    }

    public static void showProgress(Context context) {
        // Any dialog that is already open is closed first, so at most one progress dialog is
        // tracked; with a null context the call only closes the old one.
        dismissProgress();
        if (context != null) {
            progressDialog = CustomProgressDialog.create(context);
            progressDialog.setTitleText("请稍后...");
            progressDialog.hideCancelButton();
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public static void setListener(SocketManager l) {
        listener = l;
    }

    public static void addValues(Integer one, Integer two, Integer three) {
        firstList.add(one);
        secondList.add(two);
        thirdList.add(three);
    }

    public static void setAddress(String a) {
        address = a;
    }

    public static void setPacket(byte[] bytes) {
        // Stores a copy, so later changes to the caller's array do not alter the saved packet.
        lastPacket = new byte[bytes.length];
        System.arraycopy(bytes, 0, lastPacket, 0, bytes.length);
    }

    public static byte[] getPacket() {
        return lastPacket;
    }

    public static String getAddress() {
        return address;
    }

    public static Date parseDate(String text) {
        Date date;
        // Tries the dash pattern, then the slash pattern: text in yyyy/MM/dd HH:mm:ss form fails
        // the first, prints a trace, and is parsed by the second. The method returns null if both
        // patterns fail.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            date = dateFormat.parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
            try {
                dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                date = dateFormat.parse(text);
            } catch (Exception ignored) {

            }
        }
        return date;
    }

    public static void showTipDialog(Context context) {
        if (context != null) {
            MyTipDialog dialog = new MyTipDialog(context, "", new MyTipDialog.TipCallback() {
                @Override
                public void onConfirm() {

                }
            });
            // The title, message and single button label are set after show(), and the confirm
            // callback is empty.
            dialog.show();
            dialog.setTitleText("提示");
            dialog.showMessage("网络异常！");
            dialog.setSingleButtonText("知道了");
        }
    }

    public static float getVolume() {
        return volume;
    }

    public static void clearLists() {
        if (firstList.size() != 0) {
            firstList.clear();
        }
        if (secondList.size() != 0) {
            secondList.clear();
        }
        if (thirdList.size() != 0) {
            thirdList.clear();
        }
    }

    public static int getListSize() {
        return firstList.size();
    }

    public static String getState() {
        return state;
    }

    public static SocketManager getListener() {
        return listener;
    }

    public static boolean isProgressShowing() {
        if (progressDialog != null) {
            return progressDialog.isShowing();
        } else {
            return false;
        }
    }

    public static void dismissProgress() {
        if (progressDialog != null) {
            // Cancels, dismisses and forgets the dialog, so isProgressShowing then returns false
            // and a later showProgress starts fresh.
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
