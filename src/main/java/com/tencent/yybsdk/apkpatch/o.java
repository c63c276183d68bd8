/*
 * Wraps one n item in a Runnable that passes it to j.access$1300 on owner and prints any Exception
 * thrown.
 */
package com.tencent.yybsdk.apkpatch;

class o
  implements Runnable
{
  final j owner;
  private n item;
  
  o(j owner, n item)
  {
    this.owner = owner;
    this.item = item;
  }
  
  public void run()
  {
    try
    {
      j.access$1300(this.owner, this.item);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
