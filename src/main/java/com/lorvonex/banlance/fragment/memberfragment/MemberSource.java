/*
 * Contract for fetching one numbered page of members asynchronously through a callback.
 */
package com.lorvonex.banlance.fragment.memberfragment;

import com.lorvonex.banlance.base.ResultCallback;

public interface MemberSource {

    void requestMembers(int page,ResultCallback callback);
}
