/*
 * Calls a named web service method with a form-encoded HTTP POST and hands the parsed reply to an
 * Android Handler as a Message whose what code depends on the method name. configure or setRequest
 * stores the method name, the parallel parameter lists and the handler in fields, and execute or
 * start reads them later on a background thread, so configuration must come first. The reply body
 * is parsed one of four ways: as one string with its outer element stripped, as a name-to-text map
 * from inside NewDataSet, or as a list of string or base64Binary element texts. Parse errors are
 * swallowed, so the handler receives null, "NULL" or a possibly partial collection instead of an
 * exception.
 */
package com.evbebex;

import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.example.maodu.R;
import com.obdatia.networkapp.network.HostSetting;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class WebServiceClient {
    private String logTag = "MyOkHttpWeb";
    //声明需要的成员
    private ArrayList<String> paramNames, paramValues;
    private String serviceMethod;
    /**
     * Receives every result and failure message; execute reads it from the network callback, not
     * from the thread that configured it.
     */
    private Handler handler;

    /**
     * Returns the text between the first '>' and the last '<' after dropping the XML declaration.
     * For example, a body of <string ...>abc</string> gives "abc". An empty body gives "NULL", an
     * empty <string/> element leaves null, and any exception, including a body with no '<' or '>',
     * also returns null.
     */
    private String parseStringResponse(Response response) {
        String result = null;
        try {
            // 第一个从后台接收得到的数据
            String content = response.body().string();
            // 去掉返回数据中 <?xml version="1.0" encoding="utf-8"?>
            content = content.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "");
            if (content == null || content.isEmpty())
                result = "NULL";
            else if (content.contains("<string xmlns=\"http://tempuri.org/\" />")) {
                // an empty <string/> element leaves the result null
            } else
                result = content.substring(content.indexOf(">") + 1, content.lastIndexOf("<"));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Collects the text of each element inside NewDataSet, keyed by tag name; Table tags only set
     * a flag and are not stored. Because the keys are tag names, when several Table rows carry the
     * same columns, later rows overwrite earlier ones and only the last value per column survives.
     */
    private HashMap<String, String> parseDataSetResponse(Response response) {
        HashMap<String, String> map = new HashMap<String, String>();
        InputStream ips = null;
        try {
            ips = response.body().byteStream();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(ips, "UTF-8");
            int event = parser.getEventType();
            String name = "";
            boolean inDataSet = false;
            boolean inTag = false;
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if ("NewDataSet".equals(name)) {
                            inDataSet = true;
                        } else if (inDataSet)
                            if ("Table".equals(name)) {
                                inTag = true;
                            } else {
                                // nextText moves the parser to this element's end tag and throws
                                // if the element has child elements; the catch below then returns
                                // whatever the map held up to that point.
                                map.put(name, parser.nextText());
                            }
                        break;
                    case XmlPullParser.END_TAG:
                        if (inTag && map.size() != 0) {
                            inTag = false;
                        }
                        break;

                    default:
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
        } finally {
            // Runs on success and on a swallowed exception, so the body stream is closed either
            // way.
            closeStream(ips);
        }
        return map;
    }

    /**
     * Collects the text of each <string> element that follows the ArrayOfString start tag, in
     * document order. Elements before ArrayOfString are ignored, and a parse error returns the
     * items read so far.
     */
    private ArrayList<String> parseStringArrayResponse(Response response) {
        ArrayList<String> list = new ArrayList<String>();
        InputStream ips = null;
        try {
            ips = response.body().byteStream();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(ips, "UTF-8");
            int event = parser.getEventType();
            String name = "";
            boolean inArray = false;
            boolean inTag = false;
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if ("ArrayOfString".equals(name)) {
                            inArray = true;
                        } else if (inArray)
                            if ("string".equals(name)) {
                                inTag = true;
                                list.add(parser.nextText());
                            }
                        break;
                    case XmlPullParser.END_TAG:
                        if (inTag && list.size() != 0) {
                            inTag = false;
                        }
                        break;

                    default:
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
        } finally {
            closeStream(ips);
        }
        return list;
    }

    /**
     * Null-tolerant close used by the parsers' finally blocks; a failing close is ignored so that
     * it cannot replace the parsed result.
     */
    private void closeStream(InputStream ips) {
        if (ips == null) return;
        try {
            ips.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Same walk as parseStringArrayResponse but for base64Binary elements inside
     * ArrayOfBase64Binary; each item stays as its encoded text and is not decoded here.
     */
    private List<String> parseBase64ArrayResponse(Response response) {
        List<String> list = new ArrayList<>();
        InputStream ips = null;
        try {
            ips = response.body().byteStream();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(ips, "UTF-8");
            int event = parser.getEventType();
            String name = "";
            boolean inArray = false;
            boolean inTag = false;
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if ("ArrayOfBase64Binary".equals(name)) {
                            inArray = true;
                        } else if (inArray)
                            if ("base64Binary".equals(name)) {
                                inTag = true;
                                list.add(parser.nextText());
                            }
                        break;
                    case XmlPullParser.END_TAG:
                        if (inTag && list.size() != 0) {
                            inTag = false;
                        }
                        break;

                    default:
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
        } finally {
            closeStream(ips);
        }
        return list;
    }

    // 初始化操作
    public void configure(String serviceMethod, ArrayList<String> paramNames, ArrayList<String> paramValues, Handler handler) {
        // Only references are stored, and execute reads these fields when its thread runs, so the
        // lists and handler should not change until the reply arrives.
        this.serviceMethod = serviceMethod;
        this.paramNames = paramNames;
        this.paramValues = paramValues;
        this.handler = handler;
    }

    /** The older name of configure: its callers wait for the replies under the R.id codes. */
    public void setRequest(String serviceMethod, ArrayList<String> paramNames, ArrayList<String> paramValues, final Handler handler) {
        // Wraps the caller's handler in a new one on the same Looper that translates result codes
        // into view ids and forwards msg.obj. For example, code 10011 sits at index 1, so the
        // caller gets R.id.RecordFragmentquery with the same object. Codes not listed, such as
        // 10006, 10007, 10008 and 10013, are not forwarded.
        configure(serviceMethod, paramNames, paramValues, new Handler(handler.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int[] codes = {10005, 10011, 10014, 10015, 10009, 10016, 10012};
                int[] ids = {R.id.toastmsg, R.id.RecordFragmentquery, R.id.recordQueryStatus, R.id.recordmonitorinfoquery, R.id.recordshowanalysis, R.id.recordshowDetail, R.id.recordGetAnalysisFile};
                for (int i = 0; i < codes.length; i++) {
                    if (msg.what == codes[i]) {
                        handler.obtainMessage(ids[i], msg.obj).sendToTarget();
                    }
                }
            }
        });
    }

    /** The older name of execute. */
    public void start() {
        // Delegates to execute, so configure or setRequest must have been called first.
        execute();
    }

    // OKHTTPClient操作
    public void execute() {
        // The thread only builds and enqueues the request; enqueue returns at once and OkHttp runs
        // the callback on its own thread, while the Handler delivers each message on its Looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FormEncodingBuilder formBodyBuilder = new FormEncodingBuilder();
                // Throws if paramNames is null; with an empty list an empty form body is posted.
                for (int i = 0; i < paramNames.size(); i++) {
                    formBodyBuilder.add(paramNames.get(i), paramValues.get(i));
                }
                OkHttpClient okHttpClient = new OkHttpClient();
                String url = "https://app.service.example/MaoDuWebService.asmx/" + serviceMethod;
                // The method name is appended to the fixed service path, and HostSetting.rewrite
                // receives that full URL before the request is built.
                Request request = new Request.Builder().url(HostSetting.rewrite(url)).post(formBodyBuilder.build()).build();
                okHttpClient.newCall(request).enqueue(new Callback() {

                    @Override
                    public void onFailure(Request request, IOException e) {
                        // A transport failure always sends code 10005 with a null obj, whatever
                        // the method was.
                        Message msg = handler.obtainMessage(10005, -1, -1, null);
                        msg.setTarget(handler);
                        msg.sendToTarget();
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        Message msg;
                        String result = "";
                        // These five checks form one else-if chain, so at most one of them
                        // matches; the later checks against MdCommands constants are separate ifs
                        // and are tested after it.
                        if (serviceMethod.equals("MD_checkDeviceNew")) {
                            result = parseStringResponse(response);
                            msg = handler.obtainMessage(10006, -1, -1, null);
                            msg.setTarget(handler);
                            msg.obj = result;
                            msg.sendToTarget();
                        } else if (serviceMethod.equals("MD_GetUerMsgs")) {
                            result = parseStringResponse(response);
                            msg = handler.obtainMessage(10007, -1, -1, null);
                            msg.obj = result;
                            msg.setTarget(handler);
                            msg.sendToTarget();
                        } else if (serviceMethod.equals("MD_GetMaxMonitorID")) {
                            result = parseStringResponse(response);
                            msg = handler.obtainMessage(10008, -1, -1, null);
                            msg.obj = result;
                            msg.setTarget(handler);
                            msg.sendToTarget();
                        } else if (serviceMethod.equals("MD_GetAnlyseResultNew2")) {
                            ArrayList<String> arrayList = parseStringArrayResponse(response);
                            msg = handler.obtainMessage(10009, -1, -1, null);
                            msg.obj = arrayList;
                            msg.setTarget(handler);
                            msg.sendToTarget();
                        } else if (serviceMethod.equals("MD_getStatusByMid")) {
                            result = parseStringResponse(response);
                            msg = handler.obtainMessage(10015, -1, -1, null);
                            msg.obj = result;
                            msg.setTarget(handler);
                            msg.sendToTarget();
                        }
                        if (serviceMethod.equals(MdCommands.analysisData)) {
                            HashMap<String, String> map = parseDataSetResponse(response);
                            msg = handler.obtainMessage(10013, -1, -1, null);
                            msg.obj = map;
                            msg.setTarget(handler);
                            msg.sendToTarget();
                        }
                        if (serviceMethod.equals(MdCommands.answerState)) {
                            result = parseStringResponse(response);
                            msg = handler.obtainMessage(10014, -1, -1, null);
                            msg.obj = result;
                            msg.setTarget(handler);
                            msg.sendToTarget();
                        }
                        if (serviceMethod.equals(MdCommands.backgroundImageByMid)) {
                            result = parseStringResponse(response);
                            msg = handler.obtainMessage(10012, -1, -1, null);
                            msg.obj = result;
                            msg.setTarget(handler);
                            msg.sendToTarget();
                        }
                        if (serviceMethod.equals(MdCommands.analysisResult)) {
                            ArrayList<String> result1 = parseStringArrayResponse(response);
                            msg = handler.obtainMessage(10016, -1, -1, null);
                            msg.setTarget(handler);
                            msg.obj = result1;
                            msg.sendToTarget();
                            // Returning here skips the remaining monitorId and fhr checks for this
                            // method.
                            return;
                        }
                        if (serviceMethod.equals(MdCommands.monitorId)) {
                            msg = handler.obtainMessage(10011, -1, -1, null);
                            msg.obj = parseStringResponse(response);
                            msg.setTarget(handler);
                            msg.sendToTarget();
                        }

                        if (serviceMethod.equals(MdCommands.fhr)) {
                            // This message uses MdCommands.protocolCode as its what code, not a
                            // fixed number, and carries the list from parseBase64ArrayResponse.
                            msg = handler.obtainMessage(MdCommands.protocolCode, -1, -1, null);
                            msg.obj = parseBase64ArrayResponse(response);
                            msg.setTarget(handler);
                            msg.sendToTarget();
                        }
                    }
                });

            }
        }).start();


    }
}
