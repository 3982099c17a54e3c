package com.android.app.manager.xmpp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

public class FlaginfoSocketFactory extends SocketFactory {
    private static int roundrobin = 0;
    public static int connectTimeout = 5000;

    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        XMPPUtil.print("create Socket  host:" + host + " port:" + port + " connectTimeout:" + connectTimeout);
        Socket newSocket = new Socket(Proxy.NO_PROXY);
        InetAddress[] resolved = InetAddress.getAllByName(host);
        if (connectTimeout > 0) {
            newSocket.connect(new InetSocketAddress(resolved[(roundrobin++ % resolved.length)], port), connectTimeout);
        } else {
            newSocket.connect(new InetSocketAddress(resolved[(roundrobin++ % resolved.length)], port));
        }
        return newSocket;
    }

    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return new Socket(host, port, localHost, localPort);
    }

    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket newSocket = new Socket(Proxy.NO_PROXY);
        if (connectTimeout > 0)
            newSocket.connect(new InetSocketAddress(host, port), connectTimeout);
        else
            newSocket.connect(new InetSocketAddress(host, port));
        return newSocket;
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return new Socket(address, port, localAddress, localPort);

    }

    public static int getConnectTimeout() {
        return connectTimeout;
    }

    public static void setConnectTimeout(int connectTimeout) {
        FlaginfoSocketFactory.connectTimeout = connectTimeout;
    }

}
