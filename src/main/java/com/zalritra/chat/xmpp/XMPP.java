package com.zalritra.chat.xmpp;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * The app's single Smack connection to the chat server (host/domain and credentials come from the
 * xmpp-authenticate answer that XmppChatUtil stores).
 */
public class XMPP {

    private static XMPP instance;
    /**
     * One static connection is shared by every caller.
     */
    private static XMPPTCPConnection connection;

    public static synchronized XMPP getInstance() {
        if (instance == null) {
            instance = new XMPP();
        }
        return instance;
    }

    public static XMPPTCPConnection getConnection() {
        return connection;
    }

    /**
     * Builds the connection only on the first call. Later calls return it unchanged even if host
     * or domain differ.
     */
    public synchronized XMPPTCPConnection getConnection(String host, String domain) throws Exception {
        if (connection == null) {
            XMPPTCPConnectionConfiguration configuration = XMPPTCPConnectionConfiguration.builder()
                    .setXmppDomain(domain)
                    .setHostAddressByNameOrIp(host) // a name through DNS, an address as it is
                    .build();
            connection = new XMPPTCPConnection(configuration);
        }
        return connection;
    }

    public boolean isConnected() {
        // True only after login, not merely once the socket is connected.
        return connection != null && connection.isAuthenticated();
    }

    public synchronized void connectAndLogin(String username, String password, String host, String domain) throws Exception {
        XMPPTCPConnection conn = getConnection(host, domain);
        // An existing live connection is reused, and only the login is repeated.
        if (!conn.isConnected()) {
            conn.connect();
        }
        conn.login(username, password);
    }
}
