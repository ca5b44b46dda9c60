package com.pelsarel.remote;

/**
 * The Class ServerInfo.
 */
public class ServerInfo {

    /**
     * The host.
     */
    private String host;

    /**
     * The user.
     */
    private String user;

    /**
     * The password.
     */
    private String password;

    /**
     * The port.
     */
    private String port;

    /**
     * Instantiates a new server info.
     */
    public ServerInfo() {
    }

    /**
     * Instantiates a new server info from another element.
     *
     * @param elemento the elemento
     */
    public ServerInfo(ServerInfo elemento) {
        this(elemento.getHost(), elemento.getUser(), elemento.getPassword(), elemento.getPort());
    }

    /**
     * Instantiates a new server info.
     *
     * @param host the host
     * @param user the user
     * @param password the password
     * @param port the port
     */
    public ServerInfo(String host, String user, String password, String port) {
        this.host = host;
        this.user = user;
        this.password = password;
        this.port = port;
    }

    /**
     * Gets the host.
     *
     * @return the host
     */
    public String getHost() {
        return host;
    }

    /**
     * Sets the host.
     *
     * @param host the new host
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Gets the user.
     *
     * @return the user
     */
    public String getUser() {
        return user;
    }

    /**
     * Sets the user.
     *
     * @param user the new user
     */
    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Gets the password.
     *
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the password.
     *
     * @param password the new password
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Gets the port.
     *
     * @return the port
     */
    public String getPort() {
        return port;
    }

    /**
     * Sets the port.
     *
     * @param port the new port
     */
    public void setPort(String port) {
        this.port = port;
    }
}
