/*
 * Pages a list of word definitions in a ViewPager, one WebView per definition, each titled by its
 * dictionary's name. instantiateItem inflates the page, or builds a WebView plus a shadow view in
 * code if inflating throws. It then applies the saved font scale, rewrites stored link paths to a
 * fixed link prefix and loads the HTML. DefinitionWebViewClient intercepts every link, decodes a
 * word from links that carry the prefix or the dict key scheme, and passes it to the word
 * listener, or else to the quick-translate service.
 */
package com.telritra.dict.lingoes.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telritra.dict.lingoes.R;
import com.telritra.dict.lingoes.models.Constants;
import com.telritra.dict.lingoes.models.WordDefinition;
import com.telritra.dict.lingoes.services.QuickTranslateContentService;
import com.telritra.dict.lingoes.ui.userword.WordDefinitionFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * Adapter for definition view pager
 *
 */
public class DefinitionPagerAdapter extends PagerAdapter {

  private Context context;
  private LayoutInflater inflater;
  private List<WordDefinition> definitions;
  private WordDefinitionFragment wordListener;
  private QuickTranslateContentService quickTranslateService;

  public DefinitionPagerAdapter(Context context, List<WordDefinition> definitions) {
    this.context = context;
    inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.definitions = definitions;
  }

  @Override
  public int getCount() {
    // A null list counts as zero pages.
    return definitions != null ? definitions.size() : 0;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // Each page is keyed by its root view, which is what instantiateItem returns.
    return view == object;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return definitions.get(position).getDictionary().getName();
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    View view;
    WebView wv;
    try {
      view = inflater.inflate(R.layout.fragment_word_definition, container, false);
      wv = (WebView) view.findViewById(R.id.wv_word_definition);
    } catch (Exception ex) {
      // Inflating failed: build the page view in code instead
      Context c = container.getContext();
      view = new RelativeLayout(c);

      wv = new WebView(c);
      ((RelativeLayout)view).addView(wv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

      View shadow = new View(c);
      ((RelativeLayout)view).addView(shadow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          c.getResources().getDimensionPixelSize(R.dimen.appbar_elevation)));
      shadow.setBackgroundResource(R.drawable.bg_vertical_shadow);

    }
    wv.setWebViewClient(new DefinitionWebViewClient());

    // Dynamic scale
    int defaultScaleValue = 100;
    SharedPreferences prefs = context.getSharedPreferences(
        "tl_app", Context.MODE_PRIVATE);
    int scaleValue = prefs.getInt("definition_font_size",
        defaultScaleValue);
    // A saved value outside MIN_FONT_SIZE..MAX_FONT_SIZE falls back to 100. The value is a
    // percentage multiplied by the WebView's current scale, so 150 with a scale of 1.0 gives an
    // initial scale of 150.
    if (scaleValue < Constants.MIN_FONT_SIZE || scaleValue > Constants.MAX_FONT_SIZE)
      scaleValue = defaultScaleValue;
    wv.setInitialScale((int) (scaleValue * wv.getScale()));

    String definition = definitions.get(position).getDefinition();
    String storedLinkPath = "/luc/lingoes/";
    String linkPrefix = "http://www.dictlink.example/";
    if (definition != null) {
      // Every occurrence of the stored link path becomes the link prefix, so definition links
      // reach DefinitionWebViewClient with a prefix it can strip.
      definition = definition.replaceAll(storedLinkPath, linkPrefix);
    }
    wv.loadDataWithBaseURL("", definition, "text/html", "UTF-8", "");

    container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));

    return view;
  }

  /**
   * Removes the page view that instantiateItem added to the container.
   */
  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    ((ViewPager) container).removeView((View) object);
  }

  public void setQuickTranslateService(QuickTranslateContentService quickTranslateService) {
    this.quickTranslateService = quickTranslateService;
  }

  public void setWordListener(WordDefinitionFragment listener) {
    this.wordListener = listener;
  }

  private class DefinitionWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Word links carry the word to look up after the link prefix
      if (url == null) {
        return true;
      }
      // Both prefixes are stripped and the rest is URL-decoded as UTF-8, so a prefix followed by
      // caf%C3%A9 yields café. A URL with neither prefix gives no word.
      String word = null;
      if (url.contains("http://www.dictlink.example/") || url.contains("dict://key.[$DictID]/")) {
        try {
          word = URLDecoder.decode(url.replace("http://www.dictlink.example/", "")
              .replace("dict://key.[$DictID]/", ""), "UTF-8");
        } catch (UnsupportedEncodingException e) {
          e.printStackTrace();
        }
      }
      if (word != null) {
        // The fragment listener takes precedence; the quick-translate service is used only when no
        // listener is set.
        if (wordListener != null) {
          wordListener.showWord(word);
        } else if (quickTranslateService != null) {
          quickTranslateService.lookUpWord(word, false);
        }
      }
      // True is returned whether or not a word was found, so no link ever navigates the page.
      return true;
    }
  }
}
