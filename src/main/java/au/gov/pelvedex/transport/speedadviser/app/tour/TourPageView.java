package au.gov.pelvedex.transport.speedadviser.app.tour;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.gov.pelvedex.transport.speedadviser.app.MLog;
import au.gov.pelvedex.transport.speedadviser.ui.DisplayUtils;

/*
 * A view for a single tour page.
 * A tour page consistens of a title, a body and a image.
 */
public class TourPageView extends RelativeLayout {

    private final static String TAG = TourPageView.class.getSimpleName();

    public final static int RESULT_FINISHED = 199;

    // A (possibly fixed) standard outer margin.
    private final static int OUTER_MARGIN_DP = 20;

    // The size which we are going to use for our text
    private final static int TITLE_TEXT_SIZE_SP = 16;

    // Constants to control the layout
    private static final int TITLE_LABEL_ID = 5250;
    /**
     * The title, body and image ids must stay distinct, because the BELOW and LEFT_OF rules find
     * siblings by these ids.
     */
    private static final int BODY_LABEL_ID = 5260;
    private static final int IMAGE_VIEW_ID = 5270;

    // The data which is used to build this view.
    private final TourPageData pageData;

    // The margin we will use around objects which are to be positioned around the parent layout.
    private int outerMarginPx;

    /**
     * Builds the children straight away for the orientation current at construction time. Later
     * changes arrive through orientationChanged.
     */
    public TourPageView(Context context, TourPageData pageData) {
        super(context);
        MLog.d(TAG, "TourPageView for page " + pageData.getTitle() + " is being constructed");

        this.pageData = pageData;

        // Construct the view.
        final int orientation = context.getResources().getConfiguration().orientation;
        createUI(orientation);
    }

    /**
     * Rebuilds the page for a new orientation. The layout rules differ between portrait and
     * landscape, so the children are rebuilt rather than adjusted.
     */
    public void orientationChanged(int orientation) {
        MLog.d(TAG, "orientationChanged to " + DisplayUtils.orientationAsStr(orientation));
        // remove the old view children.
        this.removeAllViews();
        // create the new view children.
        createUI(orientation);
        // Requests a redraw so the rebuilt children are drawn instead of the old ones.
        this.invalidate();
    }

    /**
     * outerMarginPx is set first because each create method reads it when setting margins. All
     * three children are added to this layout, and their rules refer to each other by the fixed
     * ids.
     */
    private void createUI(final int orientation) {

        // derive width in px from a fixed width in DP
        outerMarginPx = DisplayUtils.dp2Px(getContext(), OUTER_MARGIN_DP);

        // create the heading label
        final TextView titleLabel = createTitleLabel(orientation);

        // create the body label
        final TextView bodyLabel = createBodyLabel(orientation);

        // create the image view
        final ImageView imageView = createImageView(orientation);

        // Add all the elements to this relative layout
        addView(titleLabel);
        // The title's landscape LEFT_OF rule names the image, which is added later. RelativeLayout
        // resolves sibling rules by id at layout time, so the order of addView calls does not
        // affect placement.
        addView(bodyLabel);
        addView(imageView);
    }

    @Override
    public String toString() {
        return super.toString() + " title=" + this.pageData.getTitle();
    }

    // ==============
    // UI components
    // ==============

