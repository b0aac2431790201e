package com.welsazo.spansetau;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.DateTimeParser;
import org.joda.time.format.ISODateTimeFormat;

import java.io.File;

public class Utility {

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Makes a ListView (inside a scrolling page) as tall as all its rows. */
    public static void setListViewHeightBasedOnItems(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;

        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /** Deletes the photos stored for inspections. */
    public static void DeleteAllImages() {
        Shared.DeleteFiles(new File(Shared.ImagesURLLocal));
    }

    /**
     * Turns a stored date (year/day/month, with or without a time, see GetParsers) into the UK
     * form dd/MM/yyyy, plus HH:mm:ss when it has a time. Null or empty stays as it is, and so does
     * text in no stored form.
     */
    public static String UStoUKDate(String date) {
        if (date == null || date.isEmpty()) return date;
        try {
            return new DateTimeFormatterBuilder().append(null, GetParsers()).toFormatter()
                    .parseLocalDateTime(date).toString(date.contains(":") ? "dd/MM/yyyy HH:mm:ss" : "dd/MM/yyyy");
        } catch (IllegalArgumentException e) {
            return date;
        }
    }

    /**
     * The forms dates are stored in: the app writes year/day/month ("yyyy/dd/MM",
     * "yyyy/dd/MM HH:mm:ss", "yyyy-dd-MM HH:mm:ss"); ISO text ("2021-03-05", "2021-03-05T10:00:00")
     * is read too. The first parser that reads the whole text wins.
     */
    public static DateTimeParser[] GetParsers() {
        return new DateTimeParser[]{
                DateTimeFormat.forPattern("yyyy/dd/MM HH:mm:ss").getParser(),
                DateTimeFormat.forPattern("yyyy/dd/MM").getParser(),
                DateTimeFormat.forPattern("yyyy-dd-MM HH:mm:ss").getParser(),
                ISODateTimeFormat.dateOptionalTimeParser().getParser()
        };
    }

    /** Decodes an image file, scaled down by a power of two while it stays at least width x height. */
    public static Bitmap resizeBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
