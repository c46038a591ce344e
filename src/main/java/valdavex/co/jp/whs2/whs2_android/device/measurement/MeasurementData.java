/*
 * Holds one measurement as plain mutable fields, each written by its own setter and read back by
 * its getter, with no checks or derived values. ECG and the three acceleration axes each come as a
 * before value and an after value. Alongside them sit temperature, a sequence number, a signal
 * level, the raw bytes and a timestamp. Through Recording, code that holds only the interface can
 * read the raw bytes and set the time.
 */
package valdavex.co.jp.whs2.whs2_android.device.measurement;

public class MeasurementData implements Recording
{
  /**
   * Kept by reference: setData stores the caller's array and getData hands the same array back, so
   * later edits to it show through both.
   */
  private byte[] data;
  private long timestamp;

  /**
   * Stored as given; nothing here checks the order of records or gaps between them.
   */
  private int sequenceNumber;
  /**
   * Null until setLevel is called; the numeric fields start at 0 by Java defaults.
   */
  private SignalLevel level;
  private int ecgBefore;
  private int ecgAfter;
  private double accelerationXBefore;
  private double accelerationYBefore;
  private double accelerationZBefore;
  private double accelerationXAfter;
  private double accelerationYAfter;
  private double accelerationZAfter;
  private double temperature;

  /**
   * Sets only ecgBefore and ecgAfter. The accelerations, temperature, sequence number and level
   * are left unchanged.
   */
  public void setEcgValues(int value)
  {
    ecgBefore = value;
    ecgAfter = value;
  }

  public void setEcgBefore(int value)
  {
    ecgBefore = value;
  }

  public void setEcgAfter(int value)
  {
    ecgAfter = value;
  }

  @Override
  public void setTimestamp(long value)
  {
    timestamp = value;
  }

  public void setData(byte[] value)
  {
    data = value;
  }

  public void setSequenceNumber(int value)
  {
    sequenceNumber = value;
  }

  public void setLevel(SignalLevel value)
  {
    level = value;
  }

  public void setAccelerationXBefore(double value)
  {
    accelerationXBefore = value;
  }

  public void setAccelerationYBefore(double value)
  {
    accelerationYBefore = value;
  }

  public void setAccelerationZBefore(double value)
  {
    accelerationZBefore = value;
  }

  public void setAccelerationXAfter(double value)
  {
    accelerationXAfter = value;
  }

  public void setAccelerationYAfter(double value)
  {
    accelerationYAfter = value;
  }

  public void setAccelerationZAfter(double value)
  {
    accelerationZAfter = value;
  }

  public void setTemperature(double value)
  {
    temperature = value;
  }

  @Override
  public byte[] getData()
  {
    return data;
  }

  public long getTimestamp()
  {
    return timestamp;
  }

  public int getEcgBefore()
  {
    return ecgBefore;
  }

  public int getEcgAfter()
  {
    return ecgAfter;
  }

  public double getAccelerationXBefore()
  {
    return accelerationXBefore;
  }

  public double getAccelerationYBefore()
  {
    return accelerationYBefore;
  }

  public double getAccelerationZBefore()
  {
    return accelerationZBefore;
  }

  public double getAccelerationXAfter()
  {
    return accelerationXAfter;
  }

  public double getAccelerationYAfter()
  {
    return accelerationYAfter;
  }

  public double getAccelerationZAfter()
  {
    return accelerationZAfter;
  }

  public double getTemperature()
  {
    return temperature;
  }

  public SignalLevel getLevel()
  {
    return level;
  }

  public int getSequenceNumber()
  {
    return sequenceNumber;
  }
}
