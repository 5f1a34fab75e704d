/*
 * Shows an image file in a CropImageView with crop, rotate-left and rotate-right buttons, whose
 * listeners each receive this activity and the view. Inputs come from intent extras: the source
 * path "url", the output path "cropImagePath" and a target "height". That height, together with
 * the aspectRatio field, decides whether the crop box keeps a fixed ratio. saveBitmap writes a
 * given bitmap as JPEG to the output path, and the back key finishes with RESULT_CANCELED.
 */
package com.velvirel.mobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;

import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CroperActivity  extends Activity {
	
	/**
	 * Any exception, including a missing file, is printed and yields null, and the null is then
	 * passed to setImageBitmap.
	 */
	private static Bitmap loadBitmap(String url)  
    {  
		Bitmap bmp;   
	    FileInputStream is;  
	    try {  
	    	is = new FileInputStream(url);  
	    	bmp = BitmapFactory.decodeStream(is);  
	        is.close();  
	    } catch (Exception e) {  
	        e.printStackTrace();  
	        bmp = null;  
	    }  
	    return bmp;
    }
	
	/**
	 * No shown code assigns aspectRatio, so with its default of 0 the product in onCreate is 0 and
	 * the crop box stays free.
	 */
	float aspectRatio = 0.0f; //按长宽比裁切图片，宽&除以高为 设置的值
    String outputPath;//cropImagePath 裁切后的输出路径
    
    
    /**
     * Writes a JPEG at quality 100 to outputPath, replacing any existing file at that path;
     * false when the path can't be opened.
     */
    public final boolean saveBitmap(Bitmap bm) {
    	
		File f = new File(outputPath);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		
		bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
		// Errors from flush or close are only printed, so the method still returns true, and the
		// result of compress is not checked.
		try {
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题栏控件
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_croper);
		
		// Expects the launching intent to carry extras, because getExtras returns null without
		// them and the following lines would then throw.
		Bundle extras = getIntent().getExtras();
        String url = extras.getString("url");//被裁切的图片
        
        outputPath = extras.getString("cropImagePath");//裁切后的输出路径
        
        extras.getInt("width");//被裁切后的图片宽（未使用）
		 
		// getInt returns 0 for a missing key, and a zero height leaves the crop ratio free.
		int height = extras.getInt("height");//被裁切后的图片高
		
		CropImageView cropImageView=(CropImageView) findViewById(R.id.CropImageView);
		Button btn_crop = (Button) findViewById(R.id.Button_crop);
		Button btn_RotateLeft = (Button) findViewById(R.id.cooper_rotate_left);
		Button btn_RotateRight = (Button) findViewById(R.id.cooper_rotate_right);
		cropImageView.setImageBitmap(loadBitmap(url));
		// A fixed ratio is used only when aspectRatio*height is positive. For example, a ratio of 1.5
		// and a height of 200 gives setAspectRatio(300, 200), with the product truncated to an
		// int.
		if(aspectRatio*height>0)
		{
			cropImageView.setFixedAspectRatio(true);
		cropImageView.setAspectRatio((int)(aspectRatio*height), height);
		}
		else{
			cropImageView.setFixedAspectRatio(false);
		}
		cropImageView.setGuidelines(2);
		 btn_crop.setOnClickListener(new CropConfirmListener(this,cropImageView));//裁切用
		btn_RotateLeft.setOnClickListener(new RotateLeftListener(this,cropImageView));
		btn_RotateRight.setOnClickListener(new RotateRightListener(this,cropImageView));
		
	}

	/**
	 * Returns true for every key, so keys other than back are also reported as handled and get no
	 * default processing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下键盘上返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent backIntent = new Intent();
			setResult(RESULT_CANCELED, backIntent);
			finish();
			return true;
		}

		return true;
	}
}
