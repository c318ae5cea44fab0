// Stand-in for OkGo 2.x's BaseRequest: written from this app's calls (tag, headers, form params, execute).
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest<R extends BaseRequest<R>> {
    protected final String url;
    protected Object tag;
    protected final Map<String, String> headers = new LinkedHashMap<>();
    protected final Map<String, String> params = new LinkedHashMap<>();

    BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value, boolean... isReplace) {
        // isReplace is ignored, so a repeated key always replaces the earlier value; in OkGo,
        // passing false keeps both values under the key.
        params.put(key, value);
        return (R) this;
    }

    public R params(String key, int value, boolean... isReplace) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, double value, boolean... isReplace) {
        return params(key, String.valueOf(value));
    }

    protected abstract Request.Builder build();

    public void execute(final StringCallback callback) {
        final OkGo okGo = OkGo.getInstance();
        Request.Builder builder = build().tag(tag);
        for (Map.Entry<String, String> h : headers.entrySet()) {
            if (h.getValue() != null) builder.header(h.getKey(), h.getValue());
        }
        okGo.getOkHttpClient().newCall(builder.build()).enqueue(new Callback() {
            private int retries;

            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled() && retries < okGo.getRetryCount()) {
                    retries++;
                    call.clone().enqueue(this);
                    return;
                }
                deliverError(call, null, e);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                final String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    deliverError(call, response, e);
                    return;
                }
                if (!response.isSuccessful()) {
                    deliverError(call, response, new IllegalStateException("HTTP " + response.code() + " " + response.message()));
                    return;
                }
                okGo.getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(body, call, response);
                    }
                });
            }

            private void deliverError(final Call call, final Response response, final Exception e) {
                okGo.getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, response, e);
                    }
                });
            }
        });
    }
}
