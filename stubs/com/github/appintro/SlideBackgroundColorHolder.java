// Stand-in for AppIntro's SlideBackgroundColorHolder interface (AppIntro is not served by the registries); nothing in the app calls it.
package com.github.appintro;

public interface SlideBackgroundColorHolder {
    int getDefaultBackgroundColor();

    int getDefaultBackgroundColorRes();

    void setBackgroundColor(int backgroundColor);
}
