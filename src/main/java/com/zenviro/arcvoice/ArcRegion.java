/*
 * Resolves a region's control server address, so a system property can replace the built-in one at
 * run time.
 */
package com.zenviro.arcvoice;

/**
 * Server regions. Each names its control server as "host:port"; the system property
 * "arcvoice.server.&lt;REGION&gt;" (e.g. arcvoice.server.BEIJING_GAMING) overrides the default.
 */
public enum ArcRegion {
    BEIJING_GAMING("127.0.0.1:18090");

    private final String defaultServer;

    ArcRegion(String defaultServer) {
        this.defaultServer = defaultServer;
    }

    public String getServer() {
        return System.getProperty("arcvoice.server." + name(), defaultServer);
    }

    public String getHost() {
        String server = getServer();
        // Splits at the last colon, so any colons inside the host are kept; with no colon,
        // lastIndexOf gives -1 and substring throws.
        return server.substring(0, server.lastIndexOf(':'));
    }

    public int getPort() {
        String server = getServer();
        // Throws NumberFormatException when the text after the last colon is not an integer.
        return Integer.parseInt(server.substring(server.lastIndexOf(':') + 1));
    }
}
