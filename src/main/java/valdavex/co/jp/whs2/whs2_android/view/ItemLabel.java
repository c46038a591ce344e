/*
 * Pairs a Bluetooth device entry with an optional label for list display.
 */
package valdavex.co.jp.whs2.whs2_android.view;

import valdavex.co.jp.whs2.whs2_android.device.BluetoothDeviceInfo;

public class ItemLabel
{
  private BluetoothDeviceInfo item;
  private String label;

  public ItemLabel(BluetoothDeviceInfo item, String label)
  {
    this.item = item;
    this.label = label;
  }

  public BluetoothDeviceInfo getItem()
  {
    return item;
  }

  @Override
  public String toString()
  {
    String string = "";
    if (item == null)
    {
      return string;
    }

    // The label wins. With no label, a null or empty device name falls back to a fixed default.
    // The address follows on a second line.
    string += label == null ? (item.getName() == null || item.getName().isEmpty() ? "Acme Device" : item.getName()) : label;
    string += "\n";
    string += item.getAddress();
    return string;
  }

}
