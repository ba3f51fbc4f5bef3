package com.eltanix.perfectum.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltanix.perfectum.R;
import com.eltanix.perfectum.manager.NetworkManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * Forms a list of tariffs or services: the title, and the icon at the server's picture address,
 * fetched off the main thread and shown once it arrives. Subclasses tell which columns hold them.
 */
public abstract class TariffServiceCursorAdapter extends CursorAdapter {

    private final NetworkManager mNetworkManager;

    public TariffServiceCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        mNetworkManager = NetworkManager.getInstance(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.list_item_tariff_service, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.text_title)).setText(getTitle(cursor));

        final ImageView imageView = (ImageView) view.findViewById(R.id.image_view_icon);
        final String icon = getIcon(cursor);
        // A recycled row may still wait for the icon of the row it showed before: the tag tells
        // which icon the row wants now.
        imageView.setTag(icon);
        imageView.setImageDrawable(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadIcon(icon);
                if (bitmap != null) {
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (icon.equals(imageView.getTag())) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    protected String getCursorString(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndex(column));
    }

    /**
     * Null when the picture could not be fetched or read.
     */
    private Bitmap loadIcon(String url) {
        InputStream stream = mNetworkManager.getInputStream(url);
        if (stream == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(stream);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    protected abstract String getIcon(Cursor cursor);

    protected abstract String getTitle(Cursor cursor);
}
