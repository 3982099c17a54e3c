package com.android.app.manager.xmpp;

import javax.net.SocketFactory;

import org.jivesoftware.smack.proxy.ProxyInfo;

public class FlaginfoProxyInfo extends ProxyInfo {
    public FlaginfoProxyInfo(ProxyType pType, String pHost, int pPort, String pUser, String pPass) {
        super(pType, pHost, pPort, pUser, pPass);
    }

    public static ProxyInfo forFlaginfoProxyInfo() {
        return new FlaginfoProxyInfo(ProxyInfo.ProxyType.NONE, null, 0, null, null);
    }

    public SocketFactory getSocketFactory() {
        return new FlaginfoSocketFactory();
    }
}
