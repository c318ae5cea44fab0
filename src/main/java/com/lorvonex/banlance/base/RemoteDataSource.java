/*
 * Implements RemoteApi over two transports: bill pages are posted over HTTP through OkGo, and
 * images are uploaded to Tencent COS through its transfer manager. Both report to the caller only
 * through ResultCallback, carrying either the raw response body or the uploaded object path.
 * uploadImage stores the given credentials in a shared field that the inner CosCredentialProvider
 * reads whenever the COS SDK asks for keys. As a result, overlapping uploads all use whichever
 * credentials were set last.
 */
package com.lorvonex.banlance.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.cos.xml.transfer.TransferStateListener;
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.lorvonex.banlance.bean.Credentials;
import com.lorvonex.banlance.utils.DateTimeUtil;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;

import okhttp3.Call;
import okhttp3.Response;

public class RemoteDataSource implements RemoteApi {
    /**
     * Starts as an empty Credentials. It is replaced on every uploadImage call and read later by
     * CosCredentialProvider.
     */
    private Credentials credentials = new Credentials();

    @Override
    public void fetchBills(String currentUserId, String shopId, String date, int page, ResultCallback callback) {

        // With a null callback, no request is sent at all.
        if (callback != null) {
            // Tagged with this instance so OkGo can cancel by tag. The access token is read fresh
            // on every call, and the page size is fixed at 10.
            OkGo.post(ApiUrls.SHOW_AMOUNT_BILL_URL)
                    .tag(this)//
                    .headers("AccessToken", UserUtils.getToken())
                    .params("memberUserId", currentUserId)
                    .params("shopId", shopId)
                    .params("month", date)
                    .params("pageNum", page)
                    .params("pageSize", "10")
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            handleSuccess(s, call, response);
                        }

                        private void handleSuccess(String s, Call call, Response response) {
                            // Hands over the raw response body unparsed, so callers do the
                            // decoding.
                            callback.onSuccess(s);

                        }

                        @Override

                        public void onError(Call call, Response response, Exception e) {
                            // The exception and response are dropped, so callers learn only that
                            // the request failed.
                            callback.onFailure();
                        }
                    });
        }
    }

    @Override
    public void uploadImage(String imgPath, Credentials credential, ResultCallback callback) {
        // Must be assigned before the service requests keys, because the provider reads this field
        // rather than the argument.
        this.credentials = credential;
        String region = "ap-beijing";
        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                .setRegion(region)
                .setDebuggable(true)
                .builder();

        // 初始化 TransferConfig
        TransferConfig transferConfig = new TransferConfig.Builder().build();

        // 使用临时密钥
        CosCredentialProvider qCloudCredentialProvider = new CosCredentialProvider();

        // A fresh service and transfer manager are created for each upload, and nothing is reused
        // across calls.
        CosXmlSimpleService cosXmlService = new CosXmlSimpleService(UIUtils.getContext(), serviceConfig, qCloudCredentialProvider);

        TransferManager transferManager = new TransferManager(cosXmlService, transferConfig);

        long timeMillis = DateTimeUtil.getInstance().getUniqueMillis();
        String currentDate = DateTimeUtil.getInstance().getCurrentDateNomal();
        String bucket = AppConstants.COS_BUCKET;
        // Key layout is folder, current date, then userId_millis.png. For example, user 42 at
        // millis 1700000000000 gives 42_1700000000000.png under that date's folder. The extension
        // is always .png, whatever the source file is.
        final String cosPath = "/sunticket/android/" + currentDate + "/" + UserUtils.getUserId() + "_" + timeMillis + ".png";
        COSXMLUploadTask cosxmlUploadTask = transferManager.upload(bucket, cosPath, imgPath, null);

// 设置返回结果回调
        cosxmlUploadTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                // Reports the object path built above, not the result object.
                callback.onSuccess(cosPath);
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                callback.onFailure();
            }
        });

// 设置任务状态回调
        cosxmlUploadTask.setTransferStateListener(new TransferStateListener() {
            // State changes are ignored; only the result listener reaches the caller.
            @Override
            public void onStateChanged(TransferState state) {

            }
        });

    }


    /**
     * Non-static inner class, so each fetchNewCredentials call reads the enclosing instance's
     * current credentials field.
     */
    public class CosCredentialProvider extends BasicLifecycleCredentialProvider {
        @Override
        protected QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException {
            String tmpSecretId = credentials.getCredentials().getTmpSecretId();
            String tmpSecretKey = credentials.getCredentials().getTmpSecretKey();
            String sessionToken = credentials.getCredentials().getSessionToken();
            long expiredTime = credentials.getExpiredTime();
            long startTime = credentials.getStartTime();
            // The constructor takes the start time before the expiry time, the reverse of the
            // order in which they are read above.
            return new SessionQCloudCredentials(tmpSecretId, tmpSecretKey, sessionToken, startTime, expiredTime);
        }
    }


}
