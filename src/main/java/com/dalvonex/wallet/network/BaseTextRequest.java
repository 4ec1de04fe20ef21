/*
 * Subclasses supply the URL, the method and the two result callbacks. request wraps execute, so
 * building the query or form, the HTTP exchange and the choice of callback all run on whatever
 * scheduler subscribes. Params accumulate in one insertion-ordered map through addParams or
 * setParams and are read only when execute encodes them, so they must be set before subscribing.
 */
package com.dalvonex.wallet.network;

import android.content.Context;

import io.reactivex.Observable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A request whose answer is text: GET sends the params in the query string, POST as a UTF-8 form body.
 * A 2xx body goes to onRequestFinish; an HTTP error (its status and raw body) or a transport failure
 * (code -1) goes to onRequestError. The call runs when the Observable is subscribed.
 */
public abstract class BaseTextRequest<T> implements IRequest<T> {

    private static final int TIMEOUT_MS = 15000;

    /**
     * Insertion order is kept, so params go out in the order they were added; a repeated key keeps
     * its first position and takes the last value.
     */
    private Map<String, String> mParams = new LinkedHashMap<>();

    public BaseTextRequest(Context context) {
    }

    @Override
    public abstract String getUrl();

    @Override
    public abstract IRequest.HttpMethod getHttpMethod();

    protected abstract T onRequestFinish(String response);

    protected abstract T onRequestError(int code, String message);

    public void addParams(Map<String, String> params) {
        mParams.putAll(params);
    }

    /**
     * Copies the map, so later changes to the caller's map do not reach the request.
     */
    public void setParams(Map<String, String> params) {
        mParams = new LinkedHashMap<>(params);
    }

    @Override
    public Observable<T> request() {
        // Nothing is sent until subscription; an exception thrown by execute or by onRequestFinish
        // reaches the subscriber as onError.
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return execute();
            }
        });
    }

    private T execute() throws IOException {
        String url = getUrl();
        if (url == null || url.isEmpty()) {
            return onRequestError(-1, "empty url");
        }
        // A URL without a scheme is treated as plain HTTP.
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        boolean post = getHttpMethod() == IRequest.HttpMethod.POST;
        String form = encodeParams();
        if (!post && !form.isEmpty()) {
            // Appends after any existing query: "host/a?x=1" with form "b=2" becomes
            // "host/a?x=1&b=2".
            url += (url.contains("?") ? "&" : "?") + form;
        }
        int status;
        String body;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(post ? "POST" : "GET");
            connection.setRequestProperty("Accept", "application/json");
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            status = connection.getResponseCode();
            // Any 2xx status reads the normal stream. Other statuses read the error stream, which
            // may be null and then yields an empty body.
            InputStream in = status / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
            body = in == null ? "" : readAll(in);
            if (status / 100 != 2 && body.isEmpty()) {
                // Gives the error callback some text when the server sent none, e.g. "HTTP 404 Not
                // Found".
                body = "HTTP " + status + " " + connection.getResponseMessage();
            }
        } catch (IOException e) {
            // Timeouts, unknown hosts and refused connections all arrive here as code -1 with the
            // exception's text.
            return onRequestError(-1, String.valueOf(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Outside the try: a parse failure in onRequestFinish reaches the subscriber's error consumer.
        return status / 100 == 2 ? onRequestFinish(body) : onRequestError(status, body);
    }

    private String encodeParams() throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : mParams.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // A null value is sent as an empty one, "key="; URLEncoder turns spaces into "+".
            String value = param.getValue() == null ? "" : param.getValue();
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        return form.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // Always decoded as UTF-8, whatever charset the response declares.
        return out.toString("UTF-8");
    }
}
