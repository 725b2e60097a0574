package at.ese.physiotherm.support;

import android.support.v4.app.Fragment;

/**
 * Every fragment which is contained in this application has to extend this class
 * <p/>
 * This fragment can be used in the main application
 */
public abstract class CustomFragment extends Fragment {

    //////////////////////////////////////////////////////////////////
    // CLASS VARIABLES
    //////////////////////////////////////////////////////////////////
    public final String mName;


    //////////////////////////////////////////////////////////////////
    // CONSTRUCTORS
    //////////////////////////////////////////////////////////////////
    public CustomFragment() {
        // Holds the simple name of the concrete subclass, not of CustomFragment, because
        // getClass() is resolved at runtime.
        mName = getClass().getSimpleName();
    }
}
