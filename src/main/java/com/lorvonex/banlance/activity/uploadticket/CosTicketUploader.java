/*
 * Uploads a local image file to a cloud object-storage bucket and reports the stored object path
 * through a ResultCallback. Each upload call builds its own service config, transfer manager and
 * credential provider. Only the temporary credentials live on the instance, in a field the inner
 * provider reads when the storage SDK asks for keys. The SDK drives the rest through listeners:
 * progress is only logged, success hands the object path to the callback, and failure calls
 * onFailure with no details.
 */
package com.lorvonex.banlance.activity.uploadticket;

import android.util.Log;

import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.CosXmlSimpleService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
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
import com.lorvonex.banlance.base.AppConstants;
import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.bean.Credentials;
import com.lorvonex.banlance.utils.DateTimeUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;

public class CosTicketUploader implements TicketUploader {
    /**
     * Holds the credentials of the latest upload call; it is an empty bean until the first upload
     * replaces it.
     */
    private Credentials credentials = new Credentials();

    public CosTicketUploader() {
    }

    @Override
    public void upload(final String filePath, Credentials credentials, final ResultCallback callback) {
        // Must be stored before the transfer starts, because the provider below reads this field
        // instead of taking the credentials as an argument.
        this.credentials = credentials;
        String region = "ap-beijing"; //设置一个默认的存储桶地域
        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                .setRegion(region)
                .setDebuggable(true)
                .builder();
        TransferConfig transferConfig = new TransferConfig.Builder().build();
        TicketCredentialProvider credentialProvider = new TicketCredentialProvider();
        // A new service and manager are built for each call, so no configuration carries over from
        // a previous upload; only the shared credentials field does.
        CosXmlSimpleService cosXmlService = new CosXmlSimpleService(UIUtils.getContext(), serviceConfig, credentialProvider);
        TransferManager transferManager = new TransferManager(cosXmlService, transferConfig);
        long timestamp = DateTimeUtil.getInstance().getUniqueMillis();
        // The object key is date folder, then user id and a millisecond timestamp that no other
        // upload shares. The key always ends in .png, whatever the source file is.
        final String imgUrl = "/sunticket/android/" + DateTimeUtil.getInstance().getCurrentDateNomal() + "/" + UserUtils.getUserId() + "_" + timestamp + ".png";
        // Passing null as the upload id starts a fresh upload instead of resuming an earlier one.
        // The call returns the task at once and the transfer goes on inside the SDK.
        COSXMLUploadTask cosxmlUploadTask = transferManager.upload(AppConstants.COS_BUCKET, imgUrl, filePath, null);
        //设置上传进度回调
        cosxmlUploadTask.setCosXmlProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long complete, long target) {
                // Whole-number percentage, truncated: 512 of 2048 bytes gives 0.25 * 100 = 25,
                // logged as "progress = 25%".
                Log.d("TEST", String.format("progress = %d%%", (int) (1.0F * complete / target * 100.0F)));
            }
        });
        //设置返回结果回调
        cosxmlUploadTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                COSXMLUploadTask.COSXMLUploadTaskResult cOSXMLUploadTaskResult = (COSXMLUploadTask.COSXMLUploadTaskResult) result;
                Log.d("TEST", "Success: " + cOSXMLUploadTaskResult.printResult());
                LogUtils.i("cOSXMLUploadTaskResult.printResult()---" + cOSXMLUploadTaskResult.printResult());

                LogUtils.i("imgUrl---" + AppConstants.COS_HOST + imgUrl);
                // The callback gets the bucket path only, such as
                // "/sunticket/android/<date>/<userId>_<millis>.png"; the host prefix is added just
                // for the log line above.
                callback.onSuccess(imgUrl);
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                // The client exception is logged when present; otherwise the service exception's
                // message is used.
                Log.e("TEST", "Failed: " + (exception == null ? serviceException.getMessage() : exception.toString()));
                LogUtils.i("图片上传失败，请重新上传---" + (exception == null ? serviceException.getMessage() : exception.toString()));
                // No error detail reaches the caller, so callers can only tell that the upload
                // failed.
                callback.onFailure();
            }
        });
        //设置任务状态回调, 可以查看任务过程
        cosxmlUploadTask.setTransferStateListener(new TransferStateListener() {
            @Override
            public void onStateChanged(TransferState state) {
            }
        });
    }

    /**
     * Inner, not static, so it sees the outer credentials field at fetch time. A later
     * upload call on the same uploader changes what an older upload's provider returns.
     */
    public class TicketCredentialProvider extends BasicLifecycleCredentialProvider {
        public TicketCredentialProvider() { }

        @Override
        protected QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException {
            // The SDK's lifecycle provider calls this when it needs keys. It builds session
            // credentials from whatever the outer field holds at that moment, passing the start
            // and expiry times through as the bean gives them.
            String secretId = credentials.getCredentials().getTmpSecretId(); //临时密钥id
            String secretKey = credentials.getCredentials().getTmpSecretKey(); //临时密钥key
            String token = credentials.getCredentials().getSessionToken(); //临时密钥token
            long expiredTime = credentials.getExpiredTime();
            long beginTime = credentials.getStartTime();
            return new SessionQCloudCredentials(secretId, secretKey, token, beginTime, expiredTime);
        }
    }
}
