package com.lorvonex.banlance.activity.uploadticket;

import com.lorvonex.banlance.bean.Credentials;
import com.lorvonex.banlance.base.ResultCallback;

/**
 * Hands the local file path and credentials to the uploader, with a callback for the result.
 */
public interface TicketUploader {
    /**
     * Credentials are given per call, so each upload can carry fresh ones.
     */
    void upload(String filePath, Credentials credentials, ResultCallback callback);
}
