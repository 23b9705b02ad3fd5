/*
 * Links measurement packets fed in through onPacket to a TCP server and reports progress to the
 * caller's Handler through numbered messages. The first suitable packet yields a device code,
 * which checkDevice submits to a web service. internalHandler reads the reply and then either
 * opens the socket and starts the heartbeat, switches to local-only display, or reports a refusal.
 * While connected, a reader thread parses server bytes and counts any arrival as a reply. The
 * heartbeat counts writes that get no answer, and onDisconnected starts a retry timer that
 * reconnects and moves records saved while offline into a resend queue. Records wait in
 * pendingRecords until the server's time reply arrives, and flushPending then writes them out. The
 * flags and lists are shared by the Handler thread, the Timer threads, the reader thread and
 * whichever thread calls onPacket.
 */
package com.evbebex;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.obdatia.networkapp.network.HostSetting;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every packet is a byte array that starts with the same two header bytes, then a length byte, a
 * zero and a command byte; device-specific packets carry deviceBytes at offset 5 and keyBytes at
 * offset 13.
 */
public class SocketManager {
    /* ======================= 本地变量===================== */
    /**
     * socket 句柄
     */
    private Socket socket = null;

    /**
     * socket 输出流句柄
     */
    private OutputStream outputStream;

    /**
     * socket 输入流句柄
     */
    private InputStream inputStream;

    /**
     * 服务器地址与端口
     */
    private String tcpServer = "socket.server.example";
    /**
     * connect passes tcpServer and tcpPort through HostSetting before opening the socket.
     */
    private int tcpPort = 30022;

    //强制下一次记录为触发点的标志
    private Boolean triggerFlag = false;

    /**
     * 错误/调试的消息tag
     */
    private String tag = "MyTaiXinSocketManager";

    /**
     * 心跳定时器
     */
    private java.util.Timer heartbeatTimer;
    /**
     * 心跳定时器执行的具体任务
     */
    private java.util.TimerTask heartbeatTask;
    //重试次数
    private int timeoutCount = 0;

    /**
     * 已发送但未收到服务端回复的心跳次数
     */
    private int failCount = 0;
    /**
     * 管理尝试连接的定时器
     */
    private java.util.Timer retryTimer;
    /**
     * 定时尝试重联的任务
     */
    private java.util.TimerTask retryTask;
    /**
     * socket通道是否已连接
     */
    private boolean connected = false;

    /**
     * 登录包与状态包是否已初始化，仅需初始化一次
     */
    private boolean initialized = false;

    /**
     * 发送心跳数据包
     */
    private byte[] heartbeatPacket = new byte[]{
            (byte) 0x24,        // 命令字符 $
            (byte) 0x3A,        // 命令字符 ：
            (byte) 0x05,        // 命令长度
            (byte) 0x00,
            (byte) 0x14          // 命令头字节
    };
    //设备号临时数组
    private byte[] deviceBytes = new byte[8];
    //状态包
    private byte[] statusPacket = new byte[25];
    //登录包
    private byte[] loginPacket = new byte[26];
    //登录凭证
    private byte[] keyBytes = new byte[12];

    //发送数据包
    private byte[] dataPacket = new byte[28];
    //查询包
    private byte[] queryPacket = new byte[26];
    /**
     * 触发点的5秒时间锁
     */
    private boolean rateLimited = false;
    /**
     * 时间锁定时器
     */
    private Timer rateTimer = new Timer();
    /**
     * 触发次数
     */
    private int sampleCount = 0;

    /**
     * 重联定时器已开启的标志，避免重复创建重联定时器进行重联
     */
    private boolean retryScheduled = false;
    /**
     * 重联尝试正在进行的标志，避免同时进行多次连接
     */
    private volatile boolean connecting = false;
    /**
     * 收到服务端时间应答前缓存的测量数据
     */
    private ArrayList<Integer[]> pendingRecords = new ArrayList<Integer[]>();
    //掉线期间缓存的测量数据
    private ArrayList<Integer[]> bufferedRecords = new ArrayList<Integer[]>();
    //重连后待补发的测量数据
    private List<Integer[]> resendRecords = new ArrayList<>();
    /**
     * 数据包头是否已初始化
     */
    private boolean dataInitialized = false;
    /**
     * 是否已上报开始时间
     */
    private boolean startReported = false;
    /**
     * 时间包是否已初始化
     */
    private boolean timeInitialized = false;
    /**
     * 读取器线程正在运行的标志，将用来作为循环的条件
     */
    private boolean readerRunning = false;
    /**
     * 时间同步包
     */
    private byte[] timePacket = new byte[39];
    //-----过滤测量数据-----
    /**
     * 最近的正常值
     */
    private List<Integer> recentValues = new ArrayList<Integer>();
    /**
     * 偏离平均值过大的值
     */
    private List<Integer> outlierValues = new ArrayList<Integer>();
    /**
     * 取最近 n 个点。
     */
    private int windowSize = 5;
    /**
     * 偏离阈值，同时作为重连次数上限
     */
    private int deviationThreshold = 25;
    /**
     * 是否已收到服务端的时间应答
     */
    private boolean configReceived = false;
    /**
     * 设备已通过校验的标志
     */
    private boolean registered = false;
    /**
     * 设备内码已提交校验的标志，确保只提交一次
     */
    private boolean idSent = false;
    /**
     * 暂停的标志
     * true:  掉线后不自动重连
     * false: 掉线后自动重连
     */
    private boolean paused = false;

