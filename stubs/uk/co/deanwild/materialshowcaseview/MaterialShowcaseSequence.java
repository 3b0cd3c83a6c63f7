// Stand-in for MaterialShowcaseView's MaterialShowcaseSequence (JitPack only): shows its items in order once, remembered in prefs by id.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {
    private static final String PREFS = "material_showcaseview_prefs";
    private final Activity activity;
    private final String id;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private ShowcaseConfig config;

    public MaterialShowcaseSequence(Activity activity, String id) {
        this.activity = activity;
        this.id = id;
    }

    public boolean hasFired() {
        return prefs().getBoolean("fired_" + id, false);
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView item) {
        items.add(item);
        return this;
    }

    /**
     * Only the delay is applied, before each item; the library's config also carries colours and
     * shape.
     */
    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public void start() {
        if (!hasFired()) {
            showItem(0);
        }
    }

    private void showItem(final int index) {
        if (index >= items.size()) {
            prefs().edit().putBoolean("fired_" + id, true).apply();
            return;
        }
        items.get(index).show(activity, config != null ? config.getDelay() : 0, () -> showItem(index + 1));
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
