/*
 * Uses the same two-page row scheme as LabelListAdapter, but over SessionRecord items matched by
 * equals instead of string keys. getView binds a MeasurementPagerAdapter to each row's pager, with
 * this adapter as listener, and watches page changes. swipedItems holds every row open on page 1,
 * and pagerByItem lets any of them be scrolled shut. Clicks select a row only while no row is
 * open, and opening any row clears the selection and its highlight. Removal is passed to the
 * SelectionListener, which owns the data.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import valdavex.co.jp.whs2.whs2_android.R;
import valdavex.co.jp.whs2.whs2_android.device.SessionRecord;

public class MeasurementListAdapter implements ListAdapter, MeasurementPagerAdapter.ItemActionListener
{
  public interface SelectionListener
  {
    void onSelectionChanged(int newIndex);

    void onItemChanged(SessionRecord item);
  }

  private SelectionListener listener;
  private final int backgroundRes;
  private Context context;
  private LayoutInflater inflater;
  private final ArrayAdapter<SessionRecord> adapter;
  private int selectedPosition = -1;

  private int pageMargin;

  private boolean autoRefresh = true;

  /**
   * Records are the keys, so their equals and hashCode decide matches; getView refills the map
   * after onItemRemove clears it.
   */
  private Map<SessionRecord, CustomViewPager> pagerByItem = new HashMap<>();

  /**
   * Rows open on page 1, oldest first; the add is guarded, so a record appears at most once.
   */
  private ArrayList<SessionRecord> swipedItems = new ArrayList<>();

  public MeasurementListAdapter(ArrayAdapter<SessionRecord> adapter, int backgoundRes)
  {
    this.adapter = adapter;
    backgroundRes = backgoundRes;
    context = adapter.getContext();
    inflater = LayoutInflater.from(context);

    computePageMargin();
  }

  private int indexOfItem(SessionRecord item)
  {
    for (int i = 0; i < getCount(); i++)
    {
      if (getItemAt(i).equals(item))
      {
        return i;
      }
    }

    return -1;
  }

  public SessionRecord getSelectedItem()
  {
    if (selectedPosition < 0)
    {
      return null;
    }

    return adapter.getItem(selectedPosition);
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
  public void onItemClick(SessionRecord item)
  {
    // While any row is open, a click clears the selection to -1 instead of selecting, and the
    // listener still hears -1.
    selectedPosition = swipedItems.isEmpty()? indexOfItem(item) : -1;

    if (listener != null)
    {
      listener.onSelectionChanged(selectedPosition);
    }

    refresh();
  }

  @Override
  public void onItemSwipe(final SessionRecord item)
  {
    // Closes the tapped row, then every open row, leaving swipedItems empty; with no row open, the
    // tap is treated as a click.
    if (!swipedItems.isEmpty())
    {
      pagerByItem.get(item).setCurrentItem(0, true);

      while (!swipedItems.isEmpty())
      {
        SessionRecord old = swipedItems.get(0);
        pagerByItem.get(old).setCurrentItem(0, true);
        // Each pass closes and drops the head record, so the loop ends once every open row has
        // been sent back to page 0.
        swipedItems.remove(old);
      }
    }
    else
    {
      onItemClick(item);
    }
  }

  public void setListener(SelectionListener listener)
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

  public SessionRecord getItemAt(int position)
  {
    return adapter.getItem(position);
  }

  // Screen width minus 70dp, used as a negative page margin for each row's pager
  public void computePageMargin()
  {
    // A density of 3.0 gives 210 px; on a display 1440 px wide, pageMargin is 1230.
    int width = (int) (adapter.getContext().getResources().getDisplayMetrics().density * 70 + 0.5f);
    Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    Point size = new Point();
    display.getSize(size);
    pageMargin = size.x - width;
  }

  @Override
  public void onItemRemove(SessionRecord item)
  {
    if (listener != null)
    {
      listener.onItemChanged(item);

      // Cleared only when a listener is set; the next getView calls fill pagerByItem again.
      pagerByItem.clear();
      swipedItems.clear();
    }
  }

  public void refresh()
  {
    adapter.notifyDataSetChanged();

    autoRefresh = true;
  }

  @Override
  public Object getItem(int position)
  {
    return getItemAt(position);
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
      convertView = inflater.inflate(R.layout.list_item_measurement_row, null);
    }

    final CustomViewPager pager = (CustomViewPager) convertView.findViewById(R.id.viewpagerMeasurement);
    pager.setPageMargin(-pageMargin);
    final SessionRecord record = adapter.getItem(position);
    // The highlight is fixed at bind time; onPageSelected later clears it directly on the selected
    // row's pager adapter.
    MeasurementPagerAdapter pagerAdapter = new MeasurementPagerAdapter(context, record, position == selectedPosition, backgroundRes);
    pagerAdapter.setListener(this);

    pagerByItem.put(record, pager);

    pager.setAdapter(pagerAdapter);
    pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
    {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
      {
        // Scrolling a row that is not open first sends every open row back to page 0. An open row
        // that comes to rest exactly on page 0 drops out of the list.
        if (!swipedItems.contains(record))
        {
          while (!swipedItems.isEmpty())
          {
            SessionRecord old = swipedItems.get(0);
            pagerByItem.get(old).setCurrentItem(0, true);
            swipedItems.remove(old);
          }
        }
        else if (position == 0 && positionOffsetPixels == 0)
        {
          swipedItems.remove(record);
        }
      }

      @Override
      public void onPageScrollStateChanged(int state)
      {
      }

      @Override
      public void onPageSelected(int position)
      {
        // Any page change on any row removes the highlight from the selected row and resets
        // selectedPosition without telling the listener.
        if (selectedPosition != -1)
        {
          MeasurementPagerAdapter adapter = (MeasurementPagerAdapter) pagerByItem.get(getItemAt(selectedPosition)).getAdapter();
          adapter.setSelected(false);
          // Needed for the highlight to vanish: getItemPosition returns POSITION_NONE, so the
          // pages are rebuilt with selected false.
          adapter.notifyDataSetChanged();
        }

        // Example: opening row B adds B, and bringing B back to page 0 removes it.
        boolean swiping = position > 0;
        if (swiping && !swipedItems.contains(record))
        {
          swipedItems.add(record);
        }
        else if (!swiping && swipedItems.contains(record))
        {
          swipedItems.remove(record);
        }

        selectedPosition = -1;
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
