// Stand-in for OkGo 2.x's PostRequest: written from this app's calls (form-encoded POST).
package com.lzy.okgo.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostRequest extends BaseRequest<PostRequest> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected Request.Builder build() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (p.getValue() != null) form.add(p.getKey(), p.getValue());
        }
        return new Request.Builder().url(url).post(form.build());
    }
}
