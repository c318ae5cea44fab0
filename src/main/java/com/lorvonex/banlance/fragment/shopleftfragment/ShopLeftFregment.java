/*
 * Shows a shop's details and its join list in a RecyclerView, driven by ShopLeftPresenter through
 * the ShopLeftView callbacks. The shop id arrives in the "id" argument. initViews creates the
 * presenter and requests the auth state and the first page, then attaches ShopLeftAdapter.
 * isLoading and noMoreData gate infinite scroll: scrolling near the end bumps presenter.page and
 * loads, finishLoadMore reopens the gate, and showNoMoreData closes it. Pull-to-refresh and reload
 * reset both flags and the page to 1. Membership lives in ShopDetailActivity.belongShop, which
 * decides the title bar's right-hand action and whether join details may open.
 */
package com.lorvonex.banlance.fragment.shopleftfragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.ShopDetailActivity;
import com.lorvonex.banlance.activity.joindetails.JoinDetailsActivity;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.base.BaseFregment;
import com.lorvonex.banlance.bean.HomeDataBean;
import com.lorvonex.banlance.bean.HomeListBean;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.view.ConfirmDialog;
import com.lorvonex.banlance.view.TitleBar;

import java.util.ArrayList;

public class ShopLeftFregment extends BaseFregment implements ShopLeftView {
    private RecyclerView recyclerView;
    private ShopLeftAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private ShopLeftPresenter presenter;
    private LinearLayout listContainer;
    /**
     * Starts true, so no scroll-triggered load happens until finishLoadMore clears it after the
     * first page.
     */
    public boolean isLoading = true;
    /**
     * Set by showNoMoreData. Only a refresh or reload sets it back to false.
     */
    private boolean noMoreData = false;
    /**
     * Read by the presenter through getShopId. It stays null if the fragment was created without
     * arguments.
     */
    public String shopId;

    /**
     * Stores the id under "id", the key initViews reads back.
     */
    public static ShopLeftFregment newInstance(String id) {
        ShopLeftFregment shopLeftFregment = new ShopLeftFregment();
        final Bundle bundle = new Bundle();
        bundle.putString("id", id);
        shopLeftFregment.setArguments(bundle);
        return shopLeftFregment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop_left;
    }

