/*
 * Shows one image handed over as encoded bytes in the Intent. When the delete button is tapped, it
 * finishes with RESULT_OK and the same index extra it received, so the caller can remove that
 * image.
 */
package com.bridaren;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

public class ImageDeleteActivity extends ParentActivity {

    private static final int MAX_IMAGE_SIZE =  1024; // 宽或高至少为MAX_IMAGE_SIZE的两倍才会缩小显示
    
    private ImageView image_delete_image;
    private ImageView image_delete_button;
    
    private int index;
    
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_delete);
        Log.v("@@@@@@","ImageDeleteActivity onCreate");
        
        image_delete_image = (ImageView) findViewById(R.id.image_delete_image);
        image_delete_button = (ImageView) findViewById(R.id.image_delete_button);
        
        initView();
    }

    private void initView() {
        // index defaults to -1 when the caller passes none, and is returned unchanged.
        index = getIntent().getIntExtra("index", -1);
        byte[] byteArray = getIntent().getByteArrayExtra("bm");
        
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = false;
        // With inJustDecodeBounds false the whole bitmap is decoded, and outWidth and outHeight
        // are filled with its size.
        Bitmap bm = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, opts);
        int wRatio = 1;
        if (opts.outWidth > MAX_IMAGE_SIZE) {
            // Because of integer division, a side must reach 2048 pixels before its ratio exceeds
            // 1. For example, 3000 by 2000 gives ratios 2 and 1, so ratio 2 shrinks it to 1500 by
            // 1000, while a 1500-wide image is shown at full size.
            wRatio = opts.outWidth / MAX_IMAGE_SIZE;
        }
        int hRatio = 1;
        if (opts.outHeight > MAX_IMAGE_SIZE) {
           hRatio = opts.outHeight / MAX_IMAGE_SIZE;
        }
        // The larger ratio is used for both sides, so they shrink by the same factor and the
        // aspect ratio is kept.
        int ratio = wRatio > hRatio ? wRatio : hRatio;
        if (ratio > 1) { // 缩放比例大于1时才缩小
            int w = opts.outWidth / ratio;
            int h = opts.outHeight / ratio;
            Bitmap nbm = Bitmap.createScaledBitmap(bm, w, h, true);
            image_delete_image.setImageBitmap(nbm);
        }  else {
            image_delete_image.setImageBitmap(bm);
        }
        
        image_delete_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("index", index);
                setResult(RESULT_OK, intent);
                finish();
            }
        });      
    }
}
