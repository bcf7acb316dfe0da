/*
 * Resolves host names as an okhttp3 Dns. lookup first asks the platform resolver, and only when
 * that throws and the region is not China does it query a chain of custom resolvers over TCP,
 * whose replies are filtered to IPv4 and cached per host. The constructor fixes the order of those
 * resolvers from the region and loads a fixed table of preset addresses, which lookupPreset reads.
 * resolveViaDnsJava queries a given DNS server for address records through dnsjava with limited
 * retries. Failures at each stage are reported through StatisticHelper and gathered into the
 * message of the final UnknownHostException.
 */
package com.dorvania.yicamera.http;

import com.dorvania.yicamera.base.StatisticHelper;
import com.dorvania.yicamera.region.RegionConfig;
import com.syvolin.log.AntsLog;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Dns;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.SimpleResolver;

public class CustomDnsResolver implements Dns {


    private static final int MAX_QUERY_ATTEMPTS = 2;
    /**
     * Connect and read timeout of each try on a custom resolver, the 10 seconds of the HTTP clients.
     */
    private static final int SOCKET_TIMEOUT_MS = 10000;
    /**
     * The three resolver hosts; the constructor copies them into servers in a region-dependent
     * order.
     */
    private String primaryServer = "203.0.113.1";
    private String secondaryServer = "203.0.113.2";
    private String tertiaryServer = "203.0.113.3";
    /**
     * Try order for resolveViaSocket; the constructor fills all three slots before any lookup can
     * run.
     */
    private String[] servers = new String[3];
    /**
     * TCP port contacted on every resolver in servers.
     */
    private int port = 37491;

    /**
     * Per-host results from resolveViaSocket. Nothing in this class removes an entry, so a host
     * keeps its first answer for the resolver's lifetime. Individual get and put calls are
     * synchronized by the wrapper.
     */
    private Map<String, List<InetAddress>> cache = Collections.synchronizedMap(new HashMap<String, List<InetAddress>>());
    /**
     * Host-to-address table keyed by lower-case names, filled once in the constructor and read by
     * lookupPreset.
     */
    private HashMap<String, List<InetAddress>> presetHosts = new HashMap<>();

    public CustomDnsResolver() {
        try {
            // Each preset host gets two literal addresses, which getByName parses without a
            // network query. If any entry throws, the catch below drops the exception and the
            // hosts after it are left out of presetHosts.
            ArrayList<InetAddress> euHosts = new ArrayList<>(2);
            euHosts.add(InetAddress.getByName("203.0.113.10"));
            euHosts.add(InetAddress.getByName("203.0.113.11"));
            presetHosts.put("api.eu.vendor.example", euHosts);
            
            ArrayList<InetAddress> usHosts = new ArrayList<>(2);
            usHosts.add(InetAddress.getByName("203.0.113.12"));
            usHosts.add(InetAddress.getByName("203.0.113.13"));
            presetHosts.put("api.us.vendor.example", usHosts);

            ArrayList<InetAddress> twHosts = new ArrayList<>(2);
            twHosts.add(InetAddress.getByName("203.0.113.14"));
            twHosts.add(InetAddress.getByName("203.0.113.15"));
            presetHosts.put("api.tw.vendor.example", twHosts);

            ArrayList<InetAddress> pushEUHosts = new ArrayList<>(2);
            pushEUHosts.add(InetAddress.getByName("203.0.113.16"));
            pushEUHosts.add(InetAddress.getByName("203.0.113.17"));
            presetHosts.put("api-push-eu.vendor.example", pushEUHosts);

            ArrayList<InetAddress> pushUSHosts = new ArrayList<>(2);
            pushUSHosts.add(InetAddress.getByName("203.0.113.18"));
            pushUSHosts.add(InetAddress.getByName("203.0.113.19"));
            presetHosts.put("api-push-us.vendor.example", pushUSHosts);

            ArrayList<InetAddress> pushASHosts = new ArrayList<>(2);
            pushASHosts.add(InetAddress.getByName("203.0.113.20"));
            pushASHosts.add(InetAddress.getByName("203.0.113.21"));
            presetHosts.put("api-push-as.vendor.example", pushASHosts);
        } catch (Exception e) {
        }



        // Region sets the first resolver tried: EU starts with secondaryServer, USA with
        // primaryServer, and any other region with tertiaryServer; the other two follow as
        // fallbacks.
        if (RegionConfig.isEuServer()) {
            servers[0] = secondaryServer;
            servers[1] = primaryServer;
            servers[2] = tertiaryServer;
        } else if (RegionConfig.isUsaServer()) {
            servers[0] = primaryServer;
            servers[1] = secondaryServer;
            servers[2] = tertiaryServer;
        } else {
            servers[0] = tertiaryServer;
            servers[1] = primaryServer;
            servers[2] = secondaryServer;
        }
    }


