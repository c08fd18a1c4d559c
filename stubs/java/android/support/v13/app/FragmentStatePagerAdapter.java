// Stand-in for the Android support library v13 (support-v13, FragmentStatePagerAdapter), which is
// not on Maven Central, so the app's code compiles and runs on Robolectric. A PagerAdapter over
// framework fragments (android.app.Fragment): only the pages near the current one exist; a page
// that leaves is removed and its saved state kept, so it comes back as it was.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {

    private static final String KEY_STATES = "states";
    private static final String KEY_FRAGMENT_PREFIX = "f";

    private final FragmentManager _fragmentManager;
    /** One transaction gathers the adds and removes of an update; finishUpdate commits it. */
    private FragmentTransaction _transaction;
    /** Live pages by position; null where no page exists now. */
    private final ArrayList<Fragment> _fragments = new ArrayList<Fragment>();
    /** Saved state of removed pages by position, given back when the page is made again. */
    private final ArrayList<Fragment.SavedState> _savedStates = new ArrayList<Fragment.SavedState>();
    private Fragment _primaryItem;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        _fragmentManager = fm;
    }

    /** The page for a position, made fresh; it is called only when no page exists there. */
    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (position < _fragments.size()) {
            Fragment existing = _fragments.get(position);
            if (existing != null) {
                return existing;
            }
        }

        Fragment fragment = getItem(position);
        if (position < _savedStates.size()) {
            Fragment.SavedState state = _savedStates.get(position);
            if (state != null) {
                fragment.setInitialSavedState(state);
            }
        }
        // Pages other than the primary one stay hidden from the menu and the user until
        // setPrimaryItem chooses them.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        setAt(_fragments, position, fragment);
        transaction().add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        setAt(_savedStates, position,
                fragment.isAdded() ? _fragmentManager.saveFragmentInstanceState(fragment) : null);
        if (position < _fragments.size()) {
            _fragments.set(position, null);
        }
        if (fragment == _primaryItem) {
            _primaryItem = null;
        }
        transaction().remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment == _primaryItem) {
            return;
        }
        if (_primaryItem != null) {
            _primaryItem.setMenuVisibility(false);
            _primaryItem.setUserVisibleHint(false);
        }
        if (fragment != null) {
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
        }
        _primaryItem = fragment;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (_transaction != null) {
            _transaction.commitAllowingStateLoss();
            _transaction = null;
            // The pager needs the pages' views right away.
            _fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = null;
        if (!_savedStates.isEmpty()) {
            state = new Bundle();
            state.putParcelableArray(KEY_STATES, _savedStates.toArray(new Fragment.SavedState[_savedStates.size()]));
        }
        for (int i = 0; i < _fragments.size(); i++) {
            Fragment fragment = _fragments.get(i);
            if (fragment != null && fragment.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                _fragmentManager.putFragment(state, KEY_FRAGMENT_PREFIX + i, fragment);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state == null) {
            return;
        }
        Bundle bundle = (Bundle) state;
        bundle.setClassLoader(loader);
        _savedStates.clear();
        _fragments.clear();

        Parcelable[] states = bundle.getParcelableArray(KEY_STATES);
        if (states != null) {
            for (Parcelable saved : states) {
                _savedStates.add((Fragment.SavedState) saved);
            }
        }
        for (String key : bundle.keySet()) {
            if (!key.startsWith(KEY_FRAGMENT_PREFIX)) {
                continue;
            }
            int position = Integer.parseInt(key.substring(KEY_FRAGMENT_PREFIX.length()));
            Fragment fragment = _fragmentManager.getFragment(bundle, key);
            if (fragment != null) {
                fragment.setMenuVisibility(false);
                setAt(_fragments, position, fragment);
            }
        }
    }

    private FragmentTransaction transaction() {
        if (_transaction == null) {
            _transaction = _fragmentManager.beginTransaction();
        }
        return _transaction;
    }

    private static <T> void setAt(ArrayList<T> list, int position, T value) {
        while (list.size() <= position) {
            list.add(null);
        }
        list.set(position, value);
    }
}
