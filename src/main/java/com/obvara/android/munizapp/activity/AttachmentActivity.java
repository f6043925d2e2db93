/*
 * Shows a single attachment: onCreate inflates the layout and, only when the launching intent
 * carries the document URL extra, passes that URL to showAttachment, which places an attachment
 * fragment in the container.
 */
package com.obvara.android.munizapp.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.obvara.android.munizapp.R;
import com.obvara.android.munizapp.fragment.AttachmentFragment;

public class AttachmentActivity extends BaseActivity {
	
	private void showAttachment(String url) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft;
		
		// The tag lookup keeps the fragment from being added twice; after a configuration change
		// the fragment manager restores the existing one under this tag, so no new instance is
		// created.
		if(fm.findFragmentByTag("com.obvara.android.munizapp.activity.TAG_ATTACHMENT_FRAGMENT") == null) {
			ft = fm.beginTransaction();
			AttachmentFragment attachmentFragment = AttachmentFragment.newInstance(url);
			ft.add(R.id.flAttachmentFragmentContainer, attachmentFragment, "com.obvara.android.munizapp.activity.TAG_ATTACHMENT_FRAGMENT");
			ft.commit();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_attachment_layout);
		
		if(getIntent().hasExtra("com.obvara.android.munizapp.activity.EXTRA_DOC_URL")) {
			showAttachment(getIntent().getStringExtra("com.obvara.android.munizapp.activity.EXTRA_DOC_URL"));
		} 
	}
	
}