    // Sends the host name over TCP to each custom resolver; the reply lists addresses separated by ';'.
    private List<InetAddress> resolveViaSocket(String host, int attempts) throws Exception {

        // A cached host skips the network entirely.
        if (cache.containsKey(host)) {
            // Only non-empty lists are cached, so a host whose reply held no valid IPv4 address is
            // asked again on the next call.
            return cache.get(host);
        }

        // Tries each server in constructor order, attempts times each; lookup passes 2, so at most
        // six tries, each with connect and read limited to 10 seconds.
        for (String server : servers) {
            for (int attempt = 0; attempt < attempts; attempt++) {
                Socket s = null;
                try {
                    s = new Socket();
                    s.connect(new InetSocketAddress(server, port), SOCKET_TIMEOUT_MS);
                    s.setSoTimeout(SOCKET_TIMEOUT_MS);
                    byte[] bytes = host.getBytes("UTF-8");
                    s.getOutputStream().write(bytes);
                    InputStream inputStream = s.getInputStream();
                    byte[] response = new byte[2048];
                    // One read takes whatever arrives first, up to 2048 bytes, so a longer reply
                    // is cut off. At end of stream read returns -1, the String constructor then
                    // throws, and this try goes to the catch below.
                    int length = inputStream.read(response);
                    s.close();
                    String result = new String(response, 0, length, "UTF-8");


                    // An empty reply moves on to the next attempt without sleeping or reporting an
                    // error.
                    if (result.isEmpty()) {
                        continue;
                    }
                    // Success is reported with the raw reply, before any entry is checked.
                    StatisticHelper.reportCustomDnsResolveSuccess(host, server, result);
                    String[] ips = result.split(";");
                    List<InetAddress> hostAddress = new ArrayList<>(ips.length);
                    for (String ip : ips) {
                        if (isIpv4Address(ip)) {
                            hostAddress.add(InetAddress.getByName(ip));
                        }
                    }

                    try {
                        if (!hostAddress.isEmpty()) {
                            cache.put(host, hostAddress);
                        }
                    } catch (Exception e) {
                    }

                    // Returns even when no entry passed the filter, so the remaining servers are
                    // not tried; lookup treats that empty list as a failure.
                    return hostAddress;



                } catch (Exception e) {
                    // Closes the socket, waits 100 ms, then reports the error tagged with the
                    // attempt index and server before the next try.
                    if (s != null) {
                        try {
                            s.close();
                        } catch (Exception ignored) {
                        }
                    }
                    // An interrupt during this sleep throws out of resolveViaSocket and ends all
                    // remaining tries.
                    Thread.sleep(100);
                    StatisticHelper.reportCustomDnsResolveError(host, "Tnp" + attempt + ":" + server, e.getMessage());

                }
            }
        }
        // Reached when no try returned, that is, after every try on every server threw or got an
        // empty reply.
        return null;
    }

