package process;

import com.dorterio.mangatranslator.ui.process.ProcessActivity;

import w0.q_2;

/**
 * Holds the ProcessActivity and sets inherited field a to -1.
 */
public final class ActivityAdapter extends q_2 {
    public final ProcessActivity activity;

    public ActivityAdapter(ProcessActivity container) {
        this.activity = container;
        this.a = -1;
    }
}
