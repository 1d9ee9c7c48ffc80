/*
 * Builds one event row by inflating the event layout into itself, then filling a name label, a
 * picture-count label and a stacked thumbnail preview from the constructor arguments, so all data
 * must be known when the row is created.
 */
package com.wellavel.widgets;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellavel.R;
import com.wellavel.api.PhotoAsset01;

import java.util.ArrayList;

public class EventView extends RelativeLayout {
    public EventView(Context context, String name, int assetCount, ArrayList<PhotoAsset01> listAssetsStack) {
        super(context);

        // Inflate event control
        View view = inflate(context, R.layout.event, this);

        // References to child controls
        StackedThumbView stackedThumbView = (StackedThumbView)view.findViewById(R.id.stackedThumbView);
        TextView lblName = (TextView)view.findViewById(R.id.lblName);
        TextView lblCount = (TextView)view.findViewById(R.id.lblCount);

        lblName.setText(String.format("%s %s", "Event:", name));
        // The suffix is added only for counts above 1: 1 gives "1 picture", 3 gives "3 pictures"
        // and 0 gives "0 picture".
        lblCount.setText(String.format("%d picture%s",  assetCount, (assetCount > 1 ? "s" : "")));

        // StackedThumbView draws at most the first three entries of this list.
        stackedThumbView.setAssetList(listAssetsStack);
    }
}
