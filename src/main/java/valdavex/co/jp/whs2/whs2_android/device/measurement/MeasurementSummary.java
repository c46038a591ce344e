package valdavex.co.jp.whs2.whs2_android.device.measurement;

/**
 * Record of frame types 1 and 2: RR interval, operation mode, temperature, six accelerations and
 * signal level. Numbers default to 0 and level to null.
 */
public class MeasurementSummary implements Recording
{
  /**
   * The array is shared by reference, as in MeasurementData.
   */
  private byte[] data;
  private long timestamp;

  private int rrInterval;

  private int operationMode;
  private double temperature;

  private double accelerationPlusX;
  private double accelerationPlusY;
  private double accelerationPlusZ;
  private double accelerationMinusX;
  private double accelerationMinusY;
  private double accelerationMinusZ;
  private SignalLevel level;

  public void setOperationMode(int value)
  {
    operationMode = value;
  }

  public void setData(byte[] value)
  {
    data = value;
  }

  public void setRrInterval(int value)
  {
    rrInterval = value;
  }

  @Override
  public void setTimestamp(long value)
  {
    timestamp = value;
  }

  public void setTemperature(double value)
  {
    temperature = value;
  }

  public void setAccelerationPlusX(double value)
  {
    accelerationPlusX = value;
  }

  public void setAccelerationPlusY(double value)
  {
    accelerationPlusY = value;
  }

  public void setAccelerationPlusZ(double value)
  {
    accelerationPlusZ = value;
  }

  public void setAccelerationMinusX(double value)
  {
    accelerationMinusX = value;
  }

  public void setAccelerationMinusY(double value)
  {
    accelerationMinusY = value;
  }

  public void setAccelerationMinusZ(double value)
  {
    accelerationMinusZ = value;
  }

  @Override
  public byte[] getData()
  {
    return data;
  }

  public int getRrInterval()
  {
    return rrInterval;
  }

  public long getTimestamp()
  {
    return timestamp;
  }

  public double getTemperature()
  {
    return temperature;
  }

  public double getAccelerationPlusX()
  {
    return accelerationPlusX;
  }

  public double getAccelerationPlusY()
  {
    return accelerationPlusY;
  }

  public double getAccelerationPlusZ()
  {
    return accelerationPlusZ;
  }

  public double getAccelerationMinusX()
  {
    return accelerationMinusX;
  }

  public double getAccelerationMinusY()
  {
    return accelerationMinusY;
  }

  public double getAccelerationMinusZ()
  {
    return accelerationMinusZ;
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
   * Returns whichever of accelerationPlusX and accelerationMinusX has the larger magnitude, keeping
   * its sign. Ties and NaN return accelerationMinusX. Example: accelerationPlusX -0.8,
   * accelerationMinusX 0.5 gives -0.8.
   */
  public double getDominantAccelerationX()
  {
    return Math.abs(accelerationPlusX) > Math.abs(accelerationMinusX) ? accelerationPlusX : accelerationMinusX;
  }

  /**
   * Same rule for accelerationPlusY and accelerationMinusY; ties go to accelerationMinusY.
   */
  public double getDominantAccelerationY()
  {
    return Math.abs(accelerationPlusY) > Math.abs(accelerationMinusY) ? accelerationPlusY : accelerationMinusY;
  }

  /**
   * Same rule for accelerationPlusZ and accelerationMinusZ; ties go to accelerationMinusZ.
   */
  public double getDominantAccelerationZ()
  {
    return Math.abs(accelerationPlusZ) > Math.abs(accelerationMinusZ) ? accelerationPlusZ : accelerationMinusZ;
  }
}
