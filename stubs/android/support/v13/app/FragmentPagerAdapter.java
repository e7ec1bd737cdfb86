// Stand-in for the support-v13 FragmentPagerAdapter (not served by Maven): pages
// android.app.Fragments, attaching and detaching them by tag.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adds, attaches and detaches go into one lazily begun transaction that finishUpdate commits
 * immediately; only the primary fragment gets menu visibility and user-visible hint true, and
 * saveState returns null, as in the support library.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fm;
    private FragmentTransaction tx;
    private Fragment primary;

    public FragmentPagerAdapter(FragmentManager fm) {
        this.fm = fm;
    }

    public abstract Fragment getItem(int position);

    public long getItemId(int position) {
        return position;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) throw new IllegalStateException("ViewPager needs a view id");
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String tag = "android:switcher:" + container.getId() + ":" + getItemId(position);
        Fragment f = fm.findFragmentByTag(tag);
        if (f != null) {
            tx().attach(f);
        } else {
            f = getItem(position);
            tx().add(container.getId(), f, tag);
        }
        if (f != primary) show(f, false);
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        tx().detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (object == primary) return;
        if (primary != null) show(primary, false);
        primary = (Fragment) object;
        if (primary != null) show(primary, true);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (tx != null) tx.commitNowAllowingStateLoss();
        tx = null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    private FragmentTransaction tx() {
        if (tx == null) tx = fm.beginTransaction();
        return tx;
    }

    private static void show(Fragment f, boolean visible) {
        f.setMenuVisibility(visible);
        f.setUserVisibleHint(visible);
    }
}
