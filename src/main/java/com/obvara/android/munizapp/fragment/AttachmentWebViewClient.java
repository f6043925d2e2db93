/*
 * Hides the attachment loading overlay once the web view finishes loading a page, reaching into
 * the owning fragment's view; nothing is hidden while that fragment has no view.
 */
package com.obvara.android.munizapp.fragment;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvara.android.munizapp.R;

class AttachmentWebViewClient extends WebViewClient {

    final AttachmentFragment fragment;

    AttachmentWebViewClient(final AttachmentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (fragment.getView() != null) {
            fragment.getView().findViewById(R.id.rlLoadingAttachment).setVisibility(View.GONE);
        }
    }
}
