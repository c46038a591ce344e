/*
 * Contract for serializable records that expose raw bytes and accept a timestamp.
 */
package valdavex.co.jp.whs2.whs2_android.device.measurement;

import java.io.Serializable;

public interface Recording extends Serializable
{
  byte[] getData();

  void setTimestamp(long value);
}
