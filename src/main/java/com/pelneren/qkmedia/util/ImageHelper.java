/*
 * Android bitmap and drawable helpers: decoding from resources, files and byte arrays, scaling,
 * center-cropping, recoloring, PNG encoding, building a selected-state drawable, and one-time
 * setup of Universal Image Loader. Most methods catch OutOfMemoryError and other exceptions and
 * return null, so callers must check results for null. The crop entry points decode a source and
 * pass it to cutBitmap(Bitmap, int, int), which scales it through zoomBitmap and cuts out the
 * middle; the entry points then recycle the decoded source.
 */
package com.pelneren.qkmedia.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.pelneren.qkmedia.R;
import com.pelneren.util.MyLogger;
import com.pelneren.util.PhoneHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 图片工具类
 * 
 * 
 */
public class ImageHelper {
    /**
     * drawable转bitmap
     * 
     * @param drawable
     * @return
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable != null) {
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();

            // Bitmaps whose drawable is not fully opaque need ARGB_8888 to keep alpha; opaque ones
            // use RGB_565, which takes half the memory per pixel.
            Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                    : Bitmap.Config.RGB_565;
            try {
                // A drawable without an intrinsic size reports -1 here, which makes createBitmap
                // throw; the catch then leaves the result null.
                Bitmap newBitmap = Bitmap.createBitmap(width, height, config);
                Canvas canvas = new Canvas(newBitmap);
                drawable.setBounds(0, 0, width, height);
                drawable.draw(canvas);
                bitmap = newBitmap;
            } catch (OutOfMemoryError e) {
            } catch (Exception e) {
            }
        }
        return bitmap;
    }

    /**
     * 生成bitmap对象
     * 
     * @param resid
     *            图片资源id
     * @return 对应的bitmap对象
     */
    public static Bitmap createBitmap(int resid, Context context) {
        Bitmap bitmap = null;
        if (context != null) {
            try {
                // Errors, including a missing resource id, are caught and leave the result null.
                InputStream is = context.getResources().openRawResource(resid);
                bitmap = BitmapFactory.decodeStream(is);
            } catch (OutOfMemoryError e) {
            } catch (Exception e) {
            }
        }
        return bitmap;
    }

    /**
     * 生成bitmap对象
     * 
     * @param context
     * @param imgName 图片名
     * @return
     */
    public static Bitmap createBitmap(Context context, String imgName) {
        Bitmap bitmap = null;
        if (context != null && imgName != null) {
            // getIdentifier returns 0 when no drawable has that name; the overload then fails to
            // open resource 0 and returns null.
            int resid = context.getResources().getIdentifier(imgName, "drawable", context.getPackageName());
            bitmap = createBitmap(resid, context);
        }
        return bitmap;
    }

