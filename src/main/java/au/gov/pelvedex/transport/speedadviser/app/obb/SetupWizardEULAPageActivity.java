/*
 * Builds the terms page as a column inside the rounded rectangle: header text, a dashed top
 * border, a WebView loading terms-of-use.html from the app's assets, a dashed bottom border, and
 * an HTML footer. The header and top border chain downward from the logo by view id. The footer
 * and bottom border anchor upward from the rectangle's bottom, so the web view between them takes
 * whatever height is left. Tour and Accept close the page with RESULT_TOUR or RESULT_NEXT, and the
 * middle spec is null.
 */
package au.gov.pelvedex.transport.speedadviser.app.obb;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.PaintDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.gov.pelvedex.transport.speedadviser.app.MLog;
import au.gov.pelvedex.transport.speedadviser.ui.DisplayUtils;

/**
 * Setup wizard page that shows the bundled terms of use. Accept finishes with RESULT_NEXT and
 * Tour with RESULT_TOUR.
 */
public class SetupWizardEULAPageActivity extends AbstractSetupWizardPageActivity
{
    private static final String TAG = SetupWizardEULAPageActivity.class.getSimpleName();
    
    /**
     * Used for both the header and the footer.
     */
    protected static final int HEADER_FOOTER_TEXT_SIZE_SP = 13;
    
    /**
     * Explicit ids let the RelativeLayout rules below refer to these views. They must not collide
     * with ROUNDED_RECT_ID and LOGO_IMAGE_VIEW_ID, which the rules also use as anchors.
     */
    protected static final int HEADER_VIEW_ID = 2010;
    private static final String HEADER_TEXT = "You must read and accept the following terms and conditions before using this application:";
    
    protected static final int FOOTER_VIEW_ID = 2020;
    /**
     * Parsed with Html.fromHtml so that "Accept" is shown in bold.
     */
    private static final String FOOTER_HTML = "To accept these terms and conditions, tap the <b>Accept</b> button below.";
    
    protected static final int WEB_VIEW_ID = 2030;

    /**
     * The web view's ABOVE rule refers to the bottom border's id, and the top border's id anchors
     * the web view's BELOW rule.
     */
    protected static final int TOP_BORDER_VIEW_ID = 2050;
    protected static final int BOTTOM_BORDER_VIEW_ID = 2060;
    
    private TextView header;
    private View webViewTopBorder;
    private WebView webView;
    private View webViewBottomBorder;
    private TextView footer;
    
    /**
     * Kept as fields, but each is built and applied within createCustomContent.
     */
    private RelativeLayout.LayoutParams headerRLP;
    private RelativeLayout.LayoutParams webViewTopBorderRLP;
    private RelativeLayout.LayoutParams webViewBottomBorderRLP;
    private RelativeLayout.LayoutParams webViewRLP;
    private RelativeLayout.LayoutParams footerRLP;
    
    public static final int RESULT_TOUR = 110;
    
    protected class AcceptButtonClickListener implements OnClickListener
    {
        public void onClick(View v)
        {
            MLog.d(TAG, "Accept button clicked");
            setResult(RESULT_NEXT);
            finish();
        }
    }
    
    protected final class TourButtonClickListener implements OnClickListener
    {
        public void onClick(View v)
        {
            MLog.d(TAG, "Tour button clicked");
            setResult(RESULT_TOUR);
            finish();
        }
    }
    
    @Override
    protected ButtonSpec getLeftButtonSpec()
    {
        return new ButtonSpec("Tour", new TourButtonClickListener());
    }

    @Override
    protected ButtonSpec getMiddleButtonSpec()
    {
        // No middle button spec for this page.
        return null;
    }
    
    @Override
    protected ButtonSpec getRightButtonSpec()
    {
        return new ButtonSpec("Accept", new AcceptButtonClickListener());
    }
    
    @Override
    protected void createCustomContent()
    {
        final int padding12dp = DisplayUtils.dp2Px(this, ROUNDED_RECT_INNER_MARGIN_DP);
        // Half the inner margin. It is the gap between the header and the top border, and below
        // the bottom border.
        final int padding6dp = padding12dp / 2;
        
        header = new TextView(this);
        header.setId(HEADER_VIEW_ID);
        header.setText(HEADER_TEXT);
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, HEADER_FOOTER_TEXT_SIZE_SP);
        header.setTextColor(Color.BLACK);
        headerRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerRLP.setMargins(padding12dp, 0, padding12dp, 0);
        headerRLP.addRule(RelativeLayout.BELOW, LOGO_IMAGE_VIEW_ID);
        headerRLP.addRule(RelativeLayout.ALIGN_LEFT, ROUNDED_RECT_ID);
        headerRLP.addRule(RelativeLayout.ALIGN_RIGHT, ROUNDED_RECT_ID);
        
