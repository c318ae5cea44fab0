/*
 * A source of message pages, given a page number and a result callback.
 */
package com.lorvonex.banlance.activity.message;

import com.lorvonex.banlance.base.ResultCallback;

public interface PageLoader {

    void loadPage(int pageNo, ResultCallback callback);

}
