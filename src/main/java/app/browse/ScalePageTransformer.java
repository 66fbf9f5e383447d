/*
 * Shrinks banner pages vertically as they move away from the center of the pager.
 */
package app.browse;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public final class ScalePageTransformer implements ViewPager2.PageTransformer {
    @Override
    public final void transformPage(View view, float pos) {
        // pos 0 gives 1.0, pos ±1 gives 0.85 and pos 0.5 gives 0.925; the width is left unchanged.
        float scale = 0.85f + (1 - Math.abs(pos)) * 0.15f;
        view.setScaleY(scale);
    }

}