    /**
     * Tries at most attempts lookups against dnsServer: TRY_AGAIN waits 100 ms and retries, a
     * success with no answers retries at once, and any other result stops the loop. On failure it
     * reports and throws with the last result's name, so success without answers on every attempt
     * is reported as Lookup.SUCCESSFUL.
     */
    private List<InetAddress> resolveViaDnsJava(String dnsServer, String host, int attempts) throws Exception {
        int result = 0;

        for (int i = 0; i < attempts; i++) {
            Record[] records = null;
            SimpleResolver resolver = new SimpleResolver(dnsServer);
            Lookup res = new Lookup(host, 1);
            res.setResolver(resolver);

            res.run();

            result = res.getResult();
            if (result == Lookup.SUCCESSFUL) {
                List<InetAddress> addresses = new ArrayList<>(10);
                records = res.getAnswers();
                if (records != null && records.length > 0) {

                    for (Record record : records) {
                        // The cast assumes every answer record is an ARecord.
                        addresses.add(((ARecord) record).getAddress());
                    }

                    return addresses;

                }
            } else if (result == Lookup.TRY_AGAIN) {
                Thread.sleep(100);
            } else {
                break;
            }
        }

        String error;
        switch (result) {
            case Lookup.HOST_NOT_FOUND:
                error = "Lookup.HOST_NOT_FOUND";
                break;
            case Lookup.TYPE_NOT_FOUND:
                error = "Lookup.TYPE_NOT_FOUND";
                break;
            case Lookup.TRY_AGAIN:
                error = "Lookup.TRY_AGAIN";
                break;
            case Lookup.UNRECOVERABLE:
                error = "Lookup.UNRECOVERABLE";
                break;
            case Lookup.SUCCESSFUL:
                error = "Lookup.SUCCESSFUL";
                break;
            default:
                error = "Lookup.UNKNOWN_ERROR";
                break;
        }

        StatisticHelper.reportCustomDnsResolveError(host, dnsServer, error);
        throw new Exception(String.format("Can't resolve %s after trying dns %s. Error %s.\n", host, dnsServer, error));
    }

    private boolean isIpv4Address(String ipAddress) {
        if (ipAddress.length() < 7 || ipAddress.length() > 15 || "".equals(ipAddress)) {
            return false;
        }
        String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
        Pattern pat = Pattern.compile(rexp);

        Matcher mat = pat.matcher(ipAddress);

        return mat.matches();

    }

    /**
     * Lower-cases hostName so lookups match the lower-case table keys; returns the stored preset
     * list itself, or null for an unknown host.
     */
    private List<InetAddress> lookupPreset(String hostName) {
        String lowerCaseName = hostName.toLowerCase();
        if (presetHosts.containsKey(lowerCaseName)) {
            return presetHosts.get(lowerCaseName);
        }
        return null;
    }

    // Falls back to the custom resolvers when the system lookup fails, unless on a China server.
    @Override
    public List<InetAddress> lookup(String hostName) throws UnknownHostException {

        // Gathers each failure message so the final UnknownHostException carries all of them.
        StringBuffer buffer = new StringBuffer();

        List<InetAddress> addresses = null;


        try {
            // A successful system lookup returns here, so the custom resolvers, cache and reports
            // below are used only after it throws.
            return Dns.SYSTEM.lookup(hostName);
        } catch (Exception e) {
            buffer.append(e.getMessage() + "\n");
            StatisticHelper.reportCustomDnsResolveError(hostName, "SYSTEM", e.getMessage());
        }


        StatisticHelper.reportCustomDnsResolveStart(hostName);

        try {

            RegionConfig.isChinaServer();
            // On a China server the custom resolvers are skipped and the system failure leads
            // straight to the exception.
            if (!RegionConfig.isChinaServer()) {

                try {
                    // A null or empty result falls through to the failure path below.
                    addresses = resolveViaSocket(hostName, 2);
                    if (addresses != null && !addresses.isEmpty()) {
                        return addresses;
                    }
                } catch (Exception e) {
                    buffer.append(e.getMessage());
                }

            }

        } catch (Exception e) {
            buffer.append(e.getMessage());

        }

        // Reached on every failure path; addresses is null or an empty list at this point.
        AntsLog.D("CustomDnsResolver:" + buffer.toString());
        StatisticHelper.reportCustomDnsResolve(hostName, "everything", addresses);
        throw new UnknownHostException(buffer.toString());
    }
}
