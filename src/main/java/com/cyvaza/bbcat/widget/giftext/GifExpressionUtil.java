/*
 * Turns plain text into a SpannableString in which every bracketed token such as "[smile]" is
 * drawn as an animated GifDrawalbe, in some overloads after colouring fixed ranges or making one
 * range clickable. Each public getExpressionString wraps the text and hands it to the matching
 * dealExpression overload, which first adds its colour or click spans and then scans with
 * EMOTION_URL. The caller owns two shared collections: hashtable caches one drawable per key
 * across calls, and vector collects the distinct drawables found in the text so a view can step
 * their frames.
 */
package com.cyvaza.bbcat.widget.giftext;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;

import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GifExpressionUtil {

    /**
     * Matches a '[' followed by the shortest run of one or more non-whitespace characters up to
     * ']'. For "a[hi] [b c]" only "[hi]" matches, because "[b c]" holds a space; the whole match,
     * brackets included, becomes the cache key.
     */
    private static Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");

    public static SpannableString getExpressionString(Context context, String str, Hashtable<String, GifDrawalbe> hashtable, Vector<GifDrawalbe> vector) {
        SpannableString spannableString = new SpannableString(str);
        // Here and in the other wrappers, a null hashtable means no spans are added and the text
        // comes back plain. An exception from the scan is printed and swallowed, so spans set
        // before it stay and later ones are missing.
        if (hashtable != null)
            try {
                dealExpression(context, spannableString, 0, hashtable, vector);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return spannableString;
    }

    public static SpannableString getExpressionString(Context context, String str, Hashtable<String, GifDrawalbe> hashtable, Vector<GifDrawalbe> vector,
                                                      final int color, int end) {
        SpannableString spannableString = new SpannableString(str);
        if (hashtable != null)
            try {
                dealExpression(context, spannableString, 0, hashtable, vector, color, end);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return spannableString;
    }

    public static SpannableString getExpressionString(Context context, String str, Hashtable<String, GifDrawalbe> hashtable, Vector<GifDrawalbe> vector,
                                                      final int color, int start1, int end1, int start2, int end2) {
        SpannableString spannableString = new SpannableString(str);
        if (hashtable != null)
            try {
                dealExpression(context, spannableString, 0, hashtable, vector, color, start1, end1, start2, end2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return spannableString;
    }

    public static SpannableString getExpressionString(Context context, String str, Hashtable<String, GifDrawalbe> hashtable, Vector<GifDrawalbe> vector,
                                                      final int color, final int start, final int end, final GifTextView.OnClickListener onClickListener) {
        SpannableString spannableString = new SpannableString(str);
        if (hashtable != null)
            try {
                dealExpression(context, spannableString, 0, hashtable, vector, color, start, end, onClickListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return spannableString;
    }

    /**
     * Replaces every "[key]" in the text with its gif drawable, cached in hashtable.
     */
    public static void dealExpression(Context context, SpannableString spannableString, int start, Hashtable<String, GifDrawalbe> hashtable,
                                      Vector<GifDrawalbe> vector) throws Exception {
        Matcher matcher = EMOTION_URL.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            int start1 = matcher.start();
            int end1 = matcher.end();
            GifDrawalbe drawable;
            // Every occurrence of one key, in this text and in later texts, shares a single
            // GifDrawalbe, so they show the same frame and the gif is decoded only once.
            if (hashtable.containsKey(key)) {
                drawable = hashtable.get(key);
            } else {
                drawable = new GifDrawalbe(context, key);
                hashtable.put(key, drawable);
            }
            // ALIGN_BASELINE puts the image's bottom on the text baseline; the span covers exactly
            // the bracketed characters, and SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either
            // edge out of it.
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            spannableString.setSpan(span, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Each drawable enters vector once, so a view that advances every entry per tick moves
            // a repeated emoticon by one frame, not one per occurrence.
            if (!vector.contains(drawable)) {
                vector.add(drawable);
            }
        }
    }

    /**
     * Colors the text up to end, then replaces every "[key]" with its gif drawable.
     */
    public static void dealExpression(Context context, SpannableString spannableString, int start, Hashtable<String, GifDrawalbe> hashtable,
                                      Vector<GifDrawalbe> vector, int color, int end) throws Exception {
        // The colour runs from index 0 to end, and end must lie within the text. Otherwise setSpan
        // throws, the wrapper catches it, and no emoticons are replaced. For "ab[x]" with end 2,
        // only "ab" is coloured.
        spannableString.setSpan(new ForegroundColorSpan(color), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Matcher matcher = EMOTION_URL.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            int start1 = matcher.start();
            int end1 = matcher.end();
            GifDrawalbe drawable;
            if (hashtable.containsKey(key)) {
                drawable = hashtable.get(key);
            } else {
                drawable = new GifDrawalbe(context, key);
                hashtable.put(key, drawable);
            }
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            spannableString.setSpan(span, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (!vector.contains(drawable)) {
                vector.add(drawable);
            }
        }
    }

    /**
     * Colors and makes clickable the range start1..end1, then replaces every "[key]" with its gif drawable.
     */
    public static void dealExpression(Context context, SpannableString spannableString, int start, Hashtable<String, GifDrawalbe> hashtable,
                                      Vector<GifDrawalbe> vector, final int color, final int start1, final int end1,
                                      final GifTextView.OnClickListener onClickListener) throws Exception {
        spannableString.setSpan(new ForegroundColorSpan(color), start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The click span covers the same range as the colour span; it only receives taps when the
        // hosting TextView has a LinkMovementMethod, which GifTextView sets in its listener
        // overload.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // GifTextView's four-argument insertGif passes a null listener, so a tap on the
                // range does nothing there.
                if (onClickListener != null) {
                    onClickListener.OnClick();
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super applies the paint's link colour and underline; both are then overridden so
                // the range looks like the plain coloured text.
                super.updateDrawState(ds);
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Matcher matcher = EMOTION_URL.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            int start2 = matcher.start();
            int end2 = matcher.end();
            GifDrawalbe drawable;
            if (hashtable.containsKey(key)) {
                drawable = hashtable.get(key);
            } else {
                drawable = new GifDrawalbe(context, key);
                hashtable.put(key, drawable);
            }
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            spannableString.setSpan(span, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (!vector.contains(drawable)) {
                vector.add(drawable);
            }
        }
    }

    /**
     * Colors the ranges start1..end1 and start2..end2, then replaces every "[key]" with its gif drawable.
     */
    public static void dealExpression(Context context, SpannableString spannableString, int start, Hashtable<String, GifDrawalbe> hashtable,
                                      Vector<GifDrawalbe> vector, int color, int start1, int end1, int start2, int end2) throws Exception {
        // Both ranges get the same colour. Each must lie within the text with start not after end,
        // or setSpan throws and the emoticon scan never runs.
        spannableString.setSpan(new ForegroundColorSpan(color), start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(color), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Matcher matcher = EMOTION_URL.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            int start3 = matcher.start();
            int end3 = matcher.end();
            GifDrawalbe drawable;
            if (hashtable.containsKey(key)) {
                drawable = hashtable.get(key);
            } else {
                drawable = new GifDrawalbe(context, key);
                hashtable.put(key, drawable);
            }
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            spannableString.setSpan(span, start3, end3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (!vector.contains(drawable)) {
                vector.add(drawable);
            }
        }
    }
}
