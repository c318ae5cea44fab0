package com.lorvonex.banlance.utils;

import android.content.Context;

import com.bumptech.glide.d.c.d;
import com.bumptech.glide.e.a_2;
import com.bumptech.glide.l;
import com.bumptech.glide.m;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public class OkHttpGlideModule implements a_2 {
    @Override
    public void applyOptions(Context context, m builder) {
    }

    @Override
    public void registerComponents(Context context, l registry) {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .build();
        registry.a(d.class, InputStream.class,
                new OkHttpUrlLoader.Factory(client));
    }
}
