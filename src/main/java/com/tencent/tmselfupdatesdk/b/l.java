package com.tencent.tmselfupdatesdk.b;

/**
 * Runnable that writes value under a key built from owner and request, then reports it.
 */
class l
  implements Runnable
{
  final f owner;
  final String value;
  final d request;
  final String reportParam;
  
  l(f owner, String value, d request, String reportParam)
  {
    this.owner = owner;
    this.value = value;
    this.request = request;
    this.reportParam = reportParam;
  }
  
  public void run()
  {
    // Stores the value and reports the daily patch use only when it differs from the stored one
    if (!this.value.equals(com.tencent.tmassistantbase.common.e.a().a(f.access$1400(this.owner, this.request.g, this.request.h), "")))
    {
      com.tencent.tmassistantbase.common.e.a().b(f.access$1400(this.owner, this.request.g, this.request.h), this.value);
      // The report is sent after the write, and both use the same key arguments.
      com.tencent.tmselfupdatesdk.util.a.a("patchDailyUsed", true, new String[] { f.access$1400(this.owner, this.request.g, this.request.h), this.reportParam });
    }
  }
}
