/*
 * Static helpers for blending colors, scaling bitmaps, drawing text centred in a rectangle,
 * joining strings, building a memory-bounded bitmap cache, opening a Facebook page, formatting
 * durations and making random numbers. The text helpers scale the text size as a fraction of a
 * 480-pixel screen-height baseline. Most of them take typefaces from the application singleton.
 * They all measure into one static Rect, so calls from different threads would overwrite each
 * other's measurements. Each text helper wraps its clip and translate in save and restore, so the
 * canvas is left as it was.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.util.LruCache;

import com.brisaro.common.CommonApplication;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DrawUtils {
    private static float[] hsvBuffer = new float[3];
    /**
     * Scratch rectangle filled by getTextBounds in every text helper; its contents hold only until
     * the next call.
     */
    private static Rect textBounds = new Rect();
    private static Paint sharedPaint = new Paint();

    //blends colors using 0-1 weight parameter
    //0 means only color1, 1 means only color2
    public static int blendColors(int color1, int color2, float weight) {
        // Each channel is blended linearly, and alpha is read with >>> so the sign bit does not
        // make it negative. Example: 0xFF000000 and 0xFFFFFFFF at weight 0.5 give alpha 255 and
        // each colour channel 0*0.5 + 255*0.5 = 127.5, truncated to 127.
        return Color.argb((int) ((color1 >>> 24) * (1 - weight) + (color2 >>> 24) * (weight)),
                (int) (((color1 >> 16) & 0xFF) * (1 - weight) + ((color2 >> 16) & 0xFF) * weight),
                (int) (((color1 >> 8) & 0xFF) * (1 - weight) + ((color2 >> 8) & 0xFF) * weight),
                (int) ((color1 & 0xFF) * (1 - weight) + (color2 & 0xFF) * weight));
    }

    /**
     * Scales the decoded resource uniformly so its height becomes screenHeight * scale, keeping
     * the aspect ratio. Example: screenHeight 1080, scale 0.5 and a 270-pixel-tall image give
     * ratio 2.0, so both sides double. decodeResource returns null for an undecodable resource,
     * and getHeight then throws.
     */
    public static Bitmap loadScaledBitmapByHeight(int screenHeight, Context c, int imageResId, float scale) {
        Resources r = c.getResources();

        Bitmap bitmap = BitmapFactory.decodeResource(r, imageResId);

        float ratio = ((screenHeight * scale) / bitmap.getHeight());


        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Same as the height variant, but the ratio fits the width. Example: screenWidth 720, scale
     * 0.5 and a 180-pixel-wide image give ratio 2.0, so the result is 360 wide.
     */
    public static Bitmap loadScaledBitmapByWidth(int screenWidth, Context c, int imageResId, float scale) {
        Resources r = c.getResources();

        Bitmap bitmap = BitmapFactory.decodeResource(r, imageResId);

        float ratio = ((screenWidth * scale) / bitmap.getWidth());


        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Stretches each axis independently, so the aspect ratio is not kept. The original is drawn
     * through a scale matrix onto a new ARGB_8888 bitmap of exactly the target size; 100x50 to
     * 200x200 scales x by 2 and y by 4.
     */
    public static Bitmap scaleBitmap(Bitmap originalBitmap, int targetWidth, int targetHeight) {
        Bitmap newBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(newBitmap);
        Matrix m = new Matrix();
        m.setScale((float) targetWidth / (float) originalBitmap.getWidth(), (float) targetHeight / (float) originalBitmap.getHeight());
        c.drawBitmap(originalBitmap, m, new Paint());
        return newBitmap;
    }

    //render a dynamic string - usually dynamic text
    //fits the text to a given box
    public static void drawFittedText(int screenHeight, Canvas c, Paint p, String text, RectF targetRect, int color, float sizePercent, boolean bold) {
        // Null text draws nothing. The text size is sizePercent pixels at a 480-pixel screen
        // height and grows linearly, so sizePercent 24 on a 960-pixel screen gives 48.
        if (text != null) {
            p.setTextSize(sizePercent * screenHeight / 480f);
            p.setTypeface(bold ? CommonApplication.getInstance().boldFont : CommonApplication.getInstance().regularFont);
            p.setColor(color);
            p.getTextBounds(text, 0, text.length(), textBounds);
            // Centre of the measured glyph bounds relative to the baseline origin. top is negative
            // above the baseline, so the translate below places the glyphs' visual centre, not the
            // baseline, on the rectangle's centre.
            float cellX = (textBounds.right + textBounds.left) / 2f;
            float cellY = (textBounds.bottom + textBounds.top) / 2f;
            float cellCenterX = (targetRect.right + targetRect.left) / 2f;
            float cellCenterY = (targetRect.bottom + targetRect.top) / 2f;
            c.save();
            // REPLACE sets the clip to targetRect instead of intersecting it, so the text is cut
            // to the rectangle even inside a tighter caller clip; restore undoes it.
            c.clipRect(targetRect, Region.Op.REPLACE);
            c.translate(cellCenterX - cellX, cellCenterY - cellY);
            c.drawText(text, 0, 0, p);
            c.restore();
        }
    }

    /**
     * Same centring as drawFittedText, but with a caller-given typeface. It does not clip, so long
     * text can spill outside targetRect. It sets no colour, so the paint keeps its current one.
     */
    public static void drawTypefacedText(int screenHeight, Canvas c, Paint p, String text, RectF targetRect, float sizePercent, Typeface tf) {
        if (text != null) {
            p.setTextSize(sizePercent * screenHeight / 480f);
            p.setTypeface(tf);
            p.getTextBounds(text, 0, text.length(), textBounds);
            float cellX = (textBounds.right + textBounds.left) / 2f;
            float cellY = (textBounds.bottom + textBounds.top) / 2f;
            float cellCenterX = (targetRect.right + targetRect.left) / 2f;
            float cellCenterY = (targetRect.bottom + targetRect.top) / 2f;
            c.save();
            c.translate(cellCenterX - cellX, cellCenterY - cellY);
            c.drawText(text, 0, 0, p);
            c.restore();
        }
    }

    //render a dynamic string - usually dynamic text
    //fits the text to a given box, while clipping to other area
    public static void drawClippedText(int screenHeight, Canvas c, Paint p, String text, RectF targetRect, int color, float sizePercent, RectF clipArea) {
        // Regular-weight form of drawClippedBoldText.
        drawClippedBoldText(screenHeight, c, p, text, targetRect, color, sizePercent, clipArea, false);
    }

    /**
     * Centres the text on targetRect but clips to clipArea, which may be a different region. There
     * is no null check, so text must be non-null, and a null bold fails on unboxing.
     */
    public static void drawClippedBoldText(int screenHeight, Canvas c, Paint p, String text, RectF targetRect, int color, float sizePercent, RectF clipArea, Boolean bold) {
        p.setTextSize(sizePercent * screenHeight / 480f);
        p.setTypeface(bold ? CommonApplication.getInstance().boldFont : CommonApplication.getInstance().regularFont);
        p.setColor(color);
        p.getTextBounds(text, 0, text.length(), textBounds);
        float cellX = (textBounds.right + textBounds.left) / 2f;
        float cellY = (textBounds.bottom + textBounds.top) / 2f;
        float cellCenterX = (targetRect.right + targetRect.left) / 2f;
        float cellCenterY = (targetRect.bottom + targetRect.top) / 2f;
        c.save();
        c.clipRect(clipArea, Region.Op.REPLACE);
        c.translate(cellCenterX - cellX, cellCenterY - cellY);
        c.drawText(text, 0, 0, p);
        c.restore();
    }

    //render a dynamic string - usually dynamic text
    //fits the text to a given box
    public static void drawCenteredText(int screenHeight, Canvas c, Paint p, String text, RectF targetRect, float sizePercent) {
        // Regular-weight form of drawCenteredBoldText.
        drawCenteredBoldText(screenHeight, c, p, text, targetRect, sizePercent, false);
    }

    /**
     * Centres the text in targetRect and clips to it. The paint's colour is left unchanged, and
     * text must be non-null.
     */
    public static void drawCenteredBoldText(int screenHeight, Canvas c, Paint p, String text, RectF targetRect, float sizePercent, Boolean bold) {
        p.setTextSize(sizePercent * screenHeight / 480f);
        p.setTypeface(CommonApplication.getInstance().boldFont);
        p.setTypeface(bold ? CommonApplication.getInstance().boldFont : CommonApplication.getInstance().regularFont);
        p.getTextBounds(text, 0, text.length(), textBounds);
        float cellX = (textBounds.right + textBounds.left) / 2f;
        float cellY = (textBounds.bottom + textBounds.top) / 2f;
        float cellCenterX = (targetRect.right + targetRect.left) / 2f;
        float cellCenterY = (targetRect.bottom + targetRect.top) / 2f;
        c.save();
        c.clipRect(targetRect, Region.Op.REPLACE);
        c.translate(cellCenterX - cellX, cellCenterY - cellY);
        c.drawText(text, 0, 0, p);
        c.restore();
    }

    /**
     * The separator is written before every item except the first, so [a, b, c] with ", " gives
     * "a, b, c".
     */
    public static String joinStrings(Collection<String> items, String separator) {
        StringBuilder builder = new StringBuilder();
        String currentSeparator = "";
        for (String item : items) {
            builder.append(currentSeparator).append(item);
            currentSeparator = separator;
        }
        return builder.toString();
    }

    //create a bitmap cache, that will save a percentage of the available free memory
    public static LruCache<Long, Bitmap> createBitmapCache(float memoryPercentage) {
        // getMemoryClass is the per-app heap limit in megabytes.
        final int memoryClass = ((ActivityManager) CommonApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

        // The budget is in bytes: 64 MB with memoryPercentage 0.125 gives 1024*1024*64*0.125 =
        // 8,388,608.
        return new LruCache<Long, Bitmap>((int) (1024 * 1024 * memoryClass *
                memoryPercentage)) {
            @Override
            protected int sizeOf(Long key, Bitmap value) {
                // sizeOf must use the same unit as the max size, so each entry counts its pixel
                // bytes (row bytes times height) rather than 1.
                return sizeOfBitmap(key, value);
            }

            protected int sizeOfBitmap(Long key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }

        };
    }

    public static void openFacebookPage(Activity activity, String pageID) {
        final String facebookUri = "fb://page/" + pageID;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(facebookUri));
        List<ResolveInfo> list =
                activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (list.size() == 0) {
            intent.setData(Uri.parse("https://www.facebook.com/pages/" + pageID));
        }
        activity.startActivity(intent);
    }

    /**
     * Splits a millisecond span by removing each whole unit before taking the next, and drops
     * leftover milliseconds. Days and hours print only when non-zero; minutes and seconds always
     * print. Example: 90,061,000 ms gives "1 Days 1 Hours 1 Minutes 1 Seconds".
     */
    public static String formatDuration(long diff) {
        // Negative spans return a fixed message; zero falls through and gives "0 Minutes 0
        // Seconds".
        if (diff < 0) {
            return "got zero!";
        }
        long diffDays = TimeUnit.MILLISECONDS.toDays(diff);
        diff = diff - TimeUnit.DAYS.toMillis(diffDays);
        long diffHours = TimeUnit.MILLISECONDS.toHours(diff);
        diff = diff - TimeUnit.HOURS.toMillis(diffHours);
        long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);
        diff = diff - TimeUnit.MINUTES.toMillis(diffMinutes);
        long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);

        StringBuilder builder = new StringBuilder(64);
        if (diffDays > 0) {
            builder.append(diffDays);
            builder.append(" Days ");
        }
        if (diffHours > 0) {
            builder.append(diffHours);
            builder.append(" Hours ");
        }
        builder.append(diffMinutes);
        builder.append(" Minutes ");

        builder.append(diffSeconds);
        builder.append(" Seconds");

        return builder.toString();
    }

    /**
     * Shows minute-of-hour and seconds on a UTC clock, so the device time-zone offset cannot shift
     * the result. Spans of an hour or more wrap: 3,725,000 ms (1 h 2 min 5 s) prints 02:05.
     */
    public static String formatTime(long diff) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("mm:ss");
        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date inputDate = new Date(diff);
        return inputFormat.format(inputDate);
    }

    /**
     * nextFloat is in [0, 1), so the result is in [lower, higher).
     */
    public static float randomFloat(float lower,float higher)
    {
        Random random = new Random();
        float result=lower+ (random.nextFloat() * (higher - lower));
        return result;
    }

    /**
     * The result is in [lower, higher), so (3, 6) returns 3, 4 or 5. higher must exceed lower, or
     * nextInt throws IllegalArgumentException.
     */
    public static long randomInt(int lower,int higher)
    {
        Random random = new Random();
        long result=lower+random.nextInt(higher-lower);
        return result;

    }

}
