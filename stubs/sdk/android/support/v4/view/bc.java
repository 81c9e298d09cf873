package android.support.v4.view;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/** Short name of support-v4's PagerAdapter: each real method hands on to its letter-method. */
public abstract class bc extends PagerAdapter {

	/** getCount */
	public abstract int b();

	/** isViewFromObject */
	public abstract boolean a(View view, Object object);

	/** destroyItem */
	public void a(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	/** instantiateItem */
	public Object a(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	/** restoreState */
	public void a(Parcelable state, ClassLoader loader) {
	}

	/** saveState */
	public Parcelable a() {
		return null;
	}

	/** finishUpdate */
	public void a(View container) {
	}

	@Override
	public int getCount() {
		return b();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return a(view, object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		a(container, position, object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return a(container, position);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		a(state, loader);
	}

	@Override
	public Parcelable saveState() {
		return a();
	}

	@Override
	public void finishUpdate(View container) {
		a(container);
	}
}
