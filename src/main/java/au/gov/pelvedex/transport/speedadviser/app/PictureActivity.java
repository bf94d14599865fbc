/*
 * Activity that shows a grid of picture thumbnails and returns the chosen picture's drawable
 * resource id to its caller. The constructor fills `thumbnailMap`, which is sorted by resource id,
 * and copies its keys into `thumbnailIds`, so grid position n always shows `thumbnailIds.get(n)`.
 * The adapter gives each button the view id `VIEW_ID_OFFSET` + position. The click listener
 * subtracts the offset to recover the position, looks up the mapped picture, sets RESULT_OK with
 * that id as an extra, and finishes. `createUI` sizes the columns from the display width.
 */
package au.gov.pelvedex.transport.speedadviser.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import au.gov.pelvedex.transport.speedadviser.R;
import au.gov.pelvedex.transport.speedadviser.ui.DisplayUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class PictureActivity extends Activity {

    public static final int REQUEST_CODE = 100;

    public static final String RESULT_INTENT_ACTION = "PictureSelected";

    /**
     * Extra key under which the selected picture's resource id is returned in the result intent.
     */
    public static final String SELECTED_PICTURE_RESOURCE_ID_EXTRA_KEY =
            "selectedPictureResourceId";

    private static final int SPACING_DP = 5;

    private static final int MIN_COLUMN_WIDTH_DP = 80;

    /**
     * Offset added to the adapter position to form button view ids, so a position such as 0 never
     * produces view id 0.
     */
    private static final int VIEW_ID_OFFSET = 1000;

    private static final String TAG = PictureActivity.class.getSimpleName();

    private final ThumbnailClickListener thumbnailClickListener = new ThumbnailClickListener();

    /**
     * Maps each thumbnail resource id to the picture id returned on selection; here every key maps
     * to itself.
     */
    private SortedMap<Integer, Integer> thumbnailMap = new TreeMap<>();

    /**
     * Keys of `thumbnailMap` in ascending order; this list fixes the grid order and the index used
     * in `onClick`.
     */
    private List<Integer> thumbnailIds = new LinkedList<>( );

    private GridView gridView;

    public PictureActivity( ) {
        // The pictures on offer are the app's own wallpapers, each shown as its own thumbnail.
        for (int picture : new int[] {R.drawable.day_mode, R.drawable.night_mode, R.drawable.night_mode_blurred}) {
            thumbnailMap.put(picture, picture);
        }
        // Must come after the map is filled, since the list is a one-time copy of its keys.
        thumbnailIds.addAll(thumbnailMap.keySet());
    }

    private void createUI( ) {
        RelativeLayout relativeLayout = new RelativeLayout(PictureActivity.this);
        relativeLayout.setKeepScreenOn(true);
        relativeLayout.setBackgroundColor(Color.WHITE);

        int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
        int minColumnWidth = DisplayUtils.dp2Px(this, MIN_COLUMN_WIDTH_DP);
        int spacing = DisplayUtils.dp2Px(this, SPACING_DP);

        // With 1080 px width, 13 px spacing and a 210 px minimum column: (1080-13)/210 = 5.08, so
        // 5 columns. The column width is then floor(1067/5 - 13) = 200 px.
        double nColumns = Math.floor((double) (displayWidth - spacing) / minColumnWidth);
        int columnWidth = (int) Math.floor((displayWidth - spacing) / nColumns - spacing);

        gridView = new GridView(this);
        gridView.setColumnWidth(columnWidth);
        gridView.setHorizontalSpacing(spacing);
        gridView.setVerticalSpacing(spacing);
        gridView.setVerticalScrollBarEnabled(true);
        gridView.setHorizontalScrollBarEnabled(false);
        // AUTO_FIT with STRETCH_COLUMN_WIDTH lets GridView pick the column count from
        // `columnWidth` and stretch columns to use any leftover width.
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setNumColumns(GridView.AUTO_FIT);
        gridView.setGravity(Gravity.CENTER);
        // The adapter receives the same width so each button matches its column.
        gridView.setAdapter(new ThumbnailAdapter(this, columnWidth));
        gridView.setPadding(spacing, spacing, spacing, spacing);

        TableLayout.LayoutParams gvLayoutParams =
                new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.FILL_PARENT,
                        TableLayout.LayoutParams.FILL_PARENT);
        relativeLayout.addView(gridView, gvLayoutParams);

        setContentView(relativeLayout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slides this screen in from the right while the previous screen holds still.
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.hold);
        createUI( );
    }

    @Override
    protected void onPause( ) {
        // Sets the slide-out-to-right exit animation for the transition that is pausing this
        // screen.
        overridePendingTransition(R.anim.hold, R.anim.pull_out_to_right);
        super.onPause( );
    }

    private final class ThumbnailClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int viewId = view.getId( );
            // Recovers the grid position, e.g. view id 1002 gives index 2.
            int ndx = viewId - VIEW_ID_OFFSET;
            MLog.d(TAG, String.format("User clicks on thumbnail %d", ndx));
            Intent dataIntent = new Intent(PictureActivity.RESULT_INTENT_ACTION);
            // The index selects a thumbnail resource id, and the map turns it into the picture id
            // sent back.
            dataIntent.putExtra(SELECTED_PICTURE_RESOURCE_ID_EXTRA_KEY, thumbnailMap.get(thumbnailIds.get(ndx)));
            setResult(RESULT_OK, dataIntent);
            finish( );
        }

    }

    private class ThumbnailAdapter extends BaseAdapter {

        private final Context context;

        private final int columnWidth;

        public ThumbnailAdapter(Context context, int columnWidth) {
            this.context = context;
            this.columnWidth = columnWidth;
        }

        @Override
        public int getCount() {
            return thumbnailIds.size( );
        }

        /**
         * Items are identified through the view ids set in `getView`, not through `getItem` or
         * `getItemId`.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageButton imageButton;
            // Listener, size and scale type are set only on new buttons, because recycled buttons
            // already carry them.
            if (convertView == null) {
                imageButton = new ImageButton(context);
                imageButton.setOnClickListener(thumbnailClickListener);
                imageButton.setLayoutParams(
                        new AbsListView.LayoutParams(columnWidth, (int) (columnWidth * 1.5)));
                imageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imageButton = (ImageButton) convertView;
            }
            // The id and image are set on every call, because a recycled button may previously
            // have shown another position.
            imageButton.setId(VIEW_ID_OFFSET + position);
            imageButton.setImageResource(thumbnailIds.get(position));
            return imageButton;
        }

    }

}
