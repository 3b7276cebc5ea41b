/*
 * Stand-in for JBoss's jnp naming server (org.jnp.server, not on a public registry in a usable
 * form): a bootstrap socket that hands each jnp client (org.jnp.interfaces.NamingContextFactory)
 * a MarshalledObject holding the RMI stub of an org.jnp.interfaces.Naming, whose flat name table
 * binds jmx/rmi/RMIAdaptor to an RMI-exported org.jboss.jmx.adaptor.rmi.RMIAdaptor over the
 * launcher's MBeanServer. Loopback only.
 */
package standin.jboss;

import com.lanrolin.nma.collector.common.NmaLog4jProxy;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.ObjectOutputStream;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.rmi.MarshalledObject;
import java.rmi.Remote;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteRef;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collection;
import java.util.Hashtable;

import javax.management.MBeanServer;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;

import org.jboss.jmx.adaptor.rmi.RMIAdaptor;
import org.jnp.interfaces.Naming;

public class JnpNamingServer implements Naming
{
	private NmaLog4jProxy logger = new NmaLog4jProxy(getClass().getName());
	private Hashtable bindings = new Hashtable();
	private ServerSocket bootstrap;
	private Naming namingStub;
	private RMIAdaptor adaptor;

	public JnpNamingServer(String host, int port, final MBeanServer server) throws Exception
	{
		final InetAddress address = InetAddress.getByName(host);
		if (System.getProperty("java.rmi.server.hostname") == null)
			System.setProperty("java.rmi.server.hostname", address.getHostAddress());
		RMIServerSocketFactory ssf = new RMIServerSocketFactory()
		{
			public ServerSocket createServerSocket(int p) throws java.io.IOException
			{
				return new ServerSocket(p, 50, address);
			}
		};
		// the adaptor hands each call to the MBeanServer method of the same signature
		adaptor = (RMIAdaptor)Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { RMIAdaptor.class },
			new InvocationHandler()
			{
				public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
				{
					try
					{
						return MBeanServer.class.getMethod(m.getName(), m.getParameterTypes()).invoke(server, args);
					}
					catch (InvocationTargetException e)
					{
						throw e.getCause();
					}
				}
			});
		Remote exported = UnicastRemoteObject.exportObject(adaptor, 0, null, ssf);
		RemoteRef ref = ((RemoteObject)Proxy.getInvocationHandler(exported)).getRef();
		bind(new javax.naming.CompositeName("jmx/rmi/RMIAdaptor"),
			Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { RMIAdaptor.class }, new AdaptorStub(ref)), null);
		namingStub = (Naming)UnicastRemoteObject.exportObject(this, 0, null, ssf);

		bootstrap = new ServerSocket(port, 50, address);
		final MarshalledObject reply = new MarshalledObject(namingStub);
		Thread acceptor = new Thread("jnp bootstrap " + host + ":" + port)
		{
			public void run()
			{
				while (!bootstrap.isClosed())
				{
					try (Socket s = bootstrap.accept(); ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream()))
					{
						out.writeObject(reply);
					}
					catch (Exception e)
					{
						if (!bootstrap.isClosed())
							logger.error("jnp bootstrap: " + e);
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
		logger.info("jnp naming listening on " + address.getHostAddress() + ":" + port);
	}

	public void close()
	{
		try
		{
			bootstrap.close();
			UnicastRemoteObject.unexportObject(this, true);
			UnicastRemoteObject.unexportObject(adaptor, true);
		}
		catch (Exception e)
		{
			logger.error("jnp close: " + e);
		}
	}

	/**
	 * The class-name argument is ignored here, and a name already bound is replaced without error,
	 * unlike JBoss's jnp NamingServer, which throws NameAlreadyBoundException.
	 */
	public void bind(Name name, Object obj, String className)
	{
		bindings.put(name.toString(), obj);
	}

	public void rebind(Name name, Object obj, String className)
	{
		bindings.put(name.toString(), obj);
	}

	public void unbind(Name name)
	{
		bindings.remove(name.toString());
	}

	public Object lookup(Name name) throws NameNotFoundException
	{
		Object obj = bindings.get(name.toString());
		if (obj == null)
			throw new NameNotFoundException(name + " not bound");
		return obj;
	}

	/**
	 * list and listBindings throw OperationNotSupportedException in this stub, while JBoss's jnp
	 * NamingServer returns the entries of the named context.
	 */
	public Collection list(Name name) throws OperationNotSupportedException
	{
		throw new OperationNotSupportedException("list is not served");
	}

	public Collection listBindings(Name name) throws OperationNotSupportedException
	{
		throw new OperationNotSupportedException("listBindings is not served");
	}

	/**
	 * Names are kept as flat strings in one table, so no subcontext can be made here, unlike
	 * JBoss's jnp NamingServer, which creates nested contexts.
	 */
	public Context createSubcontext(Name name) throws OperationNotSupportedException
	{
		throw new OperationNotSupportedException("flat names only");
	}

	/**
	 * The client side of the adaptor, as JBoss's rmic-made stub was: it sends every
	 * MBeanServerConnection call over the RMI reference (the JDK's own dynamic stub refuses
	 * methods inherited from the non-Remote MBeanServerConnection).
	 */
	static class AdaptorStub extends RemoteObject implements InvocationHandler
	{
		AdaptorStub(RemoteRef ref)
		{
			super(ref);
		}

		public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
		{
			if (m.getDeclaringClass() == Object.class)
				return m.invoke(this, args);
			// the RMI method hash: the first 8 bytes (little-endian) of the SHA-1 of the UTF name+descriptor
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			new DataOutputStream(bytes).writeUTF(m.getName() + MethodType.methodType(m.getReturnType(), m.getParameterTypes()).toMethodDescriptorString());
			byte[] sha = MessageDigest.getInstance("SHA").digest(bytes.toByteArray());
			long hash = 0;
			for (int i = 0; i < 8; i++)
				hash += ((long)(sha[i] & 0xFF)) << (i * 8);
			return ref.invoke((Remote)proxy, m, args, hash);
		}
	}
}
