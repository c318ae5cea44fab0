/*
 * The two asynchronous requests SearchPresenter needs: the active-user ranking and a member
 * search.
 */
package com.lorvonex.banlance.activity.search;

import com.lorvonex.banlance.base.ResultCallback;

public interface SearchDataSource
{
    void loadActiveRank(ResultCallback callback);

    void searchMembers(String query, ResultCallback callback);
}
