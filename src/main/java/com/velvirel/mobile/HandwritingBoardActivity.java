/*
 * Hosts a handwriting view with clear and OK buttons, whose listeners each receive this activity.
 * It builds the image save path from the "imagePath" and "fileName" intent extras, defaulting the
 * name to a timestamp. Optional "btnClearCaption" and "btnOkCaption" extras replace the button
 * labels, and the back key finishes with RESULT_CANCELED.
 */
package com.velvirel.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.Button;

import com.velvirel.exts.MafbHwbView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HandwritingBoardActivity extends Activity {

	MafbHwbView hwbView = null; // 手写板对象
	private String imagePath = null; //手写板图片保存路径
	String filepath = null;  //手写板图片保存名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_handwriting_board);
		
		imagePath = getIntent().getStringExtra("imagePath"); //手写板图片保存路径
		
		filepath = getIntent().getStringExtra("fileName");
		
		
		
		// A missing or empty name becomes "hw_" plus a 17-digit year-to-millisecond stamp plus
		// ".jpg".
		if (filepath==null||filepath.equals("")) {
			SimpleDateFormat dateFormat=new SimpleDateFormat("yyyyMMddHHmmssSSS");
			Date nowTime=new Date();
			String time=dateFormat.format(nowTime);
			filepath="hw_"+time+".jpg";
		}
		
		// Plain concatenation, so imagePath must end with a path separator, and a null imagePath
		// produces a literal "null" prefix.
		filepath=imagePath+filepath;
		
		hwbView = (MafbHwbView) findViewById(R.id.hwb_mainView);
		
		Button button = (Button) findViewById(R.id.hwb_button_clear);
		String btnClearCaption = getIntent().getStringExtra("btnClearCaption");
		if (btnClearCaption != null) { button.setText(btnClearCaption); }
		button.setOnClickListener(new ClearButtonListener(this));

		button = (Button) findViewById(R.id.hwb_button_ok);
		String btnOkCaption = getIntent().getStringExtra("btnOkCaption");
		if (btnOkCaption != null) { button.setText(btnOkCaption); }
		button.setOnClickListener(new OkButtonListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * Every key returns true, so none gets default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { setResult(RESULT_CANCELED, new Intent()); finish(); }
		return true;
	}
}
