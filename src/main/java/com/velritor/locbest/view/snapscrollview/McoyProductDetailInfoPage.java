/*
 * Adapts a given view as a page of McoySnapPageLayout: the page counts as at top or at bottom when
 * that view cannot scroll further up or down, and this decides when the layout may start a page
 * drag.
 */
package com.velritor.locbest.view.snapscrollview;

import android.content.Context;
import android.view.View;

/**
 * 商品详情的上页（图片、价格等）。它的根视图（通常是一个 ScrollView）滚不动了就算到顶/到底。
 */
public class McoyProductDetailInfoPage implements McoySnapPageLayout.McoySnapPage
{
    private Context		context;
    private View		    rootView	    = null;

    public McoyProductDetailInfoPage( Context context, View mainView )
    {
        this.context = context;
        this.rootView = mainView;
    }

    public View getRootView()
    {
        return rootView;
    }

    @Override
    public boolean isAtTop()
    {
        return !rootView.canScrollVertically( -1 );
    }

    @Override
    public boolean isAtBottom()
    {
        return !rootView.canScrollVertically( 1 );
    }
}
