package valdavex.co.jp.whs2.whs2_android.device.measurement;

/**
 * Summary record with mode, channel, average, six leads and signal level. Numbers default to 0 and
 * level to null.
 */
public class MeasurementSummary implements Recording
{
  /**
   * The array is shared by reference, as in MeasurementData.
   */
  private byte[] data;
  private long timestamp;

  private int mode;

  private int channel;
  private double average;

  private double lead1;
  private double lead2;
  private double lead3;
  private double lead4;
  private double lead5;
  private double lead6;
  private SignalLevel level;

  public void setChannel(int value)
  {
    channel = value;
  }

  public void setData(byte[] value)
  {
    data = value;
  }

  public void setMode(int value)
  {
    mode = value;
  }

  @Override
  public void setTimestamp(long value)
  {
    timestamp = value;
  }

  public void setAverage(double value)
  {
    average = value;
  }

  public void setLead1(double value)
  {
    lead1 = value;
  }

  public void setLead2(double value)
  {
    lead2 = value;
  }

  public void setLead3(double value)
  {
    lead3 = value;
  }

  public void setLead4(double value)
  {
    lead4 = value;
  }

  public void setLead5(double value)
  {
    lead5 = value;
  }

  public void setLead6(double value)
  {
    lead6 = value;
  }

  @Override
  public byte[] getData()
  {
    return data;
  }

  public int getMode()
  {
    return mode;
  }

  public long getTimestamp()
  {
    return timestamp;
  }

  public double getAverage()
  {
    return average;
  }

  public double getLead1()
  {
    return lead1;
  }

  public double getLead2()
  {
    return lead2;
  }

  public double getLead3()
  {
    return lead3;
  }

  public double getLead4()
  {
    return lead4;
  }

  public double getLead5()
  {
    return lead5;
  }

  public double getLead6()
  {
    return lead6;
  }

  public SignalLevel getLevel()
  {
    return level;
  }

  public void setLevel(SignalLevel value)
  {
    level = value;
  }

  /**
   * Returns whichever of lead1 and lead4 has the larger magnitude, keeping its sign. Ties and NaN
   * return lead4. Example: lead1 -0.8, lead4 0.5 gives -0.8.
   */
  public double getDominantLead14()
  {
    return Math.abs(lead1) > Math.abs(lead4) ? lead1 : lead4;
  }

  /**
   * Same rule for lead2 and lead5; ties go to lead5.
   */
  public double getDominantLead25()
  {
    return Math.abs(lead2) > Math.abs(lead5) ? lead2 : lead5;
  }

  /**
   * Same rule for lead3 and lead6; ties go to lead6.
   */
  public double getDominantLead36()
  {
    return Math.abs(lead3) > Math.abs(lead6) ? lead3 : lead6;
  }
}
