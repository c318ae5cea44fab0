// Stand-in for the Tencent COS Android SDK's COSXMLUploadTask: written from this app's calls.
// The upload runs on its own thread: it asks the credential provider for keys, then PUTs the
// file's bytes to System.getProperty("banlance.cosHost") + cosPath. The listeners are called on
// that thread, once the result listener has been set.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class COSXMLUploadTask {
    private final CosXmlSimpleService service;
    private final CosXmlRequest request;
    private CosXmlResultListener resultListener;
    private CosXmlProgressListener progressListener;
    private TransferStateListener stateListener;

    COSXMLUploadTask(CosXmlSimpleService service, String bucket, String cosPath, String srcPath) {
        this.service = service;
        this.request = new CosXmlRequest(bucket, cosPath, srcPath);
    }

    void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload();
            }
        }, "cos-upload").start();
    }

    public synchronized void setCosXmlResultListener(CosXmlResultListener listener) {
        resultListener = listener;
        notifyAll();
    }

    public synchronized void setCosXmlProgressListener(CosXmlProgressListener listener) {
        progressListener = listener;
    }

    public synchronized void setTransferStateListener(TransferStateListener listener) {
        stateListener = listener;
    }

    private void upload() {
        COSXMLUploadTaskResult result = null;
        CosXmlClientException clientException = null;
        CosXmlServiceException serviceException = null;
        long length = 0;
        try {
            // The credentials are fetched but not used: this stub sends the PUT unsigned to a host
            // taken from a system property, while the SDK signs each request with them and
            // addresses the bucket's own host.
            service.getCredentialProvider().getCredentials();
            String host = System.getProperty("banlance.cosHost");
            if (host == null) throw new CosXmlClientException("banlance.cosHost is not set");
            File file = new File(request.getSrcPath());
            length = file.length();
            String type = URLConnection.guessContentTypeFromName(request.getCosPath());
            Request.Builder put = new Request.Builder().url(host + request.getCosPath())
                    .put(RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file));
            Response response = service.getHttpClient().newCall(put.build()).execute();
            try {
                if (response.isSuccessful()) {
                    result = new COSXMLUploadTaskResult();
                    result.httpCode = response.code();
                    result.httpMessage = response.message();
                } else {
                    serviceException = new CosXmlServiceException("HTTP " + response.code() + " " + response.message());
                }
            } finally {
                response.close();
            }
        } catch (CosXmlClientException e) {
            clientException = e;
        } catch (Exception e) {
            clientException = new CosXmlClientException(e);
        }

        CosXmlResultListener resultListener;
        CosXmlProgressListener progressListener;
        TransferStateListener stateListener;
        synchronized (this) {
            while (this.resultListener == null) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
            resultListener = this.resultListener;
            progressListener = this.progressListener;
            stateListener = this.stateListener;
        }
        if (result != null) {
            // Progress is reported only once, as complete, and the state listener hears only
            // COMPLETED or FAILED; the SDK reports progress while bytes are sent and passes
            // through other states too.
            if (progressListener != null) progressListener.onProgress(length, length);
            if (stateListener != null) stateListener.onStateChanged(TransferState.COMPLETED);
            resultListener.onSuccess(request, result);
        } else {
            if (stateListener != null) stateListener.onStateChanged(TransferState.FAILED);
            resultListener.onFail(request, clientException, serviceException);
        }
    }

    public static class COSXMLUploadTaskResult extends CosXmlResult {
    }
}
