/*
 * Sends the rank and member-search requests as HTTP POSTs through OkGo, each with the user's token
 * in an AccessToken header. The raw response body is passed unchanged to the caller's onSuccess,
 * and any OkGo error becomes a bare onFailure with no details. All parsing is left to
 * SearchPresenter.
 */
package com.lorvonex.banlance.activity.search;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.utils.UserUtils;

import okhttp3.Call;
import okhttp3.Response;

public class SearchRemoteDataSource implements  SearchDataSource
{

    @Override
    public void loadActiveRank(final ResultCallback callback)
    {
        // With a null callback no request is sent, since there would be nothing to report to.
        if(callback!=null)
        {
            // Tagging requests with this data source groups them under one OkGo tag, the usual
            // handle for cancelling requests.
            OkGo.post(ApiUrls.SHOW_ACTIVE_USER_RANK_URL)
                    .tag(this)
                    .headers("AccessToken",UserUtils.getToken())
                    .execute(new StringCallback()
                    {
                        @Override
                        public void onSuccess(String s, Call call, Response response)
                        {
                            handleResponse(s,call,response);
                        }

                        public void handleResponse(String s, Call call, Response response)
                        {
                            callback.onSuccess(s);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e)
                        {
                            callback.onFailure();
                        }
                    });
        }
    }

    @Override
    public void searchMembers(String query, final ResultCallback callback)
    {
        if(callback!=null)
        {
            // The keyword is sent as the form parameter query, exactly as it was read from the
            // view.
            OkGo.post(ApiUrls.QUERY_USER_URL)
                    .tag(this)
                    .headers("AccessToken",UserUtils.getToken())
                    .params("query", query)
                    .execute(new StringCallback()
                    {
                        @Override
                        public void onSuccess(String s, Call call, Response response)
                        {
                            handleResponse(s,call,response);
                        }

                        public void handleResponse(String s, Call call, Response response)
                        {
                            callback.onSuccess(s);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e)
                        {
                            // The error's response and exception are dropped, so the presenter
                            // learns only that the request failed.
                            callback.onFailure();
                        }
                    });
        }
    }
}