    @Override
    protected void initViews() {
        // Placeholder bar with empty right text and a no-op right action. setBelongShop or
        // updateTitleBar replaces it once the membership state is known.
        new TitleBar(getRootView())
                .setLeftIco(R.drawable.back_white)
                .setTitleText("店铺详情")
                .setTitleRight("")
                .setTitleRightColor(Color.WHITE)
                .setMiddleTitleTextColor(Color.parseColor("#ffffff"))
                .setBgColor(Color.parseColor("#E52E29"))
                .setLeftIcoListening(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                }).setRightTextListening(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        if (getArguments() != null) {
            shopId = getArguments().getString("id");
        }
        recyclerView = (RecyclerView) findView(R.id.rv_home);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listContainer = (LinearLayout) findView(R.id.ll_recycler);
        // Must run after recyclerView is assigned, because it adds the scroll listener to it.
        initRefreshLayout();
        // The presenter is built before the adapter exists, and both loads start right away. Their
        // results reach the adapter through showShopData and showJoinList.
        presenter = new ShopLeftPresenter(this);
        presenter.loadShopAuthState();
        presenter.loadJoinList();
        adapter = new ShopLeftAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    private void initRefreshLayout() {
        refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh_layout);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setColorSchemeResources(R.color.color_main_red);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int itemCount = linearLayoutManager.getItemCount();
                int lastItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                // Scroll events are ignored while a page is in flight, so a burst of scrolling
                // starts one request.
                if (ShopLeftFregment.this.isLoading) {
                    return;
                }
                // The load fires when the last visible item is within two of the end. With 10
                // items, last position 8 gives 10 < 11 and loads, while position 6 gives 10 < 9
                // and waits.
                if (itemCount < (lastItemPosition + 3) && !noMoreData) {
                    isLoading = true;
                    presenter.page++;
                    presenter.loadJoinList();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // A refresh restarts paging from page 1 and reloads the auth state along with the list.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                noMoreData = false;
                isLoading = true;
                presenter.page = 1;
                presenter.loadShopAuthState();
                presenter.loadJoinList();
            }
        });
    }

    /**
     * Does the same reset as pull-to-refresh, for callers outside the fragment. Before initViews
     * has run, presenter is null and the resulting exception is swallowed.
     */
    public void reload() {
        try {
            noMoreData = false;
            isLoading = true;
            presenter.page = 1;
            presenter.loadShopAuthState();
            presenter.loadJoinList();
        } catch (Exception e) {

        }
    }

    /**
     * Written by callPhone(String) and read by callPhone() when the dial intent is built, possibly
     * after a permission round trip.
     */
    String phone = "";

    /**
     * Stores the number before the dialog opens, so a later permission grant can still dial it.
     */
    @Override
    public void callPhone(String phone) {
        this.phone = phone;
        ((BaseActivity) getActivity()).showConfirmDialog("拨打电话", phone, "取消", "拨打", new ConfirmDialog.OnConfirmClick() {
            @Override
            public void onConfirmClick() {
                checkCallPermission();
            }
        });
    }

    @Override
    public void showAuthTip() {
        ((BaseActivity) getActivity()).showConfirmDialog("加入店铺", "请先加入店铺，才能够查看", "取消", "加入店铺", new ConfirmDialog.OnConfirmClick() {
            @Override
            public void onConfirmClick() {
                ((ShopDetailActivity) getActivity()).joinShop();
            }
        });
    }

    /**
     * On Android 6.0 and later, a missing CALL_PHONE grant triggers a request under code 100 and
     * returns. Dialing then waits for onRequestPermissionsResult. With a single permission in the
     * array, the loop dials at most once. Below 6.0 the manifest permission applies and the call
     * proceeds directly.
     */
    private void checkCallPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This code must match the case handled in onRequestPermissionsResult.
            int REQUEST_CODE_CONTACT = 100;
            String[] permissions = {Manifest.permission.CALL_PHONE};
            //验证是否许可权限
            for (String str : permissions) {
                if (ContextCompat.checkSelfPermission(UIUtils.getContext(), str) != PackageManager.PERMISSION_GRANTED) {
                    //申请权限
                    requestPermissions(permissions, REQUEST_CODE_CONTACT);
                    return;
                } else {//这里就是权限打开之后自己要操作的逻辑
                    callPhone();
                }
            }
        } else {
            callPhone();
        }
    }

    /**
     * 拨打电话
     */
    private void callPhone() {
        // ACTION_CALL places the call without showing the dialer, which is why CALL_PHONE is
        // checked first.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // Only the first grant result is examined. A denial simply does nothing.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callPhone();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void finishRefresh() {
        // Does nothing if the refresh layout has not been bound yet.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void finishLoadMore() {
        // Reopens the scroll gate so the next approach to the list end can request another page.
        isLoading = false;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showNoMoreData() {
        // Stops scroll-triggered loads until a refresh or reload resets the flag.
        noMoreData = true;
    }

    /**
     * The auth state comes from the host activity's belongShop, so this fragment must sit in
     * ShopDetailActivity or the cast throws.
     */
    @Override
    public int getAuthState() {
        return ((ShopDetailActivity) getActivity()).belongShop;
    }

    @Override
    public String getShopId() {
        return shopId;
    }

    @Override
    public void openJoinDetail(String id) {
        // Details open only when belongShop is 1, the state whose title bar offers "退出店铺".
        if (((ShopDetailActivity) getActivity()).belongShop == 1) {
            Intent intent = new Intent(UIUtils.getContext(), JoinDetailsActivity.class);
            intent.putExtra("id", id);
            startActivity(intent);
        } else {
            ToastUtils.show("请先加入店铺，才能够查看详情哦");
        }
    }

    @Override
    public void setBelongShop(int authValue) {
        // Exceptions while passing the state on or rebuilding the title bar are swallowed, leaving
        // the previous bar in place.
        try {
            ShopDetailActivity activity = ((ShopDetailActivity) getActivity());
            if (activity != null) {
                activity.setBelongShop(authValue);
                // A value of 1 means the user belongs to the shop, so the right action exits it.
                // Every other value offers joining.
                if (authValue == 1) {
                    new TitleBar(getRootView())
                            .setLeftIco(R.drawable.back_white)
                            .setTitleText("店铺详情")
                            .setTitleRight("退出店铺")
                            .setTitleRightColor(Color.WHITE)
                            .setMiddleTitleTextColor(Color.parseColor("#ffffff"))
                            .setBgColor(Color.parseColor("#E52E29"))
                            .setLeftIcoListening(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getActivity().finish();
                                }
                            }).setRightTextListening(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ShopDetailActivity) getActivity()).exitShop();
                        }
                    });
                } else {
                    new TitleBar(getRootView())
                            .setLeftIco(R.drawable.back_white)
                            .setTitleText("店铺详情")
                            .setTitleRight("加入店铺")
                            .setTitleRightColor(Color.WHITE)
                            .setMiddleTitleTextColor(Color.parseColor("#ffffff"))
                            .setBgColor(Color.parseColor("#E52E29"))
                            .setLeftIcoListening(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getActivity().finish();
                                }
                            }).setRightTextListening(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ShopDetailActivity) getActivity()).joinShop();
                        }
                    });
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Builds the same two bars as setBelongShop without writing belongShop to the activity. The
     * click handlers catch exceptions, so a tap after the fragment has left its activity, when
     * getActivity() returns null, does not crash.
     */
    public void updateTitleBar(int currentTab) {
        if (currentTab == 1) {
            new TitleBar(getRootView()).setLeftIco(R.drawable.back_white).setTitleText("店铺详情").setTitleRight("退出店铺").setTitleRightColor(Color.WHITE)
                    .setMiddleTitleTextColor(Color.parseColor("#ffffff")).setBgColor(Color.parseColor("#E52E29"))
                    .setLeftIcoListening(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                getActivity().finish();
                            } catch (Exception e) {

                            }
                        }
                    }).setRightTextListening(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ((ShopDetailActivity) getActivity()).exitShop();
                    } catch (Exception e) {

                    }
                }
            });

        } else {
            new TitleBar(getRootView()).setLeftIco(R.drawable.back_white).setTitleText("店铺详情").setTitleRight("加入店铺").setTitleRightColor(Color.WHITE)
                    .setMiddleTitleTextColor(Color.parseColor("#ffffff")).setBgColor(Color.parseColor("#E52E29"))
                    .setLeftIcoListening(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                getActivity().finish();
                            } catch (Exception e) {

                            }
                        }
                    }).setRightTextListening(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ((ShopDetailActivity) getActivity()).joinShop();
                    } catch (Exception e) {

                    }
                }
            });

        }

    }

    @Override
    public void showShopData(HomeDataBean.Result result) {
        // Shop data goes straight to the adapter, which renders it alongside the join list.
        adapter.setShopData(result);
    }

    @Override
    public void showJoinList(ArrayList<HomeListBean.List> list) {
        // A non-empty list gets a grey background behind the rows, and an empty one gets white.
        if (list.size() > 0) {
            refreshLayout.setBackgroundColor(Color.parseColor("#f0f0f0"));
        } else {
            refreshLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        adapter.setJoinList(list);
        // Stops the refresh spinner here as well, so a refresh ends when the list arrives even
        // without finishRefresh.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showNotAuthorized() {
        // The list is hidden first. The dialog's empty cancel text leaves only the confirm button,
        // which closes the whole activity.
        refreshLayout.setVisibility(View.GONE);
        final ShopDetailActivity activity = ((ShopDetailActivity) getActivity());
        activity.showConfirmDialog("已禁用", "该店铺因违规被禁用", "", "确定", new ConfirmDialog.OnConfirmClick() {
            @Override
            public void onConfirmClick() {
                activity.finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the rows, which stops their countdowns.
        recyclerView.setAdapter(null);
    }
}