    /**
     * 图片文件转bitmap
     * 
     * @param filePath
     *            文件路径
     * @return 对应的bitmap
     */
    public static Bitmap createBitmap(String filePath) {
        Bitmap bitmap = null;
        try {
            // decodeFile returns null for a missing or undecodable file instead of throwing.
            bitmap = BitmapFactory.decodeFile(filePath);
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * 图片缩放
     * 
     * @param bitmap
     *            原图的bitmap
     * @param newWidth
     *            新图的宽度
     * @param newHeight
     *            新图的高度
     * @return 按照指定宽高缩放的图片
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        // 获得图片的宽高
        int width = bitmap.getWidth();
        // bitmap must be non-null: it is read before the try, so null input throws.
        int height = bitmap.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        // The factors are independent per axis, so the aspect ratio is not kept: 200x100 to
        // 100x100 gives 0.5 and 1.0.
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        try {
            // Filtering is on; when the matrix changes nothing, Android may return the source
            // object itself, which cutBitmap checks for.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        } catch (OutOfMemoryError e) {
            bitmap = null;
        } catch (Exception e) {
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * 根据字节数组生成bitmap对象
     * 
     * @param data
     *            字节数组
     * @param offset
     *            起始位置
     * @param length
     *            长度
     * @return 字节数组对应的bitmap
     */
    public static Bitmap createBitmap(byte[] data, int offset, int length) {
        Bitmap bitmap = null;
        try {
            // An invalid offset or length, or undecodable bytes, give a null result.
            bitmap = BitmapFactory.decodeByteArray(data, offset, length);
        } catch (OutOfMemoryError e) {
            bitmap = null;
        } catch (Exception e) {
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * 图片裁剪
     * 
     * @param data
     *            图片数组
     * @param offset
     *            偏移量
     * @param length
     *            长度
     * @param newWidth
     *            新图宽度
     * @param newheight
     *            新图高度
     * @return 裁剪后的bitmap
     */
    public static Bitmap curBitmap(byte[] data, int offset, int length, int newWidth, int newheight) {
        Bitmap bitmap = null;
        try {
            // If decoding fails, old_bmp is null and cutBitmap returns null at once.
            Bitmap old_bmp = createBitmap(data, offset, length);
            bitmap = cutBitmap(old_bmp, newWidth, newheight);

            // The decoded source is only an intermediate, so it is recycled once the crop exists;
            // cutBitmap never returns its own input, so this cannot free the result.
            if (old_bmp != null && !old_bmp.isRecycled()) {
                old_bmp.recycle();
            }
        } catch (OutOfMemoryError e) {
            bitmap = null;
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * 图片裁剪
     * 
     * @param path 文件路径
     * @param newWidth 新图宽度
     * @param newHeight 新图高度
     * @return 裁剪后的bitmap
     */
    public static Bitmap cutBitmap(String path, int newWidth, int newHeight) {
        Bitmap bitmap = null;
        try {
            Bitmap old_bmp = createBitmap(path);
            bitmap = cutBitmap(old_bmp, newWidth, newHeight);

            if (old_bmp != null && !old_bmp.isRecycled()) {
                old_bmp.recycle();
            }
        } catch (OutOfMemoryError e) {
            bitmap = null;
        } catch (Exception e) {
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * 图片裁剪
     * 
     * @param old_bmp
     * @param newWidth
     * @param newHeight
     * @return
     */
    public static Bitmap cutBitmap(Bitmap old_bmp, int newWidth, int newHeight) {
        Bitmap new_bmp = null;
        if (old_bmp == null) {
            return new_bmp;
        }
        try {
            // 缩放后等比例产生中间图
            float old_w = old_bmp.getWidth();
            float old_h = old_bmp.getHeight();
            float center_w;
            float center_h;
            // Picks an intermediate size that keeps the source aspect ratio and covers the target
            // on both axes: 400x200 to 100x100 fixes the height at 100 and gives 200x100; 300x200
            // to 200x100 first gives 150x100, which is too narrow, so the width becomes 200 and
            // the height 133.3.
            if (old_w / old_h >= 1f) {//以高为基准进行缩放
                center_h = newHeight;
                center_w = (center_h * old_w) / old_h;
                if (center_w < newWidth) {//如果宽还是达不到新的宽度，则需要再调整一次
                    center_w = newWidth;
                    center_h = (center_w * old_h) / old_w;
                }
            } else {//如果以宽为基准缩放
                center_w = newWidth;
                center_h = (center_w * old_h) / old_w;
                if (center_h < newHeight) {//如果高还是达不到新的高度，则需要再调整一次
                    center_h = newHeight;
                    center_w = (center_h * old_w) / old_h;
                }
            }

            // Float sizes are truncated to int here, so 133.3 becomes 133.
            Bitmap center_bmp = zoomBitmap(old_bmp, (int) center_w, (int) center_h);

            // Continuing the 200x133 to 200x100 case, the cut starts at (0, 16), which keeps the
            // vertical middle.
            if (center_bmp != null) {
                // 中间图与期望图宽高差距的一半分别作为裁剪的起点
                Bitmap cut_bmp = Bitmap.createBitmap(center_bmp, Math.abs((int) center_bmp.getWidth() - newWidth) / 2,
                        Math.abs((int) center_bmp.getHeight() - newHeight) / 2, newWidth, newHeight);

                // createBitmap can hand back its source unchanged; copying keeps the result
                // separate from old_bmp, which callers such as curBitmap recycle.
                if (cut_bmp == old_bmp) {
                    cut_bmp = old_bmp.copy(old_bmp.getConfig(), false);
                }

                MyLogger.logD("ImageHelper", "w:h = " + cut_bmp.getWidth() + ":" + cut_bmp.getHeight());
                // The intermediate is freed unless it is the result or the caller's original.
                if (center_bmp != cut_bmp && center_bmp != old_bmp && !center_bmp.isRecycled()) {
                    center_bmp.recycle();
                }
                new_bmp = cut_bmp;
            }
        } catch (OutOfMemoryError e) {
            // A failure anywhere after the null check, including in the crop itself, returns null.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new_bmp;
    }

    /**
     * 图片裁剪
     * 
     * @param x
     * @param y
     * @param w
     * @param h
     * @return
     */
    public static Bitmap cutBitmap(Bitmap old_bmp, int x, int y, int w, int h) {
        Bitmap new_bmp = null;
        try {
            // A region outside old_bmp makes createBitmap throw, and the catch turns that into a
            // null result.
            new_bmp = Bitmap.createBitmap(old_bmp, x, y, w, h);
        } catch (OutOfMemoryError e) {
            new_bmp = null;
        } catch (Exception e) {
            new_bmp = null;
        }
        return new_bmp;
    }

    /**
     * 更改bitmap颜色为指定颜色
     * 
     * @param bitmap
     *            原图
     * @param color
     *            要修改的的颜色
     * @return 修改了颜色后的bitmap
     */
    public static Bitmap changeColor(Bitmap bitmap, int color) {
        Bitmap newBitmap = null;
        // Any ARGB color is accepted, including opaque ones. The bitmap must be mutable; this loop
        // changes it in place and returns the same object.
        if (bitmap != null) {
            try {
                // 获得图片的宽高
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                for (int i = 0; i < width; i++) {
                    for (int j = 0; j < height; j++) {
                        // Every pixel, transparent ones included, is set to color, so the result
                        // is a solid rectangle; pixels that already match are skipped only to
                        // avoid needless writes.
                        if (bitmap.getPixel(i, j) != color) {
                            bitmap.setPixel(i, j, color);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On failure null is returned, but pixels already written stay changed.
                return newBitmap;
            }
            newBitmap = bitmap;
        }
        return newBitmap;
    }

    /**
     * 根据资源id获取资源drawable对象
     * 
     * @param context
     * @param id
     *            资源id
     * @return 对应的drawable对象，如果id == 0，则返回null
     */
    public static Drawable getDrawable(Context context, int id) {
        Drawable drawable = null;
        // Id 0 is never a valid resource, so it goes straight to null.
        if (context != null && id != 0) {
            try {
                drawable = context.getResources().getDrawable(id);
            } catch (Exception e) {
                drawable = null;
            } catch (OutOfMemoryError e) {
                drawable = null;
            }
        }
        return drawable;
    }

    public static Drawable getDrawable(Context context, String imgName) {
        Drawable drawable = null;
        if (context != null && imgName != null) {
            // An unknown name gives id 0, which getDrawable(Context, int) maps to null.
            int resid = context.getResources().getIdentifier(imgName, "drawable", context.getPackageName());
            drawable = getDrawable(context, resid);
        }
        return drawable;
    }

    /**
     * bm must be non-null; nothing is caught here.
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * 创建图片在不同状态下的可用图片sateDrawable
     * 
     * @param context 上下文句柄
     * @param normalId 图片正常状态下的资源id
     * @param pressedId 图片在选中状态下的资源id
     * @return stateDrawable
     */
    public static StateListDrawable createSelectDrawable(Context context, int normalId, int pressedId) {
        StateListDrawable stateDrawable = new StateListDrawable();

        // An id of 0 gives a null drawable for that state.
        Drawable normalDrawable = getDrawable(context, normalId);
        Drawable pressedDrawable = getDrawable(context, pressedId);

        // States are matched in insertion order and the empty set matches anything, so the
        // selected entry must be added first or it would never be used.
        stateDrawable.addState(new int[] { android.R.attr.state_selected }, pressedDrawable);
        stateDrawable.addState(new int[] {}, normalDrawable);
        return stateDrawable;
    }
    /**
     * init UniversalImageLoader
     * */
    public static void initImageLoader(Activity activity) {
        // Only the first call configures the shared ImageLoader; later calls, even from another
        // Activity, leave the first configuration in place.
        if (!ImageLoader.getInstance().isInited()) {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;// 屏幕宽（像素）
            int screenHeight = dm.heightPixels;// 屏幕高（像素）
            if (screenWidth < 480) {
                PhoneHelper.dip2px(activity, 290);
                PhoneHelper.dip2px(activity, 248);
            } else if (screenWidth >= 480 && screenWidth < 720) {
                PhoneHelper.dip2px(activity, 290);
                PhoneHelper.dip2px(activity, 250);
            } else if (screenWidth >= 720) {
                PhoneHelper.dip2px(activity, 326);
                PhoneHelper.dip2px(activity, 280);
            }
            // Images are cached in memory and on disk, scaled down to exactly the target view
            // size, decoded as RGB_565, and show the default icon while loading or for an empty
            // URI.
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
                    .showStubImage(R.drawable.ico_resource_default).imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.drawable.ico_resource_default).build();
            // Three loader threads, an unlimited disk cache in the app's own cache directory with
            // MD5-hashed file names, and a weak-reference memory cache.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity).threadPoolSize(3)
                    .discCache(new UnlimitedDiscCache(StorageUtils.getIndividualCacheDirectory(activity))).memoryCache(new WeakMemoryCache())
                    .threadPriority(3).discCacheFileNameGenerator(new Md5FileNameGenerator()).defaultDisplayImageOptions(options)
                    .build();
            ImageLoader.getInstance().init(config);
             
        }
    }
}
