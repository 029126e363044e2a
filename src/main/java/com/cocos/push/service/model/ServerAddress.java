/*
 * Host and port pair. The no-argument constructor leaves host null and port 0. The other
 * constructor stores both values as given, with no range check on port.
 */
package com.cocos.push.service.model;

public class ServerAddress {
    private String host;
    private int port;

    public ServerAddress() {
        super();
    }

    public ServerAddress(String host, int port) {
        super();
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

}
