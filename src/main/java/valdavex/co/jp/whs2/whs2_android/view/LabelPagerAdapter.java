/*
 * Supplies the two pages of one list row: page 0 shows the label, with the given background only
 * when selected, and page 1 holds a remove button. Every tap is forwarded with the label to a
 * LabelActionListener, so setListener must be called before any page is tapped.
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

import valdavex.co.jp.whs2.whs2_android.R;

public class LabelPagerAdapter extends PagerAdapter
{
  public interface LabelActionListener
  {
    void onItemClick(String label);

    void onItemSwipe(String label);

    void onItemRemove(String label);
  }

  private LabelActionListener listener;

  private LayoutInflater inflater;
  private String label;
  private boolean selected;
  private int selectedBackground;

  public LabelPagerAdapter(Context context, String label, boolean selected, int selectedBackground)
  {
    this.inflater = LayoutInflater.from(context);
    this.label = label;
    this.selected = selected;
    this.selectedBackground = selectedBackground;
  }

  @Override
  public int getCount()
  {
    // Fixed at two pages: the label page and the swipe page.
    return 2;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position)
  {
    LinearLayout layout;

    if (position == 0)
    {
      layout = (LinearLayout) inflater.inflate(R.layout.list_item_single_normal, null);
      // Resource 0 clears the background, so unselected rows show none.
      layout.setBackgroundResource(selected ? selectedBackground : 0);
      layout.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          listener.onItemClick(label);
        }
      });

      TextView textView = (TextView) layout.findViewById(R.id.list_item_normal_text);
      textView.setText(label);
      // The text view forwards taps too, so tapping the label or the row around it selects alike.
      textView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          listener.onItemClick(label);
        }
      });
    }
    else
    {
      layout = (LinearLayout) inflater.inflate(R.layout.list_item_single_swipe, null);

      // Taps on the swipe page outside the button report onItemSwipe; the button reports
      // onItemRemove.
      layout.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          listener.onItemSwipe(label);
        }
      });

      Button button = (Button) layout.findViewById(R.id.button_remove);
      button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          listener.onItemRemove(label);
        }
      });
    }

    container.addView(layout);
    return layout;
  }

  @Override
  public boolean isViewFromObject(View view, Object object)
  {
    // Each page object is its own view, so a page matches only the view that instantiateItem
    // returned.
    return view.equals(object);
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object)
  {
    // Pages are views added to the container, so destroying one simply detaches it.
    container.removeView((View) object);
  }

  public void setListener(LabelActionListener listener)
  {
    this.listener = listener;
  }
}
