/*
 * Uploads a local image to a Tencent COS bucket and fetches lottery time and date from the app
 * server, reporting each outcome through a ResultCallback. uploadImage first stores the
 * credentials it is given in a field. It then builds a new COS service whose CosCredentialProvider
 * reads that field whenever the SDK asks for credentials, so the field must hold the new values
 * before the transfer starts. A finished upload gives the callback the object key it built, not a
 * full URL, and a failed one calls onFailure with no details. fetchLotteryInfo forwards the raw
 * response body or a bare failure.
 */
package com.lorvonex.banlance.activity.uploadlottery;

import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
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
import com.tencent.qcloud.core.auth.QCloudCredentialProvider;
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials;
import com.tencent.qcloud.core.auth.SessionQCloudCredentials;
import com.tencent.qcloud.core.common.QCloudClientException;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.AppConstants;
import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.bean.Credentials;
import com.lorvonex.banlance.utils.DateTimeUtil;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;

import okhttp3.Call;
import okhttp3.Response;

public class LotteryImageUploader implements LotteryUploadService {

    /**
     * Shared with CosCredentialProvider, which reads this field rather than a copy. It is replaced
     * on each uploadImage call, so a later call changes what a running upload gets the next time
     * it asks for credentials.
     */
    private Credentials credentials = new Credentials();

    @Override
    public void uploadImage(String imagePath, Credentials credentials, ResultCallback callback) {
        this.credentials = credentials;
        // The region is fixed to ap-beijing, so the bucket named by AppConstants.COS_BUCKET has to
        // be in that region for requests to reach it.
        CosXmlServiceConfig serviceConfig = new CosXmlServiceConfig.Builder()
                .setRegion("ap-beijing")
                .setDebuggable(true)
                .builder();
        TransferConfig transferConfig = new TransferConfig.Builder().build();
        QCloudCredentialProvider cosCredentialProvider = new CosCredentialProvider();
        // A new service and transfer manager are built on every call; nothing but the credentials
        // field carries over between uploads.
        CosXmlSimpleService cosXmlService = new CosXmlSimpleService(UIUtils.getContext(), serviceConfig, cosCredentialProvider);
        TransferManager transferManager = new TransferManager(cosXmlService, transferConfig);
        long currentTimeMillis = DateTimeUtil.getInstance().getUniqueMillis();
        String currentDateNomal = DateTimeUtil.getInstance().getCurrentDateNomal();
        String bucketName = AppConstants.COS_BUCKET;
        // The object key combines the current date, the user id and a millis value that no other
        // upload shares.
        String cosPath = "/sunticket/android/" + currentDateNomal + "/" + UserUtils.getUserId() + "_" + currentTimeMillis + ".png";
        // Calling upload starts the transfer, and the listeners are attached after it. The last
        // argument is null, so no earlier multipart upload id is resumed.
        COSXMLUploadTask cosxmlUploadTask = transferManager.upload(
                bucketName,
                cosPath,
                imagePath,
                null
        );
        cosxmlUploadTask.setCosXmlProgressListener(new CosXmlProgressListener() {
            @Override
            public void onProgress(long progress, long max) {
                // The percent is computed in float and truncated. For example, progress 512 of max
                // 2048 gives 0.25 × 100 = 25 and logs "progress = 25%".
                Log.d("TEST", String.format("progress = %d%%", (int) (1.0F * progress / max * 100.0F)));
            }
        });
        cosxmlUploadTask.setCosXmlResultListener(new CosXmlResultListener() {
            @Override
            public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                COSXMLUploadTask.COSXMLUploadTaskResult cOSXMLUploadTaskResult = (COSXMLUploadTask.COSXMLUploadTaskResult) result;
                // The callback gets cosPath, the key inside the bucket that starts with
                // /sunticket/android/, so a caller that shows the image has to put a host in front
                // of it.
                callback.onSuccess(cosPath);
            }

            @Override
            public void onFail(CosXmlRequest request,
                               CosXmlClientException exception, CosXmlServiceException serviceException) {
                // The client exception is used when present; otherwise the service exception's
                // message is read, which needs one of the two to be non-null.
                Log.e("TEST", "Failed: " + (exception == null ? serviceException.getMessage() : exception.toString()));
                callback.onFailure();
            }

        });
        cosxmlUploadTask.setTransferStateListener(new TransferStateListener() {
            @Override
            public void onStateChanged(TransferState state) {

            }
        });
    }

    @Override
    public void fetchLotteryInfo(String lotteryId, ResultCallback callback) {
        // With a null callback no request is sent at all.
        if (callback != null) {
            // Posts lotteryId with the user's token in the AccessToken header, and tags the
            // request with this uploader so OkGo can cancel it by that tag.
            OkGo.<String>post(ApiUrls.LOTTERY_TIME_AND_DATE_URL)
                    .headers("AccessToken", UserUtils.getToken())
                    .tag(this)
                    .params("lotteryId", lotteryId)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            // The body is passed on unparsed; LotteryPresenter turns it into a
                            // LotteryBean.
                            callback.onSuccess(s);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            callback.onFailure();
                        }
                    });
        }
    }

    // Supplies the temporary COS credentials last passed to uploadImage
    public class CosCredentialProvider extends BasicLifecycleCredentialProvider {

        /**
         * Runs when the SDK needs credentials and reads the outer credentials field at that
         * moment. Start and expiry times come from the outer Credentials object, while the id, key
         * and session token come from its nested credentials.
         */
        @Override
        protected QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException {
            String tmpSecretId = credentials.getCredentials().getTmpSecretId();
            String tmpSecretKey = credentials.getCredentials().getTmpSecretKey();
            String token = credentials.getCredentials().getSessionToken();
            long expiredTime = credentials.getExpiredTime();
            long startTime = credentials.getStartTime();
            return new SessionQCloudCredentials(tmpSecretId, tmpSecretKey, token, startTime, expiredTime);
        }
    }


}
