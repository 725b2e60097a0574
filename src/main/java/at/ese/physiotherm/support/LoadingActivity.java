package at.ese.physiotherm.support;

import android.support.v7.app.AppCompatActivity;

/**
 * This is an activity which can show a progress bar
 * <p/>
 * <p/>
 * Can be used in a main application is recommended
 */
public class LoadingActivity extends AppCompatActivity {


    //////////////////////////////////////////////////////////////////
    // CLASS VARIABLES
    //////////////////////////////////////////////////////////////////

    private boolean mLoading;


    //////////////////////////////////////////////////////////////////
    // GETTER SETTER
    //////////////////////////////////////////////////////////////////
    public boolean isLoading() {
        // Back presses are forwarded only while this flag is true; see onBackPressed.
        return mLoading;
    }

    /**
     * Subclasses read this through isLoading() to decide whether back navigation is handled at
     * all.
     */
    public void setLoading(boolean mLoading) {
        this.mLoading = mLoading;
    }


    //////////////////////////////////////////////////////////////////
    // CREATING LIFE CYCLE
    //////////////////////////////////////////////////////////////////

    @Override
    public void onBackPressed() {
        // When mLoading is false the back press is swallowed and nothing happens.
        if (mLoading) super.onBackPressed();
    }
}
