/*
 * A full-width bottom popup offering take-photo, pick-photo and cancel buttons over a
 * semi-transparent background. The caller's click listener handles both photo buttons. The cancel
 * button and any touch above the panel dismiss the popup, through CancelClickListener and
 * OutsideTouchListener. setFocusable(true) lets the popup take input while it is shown.
 */
package com.velvirel.exts.transfer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.velvirel.mobile.R;

public final class UploadPopup extends PopupWindow {
	/**
	 * Package-visible so that OutsideTouchListener can find pop_layout inside it.
	 */
	View contentView;
	private Button takePhotoButton;
	private Button pickPhotoButton;
	private Button cancelButton;

	public UploadPopup(final Activity context, View.OnClickListener listener) {
		super(context);
		contentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.activity_upload, null);

		takePhotoButton = (Button) contentView
				.findViewById(R.id.btn_take_photo);
		pickPhotoButton = (Button) contentView
				.findViewById(R.id.btn_pick_photo);
		cancelButton = (Button) contentView
				.findViewById(R.id.btn_cancel);

		// 取消按钮
		cancelButton.setOnClickListener(new CancelClickListener(this));
		
		// One listener serves both photo buttons and receives the clicked view, so it can tell the
		// two apart.
		pickPhotoButton.setOnClickListener(listener);
		takePhotoButton.setOnClickListener(listener);

		// 设置View
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// contentView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		contentView.setOnTouchListener(new OutsideTouchListener(this));
	}
}
