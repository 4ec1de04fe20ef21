/*
 * Keeps one market-data WebSocket connection, fans its pushed messages out to registered
 * listeners, and reference-counts topic subscriptions so several users share one server
 * subscription. init builds the client and starts connecting. The socket callbacks parse each text
 * message by its channel and post the result to the Handler, which calls the listeners on its own
 * thread. On close the Handler schedules a reconnect five seconds later, and on open it
 * resubscribes every counted topic. The single and batch create/cancel methods go through
 * addTopics/removeTopics, which decide which topics actually need a request sent.
 */
package com.dalvonex.tbox.market;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dalvonex.base.ApiHostManager;
import com.dalvonex.tbox.market.KLineApi.entry.Result;
import com.dalvonex.tbox.market.KLineApi.entry.websocket.MarketDepthWebSocketRes;
import com.dalvonex.tbox.market.KLineApi.entry.websocket.MarketDetailWebSocketRes;
import com.dalvonex.tbox.market.KLineApi.entry.websocket.MarketKLineWebSocketRes;
import com.dalvonex.tbox.market.KLineApi.entry.websocket.MarketTradeDetailWebSocketRes;
import com.dalvonex.tbox.market.KLineApi.entry.websocket.WebSocketMultiRequest;
import com.dalvonex.tbox.market.KLineApi.entry.websocket.WebSocketRequest;
import com.dalvonex.tbox.market.KLineApi.entry.websocket.WebSocketRes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class KLineWebSocketManager {

    public static KLineWebSocketManager get() {
        return Holder.INSTANCE;
    }

    /**
     * Set only by init. Every send checks it for null and isOpen, so calls made before init or
     * while disconnected send nothing.
     */
    private WebSocketClient mSocketClient;
    /**
     * Set just before a delayed reconnect so the following open resubscribes the counted topics;
     * cleared again on that open.
     */
    boolean mIsReconnect = false; // 是否重连

    private List<KLineWebSocketManagerListener> webSocketManagerListeners = new ArrayList<>();

    /**
     * A listener already present is not added twice, so it is called once per event, in
     * registration order.
     */
    public void addListener(KLineWebSocketManagerListener listener) {
        if(!webSocketManagerListeners.contains(listener)) {
            webSocketManagerListeners.add(listener);
        }
    }

    public void removeListener(KLineWebSocketManagerListener listener) {
        if (webSocketManagerListeners.contains(listener)) {
            webSocketManagerListeners.remove(listener);
        }
    }


    /**
     * Connecting is asynchronous: the outcome arrives later through onOpen or onClose, which post
     * messages 1 or 2 to the handler.
     */
    public void init(){
        try {
            String HOST = "ws://%s:1234/ws";
            mSocketClient = new WebSocketClient(new URI(String.format(HOST, ApiHostManager.getInstance().getMarketHost()))) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    Log.d("ws_log", "打开通道" + handshakedata.getHttpStatus());
                    // These callbacks run on the socket's own thread; they only log and post to
                    // the handler, so listeners are never called from here directly.
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onMessage(String message) {
                    Log.d("ws_log", "接收消息" + message);
                    if (!TextUtils.isEmpty(message)) {
                        // A substring test on the raw text: any message containing "ping" is
                        // treated as a heartbeat and answered without being parsed.
                        if (message.indexOf("ping") != -1) {
                            pong();
                        } else if (message.indexOf("ch") != -1) {
                            // Parsed once only to read ch, then parsed again below into the type
                            // for that channel.
                            WebSocketRes webSocketRes = Result.parseResult(message, WebSocketRes.class);
                            if (webSocketRes != null) {
                                String ch = webSocketRes.ch;
                                // The channel is chosen by substring, so order matters:
                                // "trade.detail" is tested before "detail", because a channel
                                // containing "trade.detail" also contains "detail" and would
                                // otherwise be sent as message 5 instead of 4.
                                if (ch.indexOf("depth") != -1) {
                                    MarketDepthWebSocketRes marketDepthWebSocketRes = Result.parseResult(message, MarketDepthWebSocketRes.class);
                                    if (marketDepthWebSocketRes != null) {
                                        // Message codes: 0 depth, 3 kline, 4 trade detail, 5
                                        // detail; 1 and 2 are open and close. A ch that matches
                                        // none of these is dropped.
                                        handler.obtainMessage(0, marketDepthWebSocketRes).sendToTarget();
                                    }
                                } else if (ch.indexOf("kline") != -1) {
                                    MarketKLineWebSocketRes marketKLineWebSocketRes = Result.parseResult(message, MarketKLineWebSocketRes.class);
                                    if (marketKLineWebSocketRes != null) {
                                        handler.obtainMessage(3, marketKLineWebSocketRes).sendToTarget();
                                    }
                                } else if (ch.indexOf("trade.detail") != -1) {
                                    MarketTradeDetailWebSocketRes marketTradeDetailWebSocketRes = Result.parseResult(message, MarketTradeDetailWebSocketRes.class);
                                    if (marketTradeDetailWebSocketRes != null) {
                                        handler.obtainMessage(4, marketTradeDetailWebSocketRes).sendToTarget();
                                    }
                                }
                                else if (ch.indexOf("detail") != -1) {
                                    MarketDetailWebSocketRes marketDetailWebSocketRes = Result.parseResult(message, MarketDetailWebSocketRes.class);
                                    if (marketDetailWebSocketRes != null) {
                                        handler.obtainMessage(5, marketDetailWebSocketRes).sendToTarget();
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    Log.d("ws_log", "通道关闭");
                    // Sent for every close, remote or local, so any close leads to a scheduled
                    // reconnect.
                    handler.sendEmptyMessage(2);
                }

                @Override
                public void onError(Exception ex) {
                    // Errors are only logged; reconnection depends on onClose being called.
                    Log.d("ws_log", "链接错误");
                }
            };
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        mSocketClient.connect();
    }

    // 返回心跳
    private void pong() {
        Log.d("ws_log", "pong() ");
        if (mSocketClient != null && mSocketClient.isOpen()) {
            // Replies only while the socket is open, so a heartbeat that arrives as the socket
            // closes gets no answer.
            WebSocketRequest pong = new WebSocketRequest("pong", "1526550287803");
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(pong);
            mSocketClient.send(json);
        }
    }

    /**
     * 创建一个topic
     * @param topic
     */
    public void createTopic(String topic) {
        Log.d("ws_log", "createTopic() | topic:" + topic);
        List<String> topics = new ArrayList<>();
        topics.add(topic);
        // Passing false makes the topic counted, so a second create of the same topic sends
        // nothing.
        createTopics(topics, false);
    }

    /**
     * 取消一个topic
     * @param topic
     */
    public void cancelTopic(String topic) {
        Log.d("ws_log", "cancelTopic() | topic:" + topic);
        List<String> topics = new ArrayList<>();
        topics.add(topic);
        cancelTopics(topics);
    }

    /**
     * 创建多个topic
     * @param topicList
     * @param isReconnect
     */
    public void createTopics(List<String> topicList, boolean isReconnect) {
        // A null or empty list returns at once and leaves the counts unchanged.
        if (topicList == null || topicList.size() == 0) {
            return;
        }

        Log.d("ws_log", "createTopics()");

        // On reconnect the list is sent as given and the counts are left alone, because they
        // already include these topics.
        if (!isReconnect) {
            topicList = addTopics(topicList);
        }
        // After counting, only topics seen for the first time remain, e.g. a second
        // createTopic("x") raises x to 2 and sends nothing.
        if (topicList.size() > 0) {
            // If the socket is not open, the counts are kept but no request goes out; the open
            // handler later subscribes every counted key.
            if (mSocketClient != null && mSocketClient.isOpen()) {
                WebSocketMultiRequest webSocketMultiRequest = new WebSocketMultiRequest("create_topics", topicList);
                Gson gson = new GsonBuilder().create();
                String json = gson.toJson(webSocketMultiRequest);
                mSocketClient.send(json);
            }
        }
    }

    /**
     * 取消多个topic
     * @param topicList
     */
    public void cancelTopics(List<String> topicList) {
        if (topicList == null || topicList.size() == 0) {
            return;
        }
        Log.d("ws_log", "cancelTopics()");
        // The counts always change here, even while disconnected, so a topic cancelled offline is
        // not resubscribed on the next open.
        topicList = removeTopics(topicList);
        if (topicList.size() > 0) {
            if (mSocketClient != null && mSocketClient.isOpen()) {
                WebSocketMultiRequest webSocketMultiRequest = new WebSocketMultiRequest("cancel_topics", topicList);
                Gson gson = new GsonBuilder().create();
                String json = gson.toJson(webSocketMultiRequest);
                mSocketClient.send(json);
            }
        }
    }

    /**
     * Created without a Looper argument, so it uses the Looper of the thread that first calls
     * get() and builds the singleton. All listener calls and the reconnect timer run on that
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                {
                    MarketDepthWebSocketRes marketDepthWebSocketRes = (MarketDepthWebSocketRes)msg.obj;
                    for (KLineWebSocketManagerListener listener : webSocketManagerListeners) {
                        listener.onRecvMarketDepthWebsocketData(marketDepthWebSocketRes);
                    }
                }
                break;

                case 1: // 连接好服务器
                    for (KLineWebSocketManagerListener listener : webSocketManagerListeners) {
                        listener.onWebSocketConnected();
                    }
                    // Topics counted while the socket was not open yet were never sent, so a first
                    // connection subscribes them as a reconnection does.
                    if (mIsReconnect || !topicToCountMap.isEmpty()) {
                        // Cleared before resubscribing so that a later open without a new close
                        // does not resubscribe again because of a stale flag.
                        mIsReconnect = false;
                        // 重连需主动订阅之前的Topic
                        List<String> topics = new ArrayList<>(topicToCountMap.keySet());
                        // true stops the keys from being counted a second time; the whole key set
                        // is sent, not just the topics added since the close.
                        createTopics(topics, true);
                    }
                    break;

                case 2: // 关闭通道
                {
                    for (KLineWebSocketManagerListener listener : webSocketManagerListeners) {
                        listener.onWebSocketDisconnect();
                    }
                    final Runnable rec = new Runnable() {
                        @Override
                        public void run() {
                            // Set on the handler's thread immediately before reconnecting, so the
                            // open that follows takes the resubscribe path.
                            mIsReconnect = true;
                            // 调用重连方法进行重连
                            mSocketClient.reconnect();
                        }
                    };
                    // Waits 5000 ms before reconnecting; each close posts its own delayed attempt.
                    postDelayed(rec, 5000);
                }
                break;

                case 3: {
                    MarketKLineWebSocketRes marketKLineWebSocketRes = (MarketKLineWebSocketRes)msg.obj;
                    for (KLineWebSocketManagerListener listener : webSocketManagerListeners) {
                        listener.onRecvMarketKLineWebsocketData(marketKLineWebSocketRes);
                    }
                }
                break;

                case 4:
                {
                    MarketTradeDetailWebSocketRes marketTradeDetailWebSocketRes = (MarketTradeDetailWebSocketRes)msg.obj;
                    for (KLineWebSocketManagerListener listener : webSocketManagerListeners) {
                        listener.onRecvMarketTradeDetailWebsocketData(marketTradeDetailWebSocketRes);
                    }
                }
                break;

                case 5: {
                    MarketDetailWebSocketRes marketDetailWebSocketRes = (MarketDetailWebSocketRes)msg.obj;
                    for (KLineWebSocketManagerListener listener : webSocketManagerListeners) {
                        listener.onRecvMarketDetailWebsocketData(marketDetailWebSocketRes);
                    }
                }
                break;



                default:
                    break;
            }
        }
    };

    /**
     * Maps each topic to its number of outstanding creates. A key exists only while its count is
     * at least 1, and its key set is what gets resubscribed after a reconnect.
     */
    private Map<String, Integer> topicToCountMap = new HashMap<>();

    /**
     * topic计数添加方式
     * @param topicList
     * @return
     */
    private List<String> addTopics(List<String> topicList) {
        // Returns only the topics that entered the map on this call; topics already present just
        // have their count raised by one.
        List<String> outTopicList = new ArrayList<>();
        for (String topic : topicList) {
            if (!topicToCountMap.containsKey(topic)) {
                outTopicList.add(topic);
                topicToCountMap.put(topic, 1);
            } else {
                topicToCountMap.put(topic, topicToCountMap.get(topic) + 1);
            }
        }
        return outTopicList;
    }

    /**
     * topic计数减少方式
     * @param topicList
     * @return
     */
    private List<String> removeTopics(List<String> topicList) {
        // Returns the topics whose count fell to zero, plus topics that were not counted at all,
        // e.g. with x=2: cancel gives x=1 and returns []; a second cancel removes x and returns
        // [x]; cancelling an unknown y returns [y].
        List<String> outTopicList = new ArrayList<>();
        for (String topic : topicList) {
            if (!topicToCountMap.containsKey(topic)) {
                outTopicList.add(topic);
            } else {
                if (topicToCountMap.get(topic) <= 1) {
                    outTopicList.add(topic);
                    topicToCountMap.remove(topic);
                } else {
                    topicToCountMap.put(topic, topicToCountMap.get(topic) - 1);
                }
            }
        }
        return outTopicList;
    }

    private static class Holder {
        private static final KLineWebSocketManager INSTANCE = new KLineWebSocketManager();
    }

    /**
     * All callbacks are delivered through the handler, on its thread, in the order the socket
     * events were posted.
     */
    public interface KLineWebSocketManagerListener {
        // 收到深度行情数据
        void onRecvMarketDepthWebsocketData(MarketDepthWebSocketRes marketDepthWebSocketRes);

        // 收到K线数据
        void onRecvMarketKLineWebsocketData(MarketKLineWebSocketRes marketKLineWebSocketRes);

        // 收到成交明细
        void onRecvMarketTradeDetailWebsocketData(MarketTradeDetailWebSocketRes marketTradeDetailWebSocketRes);

        // 收到聚合行情
        void onRecvMarketDetailWebsocketData(MarketDetailWebSocketRes marketDetailWebSocketRes);

        // 与服务器建立连接
        void onWebSocketConnected();

        // 与服务器的连接已断开
        void onWebSocketDisconnect();
    }

    /**
     * A no-op adapter, so a listener can override only the callbacks it needs.
     */
    static public class SimpleKLineWebSocketManagerListener implements KLineWebSocketManagerListener {

        @Override
        public void onRecvMarketDepthWebsocketData(MarketDepthWebSocketRes marketDepthWebSocketRes) {

        }

        @Override
        public void onRecvMarketKLineWebsocketData(MarketKLineWebSocketRes marketKLineWebSocketRes) {

        }

        @Override
        public void onRecvMarketTradeDetailWebsocketData(MarketTradeDetailWebSocketRes marketTradeDetailWebSocketRes) {

        }

        @Override
        public void onRecvMarketDetailWebsocketData(MarketDetailWebSocketRes marketDetailWebSocketRes) {

        }

        @Override
        public void onWebSocketConnected() {

        }

        @Override
        public void onWebSocketDisconnect() {

        }
    }

}
