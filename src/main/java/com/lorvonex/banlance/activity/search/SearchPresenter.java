/*
 * Turns raw server replies into view updates for the search screen. loadRank fetches the
 * active-user ranking for the default list, and loadMembers searches with the keyword currently in
 * the view. Each one parses the JSON, treats code 1 as success, shows the server message
 * otherwise, and hides the loading indicator on every path. The two lists live here and go to the
 * adapters by reference, so each load clears and refills the same list objects.
 */
package com.lorvonex.banlance.activity.search;

import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.bean.SearchListBean;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.ToastUtils;

import java.util.ArrayList;

public class SearchPresenter
{
    public ArrayList<SearchListBean.List> memberList=new ArrayList<>();
    public ArrayList<SearchListBean.List> rankList=new ArrayList<>();
    public int page = 1;
    /**
     * Always the remote implementation, which the constructor creates itself.
     */
    SearchDataSource dataSource;
    SearchView view;

    public SearchPresenter(SearchView view)
    {
        this.dataSource=new SearchRemoteDataSource();
        this.view = view;
    }

    public void loadRank()
    {
        dataSource.loadActiveRank(new ResultCallback()
        {
            @Override
            public void onSuccess(String s)
            {
                try
                {
                    LogUtils.i("showActiveUserRank---"+s);
                    try
                    {
                        SearchListBean listBean = GsonUtil.GsonToBean(s, SearchListBean.class);
                        // Only code 1 counts as success. Any other code shows the server's msg and
                        // leaves the previous ranking untouched.
                        if(listBean.code==1)
                        {
                            // Cleared before refilling, so a reply with no result gives an empty
                            // ranking instead of the old one.
                            rankList.clear();
                            if(listBean.result!=null&&listBean.result.size()>0)
                            {
                                rankList.addAll(listBean.result);
                            }
                            view.showRankList(rankList);
                        }else
                        {
                            ToastUtils.show(listBean.msg);
                        }
                    } catch (Exception e)
                    {
                        ToastUtils.show("数据异常");
                    }
                } catch (Exception e)
                {
                    ToastUtils.show("数据异常");
                }
                // Runs after a success, a server error or a parse error alike, ending the loading
                // the activity started.
                view.hideLoading();
            }

            @Override
            public void onFailure()
            {
                ToastUtils.show("网络异常");
                view.hideLoading();
            }
        });
    }

    public void loadMembers()
    {
        // The keyword is read when the request starts, so later edits to the box do not change
        // this search.
        dataSource.searchMembers(view.getKeyword(),new ResultCallback()
        {
            @Override
            public void onSuccess(String s)
            {
                LogUtils.i("queryMemberList---------"+s);
                try
                        {
                            SearchListBean bean = GsonUtil.GsonToBean(s, SearchListBean.class);
                            if (bean.code == 1)
                            {
                                memberList.clear();
                                if (bean.result != null && bean.result.size() > 0)
                                {
                                    memberList.addAll(bean.result);
                                    view.showSearchResults(memberList);
                                }
                                // A successful reply with a null or empty result shows the no-data
                                // panel instead of an empty list.
                                if (memberList.size() > 0)
                                {
                                    view.showSearchResults(memberList);
                                    view.showResultList();
                                } else
                                {
                                    view.showNoData();
                                }
                            } else
                            {
                                ToastUtils.show(bean.msg);
                            }
                        } catch (Exception e)
                        {
                            ToastUtils.show("数据异常");
                        }
                view.hideLoading();
            }

            @Override
            public void onFailure()
            {
                // A network failure also shows the no-data panel, which hides both lists.
                ToastUtils.show("网络异常");
                view.hideLoading();
                view.showNoData();
            }
        });
    }
}
