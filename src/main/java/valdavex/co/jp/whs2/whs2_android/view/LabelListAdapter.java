/*
 * Wraps an ArrayAdapter as a ListAdapter in which each row is a two-page horizontal pager: page 0
 * shows the item's toString as a label, and page 1 offers removal. Most ListAdapter calls pass
 * straight to the wrapped adapter. getView gives each row a fresh LabelPagerAdapter with this
 * adapter as its listener, so taps come back here keyed by that string. Row pagers are kept by
 * key, so a row left open on page 1 can be scrolled back to page 0 when another row moves.
 */
package valdavex.co.jp.whs2.whs2_android.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import java.util.HashMap;
import java.util.Map;

import valdavex.co.jp.whs2.whs2_android.R;

public class LabelListAdapter<T> implements ListAdapter, LabelPagerAdapter.LabelActionListener
{
  public interface LabelSelectionListener
  {
    void onSelectionChanged(int newIndex);

    void onItemChanged(String label);
  }

  private LabelSelectionListener listener;
  private final int backgroundRes;
  private Context context;
  private LayoutInflater inflater;
  private final ArrayAdapter<T> adapter;
  private int selectedPosition = -1;

  private int pageMargin;

  private boolean autoRefresh = true;
  private boolean swiping = false;
  /**
   * Filled by getView. A key rendered again overwrites its pager, and entries are never removed.
   */
  private Map<String, CustomViewPager> pagerByKey = new HashMap<>();
  /**
   * Key of the row that last reported a selected page; it stays empty until some row does.
   */
  private String swipedKey = "";

  public LabelListAdapter(ArrayAdapter<T> adapter, int backgoundRes)
  {
    this.adapter = adapter;
    backgroundRes = backgoundRes;
    context = adapter.getContext();
    inflater = LayoutInflater.from(context);

    computePageMargin();
  }

  /**
   * Compares each item's toString with the key and returns the first match, or -1. With duplicate
   * keys, the earliest position wins.
   */
  private int indexOfKey(String key)
  {
    for (int i = 0; i < getCount(); i++)
    {
      if (getItem(i).toString().equals(key))
      {
        return i;
      }
    }

    return -1;
  }

  public int getSelectedPosition()
  {
    return selectedPosition;
  }

  public void setSelectedPosition(int value)
  {
    selectedPosition = value;

    if (autoRefresh)
    {
      refresh();
    }
  }

  @Override
  public void onItemClick(String key)
  {
    // A key no longer in the list clears the selection to -1; the listener hears it before the
    // rows redraw.
    selectedPosition = indexOfKey(key);

    if (listener != null)
    {
      listener.onSelectionChanged(selectedPosition);
    }

    refresh();
  }

  public void setListener(LabelSelectionListener listener)
  {
    this.listener = listener;
  }

  @Override
  public boolean areAllItemsEnabled()
  {
    return adapter.areAllItemsEnabled();
  }

  @Override
  public int getCount()
  {
    return adapter.getCount();
  }

  @Override
  public T getItem(int position)
  {
    return adapter.getItem(position);
  }

  public T getSelectedItem()
  {
    if (selectedPosition < 0)
    {
      return null;
    }

    return getItem(selectedPosition);
  }

  @Override
  public void onItemSwipe(final String key)
  {
    // While a row is open on page 1, tapping a swipe page scrolls the recorded row back to page 0
    // with animation; otherwise the tap selects, as onItemClick does.
    if (swiping)
    {
      pagerByKey.get(swipedKey).setCurrentItem(0, true);
    }
    else
    {
      onItemClick(key);
    }
  }

  // Screen width minus 70dp, used as a negative page margin for each row's pager
  public void computePageMargin()
  {
    // Rounds 70dp to pixels. A density of 2.0 gives 140 px, so on a display 1080 px wide
    // pageMargin is 940.
    int width = (int) (adapter.getContext().getResources().getDisplayMetrics().density * 70 + 0.5f);
    Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    pageMargin = size.x - width;
  }

  @Override
  public void onItemRemove(String key)
  {
    if (listener != null)
    {
      listener.onItemChanged(key);
    }
  }

  public void refresh()
  {
    // Notifies the wrapped adapter's observers, so the list calls getView again for visible rows
    // and their selected flags are rebuilt.
    adapter.notifyDataSetChanged();

    autoRefresh = true;
  }

  @Override
  public long getItemId(int position)
  {
    return adapter.getItemId(position);
  }

  @Override
  public int getItemViewType(int position)
  {
    return adapter.getItemViewType(position);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    if (convertView == null)
    {
      convertView = inflater.inflate(R.layout.list_item_single_row, null);
    }

    final CustomViewPager pager = (CustomViewPager) convertView.findViewById(R.id.viewpager);
    // With the pager as wide as the screen, this negative margin places page 1 only 70dp after
    // page 0.
    pager.setPageMargin(-pageMargin);
    final String key = getItem(position).toString();
    // The selected flag is fixed at bind time, so a new selection only shows after refresh rebinds
    // the rows.
    LabelPagerAdapter pagerAdapter = new LabelPagerAdapter(context, key, position == selectedPosition, backgroundRes);
    pagerAdapter.setListener(this);

    pagerByKey.put(getItem(position).toString(), pager);

    pager.setAdapter(pagerAdapter);
    pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
    {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
      {
        // Until some row has reported a page, these calls do nothing. After that, a scroll of
        // another row resets the recorded row; the recorded row's own scroll leaves it alone.
        if ( swipedKey == null || swipedKey.isEmpty() || swipedKey.equals(key) ) return ;
        pagerByKey.get(swipedKey).setCurrentItem(0, true);
      }

      @Override
      public void onPageScrollStateChanged(int state)
      {
      }

      @Override
      public void onPageSelected(int position)
      {
        // Returning to page 0 clears swiping, but swipedKey still records this row.
        swiping = position > 0;
        swipedKey = key;
      }
    });

    return convertView;
  }

  @Override
  public int getViewTypeCount()
  {
    return adapter.getViewTypeCount();
  }

  @Override
  public boolean hasStableIds()
  {
    return adapter.hasStableIds();
  }

  @Override
  public boolean isEmpty()
  {
    return adapter.isEmpty();
  }

  @Override
  public boolean isEnabled(int position)
  {
    return adapter.isEnabled(position);
  }

  @Override
  public void registerDataSetObserver(DataSetObserver observer)
  {
    adapter.registerDataSetObserver(observer);
  }

  @Override
  public void unregisterDataSetObserver(DataSetObserver observer)
  {
    adapter.unregisterDataSetObserver(observer);
  }
}
