/*
 * Wraps a device entry so list widgets show its serial number; the item must be non-null for
 * toString.
 */
package valdavex.co.jp.whs2.whs2_android.view;

import valdavex.co.jp.whs2.whs2_android.device.DeviceInfo;

public class ItemWrapper
{
  private final DeviceInfo item;

  public ItemWrapper(DeviceInfo item)
  {
    this.item = item;
  }

  public DeviceInfo getItem()
  {
    return item;
  }

  @Override
  public String toString()
  {
    return item.getSerialNumber();
  }

}
