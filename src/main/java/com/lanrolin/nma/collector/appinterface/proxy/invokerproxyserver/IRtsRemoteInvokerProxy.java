/*
 * Business-object lifecycle the server handler drives: initialize, per-request work, uninitialize.
 */
package com.lanrolin.nma.collector.appinterface.proxy.invokerproxyserver;

public interface IRtsRemoteInvokerProxy
{
  /*
   * 业务方法代理方法定义 
   */
  public void initialize ();
  public void unInitialize ();
  public Object doOperation (Object request);
}
