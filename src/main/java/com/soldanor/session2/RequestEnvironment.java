package com.soldanor.session2;

import com.soldanor.request.ClientConnection;

/**
 * Where a session request is carried out: the connection it came on.
 */
public class RequestEnvironment {

    private final Connection connection;

    public RequestEnvironment(ClientConnection client) {
        this.connection = new Connection(client);
    }

    public Connection getConnection() {
        return connection;
    }

    /** The connection of a request, with its client. */
    public static class Connection {

        private final ClientConnection client;

        Connection(ClientConnection client) {
            this.client = client;
        }

        public ClientConnection getClient() {
            return client;
        }
    }
}
