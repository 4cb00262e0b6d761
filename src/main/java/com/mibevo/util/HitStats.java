/*
 * Tracks a hit rate in events per second. Each update records a count and computes two rates, one
 * since the previous update and one since the last reset. It also keeps the highest per-update
 * rate and when it happened. A reset sets all three timestamps to now and zeroes the counts and
 * averages.
 */
package com.mibevo.util;

import java.util.Date;

public class HitStats
{
  Date startTime;
  Date lastTime;
  Date maxAvgTime;
  int lifeCount;
  int lastCount;
  float maxAvg;
  float lastAvg;
  float lifeAvg;

  private String name = "HitStats";
  
  public HitStats() {
    doReset();
  }
  
  public HitStats(String name) {
    this.name = name;
    doReset();
  }

  public void reset() {
    doReset();
  }

  private void doReset()
  {
    Date now = new Date();
    this.maxAvgTime = now;
    this.lastTime = now;
    this.startTime = now;
    this.lastCount = 0;
    this.lifeCount = 0;
    this.maxAvg = 0.0F;
    this.lastAvg = 0.0F;
    this.lifeAvg = 0.0F;
  }

  public void update() {
    update(1);
  }

  /**
   * Rates divide the count by the elapsed milliseconds and scale by 1000, so update(5) arriving
   * 500 ms after the previous update gives lastAvg 5 / 500 * 1000 = 10. If no time has passed, the
   * interval is zero and the previous average is kept.
   */
  public void update(int count) {
    Date now = new Date();

    this.lastCount = count;
    float interval = now.getTime() - this.lastTime.getTime();
    if (interval > 0.0F) this.lastAvg = (float)this.lastCount / interval * 1000.0F;

    this.lifeCount += this.lastCount;
    interval = now.getTime() - this.startTime.getTime();
    if (interval > 0.0F) this.lifeAvg = (float)this.lifeCount / interval * 1000.0F;

    // Because the comparison is >=, an update that ties the maximum moves maxAvgTime to the latest
    // time.
    if (this.lastAvg >= this.maxAvg) {
      this.maxAvg = this.lastAvg;
      this.maxAvgTime = now;
    }
    // lastTime is advanced only after both rates are computed, because lastAvg needs the previous
    // value.
    this.lastTime = now;
  }

  public String toString() {
    return name + "{" +
      "lastCount=" + this.lastCount + 
      ", lastAvg=" + this.lastAvg + 
      ", lastTime=" + this.lastTime + 
      ", lifeCount=" + this.lifeCount + 
      ", lifeAvg=" + this.lifeAvg + 
      ", maxAvg=" + this.maxAvg + 
      ", maxAvgTime=" + this.maxAvgTime + 
      '}';
  }

  public static void main(String[] args)
    throws InterruptedException
  {
	HitStats hs = new HitStats();
    int testInt = 10;
    while (testInt-- > 0) {
      Thread.sleep(1L);
      hs.update(1);
      System.out.println(hs);
    }
  }
}
