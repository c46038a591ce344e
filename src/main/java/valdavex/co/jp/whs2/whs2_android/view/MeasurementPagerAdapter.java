/*
 * Builds the two pages of one session row: page 0 shows start time, mode, device serial number and
 * comment, highlighted when selected, and page 1 holds a remove button. Taps on page 0 or its text
 * views report onItemClick. Other taps on page 1 report onItemSwipe, and the button reports
 * onItemRemove, each with the record, so setListener must be called before any tap. setSelected
 * changes the highlight only once notifyDataSetChanged rebuilds the pages.
 */
package valdavex.co.jp.whs2.whs2_android.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Locale;

import valdavex.co.jp.whs2.whs2_android.R;
import valdavex.co.jp.whs2.whs2_android.device.SessionRecord;

public class MeasurementPagerAdapter extends PagerAdapter
{
  public interface ItemActionListener
  {
    void onItemClick(SessionRecord item);

    void onItemSwipe(SessionRecord item);

    void onItemRemove(SessionRecord item);
  }

  private ItemActionListener listener;

  private LayoutInflater inflater;
  private SessionRecord item;
  private boolean selected;
  private int selectedBackground;

  public MeasurementPagerAdapter(Context context, SessionRecord item, boolean selected, int selectedBackground)
  {
    this.inflater = LayoutInflater.from(context);
    this.item = item;
    this.selected = selected;
    this.selectedBackground = selectedBackground;
  }

  /**
   * Shared by the page-0 layout and each of its text views, so a tap anywhere on the row selects
   * it.
   */
  private void attachClick(View view)
  {
    view.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        listener.onItemClick(item);
      }
    });
  }

  @Override
  public int getCount()
  {
    // Fixed at two pages: the details page and the swipe page.
    return 2;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position)
  {
    LinearLayout layout;

    if (position == 0)
    {
      layout = (LinearLayout) inflater.inflate(R.layout.list_item_measurement_normal, null);
      layout.setBackgroundResource(selected ? selectedBackground : 0);
      attachClick(layout);

      TextView dateView = (TextView) layout.findViewById(R.id.list_item_measurement_normal_date);
      // A new formatter is made for each page; the pattern puts the year first with slashes, then
      // 24-hour time with seconds.
      SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
      dateView.setText(format.format(item.getStart()));
      attachClick(dateView);

      TextView modeView = (TextView) layout.findViewById(R.id.list_item_measurement_normal_mode);
      attachClick(modeView);
      // Modes 1 to 3 map to string resources; any other value shows as its number, so mode 7
      // displays 7.
      switch (item.getMode())
      {
        case 1:
          modeView.setText(R.string.mode_rri_acc_ave);
          break;
        case 2:
          modeView.setText(R.string.mode_rri);
          break;
        case 3:
          modeView.setText(R.string.mode_pqrst);
          break;
        default:
          modeView.setText(String.valueOf(item.getMode()));
          break;
      }

      TextView serialNumberView = (TextView) layout.findViewById(R.id.list_item_measurement_normal_serial_number);
      serialNumberView.setText(item.getDeviceSerialNumber());
      attachClick(serialNumberView);

      TextView commentView = (TextView) layout.findViewById(R.id.list_item_measurement_normal_comment);
      commentView.setText(item.getComment());
      attachClick(commentView);
    }
    else
    {
      layout = (LinearLayout) inflater.inflate(R.layout.list_item_measurement_swipe, null);
      // Resource 0 clears any background, so the swipe page never shows the highlight.
      layout.setBackgroundResource(0);

      layout.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          listener.onItemSwipe(item);
        }
      });

      Button button = (Button) layout.findViewById(R.id.list_item_measurement_swipe_button_remove);
      button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          listener.onItemRemove(item);
        }
      });
    }

    container.addView(layout);
    return layout;
  }

  @Override
  public boolean isViewFromObject(View view, Object object)
  {
    // Pages are their own views, so a match means the very layout that instantiateItem returned.
    return view.equals(object);
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object)
  {
    // Detaches the page view that instantiateItem added.
    container.removeView((View) object);
  }

  // Position "none": pages are always recreated when the data changes
  @Override
  public int getItemPosition(Object object)
  {
    return POSITION_NONE;
  }

  /**
   * Only flips the flag; pages keep their old background until notifyDataSetChanged.
   */
  public void setSelected(boolean value)
  {
    selected = value;
  }

  public void setListener(ItemActionListener listener)
  {
    this.listener = listener;
  }
}
