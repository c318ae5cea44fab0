package com.lorvonex.banlance.activity.uploadlottery;

import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.bean.Credentials;

/**
 * Contract for uploading an image with given COS credentials and for fetching the current issue
 * date and time of a lottery.
 */
public interface LotteryUploadService {
    /**
     * Credentials come from the caller; success or failure arrives through callback.
     */
    void uploadImage(String imagePath, Credentials credentials, ResultCallback callback);
    void fetchLotteryInfo(String lotteryId, ResultCallback callback);
}
