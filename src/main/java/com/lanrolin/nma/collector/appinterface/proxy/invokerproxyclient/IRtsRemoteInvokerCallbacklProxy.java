/*
 * Business hook the client thread calls with each callback's data.
 */
package com.lanrolin.nma.collector.appinterface.proxy.invokerproxyclient;

public interface IRtsRemoteInvokerCallbacklProxy
{
  /*
   * 业务方法代理方法定义 
   */
  public Object doOperation (Object request);
}
