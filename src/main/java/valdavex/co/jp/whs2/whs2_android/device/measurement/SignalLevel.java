/*
 * Four signal levels, declared from FULL down to EMPTY; their ordinals follow this order.
 */
package valdavex.co.jp.whs2.whs2_android.device.measurement;

public enum SignalLevel
{
  FULL,
  LEVEL2,
  LEVEL1,
  EMPTY
}
