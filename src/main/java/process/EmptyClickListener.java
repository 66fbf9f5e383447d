/*
 * Click listener that does nothing on click; its instance number is not read by this class.
 */
package process;

import android.view.View;

public final class EmptyClickListener implements View.OnClickListener {

    public final int instance;

    public EmptyClickListener(int instance) {
        this.instance = instance;
    }

    @Override
    public final void onClick(View view) {}
}
