package app.collage.magic;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page per manifest category, titled by its "name"; each page is a ThemeGridFragment with the
 * category's themes.
 */
public class TabsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Read on every call, so the page count is always the array's current length.
     */
    private JSONArray categories;

    /**
     * The fragments reach the activity through getActivity(), which stays right when the system
     * re-creates them, so the activity is not kept here.
     */
    public TabsPagerAdapter(FragmentManager fm, LoadStyleActivity activity, JSONArray categories) {
        super(fm);
        this.categories = categories;
    }

    /**
     * A category without "themes" gives an empty grid.
     */
    @Override
    public Fragment getItem(int position) {
        JSONArray themes;
        try {
            // Throws when the entry is not an object or has no "themes" array. Both cases give the
            // empty grid.
            themes = categories.getJSONObject(position).getJSONArray("themes");
        } catch (JSONException e) {
            e.printStackTrace();
            themes = new JSONArray();
        }
        // Only called when a page's fragment is first made. A re-created fragment reads its themes
        // from its arguments.
        return ThemeGridFragment.newInstance(themes);
    }

    @Override
    public int getCount() {
        return categories.length();
    }

    /**
     * A category without "name" gets an empty title.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        JSONObject category = categories.optJSONObject(position);
        // optString gives "" for a missing name, and a non-object entry gives "" as well.
        return category != null ? category.optString("name") : "";
    }
}
