/*
 * Decodes the "bitmap" byte-array extra, shows it in an ImageView that forms the whole content
 * view, and recycles the bitmap on destroy.
 */
package com.fenvalix.lkbj.activity.photo.cutphoto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

public class PreviewActivity extends Activity {

    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        byte[] data = this.getIntent().getByteArrayExtra("bitmap");
        ImageView iv = new ImageView(this);
        // decodeByteArray returns null for bytes it cannot decode. The recycle call below then
        // throws.
        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        iv.setImageBitmap(bitmap);
        setContentView(iv);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the pixel memory; the bitmap must not be drawn after this point.
        bitmap.recycle();
        System.out.println("图片资源已回收，控制内存占用");
    }
}
