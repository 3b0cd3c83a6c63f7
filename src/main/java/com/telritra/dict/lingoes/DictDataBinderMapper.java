/*
 * Creates the typed binding object for each of the app's eight data-bound layouts from an inflated
 * view and its layout resource id. getDataBinder first turns the resource id into a local code
 * through LAYOUT_IDS. It then checks that the view's tag names that same layout and builds the
 * matching binding class. getLayoutId runs the other way, from a tag string to a resource id,
 * through the lazily built TagLayoutIdLookup table. The switch cases, LAYOUT_IDS and
 * TAG_TO_LAYOUT_ID must list the same layouts, so adding a layout means editing all three.
 */
package com.telritra.dict.lingoes;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.telritra.dict.lingoes.databinding.ActivityLingoesDictDetailBinding;
import com.telritra.dict.lingoes.databinding.ActivityMainDictionaryBinding;
import com.telritra.dict.lingoes.databinding.ActivityVoiceManagerBinding;
import com.telritra.dict.lingoes.databinding.FbAdBinding;
import com.telritra.dict.lingoes.databinding.ItemVoicePackageBinding;
import com.telritra.dict.lingoes.databinding.ItemWordNewBinding;
import com.telritra.dict.lingoes.databinding.ItemWordOfDayBinding;
import com.telritra.dict.lingoes.databinding.LayoutAdmodAdsFullBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DictDataBinderMapper extends DataBinderMapper {
  /**
   * Local codes 1 to 8, one per layout. They must stay distinct and above zero, because
   * SparseIntArray.get returns 0 for an absent key and getDataBinder reads 0 as a layout it does
   * not handle.
   */
  private static final int LAYOUT_ACTIVITYLINGOESDICTDETAIL = 1;

  private static final int LAYOUT_ACTIVITYMAINDICTIONARY = 2;

  private static final int LAYOUT_ACTIVITYVOICEMANAGER = 3;

  private static final int LAYOUT_ITEMVOICEPACKAGE = 4;

  private static final int LAYOUT_ITEMWORDNEW = 5;

  private static final int LAYOUT_ITEMWORDOFDAY = 6;

  private static final int LAYOUT_LAYOUTADMODADSFULL = 7;

  private static final int LAYOUT_LAYOUTFBADSFULL = 8;

  /**
   * Maps an R.layout resource id to its local code for the switch in getDataBinder; the capacity
   * of 8 matches the eight entries put below.
   */
  private static final SparseIntArray LAYOUT_IDS = new SparseIntArray(8);

  static {
    LAYOUT_IDS.put(R.layout.activity_lingoes_dict_detail, LAYOUT_ACTIVITYLINGOESDICTDETAIL);
    LAYOUT_IDS.put(R.layout.activity_main_dictionary, LAYOUT_ACTIVITYMAINDICTIONARY);
    LAYOUT_IDS.put(R.layout.activity_voice_manager, LAYOUT_ACTIVITYVOICEMANAGER);
    LAYOUT_IDS.put(R.layout.item_voice_package, LAYOUT_ITEMVOICEPACKAGE);
    LAYOUT_IDS.put(R.layout.item_word_new, LAYOUT_ITEMWORDNEW);
    LAYOUT_IDS.put(R.layout.item_word_of_day, LAYOUT_ITEMWORDOFDAY);
    LAYOUT_IDS.put(R.layout.layout_admod_ads_full, LAYOUT_LAYOUTADMODADSFULL);
    LAYOUT_IDS.put(R.layout.layout_fb_ads_full, LAYOUT_LAYOUTFBADSFULL);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // For example, R.layout.item_word_new yields 5 and reaches the LAYOUT_ITEMWORDNEW case, while
    // a layout id from another module yields 0, skips the block and returns null.
    int localizedLayoutId = LAYOUT_IDS.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // The tag is how the layout's root identifies its variant, so an untagged root is rejected
      // before any binding is built.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYLINGOESDICTDETAIL: {
          // The tag must match exactly. A root tagged layout/activity_lingoes_dict_detail_0 gets a
          // binding, and any other value, such as a _1 suffix, throws IllegalArgumentException
          // with the received tag.
          if ("layout/activity_lingoes_dict_detail_0".equals(tag)) {
            return new ActivityLingoesDictDetailBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_lingoes_dict_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAINDICTIONARY: {
          if ("layout/activity_main_dictionary_0".equals(tag)) {
            return new ActivityMainDictionaryBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_main_dictionary is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVOICEMANAGER: {
          if ("layout/activity_voice_manager_0".equals(tag)) {
            return new ActivityVoiceManagerBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_voice_manager is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMVOICEPACKAGE: {
          if ("layout/item_voice_package_0".equals(tag)) {
            return new ItemVoicePackageBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_voice_package is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMWORDNEW: {
          if ("layout/item_word_new_0".equals(tag)) {
            return new ItemWordNewBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_word_new is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMWORDOFDAY: {
          if ("layout/item_word_of_day_0".equals(tag)) {
            return new ItemWordOfDayBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_word_of_day is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTADMODADSFULL: {
          if ("layout/layout_admod_ads_full_0".equals(tag)) {
            return new LayoutAdmodAdsFullBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_admod_ads_full is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTFBADSFULL: {
          if ("layout/layout_fb_ads_full_0".equals(tag)) {
            return new FbAdBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_fb_ads_full is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is absent from LAYOUT_IDS, since every listed code returns
    // or throws inside its case.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // A null or empty array of roots has nothing to bind, so null comes back before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = LAYOUT_IDS.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No layout here has a case for several roots, so a known layout with a tagged first view
      // falls through to null, and an untagged first view throws.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both give 0, which callers read as no layout.
    if (tag == null) {
      return 0;
    }
    // Touching TAG_TO_LAYOUT_ID is what first loads TagLayoutIdLookup and fills the map. The
    // unboxing is guarded, because HashMap.get returns null for a missing key.
    Integer tmpVal = TagLayoutIdLookup.TAG_TO_LAYOUT_ID.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // No variable ids are converted; null comes back for every localId.
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // A one-element list that names the library's base-adapter mapper as this mapper's only
    // dependency.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * A nested holder class: the JVM runs its static block only on first use, so the tag map is
   * built at the first getLayoutId call with a non-null tag and not when the mapper loads.
   */
  private static class TagLayoutIdLookup {
    static final HashMap<String, Integer> TAG_TO_LAYOUT_ID;

    static {
      TAG_TO_LAYOUT_ID = new HashMap<String, Integer>(8);

      TAG_TO_LAYOUT_ID.put("layout/activity_lingoes_dict_detail_0", R.layout.activity_lingoes_dict_detail);
      TAG_TO_LAYOUT_ID.put("layout/activity_main_dictionary_0", R.layout.activity_main_dictionary);
      TAG_TO_LAYOUT_ID.put("layout/activity_voice_manager_0", R.layout.activity_voice_manager);
      TAG_TO_LAYOUT_ID.put("layout/item_voice_package_0", R.layout.item_voice_package);
      TAG_TO_LAYOUT_ID.put("layout/item_word_new_0", R.layout.item_word_new);
      TAG_TO_LAYOUT_ID.put("layout/item_word_of_day_0", R.layout.item_word_of_day);
      TAG_TO_LAYOUT_ID.put("layout/layout_admod_ads_full_0", R.layout.layout_admod_ads_full);
      TAG_TO_LAYOUT_ID.put("layout/layout_fb_ads_full_0", R.layout.layout_fb_ads_full);
    }
  }
}