    /**
     * 数据包发送计数，满120次附带一次时间包
     */
    private int sendCounter = 0;
    /**
     * Set the first time onPacket runs with readerRunning true, so only that one call sends the
     * query packet; nothing in this class clears it again.
     */
    private boolean queryStarted = false;
    /**
     * 挂起标志
     */
    private boolean suspended = false;
    /**
     * 缓冲区
     */
    private List<Byte> inputBuffer = new ArrayList<>();
    /**
     * 已发送的数据量的计数器
     */
    private int totalSent = 0;

    /**
     * 设备校验请求失败计数
     */
    private int errorCount = 0;

    //不经服务端、直接在本地显示的模式
    private boolean directMode = false;

    //设备内码
    private String deviceCode = "";

    /* ==============================Callback函数=========================== */
    /**
     * 处理设备校验请求的回复
     */
    private Handler internalHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs on the Looper of the thread that built this manager, since the Handler is
            // created without one; only message 10006 (a reply) and 10005 (a failed request) are
            // acted on.
            super.handleMessage(msg);
            String s;
            String address, staffInfo, deviceInfo, detectNo;
            Message message;
            switch (msg.what) {
                case 10006:
                    errorCount = 0;
                    String string = msg.obj.toString();
                    if (string != null && !string.isEmpty()) {
                        // The limit of -1 keeps trailing empty fields, so "A|B||" still gives four
                        // entries; the reply needs at least four fields: staff info, address,
                        // device info and detect number, in that order. For example,
                        // "S1|Room|S1|7" passes every check below and reaches the approved branch.
                        String[] staffs = string.split("\\|", -1);
                        address = staffs[1].trim();
                        staffInfo = staffs[0].trim();
                        deviceInfo = staffs[2].trim();
                        detectNo = staffs[3].trim();

                        // A missing address or device info sends the device code to the UI as
                        // 10001 and leaves the device unregistered; idSent stays true, so onPacket
                        // does not submit again until setSuspended(true) clears it.
                        if (address.equals("Null") || address.isEmpty() || deviceInfo.equals("Null") || deviceInfo.isEmpty()) {
                            message = new Message();
                            message.what = 10001;
                            message.obj = "设备内码：" + deviceCode;
                            message.setTarget(uiHandler);
                            message.sendToTarget();
                        } else if (staffInfo.equals("Null") || staffInfo.isEmpty()) {
                            //直接在本地显示
                            registered = true;
                            // directMode makes onPacket send each record straight to reportRecord,
                            // so no socket is ever opened for this device.
                            directMode = true;
                            message = new Message();
                            message.what = 10004;
                            message.setTarget(uiHandler);
                            message.sendToTarget();
                        } else if (!staffInfo.equals(deviceInfo)) {
                            // A staff/device mismatch sends "address:detectNo" as 10003 and leaves
                            // registered false.
                            s = address + ":" + detectNo;
                            message = new Message();
                            message.what = 10003;
                            message.obj = s;
                            message.setTarget(uiHandler);
                            message.sendToTarget();
                        } else {
                            message = new Message();
                            message.what = 10029;
                            message.setTarget(uiHandler);
                            message.sendToTarget();
                            registered = true;
                            // The connection is opened only when there is no open socket, and on a
                            // separate thread, because connect blocks on network I/O and this
                            // handler runs on a Looper thread.
                            if (socket == null || socket.isClosed()) {
                                //connect()是同步调用，放到子线程中执行
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A failed connect reports 10002; a successful one starts
                                        // the heartbeat, whose first write happens at once.
                                        if (!connect()) {
                                            notifyError();
                                        } else {
                                            startHeartbeat();
                                        }
                                    }
                                }).start();
                            }
                        }
                    }
                    break;

                case 10005:
                    // errorCount returns to zero on any 10006 reply. Below three failures idSent
                    // is cleared, so the next onPacket with a suitable type byte submits the check
                    // again. On the third failure idSent stays true, which stops further
                    // submissions, and 10002 is sent.
                    errorCount++;
                    if (errorCount >= 3) {
                        idSent = true;
                        notifyError();
                    } else
                        idSent = false;
                    break;
                default:
                    break;
            }


        }
    };

    /**
     * Receives every status message; it must be non-null because several methods call
     * obtainMessage on it.
     */
    private Handler uiHandler;

    public SocketManager(Handler uiHandler) {
        // keyBytes holds 12 bytes, so the array from MyTool.getPacket() must be no longer than
        // that or arraycopy throws.
        System.arraycopy(MyTool.getPacket(), 0, keyBytes, 0, MyTool.getPacket().length);
        this.failCount = 0;
        this.retryScheduled = false;

        this.uiHandler = uiHandler;
        directMode = false;
    }

    /**
     * 滑动平均过滤器，偏离近期平均值过大的值以平均值代替
     *
     * @param raw 原始测量值
     */
    private int filterValue(int raw) {
        //积累最近的点
        if (recentValues.size() >= windowSize) {
            //计算最近节点的平均值
            float sum = 0;
            // Until the window holds windowSize values, raw values pass straight through at the
            // else branch. After that, the mean of the first windowSize entries is compared with
            // raw. Example: window [50,52,51,49,48] sums to 250, giving a mean of 50; raw 80 is 30
            // away, which is at least 25, so 50 is returned and 80 is noted as an outlier.
            for (int i = 0; i < windowSize; i++) {
                sum += recentValues.get(i);
            }
            //获取平均值
            int lastValue = Math.round(sum / windowSize);
            //检测异常值
            if (Math.abs(lastValue - raw) >= deviationThreshold) {
                outlierValues.add(raw);
                // Only consecutive outliers count, because any accepted value clears the list; the
                // fifth one in a row replaces the whole window with those five values, so the mean
                // can jump to a new level.
                if (outlierValues.size() >= 5) {
                    //连续偏离，视为真实变化
                    recentValues.clear();
                    recentValues.addAll(outlierValues);
                    outlierValues.clear();
                }
                // The mean is returned even for the fifth outlier, so the new level shows from the
                // next value on.
                return lastValue;
            } else {
                //重置异常值
                if (outlierValues.size() != 0)
                    outlierValues.clear();
                //写入新的队列
                recentValues.add(raw);
                // Adding one and removing the oldest keeps the window at exactly windowSize
                // entries. Example: [50,52,51,49,48] plus 60 (10 from the mean) becomes
                // [52,51,49,48,60], and 60 is returned unchanged.
                recentValues.remove(0);
                return raw;
            }
        } else {
            recentValues.add(raw);
            return raw;
        }
    }

    /* ======================= 本类方法  ===================== */
    private void onRecord(byte b1, byte b2, byte b3) {
        // Both packets are built once from the deviceBytes and keyBytes present at that moment;
        // setSuspended(true) clears initialized so they are rebuilt for the next device. The login
        // packet must be filled first, because the status packet copies its 20 device and key
        // bytes from it.
        if (!this.initialized) {
            //初始化登录包与状态包
            loginPacket[0] = 0x24;
            loginPacket[1] = 0x3A;
            loginPacket[2] = 0x1A;
            loginPacket[3] = 0x00;
            loginPacket[4] = 0x12;
            System.arraycopy(deviceBytes, 0, loginPacket, 5, 8);//替换设备号
            System.arraycopy(keyBytes, 0, loginPacket, 13, 12);//替换登陆凭证码
            loginPacket[25] = 0x0b;
            statusPacket[0] = 0x24;
            statusPacket[1] = 0x3A;
            statusPacket[2] = 0x19;
            statusPacket[3] = 0x00;
            statusPacket[4] = 0x17;
            System.arraycopy(loginPacket, 5, statusPacket, 5, 20);
            this.initialized = true;
        }

        // Each byte is masked to 0..255 before use; the second value is capped at 100, so 0xC8
        // (200) becomes 100.
        int temperature = b1 & 0xFF;
        temperature = filterValue(temperature);
        int rawI2 = b2 & 0xFF;
        int group = rawI2 < 100 ? rawI2 : 100;
        int trigger = b3 & 0xFF;
        // A flag set through setTriggerFlag turns exactly one following record into a trigger and
        // then clears itself.
        if (triggerFlag) {
            triggerFlag = false;
            trigger = 1;
        }
        //5秒内只计一次触发
        if (trigger == 1) {
            // The first trigger sets rateLimited and schedules its clearing 5000 ms later on
            // rateTimer; any trigger before then is sent as 0. The direct-mode path in onPacket
            // uses the same flag and timer, so both paths share the window.
            if (rateLimited) {
                trigger = 0;
            } else {
                rateLimited = true;
                rateTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        rateLimited = false;
                    }
                }, 5000);
            }
        }
        // sampleCount counts only triggers that got through the limit; reportRecord sends it to
        // the UI as the third value.
        if (trigger == 1)
            //触发点总数
            sampleCount++;

        if (!directMode) {
            //未收到回复期间加入缓冲区
            if (failCount > 0) {
                Integer[] integer = new Integer[]{temperature, group, trigger};
                bufferedRecords.add(integer);
            }
            //发送成功后才显示
            if (readerRunning) {
                // A record is shown only after its write succeeds, and nothing is sent or shown
                // while the reader is stopped.
                if (sendData(temperature, group, trigger)) {
                    reportRecord(temperature, group, trigger);
                }
            }
        } else {
            reportRecord(temperature, group, trigger);
        }

    }

    /**
     * 上报一条测量记录
     *
     * @param temperature 测量值
     * @param group       第二项测量值，最大100
     * @param trigger     触发标志
     */
    private void reportRecord(int temperature, int group, int trigger) {
        double[] values = new double[3];
        // The UI message gets the unclamped value and MyTool gets at most 220; for example 230 is
        // sent as 230 in the message and 220 to MyTool.
        int clamped = temperature < 220 ? temperature : 220;
        values[0] = temperature;
        values[1] = group;
        values[2] = sampleCount;
        MyTool.addValues(clamped, group, trigger);
        // The first reported record fixes the start time; 10024 is sent before this record's
        // 10022, and messages sent from one thread to one Handler arrive in that order.
        if (!startReported) {
            startReported = true;
            MyTool.setStartTime(System.currentTimeMillis());
            Message message = uiHandler.obtainMessage(10024);
            message.setTarget(uiHandler);
            message.sendToTarget();
        }
        Message message = uiHandler.obtainMessage(10022);
        message.obj = values;
        message.setTarget(uiHandler);
        message.sendToTarget();
    }

    /**
     * 向服务端校验设备，结果由 internalHandler 处理
     */
    private void checkDevice(String userId) {
        WebServiceClient client = new WebServiceClient();
        // Keys and values are matched by position: "userId" is given MyTool.getAddress() and
        // "deviceID" is given the device code. internalHandler receives the outcome as 10006 or
        // 10005.
        ArrayList<String> keys = new ArrayList<>();
        keys.add("userId");
        keys.add("deviceID");
        ArrayList<String> values = new ArrayList<>();
        values.add(MyTool.getAddress());
        values.add(userId);
        client.configure("MD_checkDeviceNew", keys, values, internalHandler);
        client.execute();
    }

    private boolean sendData(int temperature, int group, int trigger) {
        // The header is written once; bytes 25 to 27 are overwritten on every call, so dataPacket
        // always holds the latest record, and flushPending clones it as a template.
        if (!dataInitialized) {
            dataPacket[0] = 0x24;
            dataPacket[1] = 0x3A;
            dataPacket[2] = 0x1C;
            dataPacket[3] = 0x00;
            dataPacket[4] = 0x0B;
            System.arraycopy(deviceBytes, 0, dataPacket, 5, 8); //复制设备号，从数组的第0位开始，复制到第5位的位置，复制8个字节
            System.arraycopy(keyBytes, 0, dataPacket, 13, 12);//复制长度为12的凭证号码到dataPacket的数组数据包中
            dataInitialized = true;
        }
        dataPacket[25] = (byte) trigger;
        dataPacket[26] = (byte) temperature;//将本次测量数据写入到数据包中
        dataPacket[27] = (byte) group;
        //每120次附带一次时间包
        if (sendCounter >= 120) {
            sendCounter = 0;
            byte[] buffer = new byte[dataPacket.length + timePacket.length];
            System.arraycopy(dataPacket, 0, buffer, 0, dataPacket.length);
            System.arraycopy(timePacket, 0, buffer, dataPacket.length, timePacket.length);
            if (!writeBytes(buffer)) {
                return false;
            }
        } else {
            if (!writeBytes(dataPacket)) {
                return false;
            }
            sendCounter++;
        }
        return true;
    }

    private boolean writeBytes(byte[] buffer) {
        // Returns false when there is no socket or stream, or when write or flush throws; callers
        // choose the reaction, and sendHeartbeat treats false as a lost link.
        if (socket != null && socket.isConnected() && outputStream != null) {
            try {
                outputStream.write(buffer);
                if (outputStream != null)
                    outputStream.flush();

            } catch (IOException e) {
                return false;
            }
        } else
            return false;
        return true;
    }

    /**
     * 启动读取线程，解析服务端的回复
     */
    private void startReader() {
        //创建并启动子线程
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int len = 0;
                byte[] buffer;
                // The loop ends when readerRunning is cleared or when readThread no longer refers
                // to this thread; stopReader sets it to null, and connect replaces it with a new
                // reader.
                while (readerRunning && readThread == Thread.currentThread()) {
                    if (inputStream != null)
                        try {
                            //字节流是否可读取
                            len = inputStream.available();
                            if (len != 0) {
                                buffer = new byte[len];
                                len = inputStream.read(buffer);
                                if (len != -1) {
                                    // Any bytes from the server count as a reply: the heartbeat
                                    // miss count starts again, and records saved while offline are
                                    // dropped because the link answered.
                                    failCount = 0;
                                    //收到回复，丢弃掉线期间的缓存
                                    if (bufferedRecords != null && bufferedRecords.size() > 0)
                                        bufferedRecords.clear();

                                    //一次读取可能包含多个命令包或不完整的命令包，借助缓冲区解析
                                    if (inputBuffer != null) {
                                        // Bytes are appended to inputBuffer so that a packet split
                                        // across two reads stays together until it is complete.
                                        int i = 0;
                                        while (i < len) {
                                            inputBuffer.add(buffer[i++]);
                                        }
                                        while (inputBuffer.size() > 0) {
                                            Byte tmp = inputBuffer.get(0);

                                            //0x24就是$
                                            if (tmp == (byte) 0x24) {

                                                // At a packet start, fewer than 5 buffered bytes
                                                // means the header is incomplete, so parsing waits
                                                // for the next read with the bytes kept.
                                                if (5 > inputBuffer.size())
                                                    break;
                                                //时间应答包 $:[0x27]
                                                if (inputBuffer.get(1) == (byte) 0x3A && inputBuffer.get(2) == (byte) 0x27) {
                                                    // Setting configReceived makes onPacket send live
                                                    // records through onRecord from now on, and
                                                    // flushPending writes what was queued before this
                                                    // reply.
                                                    configReceived = true;
                                                    //将缓存的数据打包后发给服务端
                                                    flushPending();
                                                    //清空缓冲区的前39项
                                                    int counter = 0;
                                                    // The time reply takes 39 bytes, the same as
                                                    // timePacket. If fewer are buffered, the failed
                                                    // removes are caught and the buffer simply ends up
                                                    // empty.
                                                    while (counter < 39) {
                                                        try {
                                                            inputBuffer.remove(0);
                                                        } catch (Exception e) {
                                                        }
                                                        counter++;
                                                    }
                                                    continue;
                                                }
                                                // Header bytes 1, 2 and 4 match the ones onRecord
                                                // writes into loginPacket; such a packet stops this
                                                // reader, sends 10028 and discards everything
                                                // buffered.
                                                if (inputBuffer.get(1) == (byte) 0x3A && inputBuffer.get(2) == (byte) 0x1A && inputBuffer.get(4) == (byte) 0x12) {
                                                    //停止读取线程
                                                    readerRunning = false;
                                                    Message message = uiHandler.obtainMessage(10028);
                                                    message.setTarget(uiHandler);
                                                    message.sendToTarget();
                                                    inputBuffer.clear();
                                                    continue;
                                                }
                                                //抛弃四位
                                                inputBuffer.remove(0);
                                                inputBuffer.remove(0);
                                                inputBuffer.remove(0);
                                                inputBuffer.remove(0);
                                            }
                                            inputBuffer.remove(0);
                                        }
                                    }
                                }
                            }
                        } catch (IOException e) {
                            // A read error stops this reader and hands over to onDisconnected,
                            // which stops the heartbeat and may start retrying.
                            readerRunning = false;
                            stopReader();
                            //检测到网络错误
                            onDisconnected();
                        }
                }
            }
        });
        readThread.start();
    }

    /**
     * 撤除监听子线程
     */
    private void stopReader() {
        // The thread polls instead of blocking in read, so the interrupt alone does not end it;
        // the cleared flag and the null reference do.
        if (readThread != null) {
            // Detect whether running
            if (readerRunning) {
                readerRunning = false;
            }
            try {
                readThread.interrupt();
                readThread = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * 开始链接远程服务器，输入流，输出流
     */
    public boolean connect() {
        //先断开已有连接
        if (disconnect()) {
            // disconnect must succeed first; if closing an old stream throws, connect returns
            // false without opening a new socket.
            try {
                socket = new Socket(HostSetting.host(tcpServer), HostSetting.port(tcpPort));
                // The 5000 ms timeout applies only to blocking reads on this socket.
                socket.setSoTimeout(5000);
                outputStream = socket.getOutputStream();
                //每个socket都由输入流和输出流构成
                inputStream = socket.getInputStream();
                // readerRunning must be true before startReader, because the new thread checks it
                // on its first pass.
                readerRunning = true;
                //等待服务端的时间应答
                configReceived = false;
                // 子线程监听回传
                startReader();
                return true;
            } catch (UnknownHostException e) {
                //服务主机位置未知
                closeSocket();
            } catch (IOException e1) {
                // On any failure closeSocket nulls the socket and both streams, so later
                // writeBytes calls return false.
                closeSocket();
            }
        }
        return false;
    }

    /**
     * 关闭socket及其输入输出流
     */
    private void closeSocket() {
        // Errors while closing are ignored and all three fields end up null, whatever happens.
        if (socket != null) {
            //socket已经连接了
            if (socket.isConnected())
                try {
                    socket.shutdownInput();
                    socket.shutdownOutput();
                    socket.close();
                } catch (IOException e) {

                }
            socket = null;
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
            inputStream = null;
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
            }
            outputStream = null;
        }
    }


    /**
     * 初始化心跳定时器和心跳任务
     * 每2s发送一次心跳包
     */
    private void startHeartbeat() {
        // Each call creates a fresh Timer, and stopTimers can cancel only the one held in
        // heartbeatTimer, so the previous heartbeat should be stopped before this runs again.
        heartbeatTask = new TimerTask() {
            @Override
            public void run() {
                sendHeartbeat();
            }
        };
        //设置重复定时器
        heartbeatTimer = new Timer();
        // The first heartbeat is written at once, then one every 2000 ms.
        heartbeatTimer.schedule(heartbeatTask, 0, 2000);
    }


    @SuppressLint("SimpleDateFormat")
    private void sendTimeSync() {
        // The packet is built once, with the clock time of the first call, and the same bytes are
        // resent afterwards, including by sendData every 121st send. onPacket calls this for each
        // packet that arrives before the time reply.
        if (!timeInitialized) {
            this.timeInitialized = true;
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String time = sdf.format(date);
            //包头25字节，其后14位时间
            timePacket[0] = 0x24;//0x24就是$
            timePacket[1] = 0x3A;//0x3A就是:
            timePacket[2] = 0x27;//0x27就是'
            timePacket[3] = 0x00;
            timePacket[4] = 0x16;
            System.arraycopy(deviceBytes, 0, timePacket, 5, 8);

            System.arraycopy(keyBytes, 0, timePacket, 13, 12);
            byte[] timeBytes = time.getBytes();
            // The 14-character time string fills bytes 25 to 38, exactly the rest of the 39-byte
            // packet.
            System.arraycopy(timeBytes, 0, timePacket, 5 + 8 + 12, timeBytes.length);
        }
        writeBytes(timePacket);
    }

    /**
     * 每隔2s重新尝试连接服务端，一旦成功后注销
     */
    private void startRetry() {
        //重联定时器标志开启
        retryScheduled = true;
        retryTask = new TimerTask() {
            @Override
            public void run() {
                // timeoutCount also grows on ticks skipped because an attempt is still running.
                // With ticks at 0, 2, 4 s and so on, the 25th tick comes 48 s after the start; it
                // reports 10019 and gives up.
                timeoutCount++;
                //超过重连次数上限，停止重连
                if (timeoutCount >= deviationThreshold) {
                    connected = false;
                    cancelRetry();
                    Message message = uiHandler.obtainMessage(10019);
                    message.setTarget(uiHandler);
                    message.sendToTarget();
                    timeoutCount = 0;
                    retryScheduled = false;
                } else if (!connecting) {
                    // connect runs on its own thread, and the connecting flag stops a slow attempt
                    // that spans several ticks from being joined by a second one.
                    connecting = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            connected = connect();
                            connecting = false;
                            if (connected) {
                                // On success the retry timer is cancelled and the counters and
                                // flags are reset, so a later loss can start a new retry.
                                cancelRetry();
                                failCount = 0;
                                // reset retry times
                                timeoutCount = 0;
                                // reset flag
                                retryScheduled = false;
                                //准备接收服务端的时间应答
                                configReceived = false;

                                Message message = uiHandler.obtainMessage(10020);
                                message.setTarget(uiHandler);
                                message.sendToTarget();
                                //将掉线期间缓存的数据放到补发队列中
                                if (bufferedRecords != null && bufferedRecords.size() > 0) {
                                    // Records saved while offline move to resendRecords;
                                    // flushPending writes them after the new connection's time
                                    // reply.
                                    int index = 0;
                                    for (; index < bufferedRecords.size(); index++) {
                                        resendRecords.add(bufferedRecords.get(index));
                                    }
                                    bufferedRecords.clear();
                                }
                                //重连成功后继续发送心跳包
                                startHeartbeat();
                            }
                        }
                    }).start();
                }
            }
        };
        retryTimer = new Timer();
        //每隔2s重联一次
        retryTimer.schedule(retryTask, 0, 2000);
        // 10021 is sent once for each startRetry, right after scheduling, while the first attempt
        // may already be running.
        Message message = uiHandler.obtainMessage(10021);
        message.setTarget(uiHandler);
        message.sendToTarget();
    }

    /**
     * 客户端停止掉线重连定时任务
     */
    private void cancelRetry() {
        // Called from inside retryTask, Timer.cancel lets the current run finish but stops any
        // further runs.
        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer = null;
        }
        if (retryTask != null) {
            retryTask.cancel();
            retryTask = null;
        }
    }

    /**
     * 发送查询包
     */
    private void sendQuery() {
        // The packet is rebuilt on every call from the current device and key bytes; it shares the
        // login packet's header and last byte except for byte 4. The write result is ignored.
        queryPacket[0] = 0x24;
        queryPacket[1] = 0x3A;
        queryPacket[2] = 0x1A;
        queryPacket[3] = 0x00;
        queryPacket[4] = 0x28;
        System.arraycopy(deviceBytes, 0, queryPacket, 5, 8);
        System.arraycopy(keyBytes, 0, queryPacket, 13, 12);
        queryPacket[25] = 0x0B;
        writeBytes(queryPacket);
    }

    /**
     * 发送心跳包，发送失败或连续5次未收到回复时视为掉线
     */
    private void sendHeartbeat() {
        // failCount counts successful heartbeat writes since the reader last saw server bytes.
        // With writes at 0, 2, 4, 6 and 8 s and no reply, the fifth write brings it to 5 and the
        // link is treated as lost; a failed write counts as lost at once.
        if (writeBytes(heartbeatPacket)) {
            failCount++;
            if (failCount < 5) {
                return;
            }
            failCount = 0;
        }
        // This runs on the heartbeat Timer thread, and onDisconnected cancels that same timer from
        // inside its own task.
        stopReader();
        onDisconnected();
    }

    /**
     * 掉线后的处理
     */
    private void onDisconnected() {
        // 停止心跳
        stopTimers();
        // The heartbeat is stopped first. When paused, the link stays down and nothing retries.
        connected = false;
        //暂停状态下不重连
        if (!paused) {
            // 重联定时器未启动时才启动
            if (!retryScheduled) {
                // The retryScheduled check stops a second retry timer when the reader error and
                // the heartbeat both detect the same loss.
                disconnect();
                startRetry();
            }
        }
    }

    /**
     * 将已累积数据全部发送
     */
    private void flushPending() {
        //重连后补发的数据
        if (resendRecords != null && resendRecords.size() > 0) {
            int idx = 0;
            // Resent records are written through a clone, so the live dataPacket keeps its latest
            // record; the clone takes its header from whatever sendData last built. Failed writes
            // are not retried, and the queue is cleared anyway.
            byte[] buffer = dataPacket.clone();
            for (; idx < resendRecords.size(); idx++) {
                int temperature = resendRecords.get(idx)[0];
                int period = resendRecords.get(idx)[1];
                buffer[25] = (byte) (int) resendRecords.get(idx)[2];
                buffer[26] = (byte) temperature;
                buffer[27] = (byte) period;
                writeBytes(buffer);
            }
            resendRecords.clear();
        }
        //收到时间应答前缓存的数据，发送成功后才显示
        synchronized (pendingRecords) {
            if (pendingRecords != null && pendingRecords.size() > 0) {
                int idx = 0;
                for (; idx < pendingRecords.size(); idx++) {
                    int temperature = pendingRecords.get(idx)[0];
                    int period = pendingRecords.get(idx)[1];
                    int trigger = pendingRecords.get(idx)[2];
                    // Queued records reach MyTool only when written, while totalSent counts every
                    // queued record. sendData builds the packet header, which no record sent before.
                    if (sendData(temperature, period, trigger)) {
                        MyTool.addValues(temperature, period, trigger);
                    }
                }
                // totalSent grows by the whole queue size, even when some writes failed.
                totalSent += pendingRecords.size();
                //发送完成后清空队列
                pendingRecords.clear();
            }
        }
    }

    /**
     * 通知界面网络错误
     */
    private void notifyError() {
        // 10002 is the error message used both when the device check gives up and when the first
        // connect fails.
        Message message = new Message();
        message.what = 10002;
        message.setTarget(uiHandler);
        message.sendToTarget();
    }

    public void setTriggerFlag(Boolean triggerFlag) {
        // The value is unboxed in onRecord and onPacket, so it must not be null.
        this.triggerFlag = triggerFlag;
    }


    //读取线程
    private volatile Thread readThread;

    /* ======================= 接口定义  ===================== */

    /**
     * 设置暂停标志
     *
     * @param paused 为true时掉线后不再自动重连
     */
    public void setPaused(boolean paused) {
        // Only onDisconnected reads this flag, so setting it does not stop a retry that is already
        // running.
        this.paused = paused;
    }


    public void onPacket(byte[] data) {
        // Before registration only the device-code step runs, and it needs at least 11 bytes.
        // After registration indices 12, 14 and 15 are read, so each packet needs at least 16
        // bytes.
        if (!registered) {
            //先取得设备内码并提交校验
            if (!idSent && (data[3] == 0x0D || data[3] == 0x0C || data[3] == 0x0B)) {
                // deviceBytes takes data[3] to data[10], so deviceBytes[0] is the type byte
                // checked above.
                System.arraycopy(data, 3, deviceBytes, 0, 8);
                // One form writes each of bytes 1 to 7 as two hex digits and a space. The other
                // subtracts 48 ('0') from each byte, so for {0x0B,'1','2','3','4','5','6','7'} the
                // code is "111234567".
                if (deviceBytes[3] == 0x0D)
                    deviceCode = (deviceBytes[0] & 0xFF) + "" +
                            String.format("%02X ", deviceBytes[1]) +
                            String.format("%02X ", deviceBytes[2]) +
                            String.format("%02X ", deviceBytes[3]) +
                            String.format("%02X ", deviceBytes[4]) +
                            String.format("%02X ", deviceBytes[5]) +
                            String.format("%02X ", deviceBytes[6]) +
                            String.format("%02X ", deviceBytes[7]);
                else
                    deviceCode = (deviceBytes[0] & 0xFF) + "" +
                            ((deviceBytes[1] & 0xFF) - 48) +
                            ((deviceBytes[2] & 0xFF) - 48) +
                            ((deviceBytes[3] & 0xFF) - 48) +
                            ((deviceBytes[4] & 0xFF) - 48) +
                            ((deviceBytes[5] & 0xFF) - 48) +
                            ((deviceBytes[6] & 0xFF) - 48) +
                            ((deviceBytes[7] & 0xFF) - 48);
                // idSent is set before the request goes out, so packets arriving while the reply
                // is pending do not submit the check again.
                idSent = true;
                Message message = new Message();
                message.what = 10023;
                message.setTarget(uiHandler);
                message.sendToTarget();
                checkDevice(deviceCode);
            }

        } else {
            if (directMode) {
                // The same filtering, capping and rate limiting as onRecord, but the record goes
                // only to reportRecord.
                int temperature = data[12] & 0xFF;
                temperature = filterValue(temperature);
                int rawI2 = data[14] & 0xFF;
                int group = rawI2 < 100 ? rawI2 : 100;
                int trigger = data[15] & 0xFF;
                if (triggerFlag) {
                    triggerFlag = false;
                    trigger = 1;
                }
                //5秒内只计一次触发
                if (trigger == 1) {
                    if (rateLimited) {
                        trigger = 0;
                    } else {
                        rateLimited = true;
                        rateTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                rateLimited = false;
                            }
                        }, 5000);
                    }
                }
                if (trigger == 1)
                    //触发点总数
                    sampleCount++;
                reportRecord(temperature, group, trigger);
            } else {
                if (readerRunning) {

                    // Once connected, the first packet only sends the query and its record is
                    // dropped. Until the time reply, records are queued and the time packet is
                    // sent again with each packet. After that, records go through onRecord.
                    if (!queryStarted) {
                        sendQuery();
                        queryStarted = true;
                    } else if (!configReceived) {
                        //尚未收到时间应答，先缓存测量结果
                        if (data[3] == 0x0D || data[3] == 0x0C || data[3] == 0x0B) {
                            synchronized (pendingRecords) {
                                pendingRecords.add(new Integer[]{data[12] & 0xFF, data[14] & 0xFF, data[15] & 0xFF});
                            }
                        }
                        sendTimeSync();
                    } else {
                        //连接就绪，发送此刻检测结果
                        onRecord(data[12], data[14], data[15]);
                    }
                } else {
                    // With the reader stopped, matching records queue in pendingRecords and are
                    // written when a later connection receives its time reply.
                    if (data[3] == 0x0D || data[3] == 0x0C || data[3] == 0x0B) {
                        synchronized (pendingRecords) {
                            pendingRecords.add(new Integer[]{data[12] & 0xFF, data[14] & 0xFF, data[15] & 0xFF});
                        }
                    }
                }
            }
        }
    }


    /**
     * Disconnect with server
     *
     * @return TRUE if disconnect successfully, otherwise FALSE
     */
    public boolean disconnect() {
        // Unlike closeSocket, the first close error returns false at once, leaving the remaining
        // fields and the reader as they were; connect then refuses to open a new socket.
        if (socket != null) {
            // Check whether connected
            if (socket.isConnected()) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            socket = null;
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            inputStream = null;
        }

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            outputStream = null;
        }

        // Stop Reader
        stopReader();

        // Returns true also when nothing was open, which is what lets the first connect go ahead.
        return true;
    }

    /**
     * 停止心跳定时器
     */
    public void stopTimers() {
        // Only the heartbeat is stopped here; cancelRetry stops reconnect attempts.
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
        if (heartbeatTask != null) {
            heartbeatTask.cancel();
            heartbeatTask = null;
        }
    }

    /**
     * 设置挂起标志，挂起时重置初始化与校验状态
     *
     * @param mSuspend 是否挂起
     */
    public void setSuspended(boolean mSuspend) {
        this.suspended = mSuspend;
        // Clearing these flags makes the next onPacket read the device code again and rerun the
        // check, and the login, status and data headers are rebuilt with the new device bytes.
        // directMode, queryStarted and timeInitialized keep their values.
        if (this.suspended) {
            this.initialized = false;
            this.registered = false;
            this.idSent = false;
            this.dataInitialized = false;
        }
    }

    public void reset() {
        stopTimers();
        cancelRetry();
        // 10019 is sent only when every close succeeded; heartbeat and retry are stopped either
        // way.
        if (disconnect()) {
            Message message = uiHandler.obtainMessage(10019);
            message.setTarget(uiHandler);
            message.sendToTarget();
        }
    }

    public void sendLogin() {
        // The heartbeat is stopped before writing. loginPacket is filled by the first onRecord
        // call, and the write result is ignored.
        stopTimers();
        if (loginPacket != null)
            writeBytes(loginPacket);
    }

    /**
     * 发送状态包
     *
     * @return boolean
     */
    public boolean sendAck() {
        stopTimers();
        // The write goes straight to outputStream without writeBytes' socket check, and the
        // heartbeat is stopped before it. Returns true only when the write and the flush both
        // succeed.
        if (outputStream != null && statusPacket != null) {
            try {
                outputStream.write(statusPacket);
                outputStream.flush();
                //转成十六进制字符串（未使用）
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < statusPacket.length; i++) {
                    builder.append(String.format("%02X", statusPacket[i]));
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }
}
