/*
 * Shop tab that loads one fixed web address into a WebView when the page's events are initialised.
 */
package com.dordedex.axiom.galaxy.pro.ui.fragments.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dordedex.axiom.galaxy.pro.R;
import com.dordedex.axiom.galaxy.pro.base.BaseAppFragment;
import com.dordedex.axiom.galaxy.pro.util.ViewFinder;

/**
 * The Shop tab: a page that shows the store at the address in the shop_url string.
 */
public class ShopFragment extends BaseAppFragment {

    private WebView webShop;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop, container, false);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        webShop = ViewFinder.findView(rootView, R.id.webShop);
    }

    @Override
    public void initEvent() {
        // Runs in initEvent, after initView has found webShop; it would fail if webShop were still
        // null.
        webShop.loadUrl(getString(R.string.shop_url));
    }
}
