/*
 * Draws the game name, account id and recovery code in black on a copy of a base image.
 */
package com.obvanix.utils.PDUtils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 在底图上写出游客帐号与找回码
 */
public class Code {

    public Bitmap createBitmap(String uid, Bitmap baseBitmap, String recode, String gameName) {
        // Drawing needs a mutable bitmap, so the base is copied as ARGB_8888 and left unchanged,
        // and the caller can recycle it afterwards.
        Bitmap bitmap = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // Text size is a twentieth of the width with a floor of 12. A width of 400 gives 20,
        // placing the lines at x 20 and y 40, 70 and 100. A width of 200 gives 12.
        float textSize = Math.max(12f, bitmap.getWidth() / 20f);
        paint.setTextSize(textSize);
        float x = textSize;
        float y = textSize * 2;
        canvas.drawText(gameName == null ? "" : gameName, x, y, paint);
        canvas.drawText("ID: " + uid, x, y + textSize * 1.5f, paint);
        canvas.drawText("Code: " + recode, x, y + textSize * 3f, paint);
        return bitmap;
    }
}
