package valdavex.co.jp.whs2.whs2_android.device.measurement;

/**
 * One record: raw bytes plus decoded fields. Numbers default to 0 and level to null until set.
 */
public class MeasurementData implements Recording
{
  /**
   * setData stores the array reference and getData returns the same one, so the caller and this
   * object share it.
   */
  private byte[] data;
  private long timestamp;

  private int mode;
  private SignalLevel level;
  private int primaryValue;
  private int secondaryValue;
  private double value1;
  private double value2;
  private double value3;
  private double value4;
  private double value5;
  private double value6;
  private double value7;

  /**
   * Sets only primaryValue and secondaryValue. value1 to value7, mode and level are left
   * unchanged.
   */
  public void setAllValues(int value)
  {
    primaryValue = value;
    secondaryValue = value;
  }

  public void setPrimaryValue(int value)
  {
    primaryValue = value;
  }

  public void setSecondaryValue(int value)
  {
    secondaryValue = value;
  }

  /**
   * The timestamp is set separately from the decoded fields and may stay 0.
   */
  @Override
  public void setTimestamp(long value)
  {
    timestamp = value;
  }

  public void setData(byte[] value)
  {
    data = value;
  }

  public void setMode(int value)
  {
    mode = value;
  }

  public void setLevel(SignalLevel value)
  {
    level = value;
  }

  public void setValue1(double value)
  {
    value1 = value;
  }

  public void setValue2(double value)
  {
    value2 = value;
  }

  public void setValue3(double value)
  {
    value3 = value;
  }

  public void setValue4(double value)
  {
    value4 = value;
  }

  public void setValue5(double value)
  {
    value5 = value;
  }

  public void setValue6(double value)
  {
    value6 = value;
  }

  public void setValue7(double value)
  {
    value7 = value;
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

  public int getPrimaryValue()
  {
    return primaryValue;
  }

  public int getSecondaryValue()
  {
    return secondaryValue;
  }

  public double getValue1()
  {
    return value1;
  }

  public double getValue2()
  {
    return value2;
  }

  public double getValue3()
  {
    return value3;
  }

  public double getValue4()
  {
    return value4;
  }

  public double getValue5()
  {
    return value5;
  }

  public double getValue6()
  {
    return value6;
  }

  public double getValue7()
  {
    return value7;
  }

  public SignalLevel getLevel()
  {
    return level;
  }

  public int getMode()
  {
    return mode;
  }
}
