// Stand-in for the support library's FragmentStatePagerAdapter: each page is a platform fragment added to the
// pager; a page that leaves is removed and only its saved state is kept, to be given back when it returns.
package android.support.v4.app;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.android.internal.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * This stub never calls setMenuVisibility or setUserVisibleHint and does not override
 * setPrimaryItem, so every page keeps its menu and visible hint as the fragment sets them; the
 * support library adapter turns both off for new pages and on only for the current one.
 */
public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    private final android.app.FragmentManager manager;
    private final ArrayList<android.app.Fragment> pages = new ArrayList<>();
    private ArrayList<android.app.Fragment.SavedState> states = new ArrayList<>();
    private FragmentTransaction transaction;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        this.manager = fm.platform;
    }

    public abstract Fragment getItem(int position);

    private static <T> T get(ArrayList<T> list, int position) {
        return position < list.size() ? list.get(position) : null;
    }

    private static <T> void set(ArrayList<T> list, int position, T value) {
        while (list.size() <= position) {
            list.add(null);
        }
        list.set(position, value);
    }

    private FragmentTransaction transaction() {
        if (transaction == null) {
            transaction = manager.beginTransaction();
        }
        return transaction;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        android.app.Fragment page = get(pages, position);
        if (page == null) {
            page = getItem(position);
            page.setInitialSavedState(get(states, position));
            set(pages, position, page);
            transaction().add(container.getId(), page);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        android.app.Fragment page = (android.app.Fragment) object;
        set(states, position, page.isAdded() ? manager.saveFragmentInstanceState(page) : null);
        set(pages, position, null);
        transaction().remove(page);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((android.app.Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = new Bundle();
        state.putParcelableArrayList("states", states);
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i) != null && pages.get(i).isAdded()) {
                manager.putFragment(state, "page" + i, pages.get(i));
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable saved, ClassLoader loader) {
        Bundle state = (Bundle) saved;
        state.setClassLoader(loader);
        states = state.getParcelableArrayList("states");
        pages.clear();
        for (String key : state.keySet()) {
            if (key.startsWith("page")) {
                set(pages, Integer.parseInt(key.substring(4)), manager.getFragment(state, key));
            }
        }
    }
}
