package at.ese.physiotherm.support;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import at.ese.physiotherm.support.communication.ResponseView;
import at.ese.physiotherm.support.widgets.CustomScrollView;

/**
 * Every fragment which need to show a progress bar have to extend this class.
 *
 * @param <T> Object that is expected as a response.
 */
public abstract class ProgressFragment<T> extends Fragment implements ResponseView<T> {

    //////////////////////////////////////////////////////////////////
    // CLASS VARIABLES
    //////////////////////////////////////////////////////////////////

    /**
     * This field represent the progress bar layout container. This field has to be set
     * by the child class
     */
    private View mProgressBarLayout;

    /**
     * This field represent the scroll layout container. This field has to be set by the child class
     */
    private CustomScrollView mCustomScrollView;

    //////////////////////////////////////////////////////////////////
    // GETTER SETTER
    //////////////////////////////////////////////////////////////////

    public void setProgressBarLayout(View progressBarLayout) {
        // Must be set before onProgress is called; both branches use this view.
        mProgressBarLayout = progressBarLayout;
    }

    public View getProgressBarLayout() {
        return mProgressBarLayout;
    }

    /**
     * Optional; when null, onProgress only toggles the progress layout.
     */
    public void setCustomScrollView(CustomScrollView customScrollView) {
        mCustomScrollView = customScrollView;
    }

    /**
     * Requires setCustomScrollView to have been called with a non-null view.
     */
    public void setScrollable(boolean enabled) {
        mCustomScrollView.setScrollable(enabled);
    }

    public CustomScrollView getCustomScrollView() {
        return mCustomScrollView;
    }


    //////////////////////////////////////////////////////////////////
    // RESPONSE LISTENER METHODS
    //////////////////////////////////////////////////////////////////

    /**
     * This method runs over the parent View and its children recursively and disables them. The lock of the buttons is
     * necessary as long as fragment is processing data from background.
     *
     * @param v view that will be disabled together with its children
     */
    protected void disable(ViewGroup v) {
        // The parent is disabled as well as every descendant, at any depth.
        v.setEnabled(false);
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child instanceof ViewGroup) {
                disable((ViewGroup) child);
            } else {
                // Leaves are disabled here; nested groups are handled by the recursive call.
                child.setEnabled(false);
            }
        }
    }

    /**
     * This fragment will show a progressIcon if progress is true; if process is started on background will set visible a progress-icon and get invisible the
     * forms. When process is finish turn off the progress-icon and show the forms.
     *
     * @param progress
     */
    @Override
    public void onProgress(boolean progress) {
        // CHECK IF THERE ARE MISSING FIELDS
        if (mProgressBarLayout == null) {
            // Only logs; execution continues into the branches below.
            Log.e(ProgressFragment.class.getCanonicalName(), "In order to use ProgressFragment<T> you have to set at least a view to show progression");
        }

        // START PROGRESS (TURN OFF FORMS AND PROGRESS BAR ON)
        if (progress) {
            // The forms are hidden while the progress layout is visible.
            mProgressBarLayout.setVisibility(View.VISIBLE);
            // INITIALIZE THE VISIBLE STATE
            if (mCustomScrollView != null) {
                mCustomScrollView.setVisibility(View.GONE);
            }
        }
        // FINISH PROGRESS  (TURN OFF PROGRESS BAR AND SHOW FORMS)
        else {
            // SHOW FORMS
            if (mCustomScrollView != null) {
                // IF ALREADY DISPLAYED FIRST TIME SKIP
                if (mCustomScrollView.getVisibility() == View.VISIBLE) {
                    // Repeated calls with false do not restart the fade once the forms are shown.
                    return;
                }
                // ANIMATE VIEWS TRANSITION
                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The progress layout stays visible until the fade ends, so the two views
                        // overlap during the animation.
                        mProgressBarLayout.setVisibility(View.GONE);

                        // Scrolling and input come back only here, after the animation has ended.
                        mCustomScrollView.setScrollable(true);
                        mCustomScrollView.setEnabled(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                anim.setInterpolator(new DecelerateInterpolator());
                anim.setDuration(1000);
                mCustomScrollView.setAnimation(anim);
                anim.start();

                // Shown at once for the animation but locked until onAnimationEnd, so the user
                // cannot interact during the fade.
                mCustomScrollView.setVisibility(View.VISIBLE);
                mCustomScrollView.setScrollable(false);
                mCustomScrollView.setEnabled(false);

            } else {
                // SIMPLE TURN OF PROGRESS BAR IF THERE IS NOT SCROLL VIEW
                mProgressBarLayout.setVisibility(View.GONE);
            }
        }
    }
}
