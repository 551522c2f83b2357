/*
 * Crops the image whose file path arrives in the "path" extra and returns the saved result to the
 * caller. When there is no path, or setting the image throws, it shows a toast and finishes.
 * onCancle and onSure each take a View and end or complete the crop. onSure ignores taps while the
 * crop view is busy and requests storage permission if it is missing. Otherwise it saves the
 * cropped bitmap on a background thread. On success it finishes with RESULT_OK and the new file's
 * path. When the saver returns null, it hides the spinner and shows a retry toast.
 */
package com.calbeto.wzking.home.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lannevel.box.BaseApplication;
import app.dialog.BitmapFileSaver;
import app.dialog.ForegroundChecker;
import app.dialog.Logger;

import com.calbeto.wzking.R;
import com.lannevel.box.base.AppBoxBaseActivity;
import com.lannevel.views.photo.crop.ImageCropView;

import java.io.File;

public class ImageCropActivity extends AppBoxBaseActivity {

	private ImageCropView cropView;
	private ProgressBar loadingBar;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.debug("AppBoxCropActivity", "执行");
		setContentView(R.layout.activity_crop);

		cropView = findViewById(R.id.image);
		loadingBar = findViewById(R.id.loading);

		String path = getIntent().getStringExtra("path");
		Logger.debug("AppBoxCropActivity", "uri path = " + path);

		try {
			if (path != null) {
				// The loading bar is passed to the crop view together with the path.
				cropView.setImagePath(path, loadingBar);
			} else {
				Toast.makeText(BaseApplication.getContext(), "无法获取图片路径", Toast.LENGTH_SHORT).show();
				ImageCropActivity.this.finish();
			}

		} catch (Exception ex) {
			Toast.makeText(BaseApplication.getContext(), "无法获取图片路径", Toast.LENGTH_SHORT).show();
			ImageCropActivity.this.finish();
		}
	}

	public void onCancle(View view) {
		// RESULT_CANCELED with no data tells the caller that nothing was cropped.
		this.setResult(RESULT_CANCELED);
		this.finish();
	}

	public void onSure(View view) {
		if(!cropView.isBusy()){
			if (!ForegroundChecker.isStorageGranted()) {
				// After asking for permission the method returns without saving, so the user has
				// to tap again once permission is granted.
				ForegroundChecker.requestStorage();
				return;
			}
			loadingBar.setVisibility(View.VISIBLE);

			// Saving runs off the UI thread. On success, setResult and finish are called directly
			// from the worker thread; on failure, the UI changes are posted back through
			// runOnUiThread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					File file = BitmapFileSaver.save(cropView.getCroppedImage());
					if (file != null) {
						Intent i = new Intent();
						i.putExtra("path", file.getPath());
						ImageCropActivity.this.setResult(RESULT_OK, i);
						ImageCropActivity.this.finish();
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadingBar.setVisibility(View.GONE);
								Toast.makeText(BaseApplication.getContext(), "裁剪失败,请重试", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
		}
	}

	@Override
	public String getPageName() {

		return "p_pic_crop";
	}
}