    /**
     * The text of the title label.
     * It is placed below the action bar.
     * The image view is located to it's right with whitespace between 
     */
    private TextView createTitleLabel(final int orientation) {
        final TextView titleLabel = new TextView(getContext());
        titleLabel.setSingleLine();
        titleLabel.setText(pageData.getTitle());
        titleLabel.setTypeface(Typeface.DEFAULT_BOLD);
        titleLabel.setTextSize(TITLE_TEXT_SIZE_SP);
        // The body uses this id for its BELOW rule.
        titleLabel.setId(TITLE_LABEL_ID);
        // create and set layout params. Need to be MarginLayoutParams to set margins.
        final ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (DisplayUtils.isPortrait(orientation)) {
            // In portrait the label spans the parent, so it keeps a right margin matching the left
            // one.
            mlp.setMargins(outerMarginPx, outerMarginPx, outerMarginPx, 0);
        } else {
            // landscape: allow for image space to the right
            mlp.setMargins(outerMarginPx, outerMarginPx, 0, 0);
        }
        // This constructor copies the width, height and margins from mlp, so the margins set above
        // carry over.
        final LayoutParams lp = new RelativeLayout.LayoutParams(mlp);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // in portrait, make this label the width of the window less the margins.
        if (DisplayUtils.isPortrait(orientation)) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            // landscape: allow for image space to the right that is as wide an image.
            lp.addRule(RelativeLayout.LEFT_OF, IMAGE_VIEW_ID);
        }
        titleLabel.setLayoutParams(lp);
        return titleLabel;
    }
    /**
     * The text of the body label.
     * It is placed below the title.
     * The image view is located below to it's right with whitespace between.
     */
    private TextView createBodyLabel(final int orientation) {
        final TextView bodyLabel = new TextView(getContext());
        bodyLabel.setText(pageData.getBody());
        bodyLabel.setSingleLine(false);
        bodyLabel.setId(BODY_LABEL_ID);
        // create and set layout params. Need to be MarginLayoutParams to set margins.
        final ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (DisplayUtils.isPortrait(orientation)) {
            // The top gap below the title is three quarters of the outer margin, truncated to int.
            // For example, a 40 px outer margin gives (int) (40 * 0.75) = 30 px.
            mlp.setMargins(outerMarginPx, (int) (outerMarginPx * 0.75), outerMarginPx, 0);
        } else {
            // landscape: allow for image space to the right
            mlp.setMargins(outerMarginPx, (int) (outerMarginPx * 0.75), 0, 0);
        }        final LayoutParams lp = new RelativeLayout.LayoutParams(mlp);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The body always sits under the title, in both orientations.
        lp.addRule(RelativeLayout.BELOW, TITLE_LABEL_ID);
        // in portrait, make this label the width of the window less the margins.
        // In portrait, make the image wider, but associate it with more than 1 line of text.
        // In landscape. make the image narrower and keep it associated with the heading text line.
        if (DisplayUtils.isPortrait(orientation)) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else {
            // landscape: allow for image space to the right that is as wide an image.
            lp.addRule(RelativeLayout.LEFT_OF, IMAGE_VIEW_ID);
        }
        bodyLabel.setLayoutParams(lp);
        return bodyLabel;
    }

    /**
     * The image for this page of the tour. 
     * It is placed below the action bar.
     */
    private ImageView createImageView(final int orientation) {
        final ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setId(IMAGE_VIEW_ID);
        final int drawableResId = pageData.getPictureResId();
        // TODO: PERFORMANCE: SAVE MEMORY: Set the 'scalability' of this image to the dimensions of the image view,
        // otherwise a really big image (which gets squeezed into this view) is in memory with all the original data!
        imageView.setImageResource(drawableResId);
        // create and set layout params. Need to be MarginLayoutParams to set margins.
        final ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The left margin separates the image from the text in landscape. In portrait it insets
        // the image from the left edge.
        mlp.setMargins(outerMarginPx, outerMarginPx, outerMarginPx, 0);
        final LayoutParams lp = new RelativeLayout.LayoutParams(mlp);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // In portrait, make the image wider, but associate it with more than 1 line of text.
        // In landscape. make the image narrower and keep it associated with the heading text line.
        if (DisplayUtils.isPortrait(orientation)) {
            // In portrait the image sits under the body text. Aligning it to both parent edges
            // makes it span the width less the margins, and CENTER_INSIDE keeps the picture
            // centred without cropping.
            lp.addRule(RelativeLayout.BELOW, BODY_LABEL_ID);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(CENTER_HORIZONTAL);
        } else {
            // In landscape the image is pinned right and stretched from top to bottom. The title
            // and body fill the space to its left.
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        imageView.setLayoutParams(lp);
        return imageView;
    }

}
