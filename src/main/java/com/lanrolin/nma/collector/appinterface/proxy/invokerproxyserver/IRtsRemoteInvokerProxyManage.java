/*
 * Lookup the server handler uses to find, or on request create, the business proxy for an
 * invocation.
 */
package com.lanrolin.nma.collector.appinterface.proxy.invokerproxyserver;

import org.jboss.remoting.InvocationRequest;

public interface IRtsRemoteInvokerProxyManage
{
  /*
   * 返回对象为IRtsRemoteInvokerProxy，如果没有则会临时创建一个
   */
  public IRtsRemoteInvokerProxy getBusinessProxy (InvocationRequest request, 
  		boolean autoTempCreate);
}