        webViewTopBorder = new View(this);
        webViewTopBorder.setId(TOP_BORDER_VIEW_ID);
        // Each border is a 1dp-tall view whose background draws the dashed line.
        webViewTopBorderRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2Px(this, 1));
        webViewTopBorderRLP.setMargins(padding12dp, padding6dp, padding12dp, 0);
        webViewTopBorderRLP.addRule(RelativeLayout.BELOW, header.getId());
        webViewTopBorderRLP.addRule(RelativeLayout.ALIGN_LEFT, ROUNDED_RECT_ID);
        webViewTopBorderRLP.addRule(RelativeLayout.ALIGN_RIGHT, ROUNDED_RECT_ID);
        // Both borders share this one drawable. Its paint is changed to a gray stroke with a dash
        // effect of 1dp on, 1dp off, for example 3px on and 3px off on a screen where 1dp is 3px.
        final PaintDrawable backgroundWithDashedTopAndBottomBorders = new PaintDrawable(Color.BLACK);
        backgroundWithDashedTopAndBottomBorders.getPaint().setColor(Color.GRAY);
        backgroundWithDashedTopAndBottomBorders.getPaint().setStyle(Paint.Style.STROKE);
        final int logicalPixel = DisplayUtils.dp2Px(this, 1);
        backgroundWithDashedTopAndBottomBorders.getPaint().setPathEffect(new DashPathEffect(new float[] {logicalPixel, logicalPixel}, 0));
        webViewTopBorder.setBackgroundDrawable(backgroundWithDashedTopAndBottomBorders);
        
        webView = new WebView(this);
        webView.setId(WEB_VIEW_ID);
        webView.loadUrl("file:///android_asset/terms-of-use.html");
        // MATCH_PARENT height is limited by the BELOW and ABOVE rules, so the web view spans only
        // the space between the two borders.
        webViewRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webViewRLP.setMargins(padding12dp, 0, padding12dp, 0);
        webViewRLP.addRule(RelativeLayout.ALIGN_LEFT, ROUNDED_RECT_ID);
        webViewRLP.addRule(RelativeLayout.ALIGN_RIGHT, ROUNDED_RECT_ID);
        webViewRLP.addRule(RelativeLayout.BELOW, webViewTopBorder.getId());
        // This names the bottom border before it is created or added. RelativeLayout resolves
        // rules by id at layout time, so the order of addView calls doesn't matter.
        webViewRLP.addRule(RelativeLayout.ABOVE, BOTTOM_BORDER_VIEW_ID);
        
        webViewBottomBorder = new View(this);
        webViewBottomBorder.setId(BOTTOM_BORDER_VIEW_ID);
        webViewBottomBorderRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2Px(this, 1));
        webViewBottomBorderRLP.setMargins(padding12dp, 0, padding12dp, padding6dp);
        // The footer sits on the bottom of the rounded rectangle, the bottom border sits above the
        // footer, and the web view sits above that. The stack builds upward from the bottom.
        webViewBottomBorderRLP.addRule(RelativeLayout.ABOVE, FOOTER_VIEW_ID);
        webViewBottomBorderRLP.addRule(RelativeLayout.ALIGN_LEFT, ROUNDED_RECT_ID);
        webViewBottomBorderRLP.addRule(RelativeLayout.ALIGN_RIGHT, ROUNDED_RECT_ID);
        webViewBottomBorder.setBackgroundDrawable(backgroundWithDashedTopAndBottomBorders);
        
        footer = new TextView(this);
        footer.setId(FOOTER_VIEW_ID);
        footer.setText(Html.fromHtml(FOOTER_HTML));
        footer.setTextSize(TypedValue.COMPLEX_UNIT_SP, HEADER_FOOTER_TEXT_SIZE_SP);
        footer.setTextColor(Color.BLACK);
        footerRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        footerRLP.setMargins(padding12dp, 0, padding12dp, padding12dp);
        // Anchoring to the rectangle's bottom, with the full bottom margin, starts the upward
        // stack that the bottom border and web view hang from.
        footerRLP.addRule(RelativeLayout.ALIGN_BOTTOM, ROUNDED_RECT_ID);
        footerRLP.addRule(RelativeLayout.ALIGN_LEFT, ROUNDED_RECT_ID);
        footerRLP.addRule(RelativeLayout.ALIGN_RIGHT, ROUNDED_RECT_ID);
        
        // All five views go into the same RelativeLayout as the anchors they refer to, which the
        // id rules need in order to resolve.
        mainLayout.addView(header, headerRLP);
        mainLayout.addView(webViewTopBorder, webViewTopBorderRLP);
        mainLayout.addView(webView, webViewRLP);
        mainLayout.addView(webViewBottomBorder, webViewBottomBorderRLP);
        mainLayout.addView(footer, footerRLP);
    }
}
