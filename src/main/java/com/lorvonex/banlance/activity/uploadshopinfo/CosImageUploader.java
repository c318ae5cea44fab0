/*
 * Uploads one local image file to a COS bucket and reports the stored object key. Each upload call
 * saves the given temporary credentials in a field, then builds a new service and transfer manager
 * whose CosCredentialProvider reads that field when the SDK asks for credentials. The path is
 * dated and tied to the current user. On success the callback gets the object key. Any client or
 * service failure calls onFailure with no detail. Transfer state changes are received and ignored.
 */
package com.lorvonex.banlance.activity.uploadshopinfo;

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
import com.lorvonex.banlance.base.AppConstants;
import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.bean.Credentials;
import com.lorvonex.banlance.utils.DateTimeUtil;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;

public class CosImageUploader implements ImageUploader {
    /**
     * Shared by every upload call and the inner provider. Each upload overwrites it, so the
     * provider signs with whatever credentials the latest upload call passed in.
     */
    private Credentials credentials = new Credentials();
    @Override
    public void upload(String path, Credentials credentials, ResultCallback callback) {
        // Must be assigned before the service is built, because the provider created below reads
        // this field rather than taking credentials as an argument.
        this.credentials = credentials;
        // The region is fixed, so every upload goes to this region's endpoint.
        String region = "ap-beijing";

        //创建 CosXmlServiceConfig 对象，根据需要修改默认的配置参数
        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                .setRegion(region)
                .setDebuggable(true)
                .builder();
        TransferConfig transferConfig = new TransferConfig.Builder().build();
        //获取临时密钥计算签名
        CosCredentialProvider myCredentialProvider = new CosCredentialProvider();
        //初始化 COS Service
        CosXmlSimpleService cosXmlService = new CosXmlSimpleService(UIUtils.getContext(), serviceConfig, myCredentialProvider);

        //初始化 TransferManager
        TransferManager transferManager = new TransferManager(cosXmlService, transferConfig);

        long timestamp = DateTimeUtil.getInstance().getUniqueMillis();
        String date = DateTimeUtil.getInstance().getCurrentDateNomal();
        String bucket = AppConstants.COS_BUCKET;
        // Object key from day, user id and a millisecond time no other upload shares. The callback
        // gets this key, not a full URL.
        final String cosPath = "/sunticket/android/"+date+"/"+UserUtils.getUserId()+"_"+ timestamp + ".png";
        // Starts the transfer of the file at path to bucket/cosPath. The listeners are attached to
        // the returned task afterwards.
        COSXMLUploadTask cosxmlUploadTask = transferManager.upload(bucket, cosPath, path, null);

        cosxmlUploadTask.setCosXmlResultListener(new CosXmlResultListener() {

            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                // Hands back the key beginning with "/", not a URL. Callers prepend
                // AppConstants.COS_HOST when they display it.
                callback.onSuccess(cosPath);
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException exception, CosXmlServiceException serviceException) {
                // Both exception arguments are dropped, so callers cannot tell a client error from
                // a service error.
                callback.onFailure();
            }
        });
        //设置传输状态回调，可以查看任务过程中任意状态回调
        cosxmlUploadTask.setTransferStateListener(new TransferStateListener() {
            @Override
            public void onStateChanged(TransferState state) {
            }
        });
    }

    /**
     * The base lifecycle provider calls fetchNewCredentials when it needs credentials. This one
     * never contacts a server; it only repackages what the last upload call stored.
     */
    public class CosCredentialProvider extends BasicLifecycleCredentialProvider {
        @Override
        protected QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException {
            String tmpSecretId = credentials.getCredentials().getTmpSecretId(); // 临时密钥 SecretId
            String tmpSecretKey = credentials.getCredentials().getTmpSecretKey(); // 临时密钥 SecretKey
            String sessionToken = credentials.getCredentials().getSessionToken(); // 临时密钥 Token
            long expiredTime = credentials.getExpiredTime(); // 临时密钥有效截止时间
            long startTime = credentials.getStartTime(); // 临时密钥有效起始时间
            // Start and expiry times come straight from the credentials response. The constructor
            // takes the start time before the expiry time, the reverse of the order they are read
            // above.
            return new SessionQCloudCredentials(tmpSecretId, tmpSecretKey, sessionToken, startTime, expiredTime);
        }
    }
}
