// Stand-in for the database JDBC driver: base of the proxies that implement the java.sql interfaces the project calls.
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

abstract class Handler implements InvocationHandler
{
	/** Returned by call() for a member the stand-in does not implement. */
	static final Object UNSUPPORTED = new Object();

	private final Class<?> m_iface;

	Handler(Class<?> iface)
	{
		m_iface = iface;
	}

	Object proxy()
	{
		return Proxy.newProxyInstance(Handler.class.getClassLoader(), new Class<?>[] { m_iface }, this);
	}

	/** Answers the member named by its signature, e.g. "getString(int)", or returns UNSUPPORTED. */
	abstract Object call(String szSig, Object[] args) throws SQLException;

	public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
	{
		if (m.getDeclaringClass() == Object.class)
		{
			switch (m.getName())
			{
			case "equals":
				return proxy == args[0];
			case "hashCode":
				return System.identityHashCode(proxy);
			default:
				return m_iface.getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
			}
		}
		StringBuilder sb = new StringBuilder(m.getName()).append('(');
		Class<?>[] params = m.getParameterTypes();
		for (int i = 0; i < params.length; i++)
			sb.append(i > 0 ? "," : "").append(params[i].getSimpleName());
		String szSig = sb.append(')').toString();
		Object o = call(szSig, args == null ? new Object[0] : args);
		if (o == UNSUPPORTED)
			throw new SQLFeatureNotSupportedException(m_iface.getSimpleName() + "." + szSig + " is not supported by the stand-in");
		return o;
	}
}
