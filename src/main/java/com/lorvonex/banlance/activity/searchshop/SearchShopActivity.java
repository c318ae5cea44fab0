/*
 * Runs the shop search screen. initData builds the presenter, the list and the input listeners,
 * and the activity implements SearchShopView so the presenter can switch between the result list,
 * the no-data view and the loading state. A search starts in one of two ways: Enter with non-blank
 * text, or a membership event from the adapter. Each start shows loading, fires the presenter's
 * request and empties the adapter, and the presenter later hands its result list back through
 * showShopList. The activity stays registered with EventBus from initData until onDestroy.
 */
package com.lorvonex.banlance.activity.searchshop;

import android.content.Intent;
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

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.ShopDetailActivity;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.bean.SearchShopListBean;
import com.lorvonex.banlance.event.ShopMembershipChangedEvent;
import com.lorvonex.banlance.utils.UIUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Search screen for shops. Enter runs the presenter's search, and a join or quit in the adapter
 * posts ShopMembershipChangedEvent, which runs the same search again.
 */
public class SearchShopActivity extends BaseActivity implements SearchShopView {

    private RecyclerView recyclerView;
    private SearchShopAdapter adapter;
    public LinearLayout noDataView;
    public SearchShopPresenter presenter;
    public EditText searchInput;

    @Override
    protected View createContentView() {
        return UIUtils.inflate(R.layout.activity_search_shop);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Paired with the unregister in onDestroy, so onMessageEvent receives events only while
        // this activity is alive.
        EventBus.getDefault().register(this);
        // Created before bindListeners, whose Enter handler calls presenter.loadShops().
        presenter = new SearchShopPresenter(this);
        getView(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = (RecyclerView) getView(R.id.rv_search);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        searchInput = (EditText) getView(R.id.et_search);
        noDataView = (LinearLayout) getView(R.id.ll_no_data);
        adapter = new SearchShopAdapter(this);
        recyclerView.setAdapter(adapter);
        bindListeners();
    }

    private void bindListeners() {
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchInput, 0);
            }
        });
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter is handled, so one press starts one search. A
                // blank keyword, such as "  ", trims to "" and falls through to return false.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    String keyword = searchInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyword)) {
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                                INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        }
                        hideSoftInput();
                        showLoading();
                        // loadShops reads the field itself through getSearchText rather than the
                        // trimmed keyword above. The adapter is emptied at once so the old rows do
                        // not stay on screen while the request runs.
                        presenter.loadShops();
                        adapter.setShopList(new ArrayList<SearchShopListBean.List>());
                        return true;
                    }
                }
                // False lets the EditText handle every other key, and a blank Enter, in the normal
                // way.
                return false;
            }
        });
        getView(R.id.iv_remove_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field empties the list and hides both the list and the no-data view, so
                // neither stale rows nor a no-data message stays on screen.
                if (TextUtils.isEmpty(s)) {
                    adapter.setShopList(new ArrayList<SearchShopListBean.List>());
                    hideResults();
                }
                // The clear icon is shown when UIUtils.isNull returns false for the text, and
                // hidden otherwise.
                if (UIUtils.isNull("" + s)) {
                    hideViews(getView(R.id.iv_remove_edit));
                } else {
                    showViews(getView(R.id.iv_remove_edit));
                }
            }
        });
    }

    @Override
    public void showEmptyView() {
        noDataView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void showResults() {
        noDataView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideResults() {
        noDataView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public String getSearchText() {
        // The presenter reads this on every loadShops call, so a reload triggered by a membership
        // event searches whatever is in the field at that moment.
        return UIUtils.getEdittext(searchInput);
    }

    @Override
    public void openShopDetail(String shopId) {
        Intent intent = new Intent(UIUtils.getContext(), ShopDetailActivity.class);
        // The shop id goes in the extra key "id" as a string, which the adapter builds from the
        // int shopId.
        intent.putExtra("id", shopId);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    //加入退出店铺操作
    @Subscribe
    public void onMessageEvent(ShopMembershipChangedEvent event) {
        // The adapter posts this after a successful join or quit. It repeats the Enter sequence
        // without the blank check, so the list is re-queried with the current field text and each
        // row's joinOrNot comes from the new response.
        showLoading();
        presenter.loadShops();
        adapter.setShopList(new ArrayList<SearchShopListBean.List>());
    }

    @Override
    public void showShopList(ArrayList<SearchShopListBean.List> shopList) {
        // The presenter passes its own shopList object. After this call the adapter and the
        // presenter share one list, so the presenter's next clear() or addAll() changes the
        // adapter's data directly.
        adapter.setShopList(shopList);
    }


}
