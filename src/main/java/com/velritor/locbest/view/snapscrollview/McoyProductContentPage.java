/*
 * Wraps a layout containing a WebView as a snap page, answering whether it sits at its top or
 * bottom.
 */
package com.velritor.locbest.view.snapscrollview;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.velritor.locbest.R;

public class McoyProductContentPage implements McoySnapPageLayout.McoySnapPage
{
    private Context		context;
    private View		    rootView	    = null;

    private WebView		wvDetail		= null;

    public McoyProductContentPage( Context context, View mainView )
    {
        this.context = context;
        this.rootView = mainView;

        wvDetail = (WebView) rootView.findViewById( R.id.wv_detail );
    }

    public View getRootView()
    {
        return rootView;
    }

    @Override
    public boolean isAtTop()
    {
        // Top means the web content has no vertical scroll offset.
        return wvDetail.getScrollY() == 0;
    }

    public boolean isAtBottom()
    {
        // Always false, whatever the scroll position.
        return false;
    }
}
