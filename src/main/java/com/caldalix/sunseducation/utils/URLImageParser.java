/*
 * Supplies images for HTML text shown in a TextView. getDrawable returns an empty
 * LevelListDrawable at once and starts a Glide load, from decoded bytes for base64 data URIs or
 * from the source string otherwise. When the bitmap arrives it is scaled by density and screen
 * size, installed as level 1 of that drawable, and the text is set again so the span is laid out
 * with the new bounds. isOption picks between two sets of width thresholds and scale factors.
 */
package com.caldalix.sunseducation.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.signature.StringSignature;

import java.util.UUID;

public class URLImageParser implements Html.ImageGetter {
    private Context context;
    private TextView tvContent;
    private boolean isOption;//用来区分富文本使用的 还是选择题使用的
    private int actX;
    private int actY;

    public URLImageParser(Context context, TextView t, boolean isOption) {
        this.context = context;
        this.tvContent = t;
        this.isOption = isOption;
        //宽高
        DisplayMetrics display = context.getResources().getDisplayMetrics();
        actX = display.widthPixels;
        actY = display.heightPixels;
    }

    public static boolean isBase64Img(String base64Img) {
        // Only the PNG, JPG and wildcard image prefixes count; any other source, including other
        // data URIs, is handed to Glide as a string.
        if (TextUtils.isEmpty(base64Img)) return false;
        return base64Img.startsWith("data:image/png;base64,") || base64Img.startsWith("data:image/*;base64,")
                || base64Img.startsWith("data:image/jpg;base64,");
    }

    @Override
    public Drawable getDrawable(String source) {
        System.out.println("source===" + source);
        final LevelListDrawable urlDrawable = new LevelListDrawable();
        byte[] bytes = null;
        if (isBase64Img(source)) {
            String base64EncodeString = source.split(",")[1];
            bytes = Base64.decode(base64EncodeString, Base64.DEFAULT);
            source = base64EncodeString;
        }
        // The random signature gives each request a new cache key, so a cached result from an
        // earlier call is not reused and the image is loaded again.
        Glide.with(context)
                .load(bytes != null ? bytes : source)
                .asBitmap()
                .signature(new StringSignature(UUID.randomUUID().toString()))
                .dontAnimate()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
                        //初始化时bitmap的宽高
                        int scaledWidth = dip2px(context, bitmap.getWidth());
                        int scaledHeight = dip2px(context, bitmap.getHeight());

                        // scaledWidth is the bitmap width scaled by density as if it were dp. For
                        // example, a 300 px width at density 3 gives scaledWidth = 900.
                        int x = bitmap.getWidth();
                        int y = bitmap.getHeight();


                        System.out.println("x==" + x+"dip2px=="+dip2px(context, x)+"px2dip=="+px2dip(context, x)+"actX=="+actX
                        +"actY=="+actY);

                        Matrix m = new Matrix();
                        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                        // tmp is the display density; at density 3 the small-image branches scale
                        // by 3/1.5 = 2 or 3/2.5 = 1.2.
                        float tmp = displayMetrics.density;

                        // Thresholds compare scaledWidth with the screen width. For example, with
                        // scaledWidth = 900 on a 1080×1920 screen, 900 ≥ 540, so the full-width
                        // branch scales by 3 × (1920/1080/2) ≈ 2.67.
                        if(!isOption){
                            //富文本零点 对比 宽高来确定具体数值

                           if(scaledWidth<actX/2){
                               //正常1.5放大1.5
                               m.postScale(tmp/1.5f, tmp/1.5f);
                           }else{
                               //大於一半 就是滿屏 了
                               float btmp = tmp * ((float) actY/actX/2f);
                               // The factor depends on the screen's aspect ratio, not on the
                               // bitmap size, so a wider source bitmap stays proportionally wider
                               // after scaling.
                               m.postScale(btmp , btmp);
                           }

                        }else{
                            //选择题或者其他零点 对比 宽高来确定具体数值


                            if(scaledWidth<actX/3){
                                //正常1.5放大1.5
                                m.postScale(tmp/1.5f, tmp/1.5f);
                            }else if(scaledWidth<actX/2 && scaledWidth>actX/3){
                                // Reached only when scaledWidth lies strictly between actX/3 and
                                // actX/2; on a 1080-wide screen that is 360 to 540, such as 450
                                // from a 150 px bitmap at density 3.
                                m.postScale(tmp/2.5f,tmp/2.5f);


                            }else{
                                //大於一半 就是滿屏 了
                                float btmp = tmp * ((float) actY/actX/3.2f);
                                // Reached when scaledWidth ≥ actX/2, or when it equals actX/3 exactly.
                                m.postScale(btmp , btmp);
                            }

                        }

                        // In the option full-width branch on a 1080×1920 density-3 screen, a 600
                        // px bitmap becomes about 1000 px wide (3 × 1920/1080/3.2 ≈ 1.67).
                        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, x, y, m, true);
                        BitmapDrawable bmpDrawable = new BitmapDrawable(resizeBitmap);
                        // Level range 1 to 1 plus setLevel(1) makes the bitmap the visible child;
                        // before this the drawable has no child and draws nothing.
                        urlDrawable.addLevel(1, 1, bmpDrawable);
                        // The image span takes its size from these bounds, which are empty until
                        // the load completes.
                        urlDrawable.setBounds(0, 0, resizeBitmap.getWidth(), resizeBitmap.getHeight());
                        urlDrawable.setLevel(1);

                        tvContent.invalidate();
                        // Setting the same text again makes the TextView lay out its image spans
                        // afresh and pick up the new bounds; invalidate alone only redraws.
                        tvContent.setText(tvContent.getText());
                    }

                    @Override
                    public Request getRequest() {
                        return null;
                    }

                    @Override
                    public void onDestroy() {
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onStop() {
                    }

                    @Override
                    public void setRequest(Request request) {
                    }
                });

        // Returned before the load finishes; the callback fills it later, so it holds no bitmap
        // yet.
        return urlDrawable;
    }


    /**
     * Draws its own bitmap field at the canvas origin rather than the bitmap held by
     * BitmapDrawable.
     */
    public class URLDrawable extends BitmapDrawable {
        // the bitmap to draw; nothing is drawn while it is null
        protected Bitmap bitmap;

        @Override
        public void draw(Canvas canvas) {
            Bitmap bitmap = this.bitmap;
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0.0f, 0.0f, getPaint());
            }
        }
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for positive values: 7 dp at density
        // 1.5 is 10.5, giving 11 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


}
