/*
 * Shows a remote document inside a WebView by wrapping its URL in the docs.google.com gview viewer
 * address. newInstance stores the document URL in the fragment arguments. onCreateView prepares
 * the WebView with JavaScript enabled and an AttachmentWebViewClient, and onStart builds the
 * viewer URL and loads it.
 */
package com.obvara.android.munizapp.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.obvara.android.munizapp.R;

/**
 * This class represent a fragment which describes the attachment
 */
public class AttachmentFragment extends BaseFragment {

    /**
     * Set in onCreateView and read in onStart; the fragment lifecycle runs onCreateView first, so
     * onStart finds it ready.
     */
    private WebView webView;

    /**
     * Keeping the URL in the arguments bundle rather than a field means the system restores it
     * when it re-creates the fragment; onStart reads it back under the same key.
     */
    public static AttachmentFragment newInstance(String docUrl) {
        AttachmentFragment fragment = new AttachmentFragment();
        Bundle args = new Bundle();
        args.putString("com.obvara.android.munizapp.fragment.ARG_DOC_URL", docUrl);
        fragment.setArguments(args);
        return fragment;
    }

    public AttachmentFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_attachment_layout, null);
        webView = (WebView) view.findViewById(R.id.wvAttachment);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // The client is given this fragment so that it can reach it while handling page events.
        webView.setWebViewClient(new AttachmentWebViewClient(AttachmentFragment.this));

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // load attachment
        // The viewer comes over https, with the document URL encoded as one query value.
        String viewerUrl = "https://docs.google.com/gview?embedded=true&url="
                + Uri.encode(getArguments().getString("com.obvara.android.munizapp.fragment.ARG_DOC_URL"));
        // This runs on every onStart, so returning to the fragment loads the document again.
        webView.loadUrl(viewerUrl);
        log.debug("Attachment URL: " + viewerUrl);
    }
}
