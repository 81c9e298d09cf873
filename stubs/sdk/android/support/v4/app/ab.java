package android.support.v4.app;

/** Short name of support-v4's FragmentPagerAdapter. */
public abstract class ab extends FragmentPagerAdapter {

	public ab(FragmentManager fm) {
		super(fm);
	}
}
