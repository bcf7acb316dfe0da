package com.syvolin.base.http;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

/**
 * Looks up the hosts of the given server for the modules' HTTP clients.
 */
public class ServerDns implements Dns {
    private final ServerInfo serverInfo;

    public ServerDns(ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        return Dns.SYSTEM.lookup(hostname);
    }
}
