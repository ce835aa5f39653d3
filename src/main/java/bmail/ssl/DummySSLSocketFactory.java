/*
 * Builds one TLS socket factory from a context set up with default components and forwards every
 * socket and cipher-suite call to it, printing a trace line first; the delegate is created once
 * per instance and shared by all creation methods.
 */
package bmail.ssl;

import com.sun.net.ssl.SSLContext;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSL socket factory whose sockets validate server certificates through
 * the platform's default trust managers; every call is traced to standard output.
 */
public class DummySSLSocketFactory
        extends SSLSocketFactory
{
    /**
     * Delegate that does the real socket work; it is assigned only if context setup succeeds.
     */
    private SSLSocketFactory factory;
    public DummySSLSocketFactory()
    {
        System.out.println("dummysslsocketfactory");
        try
        {
            SSLContext sslcontext = SSLContext.getInstance("TLS");
            // Null arguments make the context use the default key managers, trust managers and
            // random source.
            sslcontext.init(null, null, null);
            factory = sslcontext.getSocketFactory();
        } catch (Exception ex)
        {
            // Setup errors are printed rather than thrown, so the constructor always returns.
            ex.printStackTrace();
        }
    }
    public static SocketFactory getDefault()
    {
        System.out.println("dummysslsocketfactory.getdefault");
        // Each call builds a new instance, and with it a new context.
        return new DummySSLSocketFactory();
    }
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
    {
        System.out.println("dummysslsocketfactory.createsocket");
        return factory.createSocket(socket, host, port, autoClose);
    }
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
    {
        System.out.println("dummysslsocketfactory.createsocket2");
        return factory.createSocket(address, port, localAddress, localPort);
    }
    public Socket createSocket(InetAddress address, int port) throws IOException
    {
        System.out.println("dummysslsocketfactory.createsocket3");
        return factory.createSocket(address, port);
    }
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException
    {
        System.out.println("dummysslsocketfactory.createsocket4");
        return factory.createSocket(host, port, localAddress, localPort);
    }
    public Socket createSocket(String host, int port) throws IOException
    {
        // Unlike the other trace lines, this one also shows the target host, port and delegate.
        System.out.println("dummysslsocketfactory.createsocket5 s="+host+" i="+port+" fact="+factory);
        return factory.createSocket(host, port);
    }
    public String[] getDefaultCipherSuites()
    {
        System.out.println("dummysslsocketfactory.getdefaultciphersuites");
        return factory.getDefaultCipherSuites();
    }
    public String[] getSupportedCipherSuites()
    {
        System.out.println("dummysslsocketfactory.getsupportedchipersuites");
        return factory.getSupportedCipherSuites();
    }
}
