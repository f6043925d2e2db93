/*
 * Shows a full-screen image gallery: onCreate hides the title and status bars and sets the layout,
 * then showGallery adds a gallery fragment built from the intent's image list and start position,
 * unless one is already present under the gallery tag.
 */
package com.obvara.android.munizapp.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.obvara.android.munizapp.R;
import com.obvara.android.munizapp.fragment.GalleryFragment;

import java.util.ArrayList;

public class GalleryActivity extends BaseActivity {
	
	private Fragment galleryFragment;
	
	@SuppressWarnings("unchecked")
	private void showGallery() {
		FragmentManager fm = getSupportFragmentManager();
		
			galleryFragment = (GalleryFragment) fm.findFragmentByTag("com.obvara.android.munizapp.activity.FRAGMENT_TAG_GALLERY");
			if (galleryFragment != null) {
				// fragment is no null therefore it has been previously added
			} else {// fragment is null therefore is added to the fragment manager
				FragmentTransaction ft = fm.beginTransaction();
				// The position extra defaults to 0, so the gallery opens on the first image when
				// none is given.
				galleryFragment = GalleryFragment.newInstance(
						(ArrayList) getIntent().getSerializableExtra("com.obvara.android.munizapp.activity.EXTRA_IMAGES"), getIntent().getIntExtra("com.obvara.android.munizapp.activity.EXTRA_POSITION", 0));
				ft.add(R.id.flReportContainer, galleryFragment,
						"com.obvara.android.munizapp.activity.FRAGMENT_TAG_GALLERY");
				// commitAllowingStateLoss does not throw if the activity state has already been
				// saved; in that case the transaction may be lost on restore.
				ft.commitAllowingStateLoss();
			}	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Remove title bar
		this.requestWindowFeature((long) Window.FEATURE_NO_TITLE);

		// Remove notification bar or status bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_report_layout);

		showGallery();
		
	}
}
