package android.support.v4.view;

/** Short name of support-v4's ViewPager.OnPageChangeListener. */
public interface dg extends ViewPager.OnPageChangeListener {
}
