/*
 * Groups one-line static forwarders, each calling a single Android platform method on the receiver
 * passed as its first argument and returning that call's result unchanged. The methods share no
 * state and need no call order. Overloads are told apart by receiver and parameter types. Where
 * two forwarders would have the same parameters, a name suffix (_2, _3, $1) keeps them distinct.
 */
package androidx.transition;

public final class WindowIdApi18$$ExternalSyntheticApiModelOutline0 {
    public static android.animation.StateListAnimator m(com.google.android.material.appbar.AppBarLayout $receiver) {
        return $receiver.getStateListAnimator();
    }
    /**
     * Returns the ComponentName that startForegroundService gives for the started service. That
     * platform method exists only from API level 26, so reaching this on an older device fails at
     * run time.
     */
    public static android.content.ComponentName m(au.gov.pelvedex.transport.speedadviser.app.MainActivity $receiver, android.content.Intent service) {
        return $receiver.startForegroundService(service);
    }
    public static android.content.Context m(com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService $receiver) {
        return $receiver.getApplicationContext();
    }
    public static android.graphics.drawable.Drawable m_2(com.google.android.material.appbar.AppBarLayout $receiver) {
        return $receiver.getForeground();
    }
    public static android.view.ViewOutlineProvider m_3(com.google.android.material.appbar.AppBarLayout $receiver) {
        return $receiver.getOutlineProvider();
    }
    /**
     * Passes all six arguments through in their original order. The platform call records where
     * each styled attribute value came from, and exists from API level 29.
     */
    public static void m(androidx.viewpager2.widget.ViewPager2 $receiver, android.content.Context context, int[] attrs, android.util.AttributeSet attributeSet, android.content.res.TypedArray t, int defStyleAttr, int defStyleRes) {
        $receiver.saveAttributeDataForStyleable(context, attrs, attributeSet, t, defStyleAttr, defStyleRes);
    }
    /**
     * This three-argument startForeground, whose last argument is a foreground service type
     * bitmask, exists only from API level 29.
     */
    public static void m(au.gov.pelvedex.transport.speedadviser.app.LocationService $receiver, int id, android.app.Notification notification, int foregroundServiceType) {
        $receiver.startForeground(id, notification, foregroundServiceType);
    }
    /**
     * The five listener forwarders differ only in receiver type, and each one replaces any
     * listener already set on that view.
     */
    public static void m(au.gov.pelvedex.transport.speedadviser.app.tour.TourPageIndicator $receiver, android.view.View.OnApplyWindowInsetsListener listener) {
        $receiver.setOnApplyWindowInsetsListener(listener);
    }
    public static void m(au.gov.pelvedex.transport.speedadviser.app.tour.TourPageView $receiver, android.view.View.OnApplyWindowInsetsListener listener) {
        $receiver.setOnApplyWindowInsetsListener(listener);
    }
    public static void m(au.gov.pelvedex.transport.speedadviser.ui.ButtonBar $receiver, android.view.View.OnApplyWindowInsetsListener listener) {
        $receiver.setOnApplyWindowInsetsListener(listener);
    }
    public static void m(au.gov.pelvedex.transport.speedadviser.ui.GradientBar $receiver, android.view.View.OnApplyWindowInsetsListener listener) {
        $receiver.setOnApplyWindowInsetsListener(listener);
    }
    public static void m(au.gov.pelvedex.transport.speedadviser.ui.SpeedLimitSign $receiver, android.view.View.OnApplyWindowInsetsListener listener) {
        $receiver.setOnApplyWindowInsetsListener(listener);
    }
    /**
     * Passing true for wantsReschedule asks the job scheduler to run the job again later.
     */
    public static void m(com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService $receiver, android.app.job.JobParameters params, boolean wantsReschedule) {
        $receiver.jobFinished(params, wantsReschedule);
    }
    public static void m(com.google.android.material.appbar.AppBarLayout $receiver, boolean isCluster) {
        $receiver.setKeyboardNavigationCluster(isCluster);
    }
    public static void m(com.google.android.material.bottomappbar.BottomAppBar $receiver, int color) {
        $receiver.setOutlineAmbientShadowColor(color);
    }
    /**
     * The $1 suffix separates this from the setKeyboardNavigationCluster forwarder, which has
     * identical parameter types.
     */
    public static void m$1(com.google.android.material.appbar.AppBarLayout $receiver, boolean touchscreenBlocksFocus) {
        $receiver.setTouchscreenBlocksFocus(touchscreenBlocksFocus);
    }
    /**
     * This is the spot-shadow counterpart of the ambient-shadow forwarder above, and it takes the
     * same color int.
     */
    public static void m$1(com.google.android.material.bottomappbar.BottomAppBar $receiver, int color) {
        $receiver.setOutlineSpotShadowColor(color);
    }
}
