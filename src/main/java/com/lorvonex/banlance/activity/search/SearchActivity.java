/*
 * Screen for searching users. The default list shows search history and an active-user ranking,
 * the result list shows matches for the typed keyword, and a no-data panel covers empty or failed
 * searches. Pressing enter records the keyword, clears old results and asks SearchPresenter to
 * search. The presenter reports back through the SearchView methods here, which choose which of
 * the three panels is visible. History is loaded and cleared here directly over HTTP, while the
 * rank and search requests go through the presenter.
 */
package com.lorvonex.banlance.activity.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.bean.SearchHistoryBean;
import com.lorvonex.banlance.bean.SearchListBean;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * <p>
 * 〈用户搜索〉
 */
public class SearchActivity extends BaseActivity implements SearchView
{
    /**
     * Public so that HistoryAdapter can fill it and move the cursor when a tag is tapped.
     */
    public EditText searchEdit;
    public LinearLayout noDataLayout;
    private RecyclerView searchRecycler;
    private RecyclerView defaultRecycler;
    private HistoryAdapter historyAdapter;
    private ResultAdapter resultAdapter;
    /**
     * Public because HistoryAdapter's tag click calls loadMembers directly.
     */
    public SearchPresenter presenter;

    @Override
    protected View createContentView()
    {
        return UIUtils.inflate(R.layout.activity_search);
    }

    @Override
    protected void initViews()
    {

    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        // Created first because the listeners bound below and the rank request both use it.
        presenter = new SearchPresenter(this);
        getView(R.id.tv_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        searchRecycler = (RecyclerView) getView(R.id.rv_search);
        searchRecycler.setLayoutManager(new LinearLayoutManager(this));
        defaultRecycler = (RecyclerView) getView(R.id.rv_defalut);
        defaultRecycler.setLayoutManager(new LinearLayoutManager(this));
        searchEdit = (EditText) getView(R.id.et_search);
        noDataLayout = (LinearLayout) getView(R.id.ll_no_data);
        // Both adapters must exist before loadHistory and loadRank, since their callbacks write
        // into them.
        historyAdapter = new HistoryAdapter(this);
        defaultRecycler.setAdapter(historyAdapter);
        resultAdapter = new ResultAdapter(this);
        searchRecycler.setAdapter(resultAdapter);
        bindListeners();
        // The presenter hides the loading indicator when the rank request finishes. The history
        // request never hides it.
        showLoading();
        loadHistory();
        presenter.loadRank();
    }

    /**
     * Every outcome sets a list: the server's keywords if there are any, otherwise an empty list,
     * including after parse errors and network errors. The header therefore always rebinds.
     */
    private void loadHistory()
    {
        OkGo.post(ApiUrls.SHOW_LATEST_QUERY_URL)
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
                        LogUtils.i("showLatestQuery-------"+s);
                        try
                        {
                            // Any parse failure lands in the catch below, which replaces the
                            // history with an empty list.
                            SearchHistoryBean bean=GsonUtil.GsonToBean(s, SearchHistoryBean.class);
                            if(bean.result!=null&&bean.result.size()>0)
                            {
                                historyAdapter.setHistory(bean.result);
                            }else
                            {
                                historyAdapter.setHistory(new ArrayList<String>());
                            }
                        }catch (Exception e)
                        {
                            historyAdapter.setHistory(new ArrayList<String>());
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e)
                    {
                        historyAdapter.setHistory(new ArrayList<String>());
                    }
                });
    }

    /**
     * Asks the server to drop its stored history. The reply is only logged and no error callback
     * is set, so the local list is emptied whatever happens here.
     */
    public void clearHistory()
    {
        OkGo.post(ApiUrls.DEL_LATEST_QUERY_URL)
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
                        LogUtils.i("delLatestQuery-------"+s);
                    }
                });
    }

    private void bindListeners()
    {
        // Tapping the box explicitly requests the soft keyboard.
        searchEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEdit, 0);
            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only the key-down half of enter is handled, so one press triggers one search,
                // not two.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    // Blank or whitespace-only text is ignored, and the key falls through to
                    // default handling.
                    if (TextUtils.isEmpty(searchEdit.getText().toString().trim()))
                    {
                        return false;
                    }
                    //隐藏键盘
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive())
                    {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                    }
                    hideSoftInput();
                    // History is recorded before the search starts, using the box's text as typed.
                    historyAdapter.addHistory();
                    showLoading();
                    presenter.loadMembers();
                    // Old results are cleared right away while the new request is under way. The
                    // presenter fills the list when the reply arrives.
                    resultAdapter.setResults(new ArrayList<SearchListBean.List>());
                    // Returning true consumes the enter key.
                    return true;
                }
                return false;
            }
        });
        getView(R.id.iv_remove_edit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                searchEdit.setText("");
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Emptying the box, whether by typing or with the clear icon, drops the results
                // and returns to the history and ranking list.
                if(TextUtils.isEmpty(s))
                {
                    resultAdapter.setResults(new ArrayList<SearchListBean.List>());
                    showDefaultList();
                }
                // The clear icon's visibility follows whether UIUtils.isNull judges the text
                // empty.
                if(UIUtils.isNull(""+s))
                {
                    hideViews(getView(R.id.iv_remove_edit));
                }else
                    {
                    showViews(getView(R.id.iv_remove_edit));
                }
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
    }

    /**
     * Each of these three methods leaves exactly one of the three panels visible.
     */
    @Override
    public void showNoData()
    {
        noDataLayout.setVisibility(View.VISIBLE);
        searchRecycler.setVisibility(View.GONE);
        defaultRecycler.setVisibility(View.GONE);
    }

    @Override
    public void showResultList()
    {
        noDataLayout.setVisibility(View.GONE);
        searchRecycler.setVisibility(View.VISIBLE);
        defaultRecycler.setVisibility(View.GONE);
    }

    @Override
    public void showDefaultList()
    {
        noDataLayout.setVisibility(View.GONE);
        searchRecycler.setVisibility(View.GONE);
        defaultRecycler.setVisibility(View.VISIBLE);
    }

    @Override
    public void reset()
    {

    }

    @Override
    public String getKeyword()
    {
        // The presenter reads the keyword from here when a request starts, not from a value saved
        // when enter was pressed.
        return UIUtils.getEdittext(searchEdit);
    }

    @Override
    public void showRankList(ArrayList<SearchListBean.List> memberList)
    {
        // Rank entries appear as member rows under the history header in the default list.
        historyAdapter.setMembers(memberList);
    }

    @Override
    public void showSearchResults(ArrayList<SearchListBean.List> result)
    {
        resultAdapter.setResults(result);
    }
}
