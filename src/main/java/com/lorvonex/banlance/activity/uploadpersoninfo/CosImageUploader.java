/*
 * Uploads one local image file to a COS bucket and hands the resulting object key to a
 * ResultCallback. uploadImage first stores the given Credentials in a field, then builds a new
 * service and TransferManager for that call and starts an upload under a key built from the
 * current date, the user id and the current millisecond time. The inner SessionCredentialProvider
 * reads that same field when the SDK asks for credentials, so the field has to be set before the
 * service is built. Progress is only logged; success passes the key without host to the callback,
 * and failure calls onFailure with no detail.
 */
package com.lorvonex.banlance.activity.uploadpersoninfo;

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

public class CosImageUploader implements PersonInfoUploadService {
    /**
     * Key of the latest upload, relative to COS_HOST; it is cleared and rebuilt on each
     * uploadImage call and read later by the success listener.
     */
    private String uploadedUrl = "";
    private Credentials credentials = new Credentials();
    @Override
    public void uploadImage(String path, Credentials credentials, final ResultCallback callback) {
        // Has to come before the service is built below, because SessionCredentialProvider reads
        // this field whenever credentials are requested.
        this.credentials = credentials;
        CosXmlServiceConfig cosXmlServiceConfig = new CosXmlServiceConfig.Builder()
                // 设置 COS 地域
                .setRegion("ap-beijing")
                // 开启调试模式
                .setDebuggable(true)
                .builder();
        TransferConfig transferConfig = new TransferConfig.Builder()
                .build();
        CosXmlSimpleService service = new CosXmlSimpleService(UIUtils.getContext(), cosXmlServiceConfig, new  SessionCredentialProvider());

        TransferManager transferManager = new TransferManager(service, transferConfig);
        long timestamp = System.currentTimeMillis();
        String bucket = AppConstants.COS_BUCKET; //存储桶
        // Example: user id 42 at millisecond time 1234 gives a key ending in "/42_1234.png" inside
        // the folder for the current date from DateTimeUtil, so uploads made at different
        // milliseconds get different keys.
        String cosPath = "/sunticket/android/"+ DateTimeUtil.getInstance().getCurrentDateNomal()+"/"+ UserUtils.getUserId()+"_"+timestamp+".png"; //对象在存储桶中的位置标识符，即称对象键
        uploadedUrl = "";
        uploadedUrl += cosPath;
        COSXMLUploadTask cOSXMLUploadTask = transferManager.upload(bucket, cosPath, path, null);

        cOSXMLUploadTask.setCosXmlProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long complete, long target) {
                // Multiplying by 1.0f first forces float division; 512 of 2048 bytes gives 0.25 *
                // 100 = 25, logged as "progress = 25%".
                int progress = (int) (1.0f * complete / target * 100.0f);
                Log.d("TEST", String.format("progress = %d%%", progress));
            }
        });

        cOSXMLUploadTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                COSXMLUploadTask.COSXMLUploadTaskResult cOSXMLUploadTaskResult = (COSXMLUploadTask.COSXMLUploadTaskResult) result;
                Log.d("TEST", "Success: " + cOSXMLUploadTaskResult.printResult());
                LogUtils.i("cOSXMLUploadTaskResult.printResult()---"+cOSXMLUploadTaskResult.printResult());
                // The logged URL adds COS_HOST, but the callback gets only the key, so callers
                // have to add COS_HOST to display the image.
                LogUtils.i("imgUrl---"+ AppConstants.COS_HOST+uploadedUrl);
                callback.onSuccess(uploadedUrl);
            }

            @Override
            public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                // Both exception arguments are dropped, so the callback cannot tell a client error
                // from a service error.
                callback.onFailure();
            }
        });

        cOSXMLUploadTask.setTransferStateListener(new TransferStateListener() {
            @Override
            public void onStateChanged(TransferState state) {
            }
        });
    }

    public class SessionCredentialProvider extends BasicLifecycleCredentialProvider {

        //在此方法中去获取临时密钥信息
        @Override
        protected QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException {
            // Builds session credentials from the Credentials bean that was already fetched, with
            // no network call; the start and expiry times pass through unchanged, so an expired
            // bean gives expired credentials.
            String tmpSecretId = null;
            String tmpSecretKey = null;
            String sessionToken = null;
            //从已获取的凭证中读取临时密钥
            tmpSecretId = credentials.getCredentials().getTmpSecretId();
            tmpSecretKey = credentials.getCredentials().getTmpSecretKey();
            sessionToken = credentials.getCredentials().getSessionToken();
            // 此处的过期时间被包含在了expiredTime字段中
            long expiredTime = credentials.getExpiredTime();
            long startTime = credentials.getStartTime();
            return new SessionQCloudCredentials(tmpSecretId, tmpSecretKey, sessionToken,startTime, expiredTime);
        }
    }
}
