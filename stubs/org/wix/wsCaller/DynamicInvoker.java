/*
 * Replacement for org.wix.wsCaller.DynamicInvoker, which no registry serves: reads a service's
 * WSDL with Axis 1.4's own WSDL symbol table and calls one of its operations through Axis's
 * dynamic Service/Call. Only the members NmaWebServiceClient calls.
 */
package org.wix.wsCaller;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.wsdl.Operation;
import javax.xml.namespace.QName;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.wsdl.gen.Parser;
import org.apache.axis.wsdl.symbolTable.BindingEntry;
import org.apache.axis.wsdl.symbolTable.Parameter;
import org.apache.axis.wsdl.symbolTable.Parameters;
import org.apache.axis.wsdl.symbolTable.ServiceEntry;

public class DynamicInvoker {
	private Parser wsdlParser = new Parser();

	public DynamicInvoker(String wsdlURL) throws Exception {
		wsdlParser.run(wsdlURL);
	}

	private ServiceEntry findService(String serviceName) throws Exception {
		for (Iterator it = wsdlParser.getSymbolTable().getHashMap().values().iterator(); it.hasNext();) {
			for (Iterator e = ((Vector) it.next()).iterator(); e.hasNext();) {
				Object entry = e.next();
				if (entry instanceof ServiceEntry && ((ServiceEntry) entry).getQName().getLocalPart().equals(serviceName)) {
					return (ServiceEntry) entry;
				}
			}
		}
		throw new Exception("service " + serviceName + " not found in the WSDL");
	}

	public Parameters enumParameters(String serviceName, String portName, String operationName) throws Exception {
		javax.wsdl.Port port = findService(serviceName).getService().getPort(portName);
		if (port == null) {
			throw new Exception("port " + portName + " not found in service " + serviceName);
		}
		BindingEntry be = wsdlParser.getSymbolTable().getBindingEntry(port.getBinding().getQName());
		for (Iterator it = be.getParameters().keySet().iterator(); it.hasNext();) {
			Operation op = (Operation) it.next();
			if (op.getName().equals(operationName)) {
				return be.getParameters(op);
			}
		}
		throw new Exception("operation " + operationName + " not found in port " + portName);
	}

	public Map invoke(String serviceName, String portName, String operationName, Vector args) throws Exception {
		Parameters params = enumParameters(serviceName, portName, operationName);
		Service service = new Service(wsdlParser, findService(serviceName).getQName());
		Call call = (Call) service.createCall(new QName(portName), new QName(operationName));
		Object ret = call.invoke(args.toArray());
		Map result = new HashMap();
		if (params.returnParam != null) {
			result.put(params.returnParam.getName(), ret);
		}
		for (Iterator it = params.list.iterator(); it.hasNext();) {
			Parameter p = (Parameter) it.next();
			if (p.getMode() != Parameter.IN) {
				result.put(p.getName(), call.getOutputParams().get(p.getQName()));
			}
		}
		return result;
	}
}
