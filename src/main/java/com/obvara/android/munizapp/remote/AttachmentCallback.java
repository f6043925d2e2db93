package com.obvara.android.munizapp.remote;

import com.obvara.android.munizapp.model.ApiResult;
import com.obvara.android.munizapp.model.Issue;

/**
 * Callback for AttachmentRequest. onAttachmentUploaded() is called when a new Attachment
 * is added to a report.
 * onAttachmentFailed() is called when the upload fails.
 */
public interface AttachmentCallback {

	/**
	 * Receives the issue as returned after the attachment was added.
	 */
	void onAttachmentUploaded(Issue report);

	/**
	 * Receives the server's validation result or a client-made result with code 2.
	 */
	void onAttachmentFailed(ApiResult error);
}
