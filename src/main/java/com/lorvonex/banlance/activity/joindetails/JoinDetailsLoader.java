/*
 * Contract for loading data for a join id, optionally by page number, reporting through
 * ResultCallback.
 */
package com.lorvonex.banlance.activity.joindetails;

import com.lorvonex.banlance.base.ResultCallback;

public interface JoinDetailsLoader {

    void load(String joinId, ResultCallback callback);

    void load(String joinId, int page, ResultCallback callback);

}
